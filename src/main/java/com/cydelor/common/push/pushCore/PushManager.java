package com.cydelor.common.push.pushCore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.DrawableRes;

import com.cydelor.common.push.config.PushConfig;

/**
 * Static holder of the push module's setup: the app's context, its notification icons and the
 * home Activity that a plain notification opens. init, called once at the app's start, registers
 * the receiver of the notification clicks.
 */
public class PushManager {
    public static Context mContext;
    public static int mSmallIconID = -1;
    public static int mIconID;
    public static String mMainActivityFullName;

    /**
     * Context.RECEIVER_NOT_EXPORTED (API 33)
     */
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    public static void init(Context context, String mainActivityFullName, @DrawableRes int iconId) {
        mContext = context.getApplicationContext();
        mMainActivityFullName = mainActivityFullName;
        mIconID = iconId;
        if (mSmallIconID == -1) {
            mSmallIconID = iconId;
        }
        BroadcastReceiver clickReceiver = new NotificationClickReceiver();
        IntentFilter filter = new IntentFilter(getmPackageName() + PushConfig.CLICK_ACTION_SUFFIX);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(clickReceiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the receiver is exported, so only senders holding the app's own
            // signature permission reach it.
            mContext.registerReceiver(clickReceiver, filter, getmPackageName() + ".permission.NOTIFICATION_CLICK", null);
        }
    }

    public static String getmPackageName() {
        if (mContext == null) {
            return "";
        }
        return mContext.getPackageName();
    }
}
