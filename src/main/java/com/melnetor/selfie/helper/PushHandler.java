/*
 * Provides three hooks for the push module. doNotify builds the intent a notification carries,
 * aimed at PushManager.mMainActivityFullName, with every data pair copied as a string extra.
 * onIntercept claims intents that name one of this app's components. handle starts claimed intents
 * and declines others by returning false.
 */
package com.melnetor.selfie.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.push.pushCore.IPushDataHandler;
import com.cydelor.common.push.pushCore.PushManager;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's part in the push module: a notification opens the home screen with the message's
 * pairs as extras (the home screen's FirebaseAction then opens the page or screen they name),
 * and a click on it starts that screen of this app.
 */
public class PushHandler implements IPushDataHandler {

    /**
     * Takes the intents that name one of this app's screens.
     */
    @Override
    public boolean onIntercept(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent with no component is never claimed.
        return component != null && context.getPackageName().equals(component.getPackageName());
    }

    @Override
    public boolean handle(Context context, Intent intent) {
        if (!onIntercept(context, intent)) {
            return false;
        }
        // The context may not be an activity, and starting an activity from any other context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public Intent doNotify(Context context, RemoteMessage message) {
        Intent intent = new Intent();
        intent.setClassName(context, PushManager.mMainActivityFullName);
        for (Map.Entry<String, String> pair : message.getData().entrySet()) {
            intent.putExtra(pair.getKey(), pair.getValue());
        }
        return intent;
    }
}
