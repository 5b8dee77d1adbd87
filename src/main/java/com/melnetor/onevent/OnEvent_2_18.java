/*
 * Thin static forwarders to StatApi for this event group: one sends a bare event id, the other
 * also attaches key-value arguments.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

import java.util.Map;

/**
 * Event group 2_18 (editor): sent through StatApi.
 */
public class OnEvent_2_18 extends OnEventBase {

    public static void onEventMainAct(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> args) {
        StatApi.onEvent(context, eventId, args);
    }
}
