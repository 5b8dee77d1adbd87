/*
 * Reports analytics to Firebase Analytics. init gets the FirebaseAnalytics instance and sets the
 * minimum session duration. It also tags the user with language, version, channel (from the
 * UMENG_CHANNEL manifest meta-data), device id and, when known, country. onEvent copies string
 * parameters into a Bundle and logs it, and setUserProperty forwards any property; exceptions from
 * these calls are caught and dropped. Timed events, lifecycle hooks, debug mode and error reports
 * do nothing, and getConfigParams returns null.
 */
package com.melnetor.stat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetor.util.CommonConfig;
import com.melnetor.util.DeviceIdUtil;
import com.melnetor.util.ManifestUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.common.utils.stat.IStatApi;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FirebaseStatApiImpl implements IStatApi {

    /**
     * Assigned in init. The onEvent calls use it inside try blocks, so a call before init ends in
     * a caught exception; setUserProperty checks for null first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Context ctx) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        mFirebaseAnalytics.setUserProperty("language", Locale.getDefault().getLanguage());
        // The argument is in milliseconds, so 100L is a tenth of a second.
        mFirebaseAnalytics.setMinimumSessionDuration(100L);
        // Country is set only when the config holds a non-empty code.
        if(!TextUtils.isEmpty(CommonConfig.getInstance(ctx).getCountryCode())) {
        mFirebaseAnalytics.setUserProperty("country",CommonConfig.getInstance(ctx).getCountryCode());
        }
        mFirebaseAnalytics.setUserProperty("version", ManifestUtil.getVersionName(ctx));
        mFirebaseAnalytics.setUserProperty("channel", ManifestUtil.getMetaDataValue(ctx, "UMENG_CHANNEL", null));
        mFirebaseAnalytics.setUserProperty("deviceId", DeviceIdUtil.getDeviceId(ctx));
    }

    @Override
    public String getConfigParams(Context context, String key) {
        return null;
    }

    @Override
    public void updateOnlineConfig(Context context) {
    }

    @Override
    public void onEventBegin(Context ctx, final String eventId, final String params) {
    }

    @Override
    public void onEventEnd(Context ctx, String eventId, String params) {
    }

    @Override
    public void onEventBegin(String eventId, Map<String, String> params) {
    }

    @Override
    public void onEventEnd(Context context, String eventId, Map<String, String> params) {
    }


    @Override
    public void onEvent(Context ctx, String eventId, Map<String, String> params) {
        Bundle b = new Bundle();
        // Each entry becomes a string in the Bundle; a null params map throws here, before the try
        // block.
        Set<Map.Entry<String, String>> keys = params.entrySet();
        for (Map.Entry<String, String> param : keys) {
                b.putString(param.getKey(), param.getValue());
        }
        try {
            mFirebaseAnalytics.logEvent(eventId, b);
        } catch (Exception e) {
        }
    }

    @Override
    public void onEvent(Context ctx, String eventId) {
        // An empty Bundle logs the event with no parameters.
        Bundle bundle = new Bundle();
        try {
            mFirebaseAnalytics.logEvent(eventId, bundle);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Context ctx) {
    }

    @Override
    public void onResume(Context ctx) {
    }

    @Override
    public void onPause(Context ctx) {
    }

    @Override
    public void setDebugMode(Boolean debug) {
    }

    @Override
    public void reportError(Context context, String error) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override public void onStart(Context context) {
    }

    @Override
    public void setUserProperty(Context context, String key, String val) {
        try{
            if(mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserProperty(key, val);
            }
        }catch(Exception e){

        }
    }

}
