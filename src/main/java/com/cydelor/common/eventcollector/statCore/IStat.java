/*
 * Contract that lets Stat drive every backend the same way: init once with a context, then send
 * events plain, with attributes or as begin and end pairs, along with lifecycle hooks, remote
 * config reads, user properties and error reports.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;

import java.util.Map;

/**
 * One stats backend (Umeng, Flurry, Firebase, Facebook) behind Stat.
 */
public interface IStat {

    boolean init(Context context);

    void onEventBegin(Context context, String eventId, String label);

    void onEventEnd(Context context, String eventId, String label);

    void onEvent(Context context, String eventId, Map<String, String> attributes);

    void onEvent(Context context, String event);

    void setDebugMode(Boolean isDebug);

    void onCreate(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void updateOnlineConfig(Context context);

    String getConfigParams(Context context, String key);

    void setUserProperty(Context context, String key, String value);

    void reportError(Context context, String error);
}
