package com.melnetor.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.Util;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;

public class FlashPageInterstitialAd {

    private static final int DELAY_MILLIS = 1000;

    private Handler mUIHandler;
    private InterstitialAds mInterstitialAds;
    private boolean mShouldDisplay;
    private boolean mHasShown;
    private boolean mIsAdLoading;

    /**
     * volatile plus the double check below ensures at most one instance, and other threads never
     * see a half-built one.
     */
    private static volatile FlashPageInterstitialAd sInstance;

    private FlashPageInterstitialAd() {
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public static FlashPageInterstitialAd getInstance() {
        if (sInstance == null) {
            synchronized (FlashPageInterstitialAd.class) {
                if (sInstance == null) {
                    sInstance = new FlashPageInterstitialAd();
                }
            }
        }
        return sInstance;
    }

    public void loadAd(Activity activity, boolean shouldDisplay) {
        // 没网不请求广告
        if (!Util.isNetworkAvailable(activity)) {
            return;
        }

        // If the config has not loaded yet (null), this check is skipped and loading goes ahead.
        if (AdSdk.getInstance().getmAdConfig() != null &&
                !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(activity, AdPosition.MAINACT_SPLASH_INTERSTITIAL)) {
            Log.d("LanrovoAdSdk", "loadAd: show_period false");
            return;
        }
        // Stored before the in-flight check, so a load already running shows the ad according to
        // the latest caller's wish.
        mShouldDisplay = shouldDisplay;
        // After an ad has shown, every further call returns here until destroyAd() clears
        // mHasShown.
        if (mIsAdLoading || mHasShown) {
            return;
        }
        if (mInterstitialAds == null || !mInterstitialAds.isLoaded()) {
            load(activity);
        } else {
            if (mShouldDisplay) {
                show();
            }
        }
    }

    /**
     * The only place mHasShown is reset. Dismissal alone destroys the ad but keeps further loads
     * blocked.
     */
    public void destroyAd() {
        mHasShown = false;
        destroy();
    }

    private void destroy() {
        if ( mInterstitialAds != null) {
            mInterstitialAds.destroy();
            mInterstitialAds = null;
        }
    }

    private void show(){
        // vip用户不显示插屏广告
        if (AppConfig.getInstance().isVipAds()) {
            return;
        }
        // Shows after a 1000 ms delay. The loaded check is repeated because a dismissal or
        // destroyAd may have nulled mInterstitialAds in the meantime.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAds!= null && mInterstitialAds.isLoaded()) {
                    mInterstitialAds.show();
                }
            }
        }, DELAY_MILLIS);
    }

    private void load(Activity activity) {
        mInterstitialAds = new InterstitialAds(activity, AdPosition.MAINACT_SPLASH_INTERSTITIAL);
        mInterstitialAds.setListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                mIsAdLoading = false;
                if (mShouldDisplay) {
                    show();
                }
            }

            @Override
            public void onInterstitialFailed(String s) {
                // Clearing the flag lets the next loadAd call retry with a fresh request.
                mIsAdLoading = false;
            }

            @Override
            public void onInterstitialShown() {
                mHasShown = true;
            }

            @Override
            public void onInterstitialClicked() {
            }

            @Override
            public void onInterstitialDismissed() {
                // Drops the used ad. mHasShown stays true, so it is not reloaded automatically.
                destroy();
            }

            @Override
            public void onAdImpression() {

            }
        });
        mInterstitialAds.loadAd();
        mIsAdLoading = true;
    }
}
