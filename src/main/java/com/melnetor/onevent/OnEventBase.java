/*
 * Static helpers that pass an event id straight to StatApi.onEvent, either alone, with a
 * caller-built map, or with a single key and value wrapped in a new map.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

public class OnEventBase {
    public static void onEventWithoutArgs(Context context, String eventID) {
        StatApi.onEvent(context, eventID);
    }

    public static void onEventWithArgs(Context context, String eventID, Map<String, String> args) {
        StatApi.onEvent(context, eventID, args);
    }

    /**
     * Builds a one-entry map so a single parameter needs no map from the caller.
     */
    public static void onEventWithArgs(Context context, String eventID, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        StatApi.onEvent(context, eventID, map);
    }

}
