/*
 * Process-wide singleton over a private preferences file of boolean flags for the filter and stamp
 * lists. The arrow flag defaults to true until something writes it false through
 * setPreferenceBooleanValue.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the filter and stamp lists ("arrow": the scroll-hint arrows).
 */
public class AppStampConfig {
    private static final String SP_NAME = "app_stamp_config";
    private static final String KEY_ARROW = "arrow";
    private static AppStampConfig sInstance = null;
    private final SharedPreferences mPref;

    private AppStampConfig(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so concurrent first calls build one instance; context arguments after the first
     * are ignored.
     */
    public static synchronized AppStampConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppStampConfig(context);
        }
        return sInstance;
    }

    /**
     * Any key can be written here; only "arrow" is read back by this class.
     */
    public void setPreferenceBooleanValue(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanOfFilterArrowValue() {
        return mPref.getBoolean(KEY_ARROW, true);
    }
}
