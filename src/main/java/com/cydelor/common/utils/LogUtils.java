/*
 * Wraps android.util.Log behind the DebugUtils switch, logs Retrofit responses and measures named
 * time spans between startLogTime and stopLogTime calls.
 */
package com.cydelor.common.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Logcat output. Debug, verbose and info lines and the timers are written only while
 * DebugUtils.isDebug(); errors are always written.
 */
public class LogUtils {

    /**
     * Start times by name, shared between threads and so only touched inside synchronized blocks.
     */
    private static final Map<String, Long> sStartTimes = new HashMap<>();

    public static void d(String tag, Object msg) {
        if (DebugUtils.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg, Object... args) {
        if (DebugUtils.isDebug()) {
            // Without arguments msg is logged as is, so a stray % in it cannot make String.format
            // throw.
            Log.v(tag, args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void i(String tag, String msg) {
        if (DebugUtils.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    /**
     * Logs the request URL, the status code and the body as JSON of a Retrofit response.
     */
    public static void logNetData(Response<?> response) {
        if (!DebugUtils.isDebug() || response == null) {
            return;
        }
        // The body is turned back into JSON through Gson, so what is logged is the parsed object,
        // not the raw bytes.
        Log.d("NetData", response.raw().request().url() + " " + response.code() + " "
                + JsonUtils.toJsonString(response.body()));
    }

    public static void startLogTime(String name) {
        if (DebugUtils.isDebug()) {
            synchronized (sStartTimes) {
                // A second start under the same name overwrites the first.
                sStartTimes.put(name, SystemClock.elapsedRealtime());
            }
        }
    }

    public static void stopLogTime(String name) {
        if (DebugUtils.isDebug()) {
            Long start;
            synchronized (sStartTimes) {
                start = sStartTimes.remove(name);
            }
            // No entry (never started, already stopped, or started while debug was off) logs
            // nothing.
            if (start != null) {
                Log.d("LogTime", name + " " + (SystemClock.elapsedRealtime() - start) + " ms");
            }
        }
    }
}
