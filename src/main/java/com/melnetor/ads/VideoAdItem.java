/*
 * Drives one video ad for a slot. loadAd creates the VideoAds object, marks it LOADING and arms a
 * one-minute timeout that reports failure. A successful load cancels the timeout and shows the ad
 * at once, moving the status to SHOWED; a load or show failure moves it to LOADFAIL and notifies
 * the listener. The reward result is kept for isRewardValide, and resume and pause forward
 * activity lifecycle calls.
 */
package com.melnetor.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydelor.ad.video.VideoAdListener;
import com.cydelor.ad.video.VideoAds;

/**
 * 每个模块给一个item
 * */

public class VideoAdItem {

    public interface AdsListener {
        void onShowed();
        void onAdClicked();
        void onVideoAdClosed();
        void onRewarded(boolean isRewardValide);
        void onVideoAdLoadFailed();
    }
    
    private VideoAds mVideoAds = null;

    private int mStatus = AdStatus.UNKNOW;
    private boolean mIsRewardValide = false;
    private AdsListener mAdsListener = null;
    
    /**
     * -1 means no slot was given; loadAd does nothing in that case.
     */
    private int mSlotId = -1;
      
    /**
     * new Handler() binds to the constructing thread's Looper, so the item must be built on a
     * thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            onFailed();
        }
    };
   
    public VideoAdItem(int slotid) {
        mSlotId = slotid;
	}
    
    public boolean isLoading(){
    	return (mStatus==AdStatus.LOADING);
    }
    
    public boolean isLoadingSuccess(){
    	return (mStatus==AdStatus.LOADSUCCESS);
    }
    
    public boolean isRewardValide(){
    	return mIsRewardValide;
    }

	public boolean hasShowed(){
		return (mStatus==AdStatus.SHOWED);
	}

	public void updateAdListener(AdsListener listener){
		mAdsListener = listener;
	}
	
    public void loadAd(Context appContext, AdsListener listener){
        if(mSlotId==-1){
        	return ;
        }

        // The listener is replaced even when the call then returns because a load is already
        // running.
        mAdsListener = listener;

        // An existing instance is kept while loading; in any other state, including after a
        // failure or a show, it is destroyed and recreated.
        if(null!=mVideoAds){
        	if(isLoading()){
        		Log.e("VideoAdItem", "isLoading....");
        		return;
        	}else{
                destroy();
        	}
        }
        
        mVideoAds = new VideoAds(appContext, mSlotId);
        mVideoAds.setListener(new VideoAdListener() {

            @Override
            public void onVideoAdFailedToLoad(String error) {
                Log.e("VideoAdItem", "......onVideoAdFailedToLoad");
                onFailed();
            }

            @Override
            public void onVideoAdFailedToShow(String error) {
                Log.e("VideoAdItem", "......onVideoAdFailedToShow");
                onFailed();
            }

            @Override
            public void onVideoAdClosed() {
                if(null!=mAdsListener){
                    mAdsListener.onVideoAdClosed();
                }
            }

            @Override
            public void onVideoAdClicked() {
                if (null != mAdsListener) {
                    mAdsListener.onAdClicked();
                }
            }

            @Override
            public void onVideoAdLoaded() {
                Log.e("VideoAdItem", "......onVideoAdLoaded ");
                mHandler.removeCallbacks(mDelayRunnable);

                mStatus = AdStatus.LOADSUCCESS;

                show();   // 加载成功后直接展示

            }

            @Override
            public void onRewarded(boolean rewardValid) {
                mIsRewardValide = rewardValid;
                if (null != mAdsListener) {
                    mAdsListener.onRewarded(rewardValid);
                }
            }

        });

        mStatus = AdStatus.LOADING;
        mVideoAds.loadAd();
        
       	// 1*60*1000 is 60,000 ms; if neither a load nor a failure arrives by then, onFailed
       	// reports the timeout.
       	mHandler.postDelayed(mDelayRunnable, 1*60*1000);
    }
    
    private void onFailed(){
    	// A failure reported by the ad cancels the load timeout, so it is not reported again.
    	mHandler.removeCallbacks(mDelayRunnable);
    	mStatus = AdStatus.LOADFAIL;

        if(null!=mAdsListener){
            mAdsListener.onVideoAdLoadFailed();
        }
    }
    
    /**
     * mStatus is left unchanged, but with mVideoAds null the next loadAd builds a new ad without
     * the loading check.
     */
    public void destroy(){

        mHandler.removeCallbacks(mDelayRunnable);

    	Log.e("VideoAdItem", "destroy videoAd ");
        if(null!=mVideoAds){
            mVideoAds.destroy();
            mVideoAds = null;
        }
    }
    
    public void resume(){
    	Log.e("VideoAdItem", "resume videoAd ");
        if(null!=mVideoAds){
            mVideoAds.onResume();
        }
    }
    
    public void pause(){
    	Log.e("VideoAdItem", "pause videoAd ");
        if(null!=mVideoAds){
            mVideoAds.onPause();
        }
    }
    
    private void show() {
    	
    	Log.e("VideoAdItem", "show videoAd "+(mVideoAds==null));

        if(null!=mVideoAds){
        	
        	// The status moves to SHOWED before show() is called, so isLoadingSuccess() returns
        	// false from here on.
        	mStatus = AdStatus.SHOWED;

            mVideoAds.show();
            if(null!=mAdsListener){
                mAdsListener.onShowed();
            }
        }
    }
}
