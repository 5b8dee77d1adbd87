/*
 * Drives the app's messaging service with push messages built as intents and checks the
 * notification it posts and where a tap on it leads. A shared helper starts the service with a
 * message and polls for the notification it posts. One test follows a module-format message
 * through the home screen to a web page. The other follows a console-format message straight to a
 * named screen.
 */
package com.melnetor.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import best.sweet.selfie.host.AppHost;
import best.sweet.selfie.host.BackendServer;

/**
 * A push message handed to the app's messaging service posts its notification, and a tap on the
 * notification opens what the message names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Marks the intent as a messaging event for this app's service and starts the service with it.
     * It then checks for the notification with id 22168 up to 100 times, 50 ms apart, idling the
     * app host each time. It returns that notification, or null after about five seconds.
     */
    private Notification deliver(Intent message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The action marks the intent as an incoming message, as the messaging library delivers
        // one, and the class name addresses it to this app's service.
        message.setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setClassName(app, MyFirebaseMessagingService.class.getName());
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The loop stops at the first check that finds the notification, so a quick service costs
        // no waiting.
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(22168) == null; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        return shadowOf(manager).getNotification(22168);
    }

    @Test
    public void theModulesMessageOpensItsPageThroughTheHomeScreen() throws Exception {
        BackendServer.start();
        // A message in the module's own format: a processor key, title and description, plus
        // actionType 2 and the web address that action opens.
        Notification notification = deliver(new Intent()
                .putExtra("processor", "cydelor")
                .putExtra("title", "Spring sale")
                .putExtra("description", "New filters")
                .putExtra("actionType", "2")
                .putExtra("webUrl", "http://news.example/spring"));
        assertNotNull(notification);
        assertEquals("Spring sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the content intent does what a tap on the notification does.
        notification.contentIntent.send();
        AppHost.idle();
        Application app = RuntimeEnvironment.getApplication();
        // The tap goes to the home screen first, with actionType carried along, rather than
        // straight to the web page.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.MainActivity", home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("actionType"));

        // Only starting that home intent turns actionType 2 into a view intent for webUrl.
        Activity opened = AppHost.start(home);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://news.example/spring", page.getDataString());
        // Finished so this home screen does not stay open after the test.
        opened.finish();
    }

    @Test
    public void aConsoleNotificationOpensTheScreenItNames() throws Exception {
        // A console-format message carries the gcm.notification keys together with lower-case
        // actiontype, viewtype and appactivity keys.
        Notification notification = deliver(new Intent()
                .putExtra("gcm.notification.title", "Hello")
                .putExtra("gcm.notification.body", "Come back")
                .putExtra("actiontype", "3")
                .putExtra("viewtype", "1")
                .putExtra("title", "Hello")
                .putExtra("description", "Come back")
                .putExtra("appactivity", "com.melnetor.selfie.setting.SettingActivity"));
        assertNotNull(notification);

        notification.contentIntent.send();
        // Unlike the module message, this tap opens the activity named in appactivity directly,
        // with no home screen in between.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.setting.SettingActivity", opened.getComponent().getClassName());
    }
}
