/*
 * Defines the home pull-down click id and two static senders that forward an id to StatApi, either
 * alone or with one key and value in a new map.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

import java.util.HashMap;

public class OnEvent_2_16 {

    private static final String TAG = OnEvent_2_16.class.getName();

    public final static String EVENT_ID_MAINACT_PULLDOWN = "home_pulldown_click";

    public static void onEventMainAct(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }

    public static void onEventWithArgs(Context context, String eventID, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        StatApi.onEvent(context, eventID, map);
    }


}
