/*
 * Builds a picture message (view type 2) from a bundle and passes it straight to the notify path,
 * not through the messaging service. It then waits for the posted notification and checks its
 * texts, the size of its expanded picture and the absence of a large icon.
 */
package com.melnetor.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import best.sweet.selfie.host.BackendServer;
import com.melnetor.gallery.TestMediaStore;

/**
 * A picture push (view type 2): the picture is fetched from its URL and shown expanded; an icon
 * that cannot be fetched only leaves the large icon out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPictureNotificationTest {

    @Test
    public void picturePushShowsItsPictureWithoutItsMissingIcon() throws Exception {
        // The test backend is reset so it serves only what this test expects.
        BackendServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("actiontype", "1");
        data.putString("viewtype", "2");
        data.putString("title", "New stickers");
        data.putString("description", "Try them today");
        // This icon address has nothing behind it on the backend, so fetching the icon fails.
        data.putString("iconuri", "http://cdn.example/media/no-such-icon");
        // The picture the backend serves for this address is checked below to be 64 by 32.
        data.putString("imageuri", "http://cdn.example/placeholder/ff8800/64x32.png");

        // The RemoteMessage wraps the bundle directly, so only the notify path runs and no service
        // start is involved.
        FirebaseNotifyManager.doNotify(context, new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pictures are fetched on a thread of their own, which then posts the notification.
        TestMediaStore.idleUntil(() -> shadowOf(manager).getNotification(22168) != null);
        Notification notification = shadowOf(manager).getNotification(22168);
        assertEquals("New stickers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try them today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        assertEquals(32, picture.getHeight());
        // A failed icon fetch leaves the large icon null and does not stop the notification from
        // being posted.
        assertNull(notification.getLargeIcon());
    }
}
