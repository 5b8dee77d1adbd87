/*
 * Feeds Firebase pushes into the app and follows what they produce. A chat push delivered to
 * MyFirebaseMessagingService should raise a notification that shows the sender's name and the
 * decoded text. Tapping that notification should route through MatchActivity, which then starts
 * ChatActivity for the sender. Before the push arrives, the first test needs the social switch
 * loaded from the home screen's config and the notification center switch turned on. A push with
 * an empty data bundle must raise nothing.
 */
package com.cydelor.challenge.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.vote.MatchActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.melnetor.push.firebase.MyFirebaseMessagingService;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FreshConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import best.sweet.selfie.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    @Test
    public void aChatPushShowsItsNotificationAndItsClickOpensTheChat() throws Exception {
        ChallengeTestHost.startApp(null);
        // the home screen learns the social switch from the server's home-button config
        AppConfig config = FreshConfig.reset();
        AppHost.start(AppHost.intent(AppHost.launcherActivity(), null, null));
        // The push is sent only after the social switch reads true, not while it is still at its
        // default of false.
        ChallengeTestHost.waitFor("the social switch", () -> config.getPreferenceBooleanValue(AppConfig.SP_KEY_SWITCH_SOCIAL, false));
        ChallengeTestHost.signIn("seed-ava");
        PushManager.saveNotificationCenterSwitch(ChallengeTestHost.app(), true);

        Bundle data = new Bundle();
        data.putString("msgType", "1");
        // The text arrives URL-encoded and the notification shows it decoded, with "%20" becoming
        // a space.
        data.putString("msg", "hello%20Ava");
        data.putString("time", String.valueOf(System.currentTimeMillis()));
        data.putString("fromId", "9002");
        data.putString("toUid", "9001");
        data.putString("fromUserName", "Ben");
        data.putString("msgId", "1-9002-1");
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(data);
        // The intent carries the bundle as a delivered FCM message, and startCommand hands it to
        // the created service.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) ChallengeTestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so it is waited for instead of being read at
        // once.
        ChallengeTestHost.waitFor("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("hello Ava", shadowOf(notification).getContentText().toString());
        assertEquals("Ben", shadowOf(notification).getContentTitle().toString());

        // Sending the content intent acts as a tap; the activity it starts is read from the
        // application's shadow, not the service's.
        notification.contentIntent.send();
        ChallengeTestHost.waitFor("the click", () -> shadowOf(ChallengeTestHost.app()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(ChallengeTestHost.app()).getNextStartedActivity();
        assertEquals(MatchActivity.class.getName(), opened.getComponent().getClassName());
        // The sender's uid from fromId is passed on as userUid.
        assertEquals("9002", opened.getStringExtra("userUid"));

        MatchActivity match = AppHost.start(opened);
        // MatchActivity forwards straight away: the first activity it starts is the chat with
        // 9002, whose uid travels in the activity info under PARAM_KEY_ACTIVITY_INFO.
        Intent chat = shadowOf(match).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("9002", ((ChatActivity.ActivityBundleInfo) chat.getSerializableExtra(BaseActivity.PARAM_KEY_ACTIVITY_INFO)).uid);
    }

    @Test
    public void aPushWithoutDataIsLeftAlone() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        // The constructor alone handles the message; with an empty bundle no notification is
        // posted.
        new FireBaseMessagingData(ChallengeTestHost.app(), new RemoteMessage(new Bundle()));
        NotificationManager manager = (NotificationManager) ChallengeTestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
