/*
 * Matches home links that name the Valentine's event and opens the camera route for them.
 * isValentineLink ignores case and returns false for null or empty links. doClickValentineEntry
 * stores the entry number in AppConfig before starting the camera route with from_home_to_camera
 * set.
 */
package com.melnetor.selfie.events;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.route.Router;

/**
 * The Valentine's event: a home link that names it opens the event's camera page in the app
 * instead of the browser. The entry the user came by is kept.
 */
public class ValentineEntry {
    private static final String EVENT_NAME = "valentine";

    public static boolean isValentineLink(String link) {
        return !TextUtils.isEmpty(link) && link.toLowerCase().contains(EVENT_NAME);
    }

    public void doClickValentineEntry(Activity activity, int entry) {
        AppConfig.getInstance().setPreferenceValue(AppConfig.SP_KEY_VALENTINE_CAMERA_PAGE_ENTRY, entry);
        Router.getInstance().build("camera")
                .putExtra("from_home_to_camera", true)
                .exec(activity);
    }
}
