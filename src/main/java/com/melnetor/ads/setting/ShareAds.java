/*
 * Loads two kinds of ad: a native ad at a static position that starts at 284, and one interstitial
 * at slot 283 held by a shared ShareAds instance. The native path is static: loadAd checks VIP
 * status and the network, then starts or reloads the ad in NativeAdsFactory and optionally binds a
 * view. The interstitial path goes through the singleton, whose IAdCondition is replaced on each
 * getInstance call and decides whether loading and showing are allowed. mIsInterstitialAdLoading
 * and mInterstitialAds together keep at most one interstitial request in flight.
 */
package com.melnetor.ads.setting;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.melnetor.ads.IAdCondition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.common.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.Util;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.cydelor.ad.nativead.ViewBinder;

/**
 * 原生广告与插屏广告的加载控制
 */
public class ShareAds implements IAdCondition{
    /**
     * Shared by all callers; it changes from 284 to 396 the first time a finished ad is reloaded
     * and stays 396 after that.
     */
    private static int mAdPosition = 284;
    private static ShareAds mInstance = null;
    private InterstitialAds mInterstitialAds = null;
    private boolean mInteriestAdLoaded = false;
    private IAdCondition mIAdCondition = null;
    /**
     * True from the start of a request until the ad loads, fails or is dismissed, or until the
     * network check or destoryInterstitalAd clears it; while it is true, loadInterstitialAd does
     * nothing.
     */
    private boolean mIsInterstitialAdLoading = false;

    private ShareAds(IAdCondition context) {
        mIAdCondition = context;
    }

    /**
     * Preloads the interstitial: loading is allowed for non-VIP users, but canShowAd is false, so
     * a loaded ad is kept for a later caller whose condition allows showing.
     */
    public static void loadAd(Activity context){
        getInstance(new IAdCondition() {
            @Override
            public boolean canLoadAd() {
                return !AppConfig.getInstance().isVipAds();
            }

            @Override
            public boolean canShowAd() {
                return false;
            }
        }).loadInterstitialAd(context);
    }

    /**
     * A binder is built only when a view is given, so a call with null, as from destroy, loads or
     * reloads the ad without attaching it to any view.
     */
    public static void loadAd(Activity context,View defaultAdView, NativeAdsFactory.AdsListener adsListener){
        if (!AppConfig.getInstance().isVipAds()) {
            ViewBinder viewBinder = null;
            if(defaultAdView != null){
                viewBinder = new ViewBinder.Builder(defaultAdView)
                        .setActivity(context)
                        .titleId(R.id.native_title)
                        .iconImageId(R.id.native_icon)
                        .mainLayoutId(R.id.native_coverImage)
                        .textId(R.id.native_description)
                        .callToActionId(R.id.native_titleForAdButton)
                        .privacyInfoLayoutId(R.id.fb_adchoicesrootview)
                        .build();
            }
            AdSdk.getInstance().setPlaceHoldImageAndIcon(R.drawable.main_null_ads_bg, R.drawable.main_rect_ads_icon);
            // Without a network the position's entry is removed, so the next call that has a
            // network starts a fresh load.
            if(!Util.isNetworkAvailable(context)){
                NativeAdsFactory.remove(mAdPosition);
                Log.e("LanrovoAdSdk",mAdPosition + " "+"networkerror  no request.");
            }else {
                // Nothing starts while a request is in progress; an unknown position is loaded
                // fresh, and one that already rendered or failed is reloaded.
                if(!NativeAdsFactory.isLoading(mAdPosition)){
                    if(!NativeAdsFactory.contains(mAdPosition)){
                        NativeAdsFactory.loadAd(context.getApplicationContext(),mAdPosition);
                    }else if(NativeAdsFactory.isRendered(mAdPosition) || NativeAdsFactory.isFailed(mAdPosition)){
                        // Because the field is static, every later call after this switch uses
                        // 396.
                        if (mAdPosition == 284) {
                            mAdPosition = 396;
                        }
                        NativeAdsFactory.reloadAd(context.getApplicationContext(),mAdPosition);
                    }
                }
                // The binder is set whether or not a request was started above.
                if(viewBinder != null){
                    NativeAdsFactory.setViewBinder(mAdPosition,viewBinder, adsListener);
                }
            }
        }
    }

