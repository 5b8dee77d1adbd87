/*
 * Runs stamp downloads on a two-thread pool owned by a lazily created singleton and posts each
 * outcome to the main thread through a Handler. Category downloads fetch the package with OkHttp,
 * unzip it into the category's root, reload the category and report its stamp paths; each is kept
 * as a Future so cancelDownStamp can both interrupt it and silence its listener. Thumbnail
 * downloads are not tracked: they write thumb.png into a folder and always report, success or not,
 * to a non-null callback.
 */
package com.cydelor.shop.stamp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydelor.shop.core.ThumbMapManager;
import com.cydelor.shop.extension.model.BaseDownloadResourceTask;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the stamps of a shop stamp category: the category's package (its zip, unpacked into
 * the category's folder), the category's thumbnail and single stamp thumbnails (from the lines of
 * the category's "url" file). Results arrive on the main thread.
 */
public class StampResManager {
    /**
     * A tips picture URL no longer than this names no picture.
     */
    public static final int NO_PIC_LENGTH = 10;

    public interface OnThumbDownloadCallback {
        void onThumbDownloadCallback(boolean isSuccess);
    }

    private static StampResManager sInstance;

    /**
     * At most two downloads, of either kind, run at once; the rest wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Guarded by its own monitor; holds the category downloads that have not yet reported.
     */
    private final List<Future<?>> mStampDownloads = new ArrayList<>();

    /**
     * synchronized keeps two first callers from each creating an instance.
     */
    public static synchronized StampResManager getInstance() {
        if (sInstance == null) {
            sInstance = new StampResManager();
        }
        return sInstance;
    }

    /**
     * Stops the category downloads that are still running; their listeners hear nothing.
     */
    public void cancelDownStamp() {
        synchronized (mStampDownloads) {
            for (Future<?> future : mStampDownloads) {
                // cancel(true) interrupts a running job and keeps a queued one from starting;
                // clearing the list is what a job that still finishes checks in order to stay
                // silent.
                future.cancel(true);
            }
            mStampDownloads.clear();
        }
    }

    /**
     * Fetches the category's package into its folder and reads its stamps again. The listener
     * (may be null) gets the stamps' folders, or a failure.
     */
    public void getCateStampsUrl(final Context context, final StampCategory category,
                                 final ThumbMapManager.OnLoadThumbMapListener listener) {
        // A one-element holder lets the job see its own Future, which exists only once submit
        // returns.
        final Future<?>[] self = new Future<?>[1];
        Runnable job = new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                final List<String> paths = new ArrayList<>();
                try {
                    File folder = new File(category.mRoot);
                    // The whole zip is read into memory before it is unpacked into the category's
                    // root.
                    BaseDownloadResourceTask.unzip(new ByteArrayInputStream(fetch(category.getPackageNetUrl())), folder);
                    category.reload();
                    for (Stamp stamp : category.getStamps()) {
                        paths.add(stamp.getPath());
                    }
                    // A package that yields no stamps counts as failed even when the download
                    // worked.
                    ok = !paths.isEmpty();
                } catch (IOException e) {
                    // An IOException from fetch or unzip becomes a failure report.
                    ok = false;
                }
                synchronized (mStampDownloads) {
                    // The job reports only if its Future is still listed, and removing it here
                    // keeps the list from growing; if cancelDownStamp cleared it, the job ends
                    // quietly. self[0] is set by now because submit and add run under this same
                    // lock.
                    if (self[0] != null && (self[0].isCancelled() || !mStampDownloads.remove(self[0]))) {
                        return;
                    }
                }
                if (listener != null) {
                    final boolean success = ok;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                listener.onLoadThumbMapSucceed(paths);
                            } else {
                                listener.onLoadThumbMapFailed();
                            }
                        }
                    });
                }
            }
        };
        // Submitting and listing under one lock means the job's check above cannot run before its
        // Future is in the list.
        synchronized (mStampDownloads) {
            self[0] = mExecutor.submit(job);
            mStampDownloads.add(self[0]);
        }
    }

    public void downloadCategoryThumb(StampCategory category, OnThumbDownloadCallback callback) {
        // The thumbnail lands in the category's root, beside its unpacked stamps.
        downloadThumb(category.getThumbNetUrl(), category.mRoot, callback);
    }

    public void downloadStampThumb(StampCategory category, Stamp stamp, OnThumbDownloadCallback callback) {
        downloadThumb(category.getStampUrl(stamp), stamp.mRoot, callback);
    }

    private void downloadThumb(final String url, final String folder, final OnThumbDownloadCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // An empty or null URL skips the fetch and reports false.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        byte[] bytes = fetch(url);
                        // The result of mkdirs is ignored; a folder that could not be made shows
                        // up as FileOutputStream's IOException.
                        new File(folder).mkdirs();
                        // An existing thumb.png is overwritten.
                        OutputStream out = new FileOutputStream(new File(folder, "thumb.png"));
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                        ok = true;
                    } catch (IOException e) {
                        ok = false;
                    }
                }
                final boolean success = ok;
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onThumbDownloadCallback(success);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the whole body as bytes; an empty URL, a non-2xx status or a missing body all become
     * IOException, so callers need one catch only.
     */
    private byte[] fetch(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("No URL");
        }
        // execute blocks until the response arrives, so fetch is only called from pool threads.
        Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().bytes();
        } finally {
            // Closing the response releases the connection on every path, errors included.
            response.close();
        }
    }
}
