/*
 * Stand-in for Umeng Analytics' MobclickAgent (Umeng is not served as a jar). It writes every
 * event, page change, error and setting it is given to the log (tag MobclickAgent) and sends
 * nothing. No online parameters are ever fetched, so getConfigParams() answers "".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String mAppKey;
        final String mChannel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            mAppKey = appKey;
            mChannel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.i(TAG, "startWithConfigure channel " + config.mChannel);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i(TAG, "setScenarioType " + type);
    }

    public static void setCheckDevice(boolean check) {
        Log.i(TAG, "setCheckDevice " + check);
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void enableEncrypt(boolean encrypt) {
        Log.i(TAG, "enableEncrypt " + encrypt);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventId + " " + map);
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        Log.i(TAG, "onEventBegin " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        Log.i(TAG, "onEventEnd " + eventId + " " + label);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        Log.i(TAG, "onEventValue " + eventId + " " + map + " " + value);
    }

    public static void reportError(Context context, String error) {
        Log.i(TAG, "reportError " + error);
    }

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig");
    }

    /**
     * Always "" whatever the key; Umeng answers the online parameter that updateOnlineConfig
     * fetched.
     */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
