/*
 * Sends each event to all backends in a fixed order, sharing one lazily built array across the
 * app.
 */
package com.cydelor.common.eventcollector;

import android.content.Context;

import com.cydelor.common.eventcollector.statCore.FacebookStatImpl;
import com.cydelor.common.eventcollector.statCore.FireBaseStatImpl;
import com.cydelor.common.eventcollector.statCore.FlurryStatApiImpl;
import com.cydelor.common.eventcollector.statCore.IStat;
import com.cydelor.common.eventcollector.statCore.UmengStatApiImpl;

/**
 * Sends the common library's events (push shown and clicked, auto-collected clicks) to every
 * stats backend. The backends are made and initialised on the first event.
 */
public class Stat {
    private static IStat[] sStats = null;

    /**
     * Synchronized so the backends are created and initialised only once, even when the first
     * events arrive on several threads. They receive the application context, so none of them
     * holds on to an activity.
     */
    private static synchronized IStat[] getStats(Context context) {
        if (sStats == null) {
            sStats = new IStat[]{new UmengStatApiImpl(), new FlurryStatApiImpl(), new FireBaseStatImpl(),
                    new FacebookStatImpl()};
            for (IStat stat : sStats) {
                stat.init(context.getApplicationContext());
            }
        }
        return sStats;
    }

    public static void onEvent(Context context, String event) {
        for (IStat stat : getStats(context)) {
            // Each event call receives the caller's own context, not the application context.
            stat.onEvent(context, event);
        }
    }
}
