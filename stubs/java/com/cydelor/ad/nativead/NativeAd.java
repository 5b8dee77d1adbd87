/*
 * Stand-in for the maker's ad SDK (not served by any registry): loads a native ad for one slot. Every load
 * ends, on the main thread, in AdListener.onError with "no fill"; there is never an ad to render.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;

public class NativeAd {
    private final int mSlotId;
    private AdListener mListener;
    private boolean mDestroyed;

    public NativeAd(Context context, int slotId) {
        mSlotId = slotId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        Log.i("AdSdk", "native ad " + mSlotId + ": " + AdSdk.NO_FILL);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onError(new AdError(AdSdk.NO_FILL));
                }
            }
        });
    }

    /**
     * Nothing to fill the binder's views with, since no ad ever loads.
     */
    public void renderAd(ViewBinder binder) {
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
