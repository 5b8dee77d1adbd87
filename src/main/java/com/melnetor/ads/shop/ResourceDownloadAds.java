/*
 * Preloads and drops one native ad slot through NativeAdsFactory.
 */
package com.melnetor.ads.shop;

import android.app.Activity;

import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.util.Util;

/**
 * The native ad of the shop's download dialog (slot 312): loaded ahead when the shop opens, and
 * dropped when the home screen goes.
 */
public class ResourceDownloadAds {
    public static final int AD_POSITION = 312;

    public static void preLoad(Activity activity) {
        // Without a network nothing is loaded.
        if (!Util.isNetworkAvailable(activity)) {
            return;
        }
        // While a load is running nothing new is started.
        if (!NativeAdsFactory.isLoading(AD_POSITION)) {
            if (!NativeAdsFactory.contains(AD_POSITION)) {
                NativeAdsFactory.loadAd(activity.getApplicationContext(), AD_POSITION);
            } else if (NativeAdsFactory.isRendered(AD_POSITION) || NativeAdsFactory.isFailed(AD_POSITION)) {
                NativeAdsFactory.reloadAd(activity.getApplicationContext(), AD_POSITION);
            }
        }
    }

    public static void onDestroy() {
        // The view binder is cleared before the ad is removed.
        NativeAdsFactory.clearViewBinder(AD_POSITION);
        NativeAdsFactory.remove(AD_POSITION);
    }
}
