/*
 * Keeps, in one preferences file, a boolean "new" flag under each feature's own key, along with
 * the version code for which the flag was last set.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "new" badge of a feature: set again after each app update until the feature is used.
 */
public class NewUtil {
    private static final String SP_NAME = "new_feature_pref";
    private static final String VERSION_SUFFIX = "_version";

    /**
     * Marks the feature as new the first time this runs after an install or update.
     */
    public static void setFeatureAsNewAfterUpdate(Context context, String feature) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        int version = ManifestUtil.getVersionCode(context);
        // -1 matches no real version code, so the first run always sets the flag. For example,
        // stored 41 and current 42 sets it again.
        if (sp.getInt(feature + VERSION_SUFFIX, -1) != version) {
            sp.edit().putInt(feature + VERSION_SUFFIX, version).putBoolean(feature, true).apply();
        }
    }

    /**
     * The feature was used, so its badge goes.
     */
    public static void useFeature(Context context, String feature) {
        // The stored version is kept, so the flag stays off until the version code changes.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(feature, false).apply();
    }
}
