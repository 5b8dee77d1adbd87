/*
 * Loads one template's files by path. openStream picks disk or assets, decrypts the whole file
 * through CipherUtil into a byte array and returns an in-memory stream. readText, createBitmap and
 * createBitmapScaledByDPI turn that stream into text or a bitmap, and getThumbnail builds on the
 * scaled loader. mRoot is joined with "/" before each name, except in createBitmap, which takes a
 * full path.
 */
package com.cydelor.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cydelor.challenge.utils.CipherUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * A template whose files (config.json, pictures) lie under mRoot: a folder on disk when mRoot is
 * an absolute path, else a folder of the app's assets. The files are stored encrypted; each one is
 * decrypted whole into memory as it is opened (CipherUtil), so the readers get plain bytes.
 */
public class TemplateEncrypt {
    public String mRoot;
    /**
     * The context.
     */
    protected Context mContext;

    public TemplateEncrypt(Context context, String root) {
        mContext = context;
        mRoot = root;
    }

    /**
     * The decrypted file at that path (on disk if absolute and present, else in the assets), or
     * null when there is none.
     */
    protected ByteArrayInputStream openStream(String path) {
        InputStream in = null;
        try {
            // An absolute path that is not a file on disk falls through to the assets, where the
            // open fails and gives null. Any IOException from reading or decrypting also ends in
            // null.
            if (path.startsWith("/") && new File(path).isFile()) {
                in = new FileInputStream(path);
            } else {
                in = mContext.getAssets().open(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new CipherUtil().decrypt(in, out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            return null;
        } finally {
            // The source is closed here in every case, because the returned stream only wraps a
            // byte array and holds no file.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The text (UTF-8) of a file under mRoot, or null.
     */
    protected String readText(String file) {
        ByteArrayInputStream in = openStream(mRoot + "/" + file);
        if (in == null) {
            return null;
        }
        // available() on a byte array stream is the whole decrypted length, so one read takes the
        // complete file.
        byte[] data = new byte[in.available()];
        in.read(data, 0, data.length);
        return new String(data, Charset.forName("UTF-8"));
    }

    /**
     * The picture at that path (not joined to mRoot), full size, or null.
     */
    public Bitmap createBitmap(String path) {
        InputStream in = openStream(path);
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    /**
     * The picture of that name under mRoot, drawn for 320 dpi and scaled to the screen's density.
     */
    public Bitmap createBitmapScaledByDPI(String name) {
        InputStream in = openStream(mRoot + "/" + name);
        if (in == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = true;
        opts.inDensity = 320;
        // With inScaled set, a 320 dpi picture is resized by target/320. On a 480 dpi screen a 100
        // px wide image comes out 150 px; on a 160 dpi screen it comes out 50 px.
        opts.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
        return BitmapFactory.decodeStream(in, null, opts);
    }

    public Drawable getThumbnail() {
        // A missing thumb.png gives a null bitmap, so the drawable has no picture rather than
        // being absent.
        return new BitmapDrawable(mContext.getResources(), createBitmapScaledByDPI("thumb.png"));
    }

    /**
     * The pressed look of a thumbnail; the plain template has none.
     */
    public Bitmap createBitmapPressedByBmp(Bitmap bmp) {
        return bmp;
    }
}
