/*
 * Turns a Firebase data message into a system notification as soon as the object is constructed.
 * The constructor stores the context and message, then runs doNotify. doNotify reads the title,
 * description, icon URL, action type and slot index from the data map. It builds a click broadcast
 * that carries the intent to launch, then posts everything through NotificationUtil in one of four
 * slots. Exceptions thrown during construction are printed, not rethrown.
 */
package com.cydelor.challenge.push.pushCore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.R;
import com.cydelor.challenge.push.NotificationUtil;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.utils.IntentUtil;
import com.cydelor.challenge.utils.StringUtil;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.CachedBitmapUtil;

import org.json.JSONObject;

/**
 * manager class for create  notifications
 */
public class NotifyManager {
    /**
     * Source of every value read in doNotify and makeDataIntent; set once by the constructor.
     */
    private RemoteMessage mRemoteMessage;
    private Context mContext;

    /**
     * One ID per slot 0 to 3; a notifyId of 4 or more reuses slot 0, so a newer notification
     * replaces the one shown there.
     */
    public static final int[] NOTIFY_ID = {22169, 22168, 22167, 22166};

    public NotifyManager(Context context, RemoteMessage remoteMessage) {
        this.mContext = context;
        this.mRemoteMessage = remoteMessage;
        LogUtils.d("message", "create Notify");
        try {
            doNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback launch target, an explicit intent to MatchActivity carrying messageType, userUid
     * and the whole data map serialized as one JSON object string, so the activity can read any
     * key.
     */
    private Intent makeDataIntent() {
        final Intent dataIntent = new Intent();
        dataIntent.putExtra("messageType", mRemoteMessage.getData().get("messageType"));
        dataIntent.putExtra("message", new JSONObject(mRemoteMessage.getData()).toString());
        dataIntent.putExtra("userUid", mRemoteMessage.getData().get("userUid"));
        dataIntent.setClass(mContext, MatchActivity.class);
        return dataIntent;
    }

    public void doNotify() {
        final String iconUrl = mRemoteMessage.getData().get("iconUrl");
        final String title = mRemoteMessage.getData().get("title");
        final String description = mRemoteMessage.getData().get("description");
        String appActivity = mRemoteMessage.getData().get("appactivity");
        final int actionType = StringUtil.parseInt(mRemoteMessage.getData().get("actiontype"));
        final int index = StringUtil
                .parseInt(mRemoteMessage.getData().get("notifyId"));

        Intent cIntent = new Intent();
        // The action is the PushManager package name plus "click.action", and setPackage restricts
        // the broadcast to this app.
        cIntent.setAction(PushManager.getmPackageName() + "click.action");
        cIntent.setPackage(mContext.getPackageName());

        // action type 3 opens the activity described by "appactivity"
        if (actionType == 3 && !TextUtils.isEmpty(appActivity)) {
            cIntent.putExtra("realIntent", IntentUtil.getIntentFromStr(appActivity));
        } else {
            cIntent.putExtra("realIntent", makeDataIntent());
        }

        // The request code is 22136 plus the slot, e.g. notifyId 2 gives 22138, so each slot has
        // its own PendingIntent and FLAG_UPDATE_CURRENT swaps in the newest realIntent for that
        // slot.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 22136 + ((index >= 4) ? 0 : index), cIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The small icon is set on NotificationUtil before posting; a positive
        // PushManager.mSmallIconID overrides the bundled drawable.
        if (PushManager.mSmallIconID > 0) {
            NotificationUtil.setSmallIcon(PushManager.mSmallIconID);
        } else {
            NotificationUtil.setSmallIcon(R.drawable.ic_sweetselfie_notify);
        }

        // Same clamp as the request code: notifyId 7 gives slot 0 and ID 22169.
        int id = (index>=4) ? 0 : index;

        // Without an icon URL the notification posts at once, using the launcher bitmap or
        // PushManager.mIconID when that is positive.
        if (StringUtils.isEmpty(iconUrl)) {
            Bitmap lageIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            if (PushManager.mIconID > 0) {
                lageIcon = BitmapFactory.decodeResource(mContext.getResources(), PushManager.mIconID);
            }
            NotificationUtil.doNotify(mContext, pendingIntent, lageIcon, title, description, NOTIFY_ID[id]);
        } else {
            // A final copy so the anonymous Runnable can capture the slot.
            final int notifyId = id;
            UIUtils.postToSub(new Runnable() {
                @Override
                public void run() {
                    // Download and decode run inside the Runnable handed to UIUtils.postToSub, so
                    // this notification appears only when that Runnable runs.
                    Bitmap bitmap = CachedBitmapUtil.decodeBitmapHTTP(mContext, iconUrl);
                    NotificationUtil.doNotify(mContext, pendingIntent, bitmap, title, description, NOTIFY_ID[notifyId]);
                }
            });
        }

    }
}
