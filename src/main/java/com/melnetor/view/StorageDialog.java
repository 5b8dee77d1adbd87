/*
 * Reuses the shared notice layout with the storage-full text and hides its cancel button, leaving
 * only confirm, which closes the dialog.
 */
package com.melnetor.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import best.sweet.selfie.R;

/**
 * Tells the user that the storage is too full to record, with one button that closes it.
 */
public class StorageDialog extends Dialog {

    public StorageDialog(Activity activity) {
        super(activity, R.style.Theme_dialog);
        setContentView(R.layout.dialog_notice_alter);
        ((TextView) findViewById(R.id.alter_dialog_main_text)).setText(R.string.storage_not_enough);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        findViewById(R.id.alter_dialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; any follow-up belongs to whoever listens for its
                // dismissal.
                dismiss();
            }
        });
    }
}
