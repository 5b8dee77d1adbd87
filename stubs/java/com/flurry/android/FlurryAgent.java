/*
 * Stand-in for Flurry Analytics' FlurryAgent (Flurry is not served as a jar). It writes every event
 * it is given to the log (tag FlurryAgent), with the time a timed event lasted, and sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final Map<String, Long> sTimedEvents = new HashMap<>();
    private static boolean sLogEnabled = true;

    private FlurryAgent() {
    }

    /**
     * The API key is ignored; Flurry's init uses it to register the app and start its session.
     */
    public static void init(Context context, String apiKey) {
        log("init " + context.getPackageName());
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void logEvent(String eventId) {
        log("logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("logEvent " + eventId + " " + parameters);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (timed) {
            sTimedEvents.put(eventId, System.currentTimeMillis());
        }
        log("logEvent " + eventId + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    public static synchronized void endTimedEvent(String eventId, Map<String, String> parameters) {
        Long start = sTimedEvents.remove(eventId);
        if (start != null) {
            log("endTimedEvent " + eventId + " " + parameters + " after " + (System.currentTimeMillis() - start) + " ms");
        } else {
            log("endTimedEvent " + eventId + " " + parameters + " (not started)");
        }
    }

    private static void log(String text) {
        if (sLogEnabled) {
            Log.i(TAG, text);
        }
    }
}
