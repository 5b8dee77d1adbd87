/*
 * Stores, per key, the app version code last seen in private preferences. It answers true when the
 * current version differs and writes the new code, so the next call in the same version answers
 * false.
 */
package com.melnetor.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Tells, per list of the app's content (the filter list, ...), whether it is asked about for the
 * first time since the app was installed or updated.
 */
public class UpdateUtil {
    public static final String FILTERLIST = "filterlist";
    private static final String SP_NAME = "update_util";

    /**
     * True the first time for this key in this version of the app, then false until the next
     * update.
     */
    public static boolean isFirstUpdate(Context context, String key) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, the answer is false and nothing is written.
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The -1 default makes a key never asked about count as first; e.g. stored 41 with current
        // 42 gives true and stores 42.
        if (sp.getInt(key, -1) == versionCode) {
            return false;
        }
        sp.edit().putInt(key, versionCode).apply();
        return true;
    }
}
