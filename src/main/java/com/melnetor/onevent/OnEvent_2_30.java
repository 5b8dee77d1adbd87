/*
 * Sends timed events to StatApi: onEventBegin starts one, and onEventEnd with the same id closes
 * it; each call passes a fresh, empty argument map.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

import java.util.HashMap;

/**
 * Event group 2_30, with a timed event (begin, then end under the same id).
 */
public class OnEvent_2_30 extends OnEventBase {

    public static void onEventBegin(String eventId) {
        StatApi.onEventBegin(eventId, new HashMap<String, String>());
    }

    public static void onEventEnd(Context context, String eventId) {
        StatApi.onEventEnd(context, eventId, new HashMap<String, String>());
    }
}
