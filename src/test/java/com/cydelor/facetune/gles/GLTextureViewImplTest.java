/*
 * Lays a GLTextureViewImpl out at 500 x 500 with a 1000 x 500 picture and an EffectRender. It
 * gives the view a SurfaceTexture the way a window would, then sends it one down, move and up
 * stroke. The test checks the stroke's mapping to picture pixels, waits for the render-done
 * callback, checks that the renderer reports a modification and that no path is held for taking
 * back.
 */
package com.cydelor.facetune.gles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The manual-beauty view: a stroke on the screen becomes picture pixels for the renderer on its GL
 * thread and is kept as a path (the renderer is the stand-in, which draws nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class GLTextureViewImplTest {

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aStrokeIsMappedToPicturePixels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLTextureViewImpl view = new GLTextureViewImpl(activity);
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 500);
        EffectRender renderer = new EffectRender(1000, 500, Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), activity);
        view.setPicSize(1000, 500);
        view.setRenderer(renderer);
        view.setHandler(new Handler());
        view.setIsCanTouch(true);
        // onActionDone counts down this latch, so await below waits for rendering to finish off
        // the test thread.
        final CountDownLatch rendered = new CountDownLatch(1);
        view.setRenderDoneCallback(new GLTextureViewImpl.RenderDoneCallback() {
            @Override
            public void onActionStart() {
            }

            @Override
            public void onActionDone() {
                rendered.countDown();
            }
        });
        // the surface the window would give the view
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 500, 500);

        // the picture shows 500 x 250 in the middle of the view
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 250));
        // The scale is 1000 / 500 = 2, and the picture's top is at (500 − 250) / 2 = 125. So (500,
        // 375) maps to x 500 × 2 = 1000 and y (375 − 125) × 2 = 500, the values checked below.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 375));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 500, 375));

        // getPathMap keys the strokes from 0, so the first stroke is at key 0.
        SparseArray<Float> stroke = view.getPathMap().get(0);
        assertEquals(1000f, stroke.get(0), 0.01f);
        assertEquals(500f, stroke.get(1), 0.01f);
        assertTrue(rendered.await(5, TimeUnit.SECONDS));
        assertTrue(renderer.isModified());
        // the only stroke is never taken back
        assertTrue(view.getLastPath().isEmpty());
        view.onDestroy();
    }
}
