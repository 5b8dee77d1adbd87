/*
 * Editor tests built on EditorHarness. The first test draws a stroke with the manual eye brush and
 * waits until the manual editor reports a change. After confirming, it expects one history step
 * and the main screen. The second test confirms reshape without a purchase and expects no step and
 * the reshape screen still showing.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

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
public class EditorViewBaseBeautyTest extends EditorHarness {
    /**
     * Depth-first search that returns the view itself if it matches, else the first match among
     * its children in child order, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aStrokeOfTheManualEyeBrushIsSavedAsAStep() {
        open(9);
        answerFace(9);
        click(R.id.tv_manual);
        View brush = find(screen().findViewById(R.id.rl_manualcontent_layout), TextureView.class);
        long t = SystemClock.uptimeMillis();
        // The three events form one stroke, from (100,100) to (150,120) over 100 ms.
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 120, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 120, 0));
        // the stroke reaches the renderer on its GL thread
        waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean>callInstanceMethod(
                org.robolectric.util.ReflectionHelpers.getField(screen(), "manualEditor"), "isModified"));
        // Confirming only after isModified is true makes sure the stroke is part of what gets
        // saved.
        confirm();
        // Index 1 is the first step after the loaded picture, which is index 0.
        waitFor(() -> EditorHistory.getInstance().getIndex() == 1);
        waitFor(() -> screen() instanceof EditorViewMain);
    }

    @Test
    public void reshapeWaitsForThePurchaseBeforeSaving() {
        open(0);
        tool(25);
        confirm();
        // Without the purchase, confirming adds no step and the reshape screen stays.
        assertEquals(0, EditorHistory.getInstance().getIndex());
        assertTrue(screen() instanceof EditorViewReshape);
    }
}
