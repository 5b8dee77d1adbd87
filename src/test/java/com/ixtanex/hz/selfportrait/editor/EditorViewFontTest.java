/*
 * Opens the text tool and taps the display, which starts TextEditBlurActivity with an empty text.
 * It answers with "Hello" and confirms. Whether the text was stamped is judged by counting
 * near-white pixels in one region, comparing the original picture with the new step.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;
import com.melnetor.faceeditor.R;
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
public class EditorViewFontTest extends EditorHarness {
    /**
     * Counts pixels whose red, green and blue are all above 220 in the region x 100–299, y
     * 100–199, which is 200 × 100 = 20000 pixels at most.
     */
    private static int whitePixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 100; y < 200; y++) {
            for (int x = 100; x < 300; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 220 && Color.green(p) > 220 && Color.blue(p) > 220) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void theTextTypedOnTheEntryScreenIsStampedIntoThePicture() {
        open(0);
        tool(21);
        View display = screen().mDispView;
        // Left of the middle: the middle of the text's box is its top and bottom stretch handles.
        float x = display.getWidth() / 2f - 40, y = display.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        display.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
        // Takes the intent off the activity's started list, so it can be checked and then
        // answered.
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextEditBlurActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("", entry.getStringExtra("extra_text_string"));
        // Delivers "Hello" to the editor as the entry screen's OK result.
        shadowOf(activity).receiveResult(entry, Activity.RESULT_OK, new Intent().putExtra("extra_text_string", "Hello"));
        idle(500);
        confirm();
        assertEquals(1, EditorHistory.getInstance().getIndex());
        // The loaded picture has no near-white pixels in the region, so any found in the step come
        // from the text.
        assertEquals(0, whitePixels(EditorHistory.getInstance().original(true)));
        assertTrue(whitePixels(step()) > 50);
    }
}
