/*
 * Static shortcuts that report events through StatApi, which drops them when no backend is loaded.
 */
package com.cydelor.common.utils.stat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnEventBase {

    public static void onEventWithoutArgs(Context context, String id) {
        StatApi.onEvent(context, id);
    }

    public static void onEventWithArgs(Context context, String id, Map<String, String> map) {
        StatApi.onEvent(context, id, map);
    }

    /**
     * Wraps the single Key/optional pair in a new one-entry map, so callers need not build one.
     */
    public static void onEventWithArgs(Context context, String id, String Key, String optional) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(Key, optional);
        StatApi.onEvent(context, id, map);
    }
}
