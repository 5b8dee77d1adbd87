/*
 * Builds an AlbumConfig whose only setting is an AlbumLoader, which is DefaultAlbumLoader by
 * default. That loader draws still pictures with Glide from a file path. It gets a video frame
 * either synchronously or on its own worker thread, and the async result comes back on the main
 * thread. Both frame paths share AlbumManager's cache, keyed by file path.
 */
package com.melnetor.gallery.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.data.PhotoInfo;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The album's settings: the loader that puts pictures and video frames into views.
 */
public class AlbumConfig {
    private final AlbumLoader mAlbumLoader;

    private AlbumConfig(Builder builder) {
        mAlbumLoader = builder.mAlbumLoader;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public AlbumLoader getAlbumLoader() {
        return mAlbumLoader;
    }

    public static class Builder {
        /**
         * Each builder starts with its own DefaultAlbumLoader, and build passes it to the config.
         */
        private AlbumLoader mAlbumLoader = new DefaultAlbumLoader();

        public AlbumConfig build() {
            return new AlbumConfig(this);
        }
    }

    /**
     * Pictures through Glide; a video's frame through MediaMetadataRetriever (the frame at its
     * start), kept in AlbumManager's cache by path. A frame that cannot be read is null.
     */
    static class DefaultAlbumLoader implements AlbumLoader {
        /**
         * One worker handles all async frame requests, so frames are decoded one at a time in the
         * order they were asked for.
         */
        private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void loadAlbumFile(ImageView imageView, PhotoInfo file, int blurValue, int resId) {
            loadImage(imageView, file.getPath(), blurValue, resId);
        }

        /**
         * blurValue is not applied: nothing asks for a blurred picture.
         */
        @Override
        public void loadImage(ImageView imageView, String file, int blurValue, int resId) {
            // The same resource shows while the picture loads and when the file cannot be loaded.
            Glide.with(imageView.getContext()).load(new File(file))
                    .apply(new RequestOptions().placeholder(resId).error(resId))
                    .into(imageView);
        }

        @Override
        public void loadVideoFrameAtTime(final ImageView imageView, final PhotoInfo file,
                                         final OnResultListener listener) {
            // The context is taken on the calling thread before the job is queued. The listener
            // then runs on the main thread, where it may touch the view.
            final Context context = imageView.getContext();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap frame = loadVideoFrameAtTime(context, file);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResultLoaded(imageView, file, frame);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public Bitmap loadVideoFrameAtTime(Context context, PhotoInfo file) {
            String path = file.getPath();
            // A cached frame is returned without opening the file.
            Bitmap frame = AlbumManager.getInstance().getBitMap(path);
            if (frame != null) {
                return frame;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                frame = null;
            } finally {
                // release runs even after a failure. Its own exception is ignored so it cannot
                // replace the result.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
            // Only real frames are cached, so a failed path is tried again on the next call.
            if (frame != null) {
                AlbumManager.getInstance().addCache(path, frame);
            }
            return frame;
        }
    }
}
