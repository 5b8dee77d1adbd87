/*
 * Reads images from a Uri or byte array, downsampling by powers of two to fit a bound. It then
 * rotates them by their EXIF orientation or by a given angle, and can encode bitmaps back to
 * bytes. CommonUtil supplies the reading and closing, and ExifUtil the orientation.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Decodes, rotates and encodes bitmaps.
 */
public class BitmapUtil {

    /**
     * Decodes the image at the Uri, halving it until it fits in maxWidth x maxHeight, and turns
     * it upright by its EXIF orientation. Null when it cannot be read.
     */
    public static Bitmap getBitmap(Uri uri, Context context, int maxWidth, int maxHeight) {
        // The bytes are read once and used both to decode the image and to find its EXIF
        // orientation.
        byte[] data = CommonUtil.readBuffer(context, uri);
        Bitmap bitmap = getBitmap(data, maxWidth, maxHeight);
        int degree = ExifUtil.getOrientation(data);
        if (bitmap != null && degree != 0) {
            bitmap = rotate(bitmap, degree);
        }
        return bitmap;
    }

    /**
     * Decodes encoded image bytes, halving them until they fit in maxWidth x maxHeight.
     */
    public static Bitmap getBitmap(byte[] data, int maxWidth, int maxHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions and allocates no pixels; data that cannot be
        // decoded leaves them at zero or below, which gives null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample size until both sides fit: 4000x3000 into 1280x1280 tries 1 and 2
        // (4000/2 = 2000, still too wide) and stops at 4 (1000x750).
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // Because the sample is a power of two, the result can be well under the bounds rather
        // than scaled exactly to them.
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Returns a copy turned clockwise by the degrees; the source is recycled when a copy was made.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        // Multiples of 360, including 0 and negatives such as -360, return the same bitmap
        // untouched.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels; createBitmap may hand back the source
        // itself, which is why the check below guards the recycle.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // After a real rotation the passed bitmap is recycled, so callers must use only the
        // returned one.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Encodes the bitmap (quality 100) into a byte array; null for a null bitmap.
     */
    public static byte[] SaveBitmapToMemory(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; for JPEG, 100 is the highest quality.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /**
     * Decodes a drawable resource as RGB_565, half the memory of ARGB_8888.
     */
    public static Bitmap decodeResourceUse565(Resources res, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = res.openRawResource(id);
        try {
            // finally closes the raw resource stream even when decoding throws.
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            CommonUtil.closeSilently(is);
        }
    }
}
