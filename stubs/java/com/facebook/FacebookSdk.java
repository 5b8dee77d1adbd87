/*
 * Stand-in for the Facebook SDK's FacebookSdk (the Facebook SDK is not served as a jar). It keeps
 * the application context that it is initialised with and notes its settings in the log (tag
 * FacebookSdk); it connects to nothing.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
        Log.i(TAG, "sdkInitialize " + sApplicationContext.getPackageName());
    }

    /**
     * The context given to sdkInitialize(), or null before it.
     */
    public static synchronized Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i(TAG, "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i(TAG, "addLoggingBehavior " + behavior);
    }
}
