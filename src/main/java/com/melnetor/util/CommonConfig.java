/*
 * Singleton over the private preferences file "camera_config_pref", created from the application
 * context on first call. It holds the country code, the set of countries without the rating
 * prompt, the permission-dialog flag and the share-to-event flag. clearNewFilter is static and
 * works on a separate preferences file holding a ';'-separated list of filter names.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

/**
 * Settings shared by the home screen, ads and stats: the user's country (as found by the country
 * service), the countries where the rating prompt is not shown, the one-time permission dialog
 * and the share-to-event flag. Kept in "camera_config_pref", where the Firebase stats read the
 * country too.
 */
public class CommonConfig {
    private static final String SP_NAME = "camera_config_pref";
    /**
     * Public so other classes can write these keys directly; this class only reads them.
     */
    public static final String KEY_COUNTRY_CODE = "country_code_220";
    public static final String KEY_COUNTRY_CODE_SET = "no_rating_country_set";
    private static final String KEY_LOAD_PERMISSION = "load_total_permission";
    private static final String KEY_SHARE_TO_EVENT = "share_to_event";
    private static final String SP_NEW_FILTER = "isFilterUnlocked";
    private static final String KEY_NEW_FILTER_LIST = "newFilterNameList";
    private static CommonConfig sInstance = null;

    private final SharedPreferences mPref;
    /**
     * Public and 0 until some caller stores the width; nothing in this class sets it.
     */
    public int mScreenW = 0;

    private CommonConfig(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CommonConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommonConfig(context);
        }
        return sInstance;
    }

    public String getCountryCode() {
        // Empty string when no country has been stored.
        return mPref.getString(KEY_COUNTRY_CODE, "");
    }

    public HashSet<String> getCountryCodeSet() {
        // The set from getStringSet must not be modified, so a new HashSet is returned that
        // callers may change freely.
        return new HashSet<String>(mPref.getStringSet(KEY_COUNTRY_CODE_SET, new HashSet<String>()));
    }

    /**
     * Whether the dialog that asks for all permissions is still to be shown.
     */
    public boolean loadTotalPermission() {
        // Defaults to true, so the dialog is due until setLoadPermissionTag(false) is stored.
        return mPref.getBoolean(KEY_LOAD_PERMISSION, true);
    }

    public void setLoadPermissionTag(boolean load) {
        mPref.edit().putBoolean(KEY_LOAD_PERMISSION, load).apply();
    }

    public boolean getShareToEvent() {
        return mPref.getBoolean(KEY_SHARE_TO_EVENT, false);
    }

    public void setShareToEvent(boolean shareToEvent) {
        mPref.edit().putBoolean(KEY_SHARE_TO_EVENT, shareToEvent).apply();
    }

    /**
     * Drops the name from the stored ';'-separated list of filters that carry a "new" badge.
     */
    public static void clearNewFilter(Context context, String filterName) {
        SharedPreferences sp = context.getSharedPreferences(SP_NEW_FILTER, Context.MODE_PRIVATE);
        StringBuilder kept = new StringBuilder();
        // Empty pieces from a blank list or a trailing ';' are skipped; e.g. "a;b;c;" without "b"
        // is rewritten as "a;c;", each kept name followed by ';'.
        for (String name : sp.getString(KEY_NEW_FILTER_LIST, "").split(";")) {
            if (!name.isEmpty() && !name.equals(filterName)) {
                kept.append(name).append(';');
            }
        }
        // The list is written back even when the name was not in it.
        sp.edit().putString(KEY_NEW_FILTER_LIST, kept.toString()).apply();
    }
}
