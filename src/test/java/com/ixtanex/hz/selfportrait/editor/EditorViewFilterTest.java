/*
 * Opens tool 4 and swipes across the TouchControlView from x 280 to x 40. It then confirms and
 * checks the new step. A filter name must have been saved and the 400-pixel width must be kept;
 * after a further wait the editor is back on the main screen.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.selfie.editor.advance.EditorHarness;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorViewFilterTest extends EditorHarness {
    @Test
    public void theFilterPickedBySwipingIsRenderedIntoTheNextStep() {
        open(0);
        tool(4);
        View touch = null;
        ViewGroup screen = screen();
        // Only the screen's direct children are searched and the last match wins; if none matches,
        // touch stays null.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof TouchControlView) {
                touch = screen.getChildAt(i);
            }
        }
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 100, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 100, 0));
        // Gives the swipe's filter change time to take effect before confirming.
        idle(500);
        confirm();
        waitFor(() -> EditorHistory.getInstance().getIndex() == 1);
        assertNotEquals("null", saved("mSaveFilterName"));
        assertEquals(400, step().getWidth());
        // The return to the main screen is only checked after this further wait.
        idle(1500);
        assertTrue(screen() instanceof EditorViewMain);
    }
}
