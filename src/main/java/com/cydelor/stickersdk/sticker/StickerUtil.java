/*
 * Opens a sticker path through BZFileUtil and reads it in one of three ways: as whole text, as a
 * check that it exists, or as image bounds. Each method opens, uses and closes its own stream. An
 * unreadable path gives a neutral result ("", false or {0, 0}) rather than an exception, so
 * callers never deal with IO errors.
 */
package com.cydelor.stickersdk.sticker;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.melnetor.core.ObjectPool;
import com.melnetor.util.BZFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads sticker files: a path starting with "/" is a file on disk, any other path an asset.
 */
public class StickerUtil {

    /**
     * The whole file as UTF-8 text, or "" when it cannot be read.
     */
    public static String loadStringFromFile(Context context, String path) {
        InputStream in = BZFileUtil.openInputStream(path, context);
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop
            // ends there or on an exception.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Decoding once, after all bytes are gathered, keeps intact a multi-byte UTF-8
            // character split across two 4096-byte reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isResourceExist(String path) {
        if (path == null) {
            return false;
        }
        // Absolute paths are checked on disk without opening them; any other path counts as
        // present only if it can be opened through the application context.
        if (path.startsWith("/")) {
            return new File(path).exists();
        }
        InputStream in = BZFileUtil.openInputStream(path, ObjectPool.getAppContext());
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Width and height of an image file read from its header, {0, 0} when it cannot be read.
     */
    public static int[] getBitmapSize(String path, Context context) {
        int[] size = {0, 0};
        InputStream in = BZFileUtil.openInputStream(path, context);
        if (in == null) {
            return size;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is parsed, so no pixel memory is allocated and decodeStream returns
        // null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, opts);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed decode leaves outWidth and outHeight at -1; clamping turns that into the {0, 0}
        // result.
        size[0] = Math.max(opts.outWidth, 0);
        size[1] = Math.max(opts.outHeight, 0);
        return size;
    }
}