    /**
     * Detaches the view binder, then calls loadAd with no view so the position is loaded or
     * reloaded for its next use.
     */
    public static void destroy(Activity context){
        NativeAdsFactory.clearViewBinder(mAdPosition);
        loadAd(context,null,null);
    }

    /**
     * Creates the singleton on the first call; later calls only swap in the new condition, so the
     * most recent caller's condition governs canLoadAd and canShowAd.
     */
    public static ShareAds getInstance(IAdCondition context) {
        if (mInstance == null) {
            mInstance = new ShareAds(context);
        } else {
            mInstance.updateAdCondition(context);
        }

        return mInstance;
    }

    /**
     * Returns null until getInstance has been called at least once.
     */
    public static ShareAds get() {
        return mInstance;
    }

    private void updateAdCondition(IAdCondition context) {
        mIAdCondition = context;
    }

    /**
     * A null condition, as after destoryInterstitalAd, blocks both loading and showing.
     */
    @Override
    public boolean canLoadAd() {
        return mIAdCondition == null ? false : mIAdCondition.canLoadAd();
    }

    @Override
    public boolean canShowAd() {
        return mIAdCondition == null ? false : mIAdCondition.canShowAd();
    }



    public void loadInterstitialAd(final Activity context) {
        if (!canLoadAd()) {
            return;
        }
        // With no network the loading flag is cleared so a later call can try again.
        if (!Util.isNetworkAvailable(context)) {
            mIsInterstitialAdLoading = false;
            Log.e("LanrovoAdSdk","283 "+"networkerror  no request.");
            return;
        }
        if(!mIsInterstitialAdLoading){
            // An already loaded ad is shown only if the condition allows; an IllegalStateException
            // from show is caught and printed so the caller carries on.
            if(mInterstitialAds != null && mInterstitialAds.isLoaded() ){
                if(canShowAd()){
                    try {
                        mInterstitialAds.show();
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
            }else {
                // An existing ad that has not loaded is destroyed before a new one is created.
                if(mInterstitialAds != null){
                    mInterstitialAds.destroy();
                    mInterstitialAds = null;
                }
                //检测是否满足次数
                if(AdSdk.getInstance().getmAdConfig() != null){
                    // When the SDK has a config it can refuse slot 283, and then no request is
                    // made; when there is no config the request always goes ahead.
                    boolean isShow = AdSdk.getInstance().getmAdConfig().isShowAdByConfig(context, 283);
                    if (!isShow) {
                        Log.e("LanrovoAdSdk","slotId " + "229 showPeriod invalide");
                        return;
                    }
                }
                mInterstitialAds = new InterstitialAds(context,283);
                // Each outcome clears the loading flag; on load the ad is shown at once if the
                // current condition allows.
                mInterstitialAds.setListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded() {
                        mIsInterstitialAdLoading = false;
                        if(mInterstitialAds != null && mInterstitialAds.isLoaded() && canShowAd()){
                            try {
                                mInterstitialAds.show();
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onInterstitialShown() {
                    }

                    @Override
                    public void onInterstitialClicked() {
                    }

                    // The dismissed ad is destroyed, so the next call creates and loads a new one.
                    @Override
                    public void onInterstitialDismissed() {
                        if(mInterstitialAds != null){
                            mInterstitialAds.destroy();
                            mInterstitialAds = null;
                        }
                        mIsInterstitialAdLoading = false;
                    }

                    @Override
                    public void onAdImpression() {

                    }

                    @Override
                    public void onInterstitialFailed(String s) {
                        mIsInterstitialAdLoading = false;
                    }
                });
                // The flag is set before loadAd so a repeat call during the request returns
                // without starting another.
                mIsInterstitialAdLoading = true;
                mInterstitialAds.loadAd();
            }
        }
    }

    /**
     * Also drops the condition, so canLoadAd stays false until getInstance supplies a new one.
     */
    public void destoryInterstitalAd(){
        if (mInterstitialAds != null) {
            mInterstitialAds.destroy();
            mInterstitialAds = null;
        }
        mIAdCondition = null;
        mIsInterstitialAdLoading = false;
    }

}
