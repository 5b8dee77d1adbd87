/*
 * Detects a quick repeat by comparing each call's time on the boot-based elapsedRealtime clock
 * with the previous call's.
 */
package com.cydelor.common.utils;

import android.os.SystemClock;

public class BehaviorUtils {

    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long sLastClickTime;

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static synchronized boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Zero marks no earlier call, so the first call is never a double; every call becomes the
        // new reference.
        boolean isDouble = sLastClickTime != 0 && now - sLastClickTime < DOUBLE_CLICK_INTERVAL;
        sLastClickTime = now;
        return isDouble;
    }
}
