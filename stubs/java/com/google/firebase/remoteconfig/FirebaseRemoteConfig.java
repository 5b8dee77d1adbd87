/*
 * Stand-in for Firebase Remote Config (Firebase is not served as a jar). There is no Firebase
 * server: fetch() takes its values from the system properties named
 * "firebase.remoteconfig.<key>", which a run sets on its command line
 * (-Dfirebase.remoteconfig.<key>=<value>) and a test with System.setProperty; activateFetched()
 * makes them the ones getString() answers. A key with no value answers "", never null.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String PROPERTY_PREFIX = "firebase.remoteconfig.";
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mFetched = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();
    private boolean mHasFetched;
    private FirebaseRemoteConfigSettings mSettings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * Stored but never read; the real SDK's developer mode lifts its fetch throttling, which does
     * not exist here.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    /**
     * Reads the values that the run or the test set; the task is complete at once.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        mFetched.clear();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX)) {
                mFetched.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
            }
        }
        mHasFetched = true;
        Log.i(TAG, "fetch " + mFetched);
        return new Task<>();
    }

    /**
     * Makes the fetched values the active ones; false when nothing was fetched since the last call.
     */
    public synchronized boolean activateFetched() {
        if (!mHasFetched) {
            return false;
        }
        mActive.clear();
        mActive.putAll(mFetched);
        mHasFetched = false;
        return true;
    }

    public synchronized String getString(String key) {
        String value = mActive.get(key);
        return value != null ? value : "";
    }
}
