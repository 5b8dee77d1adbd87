/*
 * Static helpers that launch screens. Each start call wraps a BaseActivityInfo into the intent
 * extras under BaseActivity.PARAM_KEY_ACTIVITY_INFO, where BaseActivity.onCreate reads it back
 * into activityInfo. jumpToAppStore opens a market details page.
 */
package com.cydelor.challenge.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ActivityManager {
    public static void startActivity(Context context, Class destActiivtyClz, BaseActivityInfo info) {
        Intent intent = new Intent(context, destActiivtyClz);

        Bundle bundle = new Bundle();
        bundle.putSerializable(BaseActivity.PARAM_KEY_ACTIVITY_INFO, info);
        intent.putExtras(bundle);

        // CLEAR_TOP: if the destination already sits in the task, the activities above it are
        // finished instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class destActiivtyClz, BaseActivityInfo info, int requestCode) {
        Intent intent = new Intent(activity, destActiivtyClz);

        Bundle bundle = new Bundle();
        bundle.putSerializable(BaseActivity.PARAM_KEY_ACTIVITY_INFO, info);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean jumpToAppStore(Context context, String mPackage) {
        Intent intent = new Intent();
        // NEW_TASK lets this start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("market://details?id=" + mPackage);
        intent.setData(uri);
        // Returns false when no app handles the market scheme, since startActivity then throws.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
