/*
 * Forwards each lifecycle step of every activity to the matching StatApi method. On every resume
 * it also flushes the events OnEventChangedOnCreate2OnResume holds, using the application context.
 * Saving state and destruction are not reported.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;

/**
 * Reports every screen's life to the stats, and sends the events that were queued for the next
 * resume.
 */
public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StatApi.onCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        StatApi.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        StatApi.onResume(activity);
        // Runs after StatApi.onResume and is given the application context, not the activity.
        OnEventChangedOnCreate2OnResume.onResume(activity.getApplicationContext());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatApi.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        StatApi.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
