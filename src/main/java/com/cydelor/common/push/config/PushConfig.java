/*
 * Holds the shared key names used in push payloads and intent extras, and persists two strings in
 * a private SharedPreferences file: the country code and the day of the last country request. One
 * instance is created lazily by getInstance. Each accessor opens the preferences file on first
 * use, so the accessors can be called in any order.
 */
package com.cydelor.common.push.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PushConfig {
    /**
     * Stays null until an accessor needs it; it is opened from the context stored at construction.
     */
    private SharedPreferences mPref = null;

    public static final String CLICK_ACTION_SUFFIX = ".push.click.action";
    public static final String TOPIC_SUFFIC = "_topic";
    public static final String TAG = "PushModule";
    public static final String KEY_PUSH_TITLE = "title";
    public static final String KEY_PUSH_VIEW_TYPE = "viewType";
    public static final String KEY_PUSH_NOTIFY_TYPE = "notifyType";
    public static final String KEY_PUSH_DESCRIPTION = "description";
    public static final String KEY_PUSH_ACTION_TYPE = "actionType";
    public static final String KEY_PUSH_WEB_URL = "webUrl";
    public static final String KEY_PUSH_APP_ACTIVITY = "appActivity";
    public static final String KEY_PUSH_ACTIVITY_DATA = "appActivityData";
    public static final String KEY_PUSH_REAL_INTENT = "realIntent";
    public static final String KEY_PUSH_ICON_URL = "iconUrl";
    public static final String KEY_PUSH_IMAGE_URL = "imageUrl";
    public static final String KEY_PUSH_ACTIONS = "pushActions";
    public static final String KEY_PUSH_ACTIONS_KEY = "key";
    public static final String KEY_PUSH_ACTIONS_VALUE = "value";
    public static final String KEY_PUSH_IMAGE_DESC = "imageDesc";
    public static final String KEY_PUSH_VIDEO_TITLE = "video_title";

    private static final String SP_NAME = "push_config_pref";
    public static final String KEY_ONEDAYREQUEST = "spkey_onedayrequest_countrycode";
    public static final String SP_KEY_COUNTRY_CODE = "country_code";

    private static PushConfig pushConfig;
    private Context context;

    private PushConfig(Context context){
        this.context = context;
    }

    /**
     * The first context passed is kept for the life of the process; contexts passed on later calls
     * are ignored.
     */
    public static PushConfig getInstance(Context context){
        if (pushConfig == null){
            pushConfig = new PushConfig(context);
        }
        return pushConfig;
    }

    public String getCountryCode(){
        if (mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Yields "" when nothing has been saved yet.
        return mPref.getString(SP_KEY_COUNTRY_CODE, "");
    }

    public void saveCountryCode(String countryCode){
        if (mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getCountryCode call made straight after this sees the new value.
        mPref.edit().putString(SP_KEY_COUNTRY_CODE, countryCode).apply();
    }

    public void setRequestTime(String date) {
        if (mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Stores the day string that canRequestThisTime compares with today's, which limits
        // requests to one per day.
        mPref.edit().putString(KEY_ONEDAYREQUEST, date).apply();
    }

    public String getRequestTime() {
        if (mPref == null){
            mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getString(KEY_ONEDAYREQUEST, "");
    }

}
