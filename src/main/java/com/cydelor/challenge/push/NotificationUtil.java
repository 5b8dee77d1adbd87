/*
 * Builds and posts one notification from a title, text, optional large icon and tap PendingIntent,
 * and cancels posted ones by id, by tag and id, or all at once. The small icon and accent color
 * are static settings applied to every later doNotify call, so setSmallIcon and setColor must run
 * before posting for them to take effect. From Android O on, it posts through a high-importance
 * channel, and on earlier releases through NotificationCompat; both branches set the same fields.
 * Vibration follows PushManager's stored vibrate switch, while default sound is always requested.
 */
package com.cydelor.challenge.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

public class NotificationUtil {

    /**
     * Default id used by the overloads that take no id and by cancel(Context), so those calls act
     * on the same notification.
     */
    private static final int sNotifyId = 1;
    /**
     * -1 means unset; PushManager.setmSmallIconID does not write this field, only setSmallIcon
     * does.
     */
    private static int sSmallIconRes = -1;
    /**
     * -1 means unset, so setColor(0xFFFFFFFF), opaque white, which is also -1 as an int, is
     * treated as no color.
     */
    private static int sBackGroundColor = -1;

    public static void doNotify(Context context, PendingIntent pendingIntent, Bitmap largeIcon, String title, String content, String tag,
                                int notificationID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;
            String id = "1";
            // Creating a channel whose id "1" already exists does not add a second one, so
            // repeating this on every call keeps a single channel.
            mChannel = new NotificationChannel(id, "channel_name", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(mChannel);
            Notification.Builder mBuilder = new Notification.Builder(context, id);
            if (sSmallIconRes != -1) {
                mBuilder.setSmallIcon(sSmallIconRes);
            }
            //设置通知显示手机栏时候的颜色
            if (sBackGroundColor != -1) {
                mBuilder.setColor(sBackGroundColor);
            }
            // A recycled Bitmap is skipped rather than handed to the builder.
            if (largeIcon != null && !largeIcon.isRecycled()) {
                mBuilder.setLargeIcon(largeIcon);
            }
            // An empty or null title or text leaves that field unset instead of showing a blank
            // line.
            if (!TextUtils.isEmpty(title)) {
                mBuilder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                mBuilder.setContentText(content);
            }
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);

            // The vibrate switch defaults to true, so vibration is on unless false was saved.
            if (PushManager.getNotificationVibrateSwitch(context)) {
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
            } else {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            }

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A null or empty tag posts untagged; a tagged notification is only removed by
            // cancel(Context, String, int) with the same tag and id.
            if (!TextUtils.isEmpty(tag)) {
                mNotificationManager.notify(tag, notificationID, mBuilder.build());
            } else {
                mNotificationManager.notify(notificationID, mBuilder.build());
            }
        } else {
            // Below O there are no channels, so the builder is created without a channel id.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            if (sSmallIconRes != -1) {
                mBuilder.setSmallIcon(sSmallIconRes);
            }
            //设置通知显示手机栏时候的颜色
            if (sBackGroundColor != -1) {
                mBuilder.setColor(sBackGroundColor);
            }
            if (largeIcon != null && !largeIcon.isRecycled()) {
                mBuilder.setLargeIcon(largeIcon);
            }
            if (!TextUtils.isEmpty(title)) {
                mBuilder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                mBuilder.setContentText(content);
            }
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);

            if (PushManager.getNotificationVibrateSwitch(context)) {
                mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
            } else {
                mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            }

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (!TextUtils.isEmpty(tag)) {
                mNotificationManager.notify(tag, notificationID, mBuilder.build());
            } else {
                mNotificationManager.notify(notificationID, mBuilder.build());
            }
        }

    }
    /**
     * Untagged variant with a caller-chosen id.
     */
    public static void doNotify(Context context,  PendingIntent pendingIntent, Bitmap largeIcon, String title, String content,
                                int notificationID) {
        doNotify(context,pendingIntent,largeIcon,title,content,null,notificationID);
    }
    /**
     * Reuses sNotifyId 1, so each call replaces the notification previously posted by this
     * overload.
     */
    public static void doNotify(Context context,  PendingIntent pendingIntent, Bitmap largeIcon, String title, String content) {
        doNotify(context,pendingIntent,largeIcon,title,content,null,sNotifyId);
    }

    public static void cancelAll(Context context){
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including ones not posted through this
        // class.
        mNotificationManager.cancelAll();
    }

    public static void cancel(Context context){
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears only the untagged notification with id 1; a tagged one with id 1 stays.
        mNotificationManager.cancel(sNotifyId);
    }
    public static void cancel(Context context,int notificationId){
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    public static void cancel(Context context,String tag,int notificationId){
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(tag,notificationId);
    }
    /**
     * 设置小图标
     */
    public static void setSmallIcon(int res) {
        // Takes effect on the next doNotify; notifications already shown keep their icon.
        sSmallIconRes = res;
    }

    /**
     * 设置Notification 底色
     */
    public static void setColor(int color) {
        sBackGroundColor = color;
    }
}
