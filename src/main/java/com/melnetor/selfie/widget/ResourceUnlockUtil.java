/*
 * Shows a dialog asking the user to share the app and reports through the listener whether the
 * resource may be used. The result always comes from the dismiss listener, whether the share
 * button closed the dialog or something else did. With remember set, a share is stored per
 * resource in shared preferences reached through AppConfig's application context. Later calls with
 * remember then answer true at once, without a dialog, until clearResourceLockStatus removes the
 * entry.
 */
package com.melnetor.selfie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.NoticeDialog;

/**
 * Share-to-unlock: a dialog asks the user to share the app; sharing unlocks the resource
 * (listener true), closing the dialog otherwise leaves it locked (listener false). When asked to
 * remember, the unlock is kept for the resource until clearResourceLockStatus.
 */
public class ResourceUnlockUtil {
    private static final String SP_NAME = "resource_unlock_status";

    /**
     * Set true by the share button and read by the dismiss listener; it belongs to this instance,
     * not to a resource.
     */
    private boolean mUnlocked = false;

    public ResourceUnlockUtil() {
    }

    /**
     * from names the screen that asks (the shop); the dialog is the same for all.
     */
    public ResourceUnlockUtil(String from) {
    }

    public void showShareUnlockDialog(Activity activity, ResourceInfo info, OnBoolResultListener listener) {
        // This variant never stores or consults a kept unlock.
        showShareUnlockDialog(false, activity, info, listener);
    }

    public void showShareUnlockDialog(final boolean remember, final Activity activity, final ResourceInfo info,
                                      final OnBoolResultListener listener) {
        // A stored unlock answers synchronously, before any dialog is built; without remember the
        // stored flag is not looked at.
        if (remember && prefs().getBoolean(key(info), false)) {
            listener.onResultAttached(true);
            return;
        }
        // One-element array so the click listener, created before the dialog exists, can still
        // reach and dismiss it.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = NoticeDialog.showNormalAlterDialog(activity, R.style.Theme_dialog,
                activity.getString(R.string.share_unlock_title), activity.getString(R.string.share_unlock_msg),
                activity.getString(R.string.share_unlock_share), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a plain-text message containing the app's store page link, built
                        // from the package name, through the system chooser.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_unlock_text,
                                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_unlock_share)));
                        // The flag and the stored entry are set as soon as the chooser is
                        // launched, with no check of whether the user completed a share.
                        mUnlocked = true;
                        if (remember) {
                            prefs().edit().putBoolean(key(info), true).apply();
                        }
                        // Dismissing runs the dismiss listener below, which then reports true.
                        dialog[0].dismiss();
                    }
                }, null);
        // Any dismissal ends here, so the listener gets one result each time the dialog closes.
        dialog[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onResultAttached(mUnlocked);
            }
        });
    }

    /**
     * Forgets a kept unlock: the resource is locked again.
     */
    public static void clearResourceLockStatus(ResourceInfo info) {
        if (info != null) {
            prefs().edit().remove(key(info)).apply();
        }
    }

    /**
     * Category and resource name joined by '_', e.g. category "filter" and name "pink" give
     * "filter_pink".
     */
    private static String key(ResourceInfo info) {
        return info.getCategory() + "_" + info.getResourceName();
    }

    private static SharedPreferences prefs() {
        return AppConfig.getInstance().appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
