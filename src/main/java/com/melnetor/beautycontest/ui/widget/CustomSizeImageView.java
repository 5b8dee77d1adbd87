/*
 * Zooms the drawn image by post-scaling a matrix about the pinch focus and applying it as the
 * view's animation matrix. Touches reach the ScaleGestureDetector only after enable(); before
 * that, the ImageView handles them as usual.
 */
package com.melnetor.beautycontest.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, once enabled, can be zoomed (1x to 3x) with two fingers around the pinch.
 */
public class CustomSizeImageView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private boolean mEnabled = false;
    private float mScale = 1f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;

    public CustomSizeImageView(Context context) {
        this(context, null);
    }

    public CustomSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so mScale stays in 1..3: at mScale 2.5, a pinch factor of 1.5 is
                // cut to 3 / 2.5 = 1.2, landing on 3.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x the matrix is reset, clearing the shifts that zooming about different
                // focus points left behind.
                if (mScale <= 1f) {
                    mScale = 1f;
                    mMatrix.reset();
                }
                setAnimationMatrix(mScale == 1f ? null : mMatrix);
                invalidate();
                return true;
            }
        });
    }

    public void enable() {
        mEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        return true;
    }
}
