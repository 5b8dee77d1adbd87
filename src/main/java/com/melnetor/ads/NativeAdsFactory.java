/*
 * Keeps one native ad per slot ID in a static map and starts each load when its entry is created.
 * Callers later attach a ViewBinder and listener, and rendering happens on whichever comes second:
 * the ad finishing its load or the binder being attached. The static query methods report each
 * entry's flags and return false for a slot with no entry. remove and destroy clear the binder and
 * destroy the ad before dropping entries.
 */
package com.melnetor.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.nativead.NativeAd;
import com.cydelor.ad.nativead.NativeAdFacebook;
import com.cydelor.ad.nativead.NativeAdGoogle;
import com.cydelor.ad.nativead.NativeAdLanrovo;
import com.cydelor.ad.nativead.ViewBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NativeAdsFactory {
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, AdsItem> mAdsMap = new HashMap<Integer, AdsItem>();

    public interface AdsListener {
        void render();

        void onClicked();
    }

    /**
     * Preloads the main screen top slot and the share slot so their ads may be ready when those
     * screens bind views.
     */
    public static void init(Context context) {
        loadAd(context, AdPosition.MAINACT_TOP_1ST);
        loadAd(context, AdPosition.SHARE);
    }

    /**
     * put overwrites any existing entry for the slot; reloadAd removes the old item first, and so
     * destroys it.
     */
    public static void loadAd(Context context, int slotid) {
        mAdsMap.put(slotid, new AdsItem(context, slotid));
    }

    public static void reloadAd(Context context, int slotid) {
        remove(slotid);
        mAdsMap.put(slotid, new AdsItem(context, slotid));
    }

    /**
     * Binding to a slot with no entry does nothing; if the ad has already loaded, it renders at
     * once.
     */
    public static void setViewBinder(int slotid, ViewBinder binder,
                                     AdsListener listener) {
        if (mAdsMap.containsKey(slotid)) {
            mAdsMap.get(slotid).bindView(binder, listener);
        }
    }

    public static void clearViewBinder(int slotid) {
        if (mAdsMap.containsKey(slotid)) {
            mAdsMap.get(slotid).clearViewBinder2();
        }
    }

    public static boolean contains(int slotid) {
        return mAdsMap.containsKey(slotid);
    }

    public static boolean isFacebook(int slotid) {
        return mAdsMap.containsKey(slotid) && mAdsMap.get(slotid).facebook;
    }

    public static boolean isAdmob(int slotid) {
        return mAdsMap.containsKey(slotid) && mAdsMap.get(slotid).admob;
    }

    public static boolean isFailed(int slotid) {
        return mAdsMap.containsKey(slotid) && mAdsMap.get(slotid).failed;
    }

    public static boolean isLoaded(int slotid) {
        return mAdsMap.containsKey(slotid) && mAdsMap.get(slotid).loaded;
    }

    public static boolean isNativeLanrovoAd(int slotid){
        return mAdsMap.containsKey(slotid) && mAdsMap.get(slotid).nativeLanrovo;
    }

    public static boolean isLoading(int slotid) {
        return mAdsMap.containsKey(slotid) && mAdsMap.get(slotid).loading;
    }

    /**
     * The binder is cleared before destroying, so no later click or render reaches the old
     * listener.
     */
    public static void remove(int slotid) {
        if (mAdsMap.containsKey(slotid)) {
            mAdsMap.get(slotid).clearViewBinder2();

            mAdsMap.get(slotid).destroy();

            mAdsMap.remove(slotid);
        }
    }

    /**
     * Every item is destroyed and unbound, then the map is emptied; the ads must be loaded again
     * through init or loadAd.
     */
    public static void destroy() {
        Iterator<AdsItem> ir = mAdsMap.values().iterator();
        while (ir.hasNext()) {
            AdsItem adsItem = ir.next();
            adsItem.destroy();
            adsItem.clearViewBinder2();
        }
        mAdsMap.clear();
    }

    public static boolean isRendered(int slotid) {
        return mAdsMap.containsKey(slotid) && mAdsMap.get(slotid).rendered;

    }

    /**
     * Holds one NativeAd and its status flags; the network flags record the concrete class of the
     * ad that loaded.
     */
    private static class AdsItem {
        NativeAd nativeAd;
        /**
         * collect the information of native ad
         */
        boolean loaded = false;
        boolean failed = false;
        boolean facebook = false;
        boolean admob = false;
        boolean rendered = false;
        boolean loading = false;
        boolean nativeLanrovo = false;

        AdsListener listener;
        ViewBinder binder;

        AdsItem(Context context, int slotId) {
            nativeAd = new NativeAd(context,slotId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onLoaded(Ad ad) {
                    if (ad instanceof NativeAdFacebook) {
                        facebook = true;
                    }
                    if (ad instanceof NativeAdGoogle) {
                        admob = true;
                    }
                    if(ad instanceof NativeAdLanrovo){
                        nativeLanrovo = true;
                    }
                    loaded = true;
                    loading = false;

                    render();
                }

                @Override
                public void onError(AdError adError) {
                    failed = true;
                    loading = false;
                }

                @Override
                public void onClicked(Ad ad) {
                    if (listener != null) {
                        listener.onClicked();
                    }
                }

                @Override
                public void onShow(Ad ad) {

                }
            });
            // loading is set before loadAd so that a callback arriving during the call is not
            // overwritten back to true.
            loading = true;
            nativeAd.loadAd();
        }

        /**
         * Nulling nativeAd makes later render() calls do nothing, even if a binder is attached
         * afterwards.
         */
        public void destroy() {
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
                this.nativeAd = null;
            }
            this.loading = false;
        }

        void bindView(ViewBinder binder, AdsListener listener) {
            this.binder = binder;
            this.listener = listener;
            if (loaded) {
                render();
            }
        }

        void clearViewBinder2() {
            binder = null;
            listener = null;
        }

        /**
         * rendered is set whenever a binder is present, even without a listener; listener.render()
         * runs before the ad fills the binder's views.
         */
        private void render() {
            if (nativeAd != null && binder != null) {
                rendered = true;

                if (listener != null) {
                    listener.render();
                }

                nativeAd.renderAd(binder);
            }
        }
    }
}
