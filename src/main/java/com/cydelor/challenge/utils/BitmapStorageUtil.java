/*
 * Stores bitmaps as JPEG at quality 100 in two places: timestamp-named files under a hidden folder
 * on external storage, and a 5 MB DiskLruCache in the app's cache directory keyed by the caller's
 * string. Before each external write, files in that folder older than 24 hours are deleted, so it
 * holds only recent pictures. The cache methods open the cache afresh on every call with the same
 * folder and size, so a put and a later get reach one store.
 */
package com.cydelor.challenge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.bitmap.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapStorageUtil {
    private static final String sRootPath = Environment.getExternalStorageDirectory() + "/.lanrovo/";


    /**
     * Returns the written file's path, or null when the bitmap is null, recycled or fails to
     * compress. Names come from System.currentTimeMillis(), so two calls in the same millisecond
     * target one file.
     */
    public static String cacheBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        flushCache();
        FileUtils.makeDirs(sRootPath);
        String filePath = sRootPath + System.currentTimeMillis() + ".jpg";

        boolean result = writeBitmapToFile(bitmap, filePath);
        return result ? filePath : null;
    }

    private static boolean writeBitmapToFile(Bitmap bitmap, String bitmapName) {
        boolean isSuccess = false;
        BufferedOutputStream bos = null;
        try {
            // Only FileNotFoundException is caught. The stream is closed in finally whether or not
            // compress succeeded, and the result reflects compress alone.
            bos = new BufferedOutputStream(new FileOutputStream(bitmapName), 4 * 1024);
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;

    }

    /**
     * 清除缓存
     */
    private static void flushCache() {
        File cacheFolder = new File(sRootPath);
        if (!cacheFolder.exists()) {
            return;
        }
        File[] files = cacheFolder.listFiles();

        if (files == null || files.length <= 0) {
            return;
        }

        long currentTime;
        long modifyTime;

        for (File file : files) {
            modifyTime = file.lastModified();
            currentTime = System.currentTimeMillis();
            long diff = currentTime - modifyTime;
            // 1000*60*60*24 = 86,400,000 ms, one day. The age is taken per file from lastModified,
            // and a failed delete is ignored.
            if (diff > 1000 * 60 * 60 * 24) {
                file.delete();
            }
        }
    }

    //将图片放入disklrucache缓存中
    public static boolean cacheBitmap(Context context, Bitmap bitmap, String key) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        final String cacheDir = context.getCacheDir().getAbsolutePath() + "/lanrovo/";
        DiskLruCache diskLruCache = DiskLruCache.openCache(context, new File(cacheDir), 5 * 1024 * 1024);
        if (diskLruCache != null) {
            diskLruCache.setCompressParams(Bitmap.CompressFormat.JPEG, 100);
            diskLruCache.put(key, bitmap);
            // True means the cache opened and put was called; put's own outcome is not checked.
            return true;
        }
        return false;
    }

    //从disklrucache中获取图片
    public static Bitmap getBitmapFromCache(Context context, String key) {
        if (context == null || context.getCacheDir() == null || TextUtils.isEmpty(key)) {
            return null;
        }

        Bitmap bitmap = null;
        final String cacheDir = context.getCacheDir().getAbsolutePath() + "/lanrovo/";
        DiskLruCache diskLruCache = DiskLruCache.openCache(context, new File(cacheDir), 5 * 1024 * 1024);
        if (diskLruCache != null) {
            try {
                // An OutOfMemoryError while decoding is caught and yields null, the same result as
                // a missing key or a cache that failed to open.
                bitmap = diskLruCache.get(key);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
