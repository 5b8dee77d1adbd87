/*
 * Runs the particle brush with its renderer driven by hand. The test calls the surface callbacks
 * itself, sends a stroke to the surface view, and draws one frame before confirm and one after it.
 * The history must then hold one new step as wide as the picture, with the main screen shown
 * again.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melnetor.faceeditor.R;
import com.melnetor.selfie.editor.advance.EditorHarness;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The particle brush; the test draws the frames that the GL thread would draw on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorViewParticleTest extends EditorHarness {
    @Test
    public void aStrokedPictureConfirmedBecomesTheNextStep() {
        open(0);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) tool(23);
        GLSurfaceView surface = (GLSurfaceView) screen().findViewById(R.id.gl_surface_view);
        // Created first, then sized to the surface view, in the order a GLSurfaceView calls them,
        // before any frame is drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 120, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 120, 0));
        idle(500);
        renderer.onDrawFrame(null);
        confirm();
        renderer.onDrawFrame(null);
        idle(1500);
        assertEquals(1, EditorHistory.getInstance().getIndex());
        // 400 is the width of the picture open(0) loads, which the rotate test turns into 300 by
        // 400.
        assertEquals(400, step().getWidth());
        assertTrue(screen() instanceof EditorViewMain);
    }
}
