/*
 * Builds the rotate tool on a bare activity, with its own engine and a main-looper handler, over a
 * one-step history holding a 3 by 2 white picture with a red top-left pixel. It then clicks turn
 * right, flip left-right and confirm, and reads the result back through original(false).
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import best.sweet.selfie.R;

/**
 * The rotate tool's confirm applies the preview's turn and flip to the picture, turning first and
 * flipping after, as the preview shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateToolAppliesToPictureTest {

    @Test
    public void confirmTurnsThenFlipsThePicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        picture.setPixel(0, 0, Color.RED);
        // EditorHistory is one shared instance, so it is cleared first to make this picture the
        // only step.
        EditorHistory.getInstance().clear();
        EditorHistory.getInstance().addHistory(picture);

        EditorViewRotate tool = new EditorViewRotate(activity, new EditEngine(activity), false);
        tool.setHandler(new Handler(Looper.getMainLooper()));
        tool.findViewById(R.id.btn_rotate_right).performClick();
        tool.findViewById(R.id.btn_rotate_mirrorx).performClick();
        tool.findViewById(R.id.editor_button_confirm).performClick();

        // Turned clockwise the red top-left corner goes top-right; flipped left-right it comes back.
        Bitmap result = EditorHistory.getInstance().original(false);
        assertEquals(2, result.getWidth());
        assertEquals(3, result.getHeight());
        assertEquals(Color.RED, result.getPixel(0, 0));
        // (1, 2) tells the order apart: flipping first would move red to (2, 0), and the turn
        // would then carry it to (1, 2).
        assertEquals(Color.WHITE, result.getPixel(1, 2));
    }
}
