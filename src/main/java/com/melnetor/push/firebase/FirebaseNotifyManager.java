/*
 * Builds and shows a notification for a push message. The action type picks the intent a tap will
 * launch: a web page, a named or parsed activity, or the main screen. The view type picks which
 * NotificationUtil overload is called. The click intent is wrapped in an immutable PendingIntent,
 * and a display statistic is recorded after the notification call.
 */
package com.melnetor.push.firebase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.common.R;
import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.util.IntentUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.utils.notification.NotificationUtil;

public class FirebaseNotifyManager {
    public static void doNotify(Context context, RemoteMessage remoteMessage) {
        String strActionType = remoteMessage.getData().get("actiontype");
        String strViewType = remoteMessage.getData().get("viewtype");
        // Missing or empty action or view type means no notification at all; non-numeric values
        // make the parseInt calls below throw out of this method.
        if (TextUtils.isEmpty(strActionType) || TextUtils.isEmpty(strViewType)) {
            return;
        }

        int actionType = Integer.parseInt(strActionType);
        int viewType = Integer.parseInt(strViewType);


        String webUrl = remoteMessage.getData().get("weburl");
        String iconUri = remoteMessage.getData().get("iconuri");
        String imageUri = remoteMessage.getData().get("imageuri");
        String activityName = remoteMessage.getData().get("appactivity");

        String title = remoteMessage.getData().get("title");//Content title
        String text = remoteMessage.getData().get("description");//Content text

        Intent click = null;
        switch (actionType) {
            case 2:
                if (!TextUtils.isEmpty(webUrl)) {
                    click = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    // An empty URL falls through to the activity case.
                    break;
                }
                // 链接为空时按 activity 处理
            case 3:
                if (!TextUtils.isEmpty(activityName)) {
                    Intent intentTarget = IntentUtil.getIntentFromStr(activityName);
                    if (intentTarget != null) {
                        intentTarget.setPackage("best.sweet.selfie");
                        if (context instanceof Activity && (activityName.contains("com.melnetor.shop.ShopActivity;") || activityName.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;"))) {
                            intentTarget.putExtra("extra_key_shop_from_push", true);
                            //标记来源为推送
                            if (activityName.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;")) {
                                intentTarget.putExtra("frompage", "push");
                            }
                            ((Activity) context).startActivityForResult(intentTarget, FirebaseAction.OPEN_SHOP);
                            click = intentTarget;
                            break;
                        }
                    }
                    // Only an unparsed string is treated as a class name in the context's package;
                    // a parsed intent from a non-Activity context keeps the package set above.
                    if (intentTarget == null) {
                        intentTarget = new Intent();
                        intentTarget.setClassName(context, activityName);
                    }
                    click = intentTarget;
                } else {//为空时进入首页
                    Intent intentTarget = new Intent();
                    intentTarget.setClassName(context, "com.melnetor.selfie.MainActivity");
                    click = intentTarget;
                }
                break;
            default:
                // Unknown action types, like an empty activity name, open the main screen, so
                // click is never null when the flags are set below.
                Intent intentTarget = new Intent();
                intentTarget.setClassName(context, "com.melnetor.selfie.MainActivity");
                click = intentTarget;
                break;
        }

        // setFlags replaces any flags a parsed intent already carried with just
        // FLAG_ACTIVITY_NEW_TASK.
        click.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is fixed, so with FLAG_UPDATE_CURRENT a new notification whose intent
        // equals an earlier one updates that PendingIntent's extras instead of creating another.
        PendingIntent pi = PendingIntent.getActivity(context, 22136, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationUtil.setSmallIcon(R.drawable.ic_sweetselfie_notify);
        // View type 1 calls the overload without the large image; 2, 3 and any other value pass
        // imageUri as well.
        switch (viewType) {

            case 1:
                NotificationUtil.doCustomNotify(context, pi, iconUri, title, text, null, 22168);
                break;
            case 2:
                NotificationUtil.doCustomNotify(context, pi, iconUri,  imageUri,title, text, null, 22168);
                break;
            case 3:
            default:
                NotificationUtil.doCustomNotify(context, pi, iconUri, imageUri, title, text, null, 22168);
                break;
        }

        StatApi.onEvent(context, "push_display");
    }

}
