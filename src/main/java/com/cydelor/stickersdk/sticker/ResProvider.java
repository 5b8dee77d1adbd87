/*
 * Loads bitmaps by path into a static map shared by all instances, so they can later be recycled
 * by the same path. It also records the first error path set since reset. setContext must run
 * before any instance is created, because the constructor reads the static context.
 */
package com.cydelor.stickersdk.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melnetor.onevent.OnEventKeys;
import com.melnetor.util.BZFileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ResProvider {

    private static Map<String, Bitmap> mBitmapMap = new HashMap<>();
    private AssetManager mAssetManager;
    private static Context mContext;
    private static String errorPath;

    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Throws NullPointerException if setContext has not been called, because mContext is still
     * null then.
     */
    public ResProvider() {
        mAssetManager = mContext.getAssets();
    }

    public static void reset() {
        errorPath = "";
    }

    public static String getErrorPath() {
        return errorPath;
    }

    /**
     * Only the first path since reset is kept: after reset sets "", setErrorPath("a") then
     * setErrorPath("b") leaves "a". Before any reset the field is null, which TextUtils.isEmpty
     * also treats as empty.
     */
    public static void setErrorPath(String path) {
        if (TextUtils.isEmpty(errorPath)) {
            errorPath = path;
        }
    }

    /**
     * Decodes as ARGB_8888 and stores the result under path, replacing any earlier entry. The map
     * is not read here, so each call decodes again. This method never returns null; the
     * placeholder below is returned on failure.
     */
    public Bitmap getBitmapByPath(String path) {
        Bitmap bit = null;
        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            inputStream = BZFileUtil.openInputStream(path, mContext);
            if (inputStream != null) {
                bit = BitmapFactory.decodeStream(inputStream, null, options);
                if (bit != null) {
                    mBitmapMap.put(path, bit);
                    return bit;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // fall back to a 1x1 placeholder when the image can't be loaded
        bit = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Caching the placeholder lets releaseBitmapByPath recycle it like a decoded bitmap. The
        // event then reports the path that could not be loaded.
        mBitmapMap.put(path, bit);

        if(mContext != null) {
            OnEventKeys.onEventWithArgs(mContext, "getBitmapByPath", "path", path);
        }
        return bit;
    }

    /**
     * Only a present, not yet recycled bitmap is recycled and removed. An entry already recycled
     * elsewhere stays in the map.
     */
    public void releaseBitmapByPath(String path) {
        Bitmap bit = mBitmapMap.get(path);
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
            mBitmapMap.remove(path);
        }
    }

}
