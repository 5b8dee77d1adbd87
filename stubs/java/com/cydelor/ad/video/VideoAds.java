/*
 * Stand-in for the maker's ad SDK (not served by any registry): a rewarded video ad for one slot. Every
 * load ends, on the main thread, in onVideoAdFailedToLoad("no fill"); as nothing is ever loaded,
 * show() ends in onVideoAdFailedToShow and no reward is given.
 */
package com.cydelor.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.ad.AdSdk;

public class VideoAds {
    private final int mSlotId;
    private VideoAdListener mListener;
    private boolean mDestroyed;

    public VideoAds(Context context, int slotId) {
        mSlotId = slotId;
    }

    public void setListener(VideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        Log.i("AdSdk", "video ad " + mSlotId + ": " + AdSdk.NO_FILL);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onVideoAdFailedToLoad(AdSdk.NO_FILL);
                }
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onVideoAdFailedToShow("not loaded");
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
