/*
 * Stand-in for the maker's ad SDK (not served by any registry): a banner view for one slot. It stays
 * empty: every load ends, on the main thread, in AdListener.onError with "no fill".
 */
package com.cydelor.ad.bannerad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;

public class AdView extends FrameLayout {
    private final int mSlotId;
    private AdSize mAdSize;
    private AdListener mListener;
    private boolean mDestroyed;

    public AdView(Activity activity, int slotId, AdSize adSize) {
        super(activity);
        mSlotId = slotId;
        mAdSize = adSize;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        Log.i("AdSdk", "banner " + mAdSize + " " + mSlotId + ": " + AdSdk.NO_FILL);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onError(new AdError(AdSdk.NO_FILL));
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
