/*
 * Builds and posts a system notification for an incoming Firebase RemoteMessage as soon as the
 * object is constructed. Title and text come from the notification part, with the data map as
 * fallback. The numeric notifyType and viewType values choose the defaults and layout. The tap
 * intent comes from the first registered IPushDataHandler that returns one, or from defaultIntent,
 * and is wrapped in a broadcast restricted to this package. Most fields are also looked up under
 * an all-lowercase key.
 */
package com.cydelor.common.push.pushCore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.eventcollector.Stat;
import com.cydelor.common.push.NotifyManager;
import com.cydelor.common.push.config.PushConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseNotifyManager extends NotifyManager {
    private RemoteMessage mRemoteMessage;

    public FireBaseNotifyManager(Context context, RemoteMessage remoteMessage) {
        // doNotify runs inside the constructor, and any exception it throws is printed and
        // swallowed.
        super(context, null, null);
        mRemoteMessage = remoteMessage;
        try {
            doNotify();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doNotify() {
        String title = "";
        String description = "";
        // viewType -2 is replaced on every path below. notifyType -1 stays when parsing fails and
        // goes to setDefaults, where every bit is set.
        int viewType = -2;
        Intent intent = null;
        String iconUrl = null;
        String imageUrl = null;
        int notifyType = -1;

        if (mRemoteMessage == null) {
            return;
        }

        if (mRemoteMessage.getNotification() != null) {
            title = mRemoteMessage.getNotification().getTitle();
        }
        if (title == null || "".equals(title)) {
            title = mRemoteMessage.getData().get("title");
        }

        if (mRemoteMessage.getNotification() != null) {
            description = mRemoteMessage.getNotification().getBody();
        }
        if (description == null || "".equals(description)) {
            description = mRemoteMessage.getData().get("description");
        }

        try {
            String strNotifyType = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_NOTIFY_TYPE);
            if (TextUtils.isEmpty(strNotifyType)) {
                strNotifyType = mRemoteMessage.getData().get("notifytype");
            }
            // A missing key gives parseInt a null, which throws NumberFormatException just like
            // bad text, so notifyType keeps -1.
            notifyType = Integer.parseInt(strNotifyType);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            String strNotifyType = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_VIEW_TYPE);
            if (TextUtils.isEmpty(strNotifyType)) {
                strNotifyType = mRemoteMessage.getData().get("viewtype");
            }
            viewType = Integer.parseInt(strNotifyType);
        } catch (NumberFormatException exception) {
            // A missing or bad viewType becomes 1, which no case in the switch below handles, so
            // the plain builder layout is used.
            viewType = 1;
            exception.printStackTrace();
        }


        if (mRemoteMessage.getData().get(PushConfig.KEY_PUSH_ACTIONS) != null) {

            Map<String, String> extras = mRemoteMessage.getData();
            String pushActions = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_ACTIONS);
            try {
                // The payload is URL-decoded before JSON parsing; for example, an encoded
                // [{"key":"webUrl","value":"u"}] puts webUrl=u into extras.
                String decodeActions = URLDecoder.decode(pushActions, "UTF-8");

                JSONArray jsonArray = new JSONArray(decodeActions);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // getString throws JSONException for an entry lacking key or value; pairs
                    // added before it are kept and the rest are skipped.
                    String key = object.getString(PushConfig.KEY_PUSH_ACTIONS_KEY);
                    String value = object.getString(PushConfig.KEY_PUSH_ACTIONS_VALUE);
                    if (key != null) {
                        extras.put(key, value);
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Handlers are asked in registration order and the first non-null intent wins; if none is
        // registered or all return null, defaultIntent builds the intent.
        List<IPushDataHandler> handlers = FireBaseAction.getInstance().getHandlers();
        if (handlers != null && !handlers.isEmpty()) {
            for (IPushDataHandler handler : handlers) {
                intent = handler.doNotify(mContext, mRemoteMessage);
                if (intent != null) {
                    break;
                }
            }
        }
        if (intent == null) {
            intent = defaultIntent(title);
        }

        Intent notificationIntent = new Intent();
        // The action is the PushManager package name plus the click suffix, and setPackage limits
        // delivery to this app; the real target rides along as an extra.
        notificationIntent.setAction(PushManager.getmPackageName() + PushConfig.CLICK_ACTION_SUFFIX);
        notificationIntent.setPackage(mContext.getPackageName());
        notificationIntent.putExtra(PushConfig.KEY_PUSH_REAL_INTENT, intent);


        // A fixed request code with FLAG_UPDATE_CURRENT means each message rewrites the extras of
        // one shared pending intent, so an older notification still showing opens the newest
        // target.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 22136, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // Android 8.0 and later need a channel, named here after the package; creating it again on
        // each message leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //判断Android版本是否为大于等于8.0
            String CHANNEL_ID = mContext.getPackageName();
            String CHANNEL_NAME = mContext.getPackageName();
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(mContext, channel.getId());
        } else {
            // Older versions have no channels, so null is passed.
            builder = new NotificationCompat.Builder(mContext, null);
        }
        builder.setSmallIcon(PushManager.mSmallIconID);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), PushManager.mIconID);
        builder.setLargeIcon(bitmap);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(description);
        builder.setAutoCancel(true);
        builder.setLights(Color.parseColor("#ff00ff00"), 300, 300);
        // notifyType is used directly as the defaults bit mask for sound, vibration and lights.
        builder.setDefaults(notifyType);
        builder.setWhen(System.currentTimeMillis());
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        iconUrl = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_ICON_URL);
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = mRemoteMessage.getData().get("iconuri");
        }
        imageUrl = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_IMAGE_URL);
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = mRemoteMessage.getData().get("imageuri");
        }

        Notification notification = null;
        // Example: viewType "4" builds a picture notification using imageDesc, or the URL-decoded
        // description when imageDesc is empty. "2" and "3" only style the builder ("3" without
        // title or text) and then post through the plain path below.
        switch (viewType) {
            case 2:
                applyNotifyStyle(builder, iconUrl, title, description, imageUrl);
                notification = null;
                break;
            case 3:
                applyNotifyStyle(builder, iconUrl, "", "", imageUrl);
                notification = null;
                break;
            case 4: {
                String imageDesc = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_IMAGE_DESC);
                if (imageDesc == null || "".equals(imageDesc)) {
                    imageDesc = description;
                }
                if (imageDesc != null) {
                    try {
                        imageDesc = URLDecoder.decode(imageDesc, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                notification = buildPictureNotification(builder, imageUrl, imageDesc);
                break;
            }
            case 5:
                // Cases 5 and 6 differ only in the last argument passed to buildImageNotification.
                notification = buildImageNotification(builder, imageUrl, 4);
                break;
            case 6:
                notification = buildImageNotification(builder, imageUrl, 2);
                break;
            default:
                break;
        }


        // This method builds and posts only when no picture or image notification was returned;
        // the fixed ID means each such post replaces the previous one.
        if (notification == null) { //没有生成图片通知时，直接用builder显示
            if (builder == null) {
                return;
            }
            notification = builder.build();
            manager.notify(22168, notification);
        }

        // Counted for every message that gets this far, whichever path produced the notification.
        Stat.onEvent(mContext, "push_display");
    }

    /**
     * Maps actionType to a tap intent. 2 with a webUrl views the URL; 2 without one, or 3, opens
     * appActivity when it is set. Anything else opens PushManager.mMainActivityFullName, including
     * a missing or bad actionType (left at 0) and a missing activity. The raw fields are then
     * copied onto the result.
     */
    private Intent defaultIntent(String title) {
        Intent intent1 = null;
        int actionType = 0;
        try {
            String strActionType = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_ACTION_TYPE);
            if (TextUtils.isEmpty(strActionType)) {
                strActionType = mRemoteMessage.getData().get("actiontype");
            }
            actionType = Integer.parseInt(strActionType);
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
        String webUrl = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_WEB_URL);
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = mRemoteMessage.getData().get("weburl");
        }
        String appActivity = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_APP_ACTIVITY);
        if (TextUtils.isEmpty(appActivity)) {
            appActivity = mRemoteMessage.getData().get("appactivity");
        }
        String activityData = mRemoteMessage.getData().get(PushConfig.KEY_PUSH_ACTIVITY_DATA);
        if (TextUtils.isEmpty(activityData)) {
            activityData = mRemoteMessage.getData().get("appactivitydata");
        }

        switch (actionType) {
            case 2:
                if (!TextUtils.isEmpty(webUrl)) {
                    intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    break;
                }
                // 没有webUrl时尝试打开指定Activity
            case 3:
                if (!TextUtils.isEmpty(appActivity)) {
                    intent1 = new Intent();
                    intent1.putExtra("activity_data",activityData);
                    intent1.putExtra("video_title",title);
                    intent1.setClassName(mContext, appActivity);
                    break;
                }
                // 否则打开主界面
            default:
                intent1 = new Intent();
                intent1.setClassName(mContext,PushManager.mMainActivityFullName);
                break;
        }
        if (intent1 != null) {
            // Stored as a string, matching the getString-then-parseInt reading in
            // FireBaseAction.initDefault.
            intent1.putExtra(PushConfig.KEY_PUSH_ACTION_TYPE, String.valueOf(actionType));
            intent1.putExtra(PushConfig.KEY_PUSH_WEB_URL, webUrl);
            intent1.putExtra(PushConfig.KEY_PUSH_APP_ACTIVITY, appActivity);
            intent1.putExtra(PushConfig.KEY_PUSH_ACTIVITY_DATA, activityData);
            intent1.putExtra(PushConfig.KEY_PUSH_TITLE, title);
        }
        return intent1;
    }

}
