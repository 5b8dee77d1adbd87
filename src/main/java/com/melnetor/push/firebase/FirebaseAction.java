/*
 * Turns the extras of a tapped push notification into navigation. It logs every extra, then reads
 * the action type, web URL and activity string. Depending on those values it opens a browser view,
 * opens an in-app activity, or does nothing. Activity strings are parsed by IntentUtil and pinned
 * to a fixed package. When the caller is an Activity and the string marks a shop screen, the
 * target is started for a result under OPEN_SHOP. Any failure is caught and printed, and a click
 * statistic is recorded only if handling finishes without an exception.
 */
package com.melnetor.push.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.util.IntentUtil;

public class FirebaseAction {
    private static final String TAG = "FirebaseAction";
    /**
     * Request code passed to startActivityForResult for shop targets; FirebaseNotifyManager uses
     * the same value, so a result handler sees one code for both paths.
     */
    public static final int OPEN_SHOP = 0x47;
    
	public static void initFirebaseNotification(Context context, Intent intent) {

        if (intent.getExtras() != null) {//打印所有推送参数
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
            }

            // The push module's notifications carry the keys as actionType, webUrl and appActivity.
            final boolean lowerCase = intent.getExtras().keySet().contains("actiontype");
            // Key casing is decided once: if the lower-case action key exists, all three keys are
            // read in lower case, otherwise in camel case.
            final boolean hasActionType = lowerCase || intent.getExtras().keySet().contains("actionType");
            try {

                if (hasActionType) {
                    // A missing action value defaults to "", which parseInt rejects; the
                    // NumberFormatException reaches the catch below, so nothing opens and no click
                    // is counted.
                    int actionType = Integer.parseInt(intent.getExtras().getString(lowerCase ? "actiontype" : "actionType", ""));
                    String webUrl = intent.getExtras().getString(lowerCase ? "weburl" : "webUrl", "");
                    String appActivity = intent.getExtras().getString(lowerCase ? "appactivity" : "appActivity", "");

                    Intent gotoIntent;
                    switch (actionType) {
                        case 2://web
                            if (!TextUtils.isEmpty(webUrl)) {
                                gotoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                                gotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(gotoIntent);
                                // With an empty URL this break is skipped and control falls into
                                // the activity case.
                                break;
                            }
                            // 链接为空时按 activity 处理
                        case 3: //activity
                            if (!TextUtils.isEmpty(appActivity)) {
                                Intent intentTarget = IntentUtil.getIntentFromStr(appActivity);

                                if (intentTarget != null) {
                                    intentTarget.setPackage("best.sweet.selfie");
                                    if (context instanceof Activity && (appActivity.contains("com.melnetor.shop.ShopActivity;") || appActivity.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;"))) {
                                        intentTarget.putExtra("extra_key_shop_from_push", true);
                                        //标记来源为推送
                                        if (appActivity.contains("#Intent;action=android.intent.action.selfie.shopdetail.preview;")) {
                                            intentTarget.putExtra("frompage", "push");
                                        }
                                        ((Activity) context).startActivityForResult(intentTarget, OPEN_SHOP);
                                        break;
                                    } else if (context instanceof Activity) {
                                        context.startActivity(intentTarget);
                                        break;
                                    }
                                }

                                // Reached when the context is not an Activity or the string did
                                // not parse; an unparsed string is then used as a class name
                                // inside this app, started with a new-task flag from the
                                // application context.
                                if (intentTarget == null) {
                                    intentTarget = new Intent();
                                    intentTarget.setClassName(context.getApplicationContext(), appActivity);
                                }
                                intentTarget.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(intentTarget);

                            }
                            break;
                        default:
                            break;
                    }
                    // Runs for every parsed action type, including unknown ones that open nothing,
                    // because each break above only leaves the switch.
                    StatApi.onEvent(context, "push_click");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
