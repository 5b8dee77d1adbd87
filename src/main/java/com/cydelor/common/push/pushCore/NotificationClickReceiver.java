/*
 * Unwraps the Intent carried under PushConfig.KEY_PUSH_REAL_INTENT in a click broadcast and hands
 * it, with the context, to the FireBaseAction singleton.
 */
package com.cydelor.common.push.pushCore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.push.config.PushConfig;

/**
 * Receives the click of a notification posted by FireBaseNotifyManager (action
 * "&lt;package&gt;.push.click.action") and opens what its "realIntent" names through
 * FireBaseAction.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra(PushConfig.KEY_PUSH_REAL_INTENT);
        // A broadcast without that extra is ignored.
        if (realIntent != null) {
            FireBaseAction.getInstance().initFireBaseNotification(context, realIntent);
        }
    }
}
