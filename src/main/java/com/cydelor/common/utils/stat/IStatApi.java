/*
 * Contract for a pluggable analytics backend: StatApi gets one instance through StatApiParser and
 * forwards lifecycle callbacks, plain and timed events, online config lookups, error reports and
 * user properties to it.
 */
package com.cydelor.common.utils.stat;

import android.content.Context;

import java.util.Map;

public interface IStatApi {

    void init(Context context);

    void onCreate(Context context);

    void onPause(Context context);

    void onStart(Context context);

    void onStop(Context context);

    void onResume(Context context);

    void onEvent(Context context, String name);

    void onEvent(Context context, String eventId, Map<String,String> map);

    void onEventBegin(Context context, String eventId, String label);

    void onEventEnd(Context context, String eventId, String label);

    /**
     * Unlike the other timed-event methods, this begin call takes no Context.
     */
    void onEventBegin(String eventId, Map<String,String> map);

    void onEventEnd(Context context, String eventId, Map<String,String> map);

    void updateOnlineConfig(Context context);

    String getConfigParams(Context context, String key);

    void setDebugMode(Boolean bool);

    void reportError(Context context, String error);

    void setUserProperty(Context context, String propertyName, String value);
}
