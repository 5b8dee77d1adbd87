/*
 * Tests of the editor's main screen after a square crop, or with no edit: undo and redo, leaving
 * with Back and sharing. engineBitmap reads the activity's mEngine by reflection, so the asserts
 * see the bitmap the engine is editing. Sharing starts ShareActivity with the path of the saved
 * file, and the decoded size of that file shows which picture was saved.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

import org.robolectric.util.ReflectionHelpers;

import com.melnetor.faceeditor.R;
import com.melnetor.gallery.TestMediaStore;
import com.melnetor.share.ShareActivity;
import com.melnetor.selfie.editor.advance.EditorHarness;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorViewMainTest extends EditorHarness {
    private Bitmap engineBitmap() {
        EditEngine engine = ReflectionHelpers.getField(activity, "mEngine");
        return engine.getEditBitmap().getBitmap();
    }

    @Test
    public void undoGoesBackToTheLoadedPictureAndRedoForward() {
        open(0);
        tool(5);
        click(R.id.btn_crop_1_1);
        confirm();
        click(R.id.editor_main_previous);
        assertEquals(0, EditorHistory.getInstance().getIndex());
        // Undo restores the loaded 400x300 picture. Its GREEN point at (10,290) is gone from the
        // 300x300 crop, where that spot is RED.
        assertEquals(400, engineBitmap().getWidth());
        assertEquals(GREEN, colorAt(engineBitmap(), 10, 290));
        click(R.id.editor_main_next);
        // Redo goes forward to the 300-wide crop again.
        assertEquals(300, engineBitmap().getWidth());
    }

    @Test
    public void backWithAnEditAsksBeforeLeavingAndLeavesOnConfirm() {
        open(0);
        tool(5);
        click(R.id.btn_crop_1_1);
        confirm();
        activity.onBackPressed();
        // With an unsaved edit, Back shows a dialog instead of closing the screen.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.melnetor.selfie.R.id.alter_dialog_confirm).performClick();
        // The activity is only checked for finishing after its confirm click has had time to run.
        idle(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAndShareWritesTheEditedPictureAndOpensTheShareScreen() {
        // The test media store is installed before the editor opens, as saving the picture needs
        // it.
        TestMediaStore.install();
        open(0);
        tool(5);
        click(R.id.btn_crop_1_1);
        confirm();
        screen().findViewById(R.id.editor_main_share).performClick();
        // The share screen only starts once saving is done; peek leaves the intent in place so the
        // next line can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent is started with shareActivityCallFromGallery set to 2.
        assertEquals(2, share.getIntExtra("shareActivityCallFromGallery", 0));
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("shareImagePath"));
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void shareWithoutAnEditSharesTheLoadedPicture() {
        TestMediaStore.install();
        open(0);
        screen().findViewById(R.id.editor_main_share).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("shareImagePath"));
        // With no edit, the picture as loaded, 400x300, is what gets saved and shared.
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }
}
