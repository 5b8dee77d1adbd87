/*
 * Process-wide holder for a bitmap LRU cache and a string-keyed map of AlbumSize values. The cache
 * is built on the first addCache or getBitMap call, and each map is accessed while locked on
 * itself. calSize fits a photo into the screen while keeping its aspect ratio, and getAlbumConfig
 * builds a default config on first use.
 */
package com.melnetor.gallery.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;

import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.common.utils.UIUtils;

import java.util.List;

public class AlbumManager {

    /**
     * Loading this nested class delays creating the instance until getInstance first runs, and the
     * JVM makes that creation thread-safe.
     */
    private static class Singleton {
        private static final AlbumManager _instance = new AlbumManager();
    }

    private PhotoInfo albumInfo;
    private List<PhotoInfo> imageList;

    private static LruCache<String, Bitmap> mCache;
    private ArrayMap<String, AlbumSize> mAlbumSizes = new ArrayMap<>();

    public static AlbumManager getInstance() {
        return Singleton._instance;
    }

    private void checkCache() {
        if (null == mCache) {
            // The budget is an eighth of the VM's maximum heap in bytes; a 256 MB heap gives a 32
            // MB cache. The 10 MB fallback applies when the result is zero or less.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
            final int cacheSize = (maxMemory <= 0 ? 10 * 1024 * 1024 : maxMemory);
            mCache = new LruCache<String, Bitmap>(cacheSize) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return sizeOfBitmap(key, value);
                }

                protected int sizeOfBitmap(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    public void addCache(String key, Bitmap bitmap) {
        checkCache();
        synchronized (mCache) {
            mCache.put(key, bitmap);
        }
    }

    public Bitmap getBitMap(String key) {
        checkCache();
        synchronized (mCache) {
            return mCache.get(key);
        }
    }

    private static AlbumConfig sAlbumConfig;

    public static AlbumConfig getAlbumConfig() {
        // Built once from a null builder argument, then reused on every later call.
        if (null == sAlbumConfig) {
            sAlbumConfig = AlbumConfig.newBuilder(null).build();
        }
        return sAlbumConfig;
    }

    public void put(String key, AlbumSize albumSize) {
        synchronized (mAlbumSizes) {
            mAlbumSizes.put(key, albumSize);
        }
    }

    public AlbumSize getAlbumSize(String key) {
        synchronized (mAlbumSizes) {
            return mAlbumSizes.get(key);
        }
    }


    /**
     * Example: a 1080x1920 screen and a 4000x3000 photo give a width of 1080 and a height of
     * 3000*1080/4000 = 810, so the result is 1080x810.
     */
    public static AlbumSize calSize(Context activity, int photoWidth, int photoHeight, int screenWidth, int screenHeight) {
        AlbumSize albumSize;
        int finalWidth;
        int finalHeight;
        float screenRatio = screenWidth * 1.0f / screenHeight;
        float photoRatio = photoWidth * 1.0f / photoHeight;

        //相片和屏幕宽高比相等时缩小显示区域
        if (screenRatio == photoRatio) {
            // Only an exact float match gets here; the shrink is 10 dp in width and 20 dp in
            // height, converted to pixels.
            screenWidth -= UIUtils.dp2px(activity, 10);
            screenHeight -= UIUtils.dp2px(activity, 20);
        }

        finalWidth = screenWidth;

        // Fits to width first. Integer division truncates, and a photoWidth of zero throws
        // ArithmeticException.
        finalHeight = photoHeight * finalWidth / photoWidth;
        //以宽为准长度计算高度失败
        if (finalHeight > screenHeight) {
            finalHeight = screenHeight;
            finalWidth = photoWidth * finalHeight / photoHeight;
        }
        albumSize = new AlbumSize(finalWidth, finalHeight);
        return albumSize;
    }


}
