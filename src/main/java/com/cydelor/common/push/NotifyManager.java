/*
 * Base for classes that post the push notification: a subclass implements doNotify and uses the
 * protected helpers, which fetch pictures from URLs and set them on a NotificationCompat.Builder.
 * Every post goes out under the single id NOTIFY_ID, so a new one replaces the one shown before.
 * Each picture is fetched by loadBitmap on a fresh thread while the caller waits up to ten
 * seconds, so the helpers block, and a missing or slow picture just yields null.
 */
package com.cydelor.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Base of the push notifications: the subclass decides what to show in doNotify; the helpers
 * here add the message's pictures (fetched from their URLs) to a notification builder.
 */
public abstract class NotifyManager {
    private static final String TAG = "NotifyManager";
    public static final int NOTIFY_ID = 22168;
    /**
     * Upper bound on each wait in loadBitmap; applyNotifyStyle fetches two pictures in turn and
     * may wait up to 20 seconds.
     */
    private static final int LOAD_TIMEOUT_SECONDS = 10;

    protected Context mContext;
    protected String mTitle;
    protected String mDescription;

    public NotifyManager(Context context, String title, String description) {
        mContext = context;
        mTitle = title;
        mDescription = description;
    }

    public abstract void doNotify();

    /**
     * Shows the icon as the large icon and the image as the expanded picture; empty texts keep
     * the builder's.
     */
    protected void applyNotifyStyle(NotificationCompat.Builder builder, String iconUrl, String title,
                                    String text, String imageUrl) {
        // An empty or unloadable icon URL leaves the builder's large icon as it was.
        Bitmap icon = loadBitmap(iconUrl);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }
        Bitmap image = loadBitmap(imageUrl);
        if (image != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(image);
            // The text also serves as the summary shown under the expanded picture.
            if (!TextUtils.isEmpty(text)) {
                style.setSummaryText(text);
            }
            builder.setStyle(style);
        }
    }

    /**
     * Posts the image with its description below; null (nothing posted) when the image cannot be
     * had.
     */
    protected Notification buildPictureNotification(NotificationCompat.Builder builder, String imageUrl,
                                                    String description) {
        Bitmap image = loadBitmap(imageUrl);
        if (image == null) {
            return null;
        }
        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(description));
        return post(builder);
    }

    /**
     * Posts the image alone, cut to a strip ratio times as wide as high; null (nothing posted)
     * when the image cannot be had.
     */
    protected Notification buildImageNotification(NotificationCompat.Builder builder, String imageUrl, int ratio) {
        Bitmap image = loadBitmap(imageUrl);
        // A ratio of zero or less would divide by zero below, so nothing is posted.
        if (image == null || ratio <= 0) {
            return null;
        }
        // Strip height is the width divided by ratio, capped at the image height; e.g. 1000x800
        // with ratio 3 gives min(800, 333) = 333, and the cut starts at (800 - 333) / 2 = 233,
        // keeping the vertical middle.
        int height = Math.min(image.getHeight(), image.getWidth() / ratio);
        // When the width is below ratio the height comes out 0 and the image is used uncut.
        if (height > 0) {
            image = Bitmap.createBitmap(image, 0, (image.getHeight() - height) / 2, image.getWidth(), height);
        }
        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
        return post(builder);
    }

    private Notification post(NotificationCompat.Builder builder) {
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, notification);
        return notification;
    }

    /**
     * Fetches a picture on a worker thread and waits for it, so the caller may be the main thread.
     */
    protected static Bitmap loadBitmap(final String url) {
        // A null or empty URL returns null at once without starting a thread.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    InputStream in = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    return bitmap;
                } finally {
                    connection.disconnect();
                }
            }
        });
        new Thread(task, TAG).start();
        try {
            // A timeout, interruption or fetch error lands in the catch, where cancel(true)
            // interrupts a fetch still running; an undecodable stream instead returns a null
            // bitmap.
            return task.get(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "picture " + url + " not loaded: " + e);
            task.cancel(true);
            return null;
        }
    }
}
