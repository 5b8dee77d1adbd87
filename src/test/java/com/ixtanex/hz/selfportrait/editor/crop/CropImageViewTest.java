/*
 * Checks the crop box of a CropImageView that setUp builds outside any window, gives a 400 by 300
 * picture and lays out at 448 by 348 by hand. The box is read in picture pixels through
 * getTransformRectF, and drag() sends a whole gesture with a single move.
 */
package com.ixtanex.hz.selfportrait.editor.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The crop box rules the crop tool and the crop screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {
    /**
     * Rebuilt by setUp before each test.
     */
    private CropImageView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CropImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // The view is in no window, so it gets its size only from this measure and layout; 448 by
        // 348 leaves 24 px around the picture on every side.
        view.measure(View.MeasureSpec.makeMeasureSpec(448, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(348, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 448, 348);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void freeBoxIsThePictureAndFixedRatioIsTheLargestCentredBox() {
        assertEquals(new RectF(0, 0, 400, 300), view.getTransformRectF());
        view.setFixedAspectRatio(true);
        view.setAspectRatio(9, 16);
        RectF box = view.getTransformRectF();
        // A 9:16 box is taller than it is wide, so the picture's height of 300 limits it and its
        // width is 300 * 9 / 16 = 168.75.
        assertEquals(300, box.height(), 0.01f);
        assertEquals(300 * 9 / 16f, box.width(), 0.01f);
        assertEquals(200, box.centerX(), 0.01f);
    }

    @Test
    public void draggingACornerKeepsTheRatioAndStaysInsideThePicture() {
        view.setFixedAspectRatio(true);
        view.setAspectRatio(1, 1);
        RectF before = view.getTransformRectF();
        // The view shows the picture 1:1 inside a margin; its centre is the view's centre.
        float left = 224 - 200 + before.left, top = 174 - 150 + before.top;
        drag(left, top, left + 60, top + 90);
        RectF after = view.getTransformRectF();
        assertEquals(after.width(), after.height(), 0.01f);
        assertEquals(before.right, after.right, 0.01f);
        assertTrue(after.width() < before.width());
        // Pulls the box far past the picture's right edge; it stops at 400 without changing size.
        drag(224, 174, 224 + 500, 174);
        RectF moved = view.getTransformRectF();
        assertEquals(400, moved.right, 0.01f);
        assertEquals(after.width(), moved.width(), 0.01f);
    }
}
