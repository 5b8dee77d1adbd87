/*
 * Decodes images from a file path, a stream or a content Uri in two passes. A bounds-only decode
 * reads the size, and setSampleSize picks a power-of-two inSampleSize and switches the same
 * Options to a real decode. fit then scales the sampled bitmap down to the exact bounds. The Uri
 * overload opens a stream and hands it to the stream overload, which buffers the bytes so both
 * passes can read them. getThumbnail works on its own and centre-crops a video frame or an image's
 * EXIF thumbnail.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sampled decoding: each getBitmap returns the image scaled down, keeping its aspect ratio, to fit
 * within maxWidth x maxHeight (never scaled up), or null when it cannot be decoded.
 */
public class BitmapUtils {

    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Returns no bitmap but fills outWidth and outHeight; BitmapFactory leaves them at -1 when
        // the file cannot be decoded, and setSampleSize treats that as failure.
        BitmapFactory.decodeFile(path, options);
        if (!setSampleSize(options, maxWidth, maxHeight)) {
            return null;
        }
        return fit(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight);
    }

    public static Bitmap getBitmap(InputStream is, int maxWidth, int maxHeight) {
        // The whole stream is copied into memory because a stream can be read only once, while
        // decoding needs two passes over the same bytes. The stream is not closed here; that is
        // left to the caller.
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (!setSampleSize(options, maxWidth, maxHeight)) {
            return null;
        }
        return fit(BitmapFactory.decodeByteArray(data, 0, data.length, options), maxWidth, maxHeight);
    }

    public static Bitmap getBitmap(Uri uri, Context context, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            return is == null ? null : getBitmap(is, maxWidth, maxHeight);
        } catch (IOException e) {
            return null;
        } finally {
            // Closed here because getBitmap(InputStream) leaves the stream open.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * A width x height thumbnail, centre-cropped: for a video its first frame, for an image the
     * thumbnail stored in its EXIF data. Null when there is none.
     */
    public static Bitmap getThumbnail(String path, int width, int height, boolean isVideo) {
        Bitmap source = null;
        if (isVideo) {
            source = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            try {
                byte[] thumbnail = new ExifInterface(path).getThumbnail();
                if (thumbnail != null) {
                    source = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                }
            } catch (IOException ignored) {
            }
        }
        // OPTIONS_RECYCLE_INPUT recycles source once the crop is made, so the intermediate bitmap
        // never reaches the caller.
        return source == null ? null
                : ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Picks the largest power-of-two sample size that still leaves the image at least as large as
     * the bounds; false when the bounds pass found no image.
     */
    private static boolean setSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sample = 1;
        // Doubles while halving once more still leaves both sides at or above the bounds, so the
        // decode is never smaller than asked and fit does the final shrink. Example: 4000x3000
        // into 1000x1000: 2000x1500 passes, so sample becomes 2; 1000x750 fails on height, so it
        // stays at 2.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // Switching the same Options to a real decode is what makes the caller's second decode
        // call use the sample size.
        options.inJustDecodeBounds = false;
        return true;
    }

    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect ratio. Continuing the example, 2000x1500 into
        // 1000x1000 gives min(0.5, 0.667) = 0.5 and a 1000x750 result. Math.max(1, ...) keeps a
        // very thin image at least one pixel across.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can hand back the same bitmap, so only a replaced one is recycled and
        // the returned bitmap stays usable.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
