/*
 * Opens the storage permission ask dialog on a bare activity and checks its text and its two
 * buttons. Confirm closes the dialog and requests WRITE_EXTERNAL_STORAGE without finishing the
 * activity. Cancel finishes the activity.
 */
package com.cydelor.common.ui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import best.sweet.selfie.R;

/**
 * The storage ask that the galleries show when the permission is missing, built on the common
 * NoticeDialog: it explains, asks again on confirm and leaves the screen on cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionAskDialogTest {

    @Test
    public void storageAskExplainsThenAsksAgainOrLeaves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PermissionUtil.showAskDialog(activity, PermissionUtil.FLAG_REQ_PERMISSION_STORE, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.request_storage_show_tips),
                ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).getText().toString());
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The request is read from the activity's shadow, so confirm must ask for exactly this one
        // permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isFinishing());

        // A second dialog is needed, because the first one was dismissed by confirm.
        PermissionUtil.showAskDialog(activity, PermissionUtil.FLAG_REQ_PERMISSION_STORE, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_cancel).performClick();
        // Cancelling leaves the screen by finishing the activity.
        assertTrue(activity.isFinishing());
    }
}
