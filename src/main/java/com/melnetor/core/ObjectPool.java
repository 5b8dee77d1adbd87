/*
 * Keeps the application context in a static field; getAppContext returns null until init has run.
 */
package com.melnetor.core;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class ObjectPool {
    private static Context sAppContext = null;

    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
