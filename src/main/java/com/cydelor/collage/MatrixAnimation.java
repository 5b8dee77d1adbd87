/*
 * Interpolates all nine matrix values from a start matrix to a target over 200 ms and reports
 * every frame to the listener. The value arrays are read at start, so later changes to the given
 * matrices do not affect a running animation.
 */
package com.cydelor.collage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Moves a matrix to another one in a short animation, value by value; each step hands a new
 * matrix to the listener, and the end hands a copy of the target.
 */
public class MatrixAnimation {
    private static final long DURATION = 200;

    public interface OnRefreshListener {
        void onRefresh(Matrix mat);

        void onEnd(Matrix mat);
    }

    /**
     * Replaced by each startAnimation call, so isAnimating reports only the latest animation.
     */
    private ValueAnimator mAnimator = null;

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void startAnimation(Matrix from, Matrix to, final OnRefreshListener listener) {
        final float[] start = new float[9];
        final float[] end = new float[9];
        from.getValues(start);
        to.getValues(end);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ValueAnimator's default interpolator eases t, so the values move more slowly
                // near both ends.
                float t = (Float) animation.getAnimatedValue();
                float[] values = new float[9];
                for (int i = 0; i < 9; i++) {
                    // Linear for each value: a translate-x going from 0 to 100 is 50 at t = 0.5.
                    values[i] = start[i] + (end[i] - start[i]) * t;
                }
                Matrix mat = new Matrix();
                mat.setValues(values);
                listener.onRefresh(mat);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Built straight from the end values, so the final matrix equals the target with
                // no rounding from the interpolation sum.
                Matrix mat = new Matrix();
                mat.setValues(end);
                listener.onEnd(mat);
            }
        });
        mAnimator.start();
    }
}
