/*
 * A process-wide singleton whose init does four things: it starts Firebase, fetches three Remote
 * Config flags and persists any non-empty value through ConfigManager, counts resumed activities
 * to answer isInBackground, and connects the "challenge" database through a posted task. The fetch
 * callback and the lifecycle callbacks run after init returns. isInBackground therefore reflects
 * real state only once init has run with the Application context and activities have resumed
 * since.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.cydelor.challenge.database.DBHelper;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.UIUtils;

public class ChallengeFireBaseUtil {

    private static final String TAG = ChallengeFireBaseUtil.class.getSimpleName();

    /**
     * Marked volatile so the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ChallengeFireBaseUtil sInstance;

    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * Resumed minus paused activities, where 0 means none is in the foreground; only init's
     * lifecycle callback changes it.
     */
    private int mForegroundActivities = 0;

    /**
     * Remote Config keys whose string values are copied into ConfigManager when they are
     * non-empty.
     */
    private static final String KEY_BIRTHDAY_ENABLE = "sc_birthday_enable";
    private static final String KEY_PROFILE_TEST_ENABLE = "sc_profile_enable";
    private static final String KEY_DATING_ENABLE = "sc_randomly_match_enable";

    public static ChallengeFireBaseUtil getInstance() {
        if (sInstance == null) {
            synchronized (ChallengeFireBaseUtil.class) {
                if (sInstance == null) {
                    sInstance = new ChallengeFireBaseUtil();
                }
            }
        }

        return sInstance;
    }

    private ChallengeFireBaseUtil() {
    }

    /**
     * Also returns true before init, or when init got a non-Application context, because the
     * counter then never moves.
     */
    public boolean isInBackground() {
        LogUtils.d("Lifecycle", "isInBackground: mForegroundActivities = " + mForegroundActivities);
        return mForegroundActivities == 0;
    }

    public void init(final Context context) {
        FirebaseApp.initializeApp(context);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        mRemoteConfig.setConfigSettings(config);

        // 86400 is the cache expiration in seconds: a cached result younger than a day is reused
        // instead of a network fetch.
        mRemoteConfig.fetch(86400)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activation must come before the getString reads, otherwise they
                            // return the previously active values.
                            mRemoteConfig.activateFetched();
                            String birthdayEnabled = mRemoteConfig.getString(KEY_BIRTHDAY_ENABLE);
                            String profileTestEnabled = mRemoteConfig.getString(KEY_PROFILE_TEST_ENABLE);
                            String datingEnabled = mRemoteConfig.getString(KEY_DATING_ENABLE);
                            LogUtils.d(TAG, String.format("RemoteConfig fetch onComplete: success %s = %s, %s = %s,%s = %s,",
                                    KEY_BIRTHDAY_ENABLE, birthdayEnabled,
                                    KEY_PROFILE_TEST_ENABLE, profileTestEnabled,
                                    KEY_DATING_ENABLE, datingEnabled));
                            // An empty string means the key has no value, so an earlier saved flag
                            // is kept rather than overwritten.
                            if (!TextUtils.isEmpty(birthdayEnabled)) {
                                ConfigManager.saveBirthdayEnable(context, birthdayEnabled);
                            }

                            if (!TextUtils.isEmpty(profileTestEnabled)) {
                                ConfigManager.saveProfileTestEnable(context, profileTestEnabled);
                            }

                            if (!TextUtils.isEmpty(datingEnabled)) {
                                ConfigManager.saveDatingEnable(context, datingEnabled);
                            }

                        } else {
                            // Failure details also reach the separate OnFailureListener, which
                            // logs the exception message.
                            LogUtils.d(TAG, "RemoteConfig fetch onComplete: fail ");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                LogUtils.d(TAG, "RemoteConfig fetch onFailure: value = " + e.getMessage());
            }
        });

        // Only an Application context can register lifecycle callbacks; with any other context the
        // counter stays 0.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Paired with the decrement in onActivityPaused, so the count returns to 0
                    // once every resumed activity has paused.
                    mForegroundActivities++;
                    LogUtils.d("Lifecycle", "onActivityResumed: mForegroundActivities = " + mForegroundActivities);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    mForegroundActivities--;
                    LogUtils.d("Lifecycle", "onActivityPaused: mForegroundActivities = " + mForegroundActivities);
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }

        // The connection is posted through UIUtils.postToSub rather than made inline, so init
        // returns before it exists, and code that runs right after init cannot assume the database
        // is connected.
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                DBHelper.getInstance().connectDB(context, "challenge");
            }
        });
    }
}
