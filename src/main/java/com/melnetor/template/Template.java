/*
 * Base for a template stored as a directory of files rooted at mRoot, which is either an absolute
 * file-system path or a path inside the app assets. Every loader here, readText, createBitmap and
 * createBitmapScaledByDPI, builds mRoot + "/" + name and reads through openStream, which
 * subclasses override. The thumbnail is held only weakly and is decoded again from thumb.webp
 * after it has been collected. Two templates are equal when their roots match.
 */
package com.melnetor.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class Template {
    private static final String TAG = "Template";
    public String mRoot = null;
    protected Context mContext = null;
    /**
     * Weak, so the bitmap can be garbage-collected; getThumbnail decodes it again once the
     * reference is cleared.
     */
    protected WeakReference<Bitmap> mThumbnail = null;

    public Template(Context context, String path) {
        mContext = context;
        mRoot = path;
    }

    public Bitmap getThumbnail() {
        LogUtil.startLogTime("getThumbnail");
        // Reload when the thumbnail was never loaded or was collected; if decoding fails, null is
        // returned.
        if (mThumbnail == null || mThumbnail.get() == null) {
            Bitmap bmp = createBitmapScaledByDPI("thumb.webp");
            if (bmp != null) {
                mThumbnail = new WeakReference<Bitmap>(bmp);
            }
        }
        LogUtil.stopLogTime("getThumbnail");
        return mThumbnail != null && mThumbnail.get() != null ? mThumbnail.get() : null;
    }

    public int getThumbColor() {
        Bitmap thumb = getThumbnail();
        if (thumb == null) {
            // 0 stands for no thumbnail.
            return 0;
        }

        LogUtil.startLogTime("getThumbColor");
        // Takes the bottom-left pixel.
        int color = thumb.getPixel(0, thumb.getHeight() - 1);
        // Keeps the RGB bits and ANDs the alpha with 0xCD, so an opaque pixel 0xFF336699 becomes
        // 0xCD336699, alpha 205 of 255.
        color = color & 0xCDFFFFFF;      // 半透明
        LogUtil.stopLogTime("getThumbColor");
        return color;
    }

    /**
     * Hook for subclasses; createBitmap passes it as inSampleSize, and 1 decodes at full size.
     */
    public int getSampleSize() {
        return 1;
    }

    public String getPath() {
        return mRoot;
    }

    public Context getContext() {
        return mContext;
    }

    protected InputStream openStream(String filename) {
        InputStream stream = null;
        // Absolute paths are tried on the file system first. If that file is missing, the same
        // name is then tried in assets, and a relative name goes straight to assets. null means
        // neither source had it.
        if (filename.startsWith("/")) {                // absolute file path
            try {
                stream = new FileInputStream(filename);
                return stream;
            } catch (FileNotFoundException e) {
                LogUtil.logE(TAG, "Warning: Can not find file: " + filename);
            }
        }

        try {
            if (mContext != null) {
                stream = mContext.getAssets().open(filename);
            }
        } catch (IOException e) {
            LogUtil.logE(TAG, "Warning: Can not find file: " + filename);
        }

        return stream;
    }

    public Bitmap createBitmapScaledByDPI(String relativePath) {
        Bitmap bmp = null;
        String filename = mRoot + "/" + relativePath;
        InputStream stream = null;

        try {
            stream = openStream(filename);
            if (stream != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Source images are treated as 320 dpi and scaled to the screen density, so a
                // 100-pixel-wide image decodes 150 pixels wide on a 480 dpi screen and 50 wide at
                // 160 dpi.
                opts.inScaled = true;
                opts.inDensity = 320;
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                opts.inTargetDensity = dm.densityDpi;
                bmp = BitmapFactory.decodeStream(stream, null, opts);
            }
        } catch (Exception e) {} finally {
            CommonUtil.closeSilently(stream);
        }

        return bmp;
    }

    public Bitmap createBitmap(String relativePath) {
        Bitmap bmp = null;
        String filename = mRoot + "/" + relativePath;
        InputStream stream = null;

        try {
            stream = openStream(filename);
            if (stream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = getSampleSize();
                bmp = BitmapFactory.decodeStream(stream, null, options);
            }
        } catch (Exception e) {} finally {
            CommonUtil.closeSilently(stream);
        }

        return bmp;
    }

    protected String readText( String file_name ) {
        String text = null;
        String path = mRoot + "/" + file_name;

        InputStreamReader inputReader = null;
        InputStream stream = null;

        try {
            stream = openStream(path);
            if (stream != null) {
                // No charset is given, so bytes are decoded with the platform default and read in
                // 512-char chunks until end of stream. A missing file or read error gives null; an
                // empty file gives an empty string.
                inputReader = new InputStreamReader(stream);
                StringBuilder builder = new StringBuilder();
                char[] boffer = new char[512];
                int readLength = 0;

                while ((readLength = inputReader.read(boffer)) > 0) {
                    builder.append(boffer, 0, readLength);
                }
                text = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            CommonUtil.closeSilently(inputReader);
            CommonUtil.closeSilently(stream);
        }

        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof Template)) return false;

        Template t = (Template)o;
        // Equality rests only on mRoot; a template with a null root equals nothing but itself.
        return mRoot != null && mRoot.equals(t.mRoot);
    }

    @Override
    public String toString() {
        // Returns the last path segment including its leading slash, e.g. "/a/b" gives "/b".
        return mRoot.substring( mRoot.lastIndexOf('/') );
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Starting from 0, this equals mRoot.hashCode(), or 0 for a null root, which keeps it
        // consistent with equals.
        result = 31 * result + (mRoot != null ? mRoot.hashCode() : 0);
        return result;
    }
}
