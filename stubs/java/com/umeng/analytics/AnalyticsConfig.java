/*
 * Stand-in for Umeng Analytics' AnalyticsConfig (Umeng is not served as a jar): notes the
 * channel in the log (tag MobclickAgent).
 */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    /**
     * Only logs; Umeng keeps the channel for its reports.
     */
    public static void setChannel(String channel) {
        Log.i("MobclickAgent", "setChannel " + channel);
    }
}
