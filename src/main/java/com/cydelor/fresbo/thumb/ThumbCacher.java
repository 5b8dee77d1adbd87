/*
 * Maps each URL to a file name and fetches into a .part file that is renamed only once complete,
 * so an existing cache file is always a finished download. All fetching runs on one background
 * thread, one URL at a time. A getBitmap queued after downloadBmp2Cache for the same URL therefore
 * finds the file already there. Results reach the listener through a Handler on the main looper.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A cache of the thumbnails that the home screen's configuration names by URL: each picture is
 * fetched once into the app's cache folder and read from there afterwards. Listeners are called
 * on the main thread.
 */
public class ThumbCacher {
    private static final String TAG = "ThumbCacher";
    private static final String CACHE_DIR = "thumbs";
    private static final ThumbCacher sInstance = new ThumbCacher();

    /**
     * One thread: jobs run in submission order and the same file is never fetched twice at once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnLoadResThumbListener {
        void onLoadResThumb(Bitmap bitmap, String thumbUrl);
    }

    public static ThumbCacher getInstance() {
        return sInstance;
    }

    /**
     * Whether the picture of the URL is in the cache.
     */
    public boolean hasDownloadedBmp(Context context, String url) {
        // Checks the file only; a fetch still in progress as .part counts as absent.
        return !TextUtils.isEmpty(url) && cacheFile(context, url).exists();
    }

    /**
     * Fetches the picture into the cache, in the background.
     */
    public void downloadBmp2Cache(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(context, url);
            }
        });
    }

    /**
     * Hands the picture of the URL to the listener, from the cache or else fetched into it; null
     * when it cannot be had.
     */
    public void getBitmap(final Context context, final String url, final OnLoadResThumbListener listener) {
        // An empty URL returns without calling the listener at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = download(context, url);
                // Decoding happens on the background thread; a file that is not a decodable image
                // also yields null.
                final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadResThumb(bitmap, url);
                    }
                });
            }
        });
    }

    private File cacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        // Example: a URL of length 40 whose hashCode is 255 maps to ff_40; a negative hash prints
        // as eight hex digits with no sign.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private File download(Context context, String url) {
        File file = cacheFile(context, url);
        if (file.exists()) {
            return file;
        }
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any final status other than 200 returns null without writing a file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            // The rename makes the finished file appear at once; if it fails, null is returned and
            // the next attempt overwrites the .part file.
            return part.renameTo(file) ? file : null;
        } catch (Exception e) {
            Log.e(TAG, "thumb " + url + " not fetched: " + e);
            // The partial file is removed so the next attempt starts over.
            part.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
