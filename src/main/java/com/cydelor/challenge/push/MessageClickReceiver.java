/*
 * Handles a notification-tap broadcast: it logs the messageId extra, then launches the Intent
 * carried in the "realIntent" extra. When that extra is absent, nothing is started.
 */
package com.cydelor.challenge.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.utils.LogUtils;

public class MessageClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String messageId =  intent.getStringExtra("messageId");
        LogUtils.d("message" , "messageId:" + messageId);
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null) {
            realIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is needed because a receiver's Context is not an Activity; any launch
            // failure is printed and swallowed.
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(realIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
