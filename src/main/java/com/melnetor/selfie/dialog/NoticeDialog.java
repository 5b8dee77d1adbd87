/*
 * Builds dialogs, shows them at once and returns them, so the caller owns closing them. The two
 * short alert forms supply Theme_dialog and no title, then fall into the full form. The full form
 * inflates the alert layout, fills the title and message when they are given, and wires both
 * buttons through setButton. The system-style form uses the platform's AlertDialog builder instead
 * and swaps in the caller's listeners only after showing.
 */
package com.melnetor.selfie.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import best.sweet.selfie.R;

/**
 * The app's shown-at-once dialogs: a loading spinner and an alert with a message, a confirm and a
 * cancel button (ids alter_dialog_main_text, alter_dialog_confirm, alter_dialog_cancel). A button
 * without a listener closes the dialog; callers may also fetch the views and set their own.
 */
public class NoticeDialog {

    /**
     * Not cancelable, so back and outside taps leave the spinner up; the caller must dismiss the
     * returned dialog when its work ends.
     */
    public static Dialog showLoadingDlg(Context context) {
        Dialog dialog = new Dialog(context, R.style.Theme_dialog_transparent);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static Dialog showNormalAlterDialog(Activity activity, String msg, View.OnClickListener confirm,
                                               View.OnClickListener cancel) {
        return showNormalAlterDialog(activity, R.style.Theme_dialog, null, msg, null, null, confirm, cancel);
    }

    public static Dialog showNormalAlterDialog(Activity activity, String msg, String confirmText, String cancelText,
                                               View.OnClickListener confirm, View.OnClickListener cancel) {
        return showNormalAlterDialog(activity, R.style.Theme_dialog, null, msg, confirmText, cancelText, confirm, cancel);
    }

    /**
     * A null title hides the title; a null button text keeps the default (OK, Cancel).
     */
    public static Dialog showNormalAlterDialog(Activity activity, int style, String title, String msg,
                                               String confirmText, String cancelText,
                                               View.OnClickListener confirm, View.OnClickListener cancel) {
        // The style picks the window look; the alert layout supplies the title, message and button
        // views that are looked up below.
        final Dialog dialog = new Dialog(activity, style);
        dialog.setContentView(R.layout.dialog_notice_alter);
        if (title != null) {
            TextView titleView = (TextView) dialog.findViewById(R.id.alter_dialog_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // A null message leaves the layout's own text in place.
        if (msg != null) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(msg);
        }
        setButton(dialog, R.id.alter_dialog_confirm, confirmText, confirm);
        setButton(dialog, R.id.alter_dialog_cancel, cancelText, cancel);
        dialog.show();
        return dialog;
    }

    /**
     * A given listener replaces the dismissing one, so it must close the dialog itself if the
     * dialog should close; a null text keeps the layout's label.
     */
    private static void setButton(final Dialog dialog, int id, String text, View.OnClickListener listener) {
        TextView button = (TextView) dialog.findViewById(id);
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The same alert in the platform's own dialog look.
     */
    public static Dialog showNormalAlterDialogLikeSystemStyle(Activity activity, String msg, String confirmText,
                                                              String cancelText, View.OnClickListener confirm,
                                                              View.OnClickListener cancel) {
        // The builder gets null listeners, and the caller's listeners are set only after show,
        // because getButton has no button before the dialog is shown. A replaced listener no
        // longer closes the dialog on its own, while a button left with its null listener still
        // closes it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(confirmText, null).setNegativeButton(cancelText, null).show();
        if (confirm != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(confirm);
        }
        if (cancel != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancel);
        }
        return dialog;
    }
}
