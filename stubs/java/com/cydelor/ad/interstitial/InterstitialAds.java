/*
 * Stand-in for the maker's ad SDK (not served by any registry): a full-screen ad for one slot. Every load
 * ends, on the main thread, in onInterstitialFailed("no fill"); it is never loaded, so show()
 * shows nothing.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.ad.AdSdk;

public class InterstitialAds {
    private final int mSlotId;
    private InterstitialAdListener mListener;
    private boolean mDestroyed;

    public InterstitialAds(Activity activity, int slotId) {
        mSlotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        Log.i("AdSdk", "interstitial ad " + mSlotId + ": " + AdSdk.NO_FILL);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onInterstitialFailed(AdSdk.NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
