/*
 * Builds a plain-text ACTION_SEND intent from a WebShareItemInfo and sends it either to one
 * installed app or through the system chooser, showing a toast when no app can take it.
 */
package com.melnetor.event;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.cydelor.share.utils.CommonUtils;
import com.cydelor.share.utils.ToastUtil;

import best.sweet.selfie.R;

/**
 * Shares a web page's link to one app (by package name) or, for {@link #MORE}, to an app the user
 * picks.
 */
public class ShareWebUtil {
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String WHATSAPP = "com.whatsapp";
    public static final String MESSENGER = "com.facebook.orca";
    public static final String MORE = "more";

    private static ShareWebUtil sInstance;

    public static synchronized ShareWebUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ShareWebUtil();
        }
        return sInstance;
    }

    public void shareItem(Activity activity, WebShareItemInfo info, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(info.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
        }
        // With a title, the text is the title, a newline and the link; with none, it is just the
        // link.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(info.title) ? info.link : info.title + "\n" + info.link);
        // MORE wraps the intent in a chooser. A named package is used only if it is installed;
        // otherwise a toast is shown and nothing is started.
        if (MORE.equals(packageName)) {
            intent = Intent.createChooser(intent, activity.getString(R.string.share_send_to));
        } else if (CommonUtils.isAppInstalled(activity, packageName)) {
            intent.setPackage(packageName);
        } else {
            ToastUtil.showShortToast(activity, R.string.share_app_not_installed);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShortToast(activity, R.string.share_app_not_installed);
        }
    }
}
