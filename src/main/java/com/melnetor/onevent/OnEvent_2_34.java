/*
 * Forwards a bare event id, with its context, straight to StatApi.onEvent for this group.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

/**
 * Event group 2_34 (ads): sent through StatApi.
 */
public class OnEvent_2_34 extends OnEventBase {

    public static void onEvent(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }
}
