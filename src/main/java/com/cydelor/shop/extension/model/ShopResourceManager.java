/*
 * Tracks shop packages' state and shares downloads: a process-wide map from a category_id key to
 * listener lists marks which packages are in flight. downloadResourcePackage registers listeners
 * and starts ShopResourceDownloader only for the first caller of a key; one forwarding listener
 * then passes every report to a copy of the registered listeners. Success or failure removes the
 * key, so the status falls back to ResourceUtil's check and a later call starts a new download.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ResourceDownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of shop packages on this device and their downloads. A package is not downloaded (0),
 * being downloaded (1) or downloaded and usable (2). Every listener is called on the main thread.
 */
public class ShopResourceManager {
    public static final int STATUS_NOT_DOWNLOADED = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;

    /**
     * The listeners of each running download, by package key.
     */
    private static final Map<String, List<ResourceDownloadListener>> sRunning = new HashMap<>();

    private final Context mContext;

    public ShopResourceManager(Context context) {
        // The application context is kept so the manager can outlive the screen that created it.
        mContext = context.getApplicationContext();
    }

    private static String key(ShopResourcePackageV2 pkg) {
        // Example: category 3 and id 12 give "3_12"; every copy of one package maps to the same
        // key and so to the same download.
        return pkg.getCategory() + "_" + pkg.getId();
    }

    public int getShopResourceStatus(Context context, ShopResourcePackageV2 pkg) {
        synchronized (sRunning) {
            // A key in the running map wins over the on-disk check, so a package counts as
            // downloading until its download reports success or failure.
            if (sRunning.containsKey(key(pkg))) {
                return STATUS_DOWNLOADING;
            }
        }
        // Any answer from ResourceUtil other than 2 is reported as not downloaded.
        return ResourceUtil.isResourceDownloaded(context, pkg) == STATUS_DOWNLOADED ? STATUS_DOWNLOADED : STATUS_NOT_DOWNLOADED;
    }

    public void downloadResourcePackage(ShopResourcePackageV2 pkg, boolean enableAd, ResourceDownloadListener listener) {
        // With no ad listener only the main listener joins.
        downloadResourcePackage(pkg, enableAd, null, listener);
    }

    /**
     * Downloads the package; the ad dialog's listener (when ads are on) hears the same reports.
     * A package already being downloaded is not fetched twice: the listeners join the running
     * download.
     */
    public void downloadResourcePackage(ShopResourcePackageV2 pkg, boolean enableAd, ResourceDownloadListener adDialogListener, ResourceDownloadListener listener) {
        final String key = key(pkg);
        boolean start;
        synchronized (sRunning) {
            List<ResourceDownloadListener> listeners = sRunning.get(key);
            // start is decided under the lock, so of two callers racing on one key only the first
            // starts a download; the rest only append listeners.
            start = listeners == null;
            if (start) {
                listeners = new ArrayList<>();
                sRunning.put(key, listeners);
            }
            // With ads off the ad dialog listener is dropped even when one is given.
            if (enableAd && adDialogListener != null) {
                listeners.add(adDialogListener);
            }
            if (listener != null) {
                listeners.add(listener);
            }
        }
        // The download starts outside the lock; the forwarder looks the listeners up again at each
        // report, so listeners added later are reached too.
        if (start) {
            ShopResourceDownloader.downloadResourcePackage(mContext, new ResourceDownloadListener() {
                @Override
                public void onDownloading(int progress) {
                    // Progress reads a copy without removing the key, so listeners that join
                    // mid-download hear the remaining reports.
                    for (ResourceDownloadListener l : listeners(key, false)) {
                        l.onDownloading(progress);
                    }
                }

                @Override
                public void onDownloadSucceed() {
                    // Passing true removes the key before any listener runs, so a listener that
                    // calls downloadResourcePackage again from this callback starts a fresh
                    // download instead of joining the finished one.
                    for (ResourceDownloadListener l : listeners(key, true)) {
                        l.onDownloadSucceed();
                    }
                }

                @Override
                public void onDownloadFailed(String reason) {
                    for (ResourceDownloadListener l : listeners(key, true)) {
                        l.onDownloadFailed(reason);
                    }
                }

                @Override
                public boolean ensureCancelDownload() {
                    // Returns true at the first listener that answers true; with no listeners
                    // registered it returns false.
                    for (ResourceDownloadListener l : listeners(key, false)) {
                        if (l.ensureCancelDownload()) {
                            return true;
                        }
                    }
                    return false;
                }
            }, pkg);
        }
    }

    private static List<ResourceDownloadListener> listeners(String key, boolean finished) {
        synchronized (sRunning) {
            // Copies let the callbacks run without holding the lock and call back into this
            // manager; a missing key yields an empty list, so a report after the finish reaches
            // nobody.
            List<ResourceDownloadListener> listeners = finished ? sRunning.remove(key) : sRunning.get(key);
            return listeners == null ? new ArrayList<ResourceDownloadListener>() : new ArrayList<>(listeners);
        }
    }
}
