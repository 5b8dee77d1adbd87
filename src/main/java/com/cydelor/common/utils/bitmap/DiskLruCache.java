/*
 * Wraps Glide's disk LRU cache with bitmap put and get: put compresses a bitmap into the entry's
 * file and commits it, and get decodes that file back. openCache keeps one wrapper per absolute
 * folder path in a static map, under that map's lock, and replaces it once the underlying cache is
 * closed. Compression format and quality belong to each instance and start as JPEG at 70.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A size-bounded bitmap cache in a folder, over Glide's disk LRU cache: the least recently used
 * files go first once maxSize bytes are exceeded. Keys may be any text (they are stored under
 * their MD5). One instance serves each folder.
 */
public class DiskLruCache {

    /**
     * Keyed by absolute path, so different File objects naming the same folder map to one
     * instance.
     */
    private static final Map<String, DiskLruCache> sCaches = new HashMap<>();

    private final com.bumptech.glide.disklrucache.DiskLruCache mCache;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    /**
     * The folder uniqueName in the app's cache folder (made by openCache).
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    /**
     * The cache in cacheDir, created if needed; null when the folder cannot be used.
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxSize) {
        synchronized (sCaches) {
            String key = cacheDir.getAbsolutePath();
            DiskLruCache cache = sCaches.get(key);
            if (cache == null || cache.mCache.isClosed()) {
                try {
                    // App version 1 and one value per entry, so each key holds exactly one file,
                    // at index 0. maxSize only counts when the cache is first opened; later calls
                    // for the same folder get the existing instance whatever size they pass.
                    cache = new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(cacheDir, 1, 1, maxSize));
                } catch (IOException e) {
                    LogUtils.e("DiskLruCache", e);
                    return null;
                }
                sCaches.put(key, cache);
            }
            return cache;
        }
    }

    public void setCompressParams(Bitmap.CompressFormat format, int quality) {
        mCompressFormat = format;
        mCompressQuality = quality;
    }

    public void put(String key, Bitmap bitmap) {
        try {
            // Hashing the key turns any text into a usable entry name. edit returns null while
            // another editor holds the same entry.
            com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = mCache.edit(RetrofitManager.getMD5(key));
            if (editor == null) {
                return; // being written by another call
            }
            OutputStream out = new FileOutputStream(editor.getFile(0));
            boolean written;
            try {
                written = bitmap.compress(mCompressFormat, mCompressQuality, out);
            } finally {
                out.close();
            }
            // A failed compress aborts the edit, so a half-written file is never published under
            // the key.
            if (written) {
                editor.commit();
            } else {
                editor.abort();
            }
        } catch (IOException e) {
            LogUtils.e("DiskLruCache", e);
        }
    }

    public Bitmap get(String key) {
        try {
            com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(RetrofitManager.getMD5(key));
            // A null value is a miss: the key was never stored or has been evicted. Reading an
            // entry also marks it as recently used.
            return value == null ? null : BitmapFactory.decodeFile(value.getFile(0).getPath());
        } catch (IOException e) {
            LogUtils.e("DiskLruCache", e);
            return null;
        }
    }
}
