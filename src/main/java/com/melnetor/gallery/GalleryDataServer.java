/*
 * Keeps one process-wide list of media buckets and rebuilds it when asked. refreshData reads the
 * media mode, runs loadBuckets on a single worker thread, then posts the new list to the main
 * thread. There the new list replaces mBuckets and each registered listener is called in turn. The
 * getters read whatever list the last finished refresh left behind, so before any refresh they see
 * an empty list, and getBucket and getCustomBucket return null.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melnetor.gallery.GalleryUtil.BucketInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The media of the device, grouped by folder (bucket), shared by the gallery screens. A refresh
 * reads the media store on a worker thread and then tells each client on the main thread.
 * The first bucket is the one of all media (id -4097); each bucket lists its media newest first.
 */
public class GalleryDataServer {
    /**
     * Media mode bits: images, and videos (mp4).
     */
    private static final int MEDIA_IMAGES = 1;
    /**
     * The values are separate bits and are tested with &. With 16 alone, no photo buckets are
     * read, so the list holds the all-media bucket plus the folders that have videos.
     */
    private static final int MEDIA_VIDEOS = 16;

    public interface OnRefreshCompleteListener {
        void OnRefreshCompleted(GalleryDataServer server);
    }

    private static GalleryDataServer sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<OnRefreshCompleteListener> mClients = new ArrayList<OnRefreshCompleteListener>();
    /**
     * setMediaMode writes this and refreshData reads it when called. It is volatile so that a
     * write from any thread is seen by the next refresh.
     */
    private volatile int mMediaMode = MEDIA_IMAGES | MEDIA_VIDEOS;
    /**
     * Each refresh replaces this list on the main thread rather than changing it in place;
     * getDataBuckets hands out this very list.
     */
    private List<BucketInfo> mBuckets = new ArrayList<BucketInfo>();

    private GalleryDataServer(Context context) {
        // The application context is kept so that this long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that first calls racing on several threads still create one instance. Later
     * calls ignore their context.
     */
    public static synchronized GalleryDataServer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GalleryDataServer(context);
        }
        return sInstance;
    }

    /**
     * 1: images only (pickers); 17: images and videos.
     */
    public void setMediaMode(int mode) {
        mMediaMode = mode;
    }

    public void addClientListener(OnRefreshCompleteListener listener) {
        // Null and duplicate listeners are ignored, so each client is called once per refresh.
        if (listener != null && !mClients.contains(listener)) {
            mClients.add(listener);
        }
    }

    public void removeClient(OnRefreshCompleteListener listener) {
        mClients.remove(listener);
    }

    public void removeAllClients() {
        mClients.clear();
    }

    public void refreshData() {
        // The mode is read once here, so calling setMediaMode while this refresh is queued or
        // running only affects later refreshes.
        final int mode = mMediaMode;
        // The single-thread executor runs refreshes one after another. Each posts its own result,
        // so mBuckets ends up holding the result of the last one to finish.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<BucketInfo> buckets = loadBuckets(mode);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBuckets = buckets;
                        // Iterates over a copy, so a client may remove itself inside its callback,
                        // as BrowseImgActivity does, without a ConcurrentModificationException.
                        for (OnRefreshCompleteListener client : new ArrayList<OnRefreshCompleteListener>(mClients)) {
                            client.OnRefreshCompleted(GalleryDataServer.this);
                        }
                    }
                });
            }
        });
    }

    private List<BucketInfo> loadBuckets(int mode) {
        // byId and all are passed to both the photo and the video readers of GalleryUtil, so both
        // passes fill the same folder buckets and the same all-media bucket.
        Map<Integer, BucketInfo> byId = new HashMap<Integer, BucketInfo>();
        BucketInfo all = new BucketInfo();
        List<BucketInfo> buckets = new ArrayList<BucketInfo>(
                (mode & MEDIA_IMAGES) != 0 ? GalleryUtil.getPhotos(mContext, byId, all) : new ArrayList<BucketInfo>());
        // If the photo pass did not return the all-media bucket, it gets its id and name here and
        // goes to index 0, which is where getCustomBucket reads it.
        if (!buckets.contains(all)) {
            all.bucket_id = -4097;
            all.bucket_display_name = mContext.getString(com.cydelor.gallery.R.string.gallery_string_allphoto_bucketname);
            buckets.add(0, all);
        }
        if ((mode & MEDIA_VIDEOS) != 0) {
            GalleryUtil.getVideos(mContext.getContentResolver(), byId, all);
            // folders that hold only videos
            for (BucketInfo bucket : byId.values()) {
                if (!buckets.contains(bucket)) {
                    buckets.add(bucket);
                }
            }
        }
        // Runs after both passes, so each count and thumbnail covers photos and videos together.
        // After sorting, the first item (the newest) becomes the thumbnail. An empty bucket keeps
        // its thumb_data unchanged.
        for (BucketInfo bucket : buckets) {
            Collections.sort(bucket.innerItem);
            bucket.count = bucket.innerItem.size();
            if (!bucket.innerItem.isEmpty()) {
                bucket.thumb_data = bucket.innerItem.get(0)._data;
            }
        }
        return buckets;
    }

    public List<BucketInfo> getDataBuckets() {
        return mBuckets;
    }

    /**
     * The bucket of that id (-4097: all media), or null.
     */
    public BucketInfo getBucket(int bucketId) {
        // A linear scan that returns the first bucket with that id.
        for (BucketInfo bucket : mBuckets) {
            if (bucket.bucket_id == bucketId) {
                return bucket;
            }
        }
        return null;
    }

    /**
     * The bucket of all media, or null before the first refresh.
     */
    public BucketInfo getCustomBucket() {
        return mBuckets.isEmpty() ? null : mBuckets.get(0);
    }
}
