/*
 * Zooms by multiplying mMatrix, starting from the fitted image matrix, and tracks the total zoom
 * in mScale. Zoom and pan are handled only after enable is called; otherwise touches go to
 * ImageView. Dropping back to scale 1 returns the view to FIT_CENTER.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A full-screen picture that, once enabled, zooms with two fingers (up to 3 times its fitted
 * size), pans while zoomed and goes back to its fitted size on a double tap. While it is zoomed,
 * the pager around it does not take the swipe.
 */
public class PhotoPreView extends ImageView {
    private static final float MAX_SCALE = 3f;

    private boolean mZoomEnabled = false;
    private float mScale = 1f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoPreView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that mScale stays between 1 and 3. At mScale 2, a
                // factor of 2 becomes min(2, 1.5) = 1.5, which brings mScale to 3.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                // On the first zoom from the fitted view, the current image matrix is copied so
                // that zooming starts from what is on screen. After a double tap this copy runs
                // again.
                if (getScaleType() != ScaleType.MATRIX) {
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                // When the zoom reaches 1, the view switches back to FIT_CENTER, so a later zoom
                // starts fresh from the fitted matrix.
                if (mScale <= 1f) {
                    mScale = 1f;
                    setScaleType(ScaleType.FIT_CENTER);
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is ignored at the fitted size.
                if (mScale > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(mMatrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mScale = 1f;
                setScaleType(ScaleType.FIT_CENTER);
                return true;
            }
        });
    }

    public void enable() {
        mZoomEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zoom only reacts once enable is called; until then touches go to ImageView.
        if (!mZoomEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed, or while more than one finger is down, the parent may not intercept,
            // so the pager does not change pages mid-gesture.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}
