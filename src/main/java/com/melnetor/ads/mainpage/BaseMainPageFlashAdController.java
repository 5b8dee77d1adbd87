/*
 * Base for the main-page launch ad: it holds the activity, a handler, paused and stopped flags,
 * and the creation time. initControls, initAd, destroy and hideLaunch are no-op hooks for
 * subclasses. The nested Builder always builds a MainPageNativeFlashAdController and calls
 * initControls and then initAd on it. Two date-keyed helpers record and query, through AppConfig,
 * whether today's flash ad was loaded.
 */
package com.melnetor.ads.mainpage;

import android.app.Activity;
import android.os.Handler;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.LaunchAnimView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseMainPageFlashAdController {
    protected Activity activity = null;
    protected Handler handler = null;
    protected boolean stopped = false;
    protected boolean paused  = false;
    /**
     * Set once at construction. Subclasses measure elapsed time from it, for example to delay
     * showing an ad that loads too soon.
     */
    protected final long createTime = System.currentTimeMillis();

    protected LaunchAnimView launchAnimView;

    public BaseMainPageFlashAdController(Activity activity, Handler handler ) {
        this.activity = activity;
        this.handler = handler;
    }

    public void initControls() {

    }

    public void initAd() {

    }

    public void onPause() {
        this.paused = true;
    }

    public void onStop() {
        this.stopped = true;
    }

    public void destroy() {

    }

    public void hideLaunch() {

    }

    public boolean isLaunchClose(){
        return false;
    }

    /**
     * The day key is the local date as yyyy-MM-dd, so the mark holds for the rest of that calendar
     * day.
     */
    protected void markTodayMainFlashAdLoaded(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        AppConfig.getInstance().setTodayMainFlashAdLoadedTrue(today);
    }
    public static boolean canShowTodayMainFlashAd(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date());
        // Returns AppConfig's stored value for today's key as is.
        return AppConfig.getInstance().getTodayMainFlashAdLoaded(today);
    }



    public static class Builder{
        Activity context = null;
        Handler handler = null;
        public Builder() {

        }
        public Builder addContext(Activity context){
            this.context = context;
            return this;
        }
        public Builder addHandler(Handler handler){
            this.handler = handler;
            return this;
        }

        public BaseMainPageFlashAdController builder(){
            // Order matters: controls are set up before the ad load starts.
            BaseMainPageFlashAdController instance = new MainPageNativeFlashAdController(this.context, this.handler);
            instance.initControls();
            instance.initAd();
            return instance;
        }
    }
}
