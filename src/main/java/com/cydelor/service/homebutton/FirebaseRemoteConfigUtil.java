/*
 * Wraps Firebase Remote Config behind a lazily created shared instance. getRemoteConfigData must
 * run first: it initializes Firebase, stores the Remote Config object and starts an asynchronous
 * fetch. That fetch activates new values and reports the outcome through
 * RemoteConfigFetchCallBack. getConfig reads activated values and returns null until that setup
 * has run.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Firebase远程配置接入工具类
 */
public class FirebaseRemoteConfigUtil {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfigUtil mConfig;
    /**
     * Set by getRemoteConfigData; null before that call.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    //设置数据缓存时间24小时
    private final long REMOTE_CONFIG_CACHE_TIME = 24 * 60 * 60;

    public FirebaseRemoteConfigUtil() {

    }

    /**
     * 拿到单例对象
     */
    public static FirebaseRemoteConfigUtil getInstance() {
        if (mConfig == null) {
            mConfig = new FirebaseRemoteConfigUtil();
        }
        return mConfig;
    }

    /**
     * 获取配置项数据
     *
     * @param key 配置项key
     * @return 配置项内容
     */
    public String getConfig(String key) {
        String configs = null;
        // Returns null for a null or empty key, or before initialization; otherwise returns the
        // value for the key and logs it at debug level.
        if (mFirebaseRemoteConfig != null && !TextUtils.isEmpty(key)) {
            configs = mFirebaseRemoteConfig.getString(key);
            Log.d(TAG, key + ":" + configs);
        }
        return configs;
    }

    /**
     * 调用初始化Firebase Remote的过程
     */
    public void getRemoteConfigData(final Context context, final RemoteConfigFetchCallBack callBack) {
        // Firebase must be initialized before FirebaseRemoteConfig.getInstance is called.
        FirebaseApp.initializeApp(context);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(settings);
        // The cache expiration is in seconds: 24 * 60 * 60 = 86400, so values fetched within the
        // last day are reused instead of asking the server again.
        mFirebaseRemoteConfig.fetch(REMOTE_CONFIG_CACHE_TIME).
                addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "fetch onComplete success");
                            // Activation comes before the callback, so getConfig already sees the
                            // new values inside fetchCallBackResult(true).
                            mFirebaseRemoteConfig.activateFetched();
                            if (callBack != null) {
                                callBack.fetchCallBackResult(true);
                            }
                        } else if (callBack != null) {
                            callBack.fetchCallBackResult(false);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (callBack != null) {
                    callBack.fetchCallBackResult(false);
                }
            }
        });
    }


    /**
     * Receives true after a successful fetch and activation, and false otherwise.
     */
    public interface RemoteConfigFetchCallBack {
        void fetchCallBackResult(boolean fetchSuccess);
    }
}
