/*
 * Holds a process-wide switch for automatic event collection and forwards click events to
 * Stat.onEvent under their given key, logging each one. The switch is only stored and logged here,
 * and clickEvent does not check it.
 */
package com.cydelor.common.eventcollector.auto;

import android.content.Context;

import com.cydelor.common.eventcollector.Stat;
import com.cydelor.common.utils.LogUtils;

public class AutoEventCollectorUtils {
    private static final String TAG = "AutoEventCollectorUtils";
    private static boolean isAutoCollectEvent = false;

    public static boolean isAutoCollectEvent() {
        return isAutoCollectEvent;
    }

    public static void setIsAutoCollectEvent(boolean isAutoCollectEvent) {
        AutoEventCollectorUtils.isAutoCollectEvent = isAutoCollectEvent;
        LogUtils.d(TAG, " switch is " + Boolean.toString(isAutoCollectEvent));
    }

    public static void clickEvent(Context context, String key) {
        LogUtils.d(TAG, "click_" + key);
        Stat.onEvent(context, key);
    }
}
