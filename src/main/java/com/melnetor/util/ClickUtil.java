/*
 * All callers share one timestamp, so an accepted tap anywhere blocks taps everywhere for 500 ms.
 */
package com.melnetor.util;

/**
 * Debounces taps: a second tap within MIN_INTERVAL of the last accepted one is refused.
 */
public class ClickUtil {
    private static final long MIN_INTERVAL = 500;
    private static long sLastClickTime = 0;

    public static synchronized boolean isClickable() {
        long now = System.currentTimeMillis();
        // Refused taps leave the time unchanged, so the window runs from the last accepted tap:
        // taps at 0, 300 and 600 ms give true, false, true.
        if (now - sLastClickTime < MIN_INTERVAL) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }
}
