/*
 * Remembers one picture file path in preferences behind a single shared instance;
 * setSourcePictureTokenPath replaces it and getSourcePictureTokenPath reads it back for the
 * feedback report.
 */
package com.melnetor.selfie.setting.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last picture the app saved, so a feedback report can send it along.
 */
public class OnPictureTokenInfo {
    /**
     * Shares its file with FeedbackInfo, under its own key.
     */
    private static final String SP_NAME = "feedback_info";
    private static final String KEY_SOURCE_PICTURE = "source_picture_path";
    private static OnPictureTokenInfo sInstance;

    private final SharedPreferences mPref;

    private OnPictureTokenInfo(Context context) {
        // Uses the application context, so the static instance holds no screen.
        mPref = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized OnPictureTokenInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnPictureTokenInfo(context);
        }
        return sInstance;
    }

    public void setSourcePictureTokenPath(String path) {
        // apply writes asynchronously; reading it back straight away from this same instance still
        // returns the new path.
        mPref.edit().putString(KEY_SOURCE_PICTURE, path).apply();
    }

    public String getSourcePictureTokenPath() {
        // Returns an empty string rather than null when no path has been saved.
        return mPref.getString(KEY_SOURCE_PICTURE, "");
    }
}
