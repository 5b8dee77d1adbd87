/*
 * Stand-in for the maker's ad SDK (not served by any registry). There is no ad server: no ad config is
 * ever loaded (getmAdConfig() answers null, which the app reads as "not loaded yet"), so no slot
 * is switched off, and every load ends in its error callback with "no fill" (see NativeAd,
 * InterstitialAds, AdView, VideoAds). Nothing is ever shown.
 */
package com.cydelor.ad;

import android.app.Application;
import android.util.Log;
import android.util.SparseArray;

public class AdSdk {
    static final String TAG = "AdSdk";
    /**
     * The error message of every load.
     */
    public static final String NO_FILL = "no fill";
    private static final AdSdk INSTANCE = new AdSdk();
    private static boolean sDebug;

    private final SparseArray<String> mAppKeys = new SparseArray<>();
    private String mCountry;

    private AdSdk() {
    }

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public void setAdAppKey(int platform, String key) {
        mAppKeys.put(platform, key);
    }

    public void setCounty(String country) {
        mCountry = country;
    }

    public void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName() + " country " + mCountry + ", " + mAppKeys.size()
                + " platform keys" + (sDebug ? " (debug)" : ""));
    }

    public void setPlaceHoldImageAndIcon(int placeHoldImage, int placeHoldIcon) {
    }

    /**
     * No slot is switched off, since no config is ever loaded.
     */
    public boolean isAdOff(int slotId) {
        return false;
    }

    /**
     * The config that the ad server sends; there is none, so null.
     */
    public AdConfig getmAdConfig() {
        return null;
    }
}
