/*
 * Stand-in for Firebase Performance's AppStartTrace (Firebase is not served as a jar). The app
 * reports the times its screens are created, started and resumed; the stand-in writes them to the
 * log (tag AppStartTrace) and sends nothing.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

public class AppStartTrace {
    private static final String TAG = "AppStartTrace";

    private AppStartTrace() {
    }

    public static void setLauncherActivityOnCreateTime(String activity) {
        Log.d(TAG, "onCreate " + activity + " at " + System.currentTimeMillis());
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        Log.d(TAG, "onStart " + activity + " at " + System.currentTimeMillis());
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        Log.d(TAG, "onResume " + activity + " at " + System.currentTimeMillis());
    }
}
