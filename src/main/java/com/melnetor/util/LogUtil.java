/*
 * Wraps android.util.Log and times named steps. startLogTime records a wall-clock start for each
 * name in a shared map; stopLogTime removes that entry and logs the elapsed milliseconds.
 */
package com.melnetor.util;

import android.util.Log;

import java.util.HashMap;

/**
 * Logging helpers. startLogTime/stopLogTime measure how long a named step took and log it.
 */
public class LogUtil {
    private static final String TAG_TIME = "LogTime";
    /**
     * Shared by all threads, so every access locks on the map itself.
     */
    private static final HashMap<String, Long> sStartTimes = new HashMap<String, Long>();

    public static void logV(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logV(String tag, String format, Object... args) {
        Log.v(tag, String.format(format, args));
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void startLogTime(String name) {
        synchronized (sStartTimes) {
            // Starting the same name again replaces its earlier start time.
            sStartTimes.put(name, System.currentTimeMillis());
        }
    }

    /**
     * Logs the milliseconds since startLogTime for the same name; nothing if it was never started.
     */
    public static void stopLogTime(String name) {
        Long start;
        synchronized (sStartTimes) {
            // Removing the entry makes each start good for only one stop, so a second stop logs
            // nothing.
            start = sStartTimes.remove(name);
        }
        if (start != null) {
            Log.v(TAG_TIME, name + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
