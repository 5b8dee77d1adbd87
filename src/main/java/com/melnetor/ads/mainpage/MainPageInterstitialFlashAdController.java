/*
 * Main-page flash ad shown as an interstitial behind a countdown launch screen. initControls
 * inflates the launch view only when the network is up. A one-second Timer then posts ticks to the
 * handler, which hide the view after three ticks or when the skip text is tapped. initAd loads the
 * interstitial; on load it shows it no sooner than one second after creation and records today's
 * load. Showing is skipped for VIP users, while paused, or when the ad is not loaded, and destroy
 * releases the ad.
 */
package com.melnetor.ads.mainpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.TextView;

import best.sweet.selfie.R;

import com.melnetor.selfie.AppConfig;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.cydelor.shop.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MainPageInterstitialFlashAdController extends  BaseMainPageFlashAdController {
    protected InterstitialAds interstitialAds = null;
    private View mLaunchView = null;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private TextView mLaunchTextView;
    /**
     * Countdown in seconds, decremented once per tick on the handler's thread. The launch view
     * hides when it reaches 0.
     */
    private int mCurrTime = 3;

    private ViewStubCompat mHomePageAdLaunchVSC;

    public MainPageInterstitialFlashAdController(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void initControls(){
        mHomePageAdLaunchVSC= (ViewStubCompat) activity.findViewById(R.id.vsc_home_page_ads_launch_view);
        mHomePageAdLaunchVSC.setLayoutResource(R.layout.main_launch_view);

        if (NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
            //if network is not available, will not start timer for launch.
            mLaunchView = mHomePageAdLaunchVSC.inflate();
            // This empty listener makes the launch view clickable, so taps are consumed rather
            // than reaching views underneath.
            mLaunchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            mLaunchTextView = (TextView) mLaunchView.findViewById(R.id.tv_ad_skip);
            mLaunchTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLaunchView();
                }
            });

            startTimer();
        }
    }

    @Override
    public void initAd(){
        interstitialAds = new InterstitialAds(activity, 278);
        interstitialAds.setListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded() {
                // Waits out the rest of one second from creation. For example, a load at 300 ms is
                // shown 700 ms later through the handler.
                long diff = System.currentTimeMillis() - createTime;
                if(diff >= 1000){
                    showInterstitialAds();
                }else{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitialAds();
                        }
                    }, 1000-diff);
                }
                // Marked on load, whether or not the show actually happens.
                markTodayMainFlashAdLoaded();
            }

            @Override
            public void onInterstitialFailed(String errorMessage) {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialDismissed() {
            }

            @Override
            public void onAdImpression() {

            }
        });
        interstitialAds.loadAd();
    }


    private void showInterstitialAds() {
        // Checked at show time, so a pause during the delay or a destroy before it prevents
        // showing. An IllegalStateException from show is only logged.
        if(!AppConfig.getInstance().isVipAds() && interstitialAds != null && !paused && interstitialAds.isLoaded()){
            try{
                interstitialAds.show();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy(){
        // Nulling the field makes a pending delayed show find no ad.
        if (interstitialAds != null) {
            interstitialAds.destroy();
            interstitialAds = null;
        }
    }

    private void hideLaunchView() {
        stopTimer();
        // Stopping the timer first ends any further ticks.
        if (mLaunchView != null) {
            mLaunchView.setVisibility(View.GONE);
        }
    }


    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so each tick is posted to the
                    // handler, where the count and the view change happen.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrTime--;
                            if(mCurrTime == 0){
                                hideLaunchView();
                            }
                        }
                    });
                }
            };
        }

        // The first tick comes after 1 s and then every 1 s, so starting at 3 the view hides about
        // 3 s after start.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Both are cancelled and nulled so startTimer can create new ones, since a cancelled Timer
        // cannot be scheduled again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
