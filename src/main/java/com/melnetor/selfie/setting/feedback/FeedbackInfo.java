/*
 * Stores the installed version name and code in preferences at each call to updateVersionInfo, and
 * keeps the previous name when the version changes. getInfo puts those stored values together with
 * the device model, SDK level and locale into an ordered map, which is the field set the feedback
 * report posts.
 */
package com.melnetor.selfie.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What a feedback report says about the app and the device: the installed version (kept at each
 * start, with the one it replaced), the device model, the system and the locale.
 */
public class FeedbackInfo {
    /**
     * The same preferences file that OnPictureTokenInfo uses; the keys don't overlap.
     */
    private static final String SP_NAME = "feedback_info";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_LAST_VERSION_NAME = "last_version_name";

    public static void updateVersionInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        try {
            // If the package lookup throws, the catch below logs it and nothing is written.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String saved = sp.getString(KEY_VERSION_NAME, null);
            SharedPreferences.Editor editor = sp.edit();
            // The previous name is kept only when the version has changed. For example, stored
            // "1.2" with "1.3" now installed saves "1.2" as the last version; on the first call
            // nothing is stored yet, so no last version is written; on a repeat call with the same
            // version the old last version stays.
            if (saved != null && !saved.equals(info.versionName)) {
                editor.putString(KEY_LAST_VERSION_NAME, saved);
            }
            // Name and code are written together in one asynchronous apply.
            editor.putString(KEY_VERSION_NAME, info.versionName)
                    .putInt(KEY_VERSION_CODE, info.versionCode)
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The report's fields, by name.
     */
    public static Map<String, String> getInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A LinkedHashMap keeps these fields in insertion order, which is the order sendFeedback
        // adds them.
        Map<String, String> info = new LinkedHashMap<String, String>();
        // Before updateVersionInfo has run, the version fields come out as "", "0" and "".
        info.put("versionName", sp.getString(KEY_VERSION_NAME, ""));
        info.put("versionCode", String.valueOf(sp.getInt(KEY_VERSION_CODE, 0)));
        info.put("lastVersionName", sp.getString(KEY_LAST_VERSION_NAME, ""));
        info.put("model", Build.MODEL);
        info.put("os", String.valueOf(Build.VERSION.SDK_INT));
        info.put("language", Locale.getDefault().toString());
        return info;
    }
}
