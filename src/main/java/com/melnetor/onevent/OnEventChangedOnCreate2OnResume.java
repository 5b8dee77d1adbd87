/*
 * Queues stat events in a static list when no Context is at hand and sends them all once onResume
 * supplies one. Each queued item keeps its id and an optional one-entry parameter map.
 */
package com.melnetor.onevent;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.stat.StatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnEventChangedOnCreate2OnResume {
    private static class EventItem {
        String eventId;
        HashMap<String, String> params;
        EventItem(String id, HashMap<String, String> args) {
            eventId = id;
            params = args;
        }
    }
    private static final List<EventItem> mEventList = new ArrayList<EventItem>();

    public static void onEvent(String eventId) {
        mEventList.add(new EventItem(eventId, null));
    }

    public static void onEvent(String eventId, String key, String value) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put(key, value);
        mEventList.add(new EventItem(eventId, args));
    }

    // Sends the queued events and clears the queue
    public static void onResume(Context context) {
        try {
            for (EventItem item : mEventList) {
                // Items with a map use the parameterized send; items with an empty or null id are
                // skipped.
                if (!TextUtils.isEmpty(item.eventId) && item.params != null) {
                    StatApi.onEvent(context, item.eventId, item.params);
                } else if (!TextUtils.isEmpty(item.eventId)){
                    StatApi.onEvent(context, item.eventId);
                }
            }
            // The clear runs only after the loop, so if any send throws, the exception is
            // swallowed and the whole list, including items already sent, stays queued for the
            // next onResume.
            mEventList.clear();
        }catch (Exception e) {

        }
    }
}
