/*
 * Builds a plain Dialog from one layout and wires its two buttons. Both public methods do the same
 * thing; one takes an Activity, the other any Context.
 */
package com.cydelor.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import best.sweet.selfie.R;

/**
 * Alert dialogs with a message and confirm and cancel buttons (ids alter_dialog_main_text,
 * alter_dialog_confirm, alter_dialog_cancel). They are returned unshown; a null text keeps the
 * layout's, and a button without a listener just closes the dialog.
 */
public class NoticeDialog {

    public static Dialog showNormalAlterDialog(Activity activity, String mainText,
                                               View.OnClickListener confirmListener,
                                               View.OnClickListener cancelListener) {
        return createAlterDialog(activity, mainText, confirmListener, cancelListener);
    }

    public static Dialog showGallerAlterDialog(Context context, String mainText,
                                               View.OnClickListener confirmListener,
                                               View.OnClickListener cancelListener) {
        return createAlterDialog(context, mainText, confirmListener, cancelListener);
    }

    private static Dialog createAlterDialog(Context context, String mainText,
                                            View.OnClickListener confirmListener,
                                            View.OnClickListener cancelListener) {
        // Each call makes a new dialog, which the caller keeps in order to show and dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.common_notice_alter_dialog);
        // The layout must hold a TextView with this id, since the view is cast without a check.
        if (mainText != null) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(mainText);
        }
        // This one listener object serves both buttons when neither listener is given.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        // A supplied listener takes over the button completely, so the dialog stays open unless
        // that listener calls dismiss.
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(confirmListener != null ? confirmListener : dismiss);
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(cancelListener != null ? cancelListener : dismiss);
        return dialog;
    }
}
