/*
 * Fetches a bitmap on AsyncTask's background thread, checking the disk cache first and writing
 * network results back to it. On the main thread the result may also go into a shared
 * soft-reference map, then reaches the view only if the view still exists and still points at this
 * task, so a reused view never shows a stale picture. execute(String) has to be used so that
 * getUri and the memory-map key are set.
 */
package com.cydelor.shop.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cydelor.common.utils.bitmap.DiskLruCache;
import com.cydelor.shop.ui.wideget.AsyncImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one picture for an AsyncImageView: from the disk cache, else from its URL (then kept in
 * the disk cache). The view shows it if it still waits for this task.
 */
public class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Shared by every task and keyed by URI; soft references let the garbage collector drop
     * bitmaps when memory runs low, and the synchronized wrapper covers single calls only.
     */
    public static Map<String, SoftReference<Bitmap>> mSoftReferenceBitmapMap =
            Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    /**
     * A weak reference, so a pending download does not keep a closed screen's view alive.
     */
    private final WeakReference<AsyncImageView> mViewRef;
    private final DiskLruCache mDiskLruCache;
    private boolean mPutToMemoryCache = false;
    private String mUri;

    public BitmapDownloadTask(AsyncImageView view, DiskLruCache diskLruCache) {
        mViewRef = new WeakReference<AsyncImageView>(view);
        mDiskLruCache = diskLruCache;
    }

    public void enablePutBitmapToMemeryCache() {
        mPutToMemoryCache = true;
    }

    public void execute(String uri) {
        // Recorded before starting because onPostExecute keys the memory map by it.
        mUri = uri;
        super.execute(uri);
    }

    public String getUri() {
        return mUri;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String uri = params[0];
        Bitmap bitmap = mDiskLruCache == null ? null : mDiskLruCache.get(uri);
        // A task cancelled by now skips the network but still returns a bitmap found in the disk
        // cache.
        if (bitmap == null && !isCancelled()) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                InputStream in = connection.getInputStream();
                try {
                    // decodeStream returns null for data that is not an image, and then nothing is
                    // cached.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // The stream and connection are closed even when decoding throws.
                    in.close();
                    connection.disconnect();
                }
            } catch (IOException e) {
                // Any network error, including an error status whose getInputStream throws, ends
                // with no bitmap.
                return null;
            }
            if (bitmap != null && mDiskLruCache != null) {
                mDiskLruCache.put(uri, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result leaves the view as it was.
        if (bitmap == null || isCancelled()) {
            return;
        }
        if (mPutToMemoryCache) {
            mSoftReferenceBitmapMap.put(mUri, new SoftReference<Bitmap>(bitmap));
        }
        AsyncImageView view = mViewRef.get();
        // The view may have been bound to another URL and given a newer task; comparing tasks lets
        // only the latest one draw.
        if (view != null && view.getBitmapDownloadTask() == this) {
            // The view's loaded scale type is applied before the bitmap is shown.
            view.setScaleType(view.getmLoadedScaleType());
            view.setImageBitmap(bitmap);
        }
    }
}
