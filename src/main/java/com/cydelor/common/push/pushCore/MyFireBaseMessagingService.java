/*
 * Turns every incoming Firebase message into a FireBaseNotifyManager built from the app context
 * and the message.
 */
package com.cydelor.common.push.pushCore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The push module's messaging service: each message becomes a notification. Apps extend it to
 * sort their own messages first.
 */
public class MyFireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The instance is not stored here.
        new FireBaseNotifyManager(getApplicationContext(), message);
    }
}
