/*
 * Decodes bitmaps from files opened through FileUtils.openFileInputStream as ARGB_8888 and caches
 * them in a static map keyed by path, so every caller and instance shares one cache.
 * getBitmapByPath reuses a cached bitmap unless it is missing or recycled, and then reloads it.
 * releaseBitmapByPath recycles the bitmap and evicts it, so anyone still holding it holds a
 * recycled bitmap.
 */
package com.cydelor.common.ui.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 提供一些Bitmap的资源.
 */
public class ResProvider {

    public ResProvider() {
    }

    private AssetManager mAssetManager;

    private static Map<String, Bitmap> mBitmapMap = new HashMap<>();

    /**
     * Returns null when the stream cannot be opened or decoded; failures are logged and not
     * cached, so the next call tries again.
     */
    public static Bitmap getBitmapByPath(Context ctx, String path) {
        Bitmap bitmap = mBitmapMap.get(path);

        if (null == bitmap || bitmap.isRecycled()) {
            mBitmapMap.remove(path);
            bitmap = null;

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

            InputStream is = null;
            try {
                is = FileUtils.openFileInputStream(ctx, path);

                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is, null, opt);
                    if (null != bitmap) {
                        mBitmapMap.put(path, bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    public static void releaseBitmapByPath(String path) {
        Bitmap bitmap = mBitmapMap.get(path);
        // Evicts only a live bitmap; an entry that is already recycled stays until getBitmapByPath
        // replaces it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            mBitmapMap.remove(path);
        }
    }
}
