/*
 * Adapts Firebase Analytics to IStat. init gets the analytics instance and tags the user with a
 * country, the default-locale language, the app version, the channel metadata and the device id.
 * Events are copied into a Bundle and logged, and any exception thrown while logging is swallowed.
 * setUserProperty skips the call when the instance is not set yet, and the remaining hooks are
 * no-ops.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.common.utils.PackageUtils;

import java.util.Locale;
import java.util.Map;

public class FireBaseStatImpl implements IStat {

    private FirebaseAnalytics mFireBaseAnalytics;

    @Override
    public boolean init(Context context) {

        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The country code comes from a private preference that this class does not write; an
        // absent or empty value skips the property instead of setting it blank.
        SharedPreferences settings = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        String countryCode = settings.getString("country_code_220", "");
        if (!TextUtils.isEmpty(countryCode)) {
            mFireBaseAnalytics.setUserProperty("country", countryCode);
        }
        String language = Locale.getDefault().getLanguage();
        mFireBaseAnalytics.setUserProperty("language", language);
        mFireBaseAnalytics.setUserProperty("version", PackageUtils.getVersionName(context));
        // The null default means a missing channel entry passes null as the property value.
        mFireBaseAnalytics.setUserProperty("channel", PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL", null));
        mFireBaseAnalytics.setUserProperty("deviceId", PackageUtils.getDeviceId(context));

        return true;

    }

    public void onEventBegin(Context context, String eventId, String label) {
    }

    public void onEventEnd(Context context, String eventId, String label) {
    }

    public void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        // Any exception from logging is discarded, so the event is dropped without reaching the
        // caller.
        try {
            mFireBaseAnalytics.logEvent(eventId, params);
        } catch (Exception e) {
        }
    }

    public void setDebugMode(Boolean isDebug) {
    }

    public void onEvent(Context context, String event) {
        try {
            mFireBaseAnalytics.logEvent(event, new Bundle());
        } catch (Exception e) {
        }
    }

    public void onCreate(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return null;
    }

    public void setUserProperty(Context context, String key, String value) {
        // Calls made before init has assigned the instance are ignored.
        if (mFireBaseAnalytics != null) {
            mFireBaseAnalytics.setUserProperty(key, value);
        }
    }

    public void reportError(Context mContext, String error){
    }

}
