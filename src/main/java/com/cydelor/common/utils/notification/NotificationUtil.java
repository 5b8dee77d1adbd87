/*
 * Builds a notification on the calling thread, then finishes it on a new worker thread. That
 * thread downloads the large icon and the optional big picture through CachedBitmapUtil and posts
 * the notification through NotificationManager. Images that cannot be fetched are left out, and
 * the notification is posted either way. On Android O and later it goes to one high-importance
 * channel.
 */
package com.cydelor.common.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cydelor.common.utils.bitmap.CachedBitmapUtil;

/**
 * Notifications built from the texts and image URLs of a push message. The images are fetched
 * on a thread of their own, which then posts the notification, so the caller may be the main
 * thread. The small icon set by setSmallIcon applies to every later notification.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "push";
    /**
     * Read when each builder is created, not when the notification is posted.
     */
    private static int sSmallIconRes = android.R.drawable.stat_notify_more;

    public static void setSmallIcon(int resId) {
        sSmallIconRes = resId;
    }

    /**
     * A notification with the icon at iconUrl as its large icon.
     */
    public static void doCustomNotify(Context context, PendingIntent pendingIntent, String iconUrl,
                                      String title, String text, String tag, int notificationId) {
        // Passes null as imageUrl, so the big-picture step depends on how decodeBitmapHTTP handles
        // a missing URL.
        doCustomNotify(context, pendingIntent, iconUrl, null, title, text, tag, notificationId);
    }

    /**
     * As above, expanding to the picture at imageUrl when there is one.
     */
    public static void doCustomNotify(final Context context, PendingIntent pendingIntent, final String iconUrl,
                                      final String imageUrl, String title, final String text, final String tag,
                                      final int notificationId) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same values does nothing, so
            // repeating this for every notification changes nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(sSmallIconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        // After this point only the worker thread touches the builder. Both downloads block, which
        // is why they run here and not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = CachedBitmapUtil.decodeBitmapHTTP(context, iconUrl);
                if (icon != null) {
                    builder.setLargeIcon(icon);
                }
                Bitmap image = CachedBitmapUtil.decodeBitmapHTTP(context, imageUrl);
                if (image != null) {
                    // When expanded, the big picture replaces the plain layout, and the text is
                    // repeated as its summary.
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(text));
                }
                // With a tag, the notification is identified by tag and id together, so the same
                // id under different tags gives separate notifications.
                if (TextUtils.isEmpty(tag)) {
                    manager.notify(notificationId, builder.build());
                } else {
                    manager.notify(tag, notificationId, builder.build());
                }
            }
        }, "NotificationUtil").start();
    }
}
