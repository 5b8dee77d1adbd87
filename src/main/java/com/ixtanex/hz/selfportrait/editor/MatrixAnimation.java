/*
 * Animates a matrix toward a target by linear interpolation of its nine values over 200 ms, one
 * step about every 16 ms on the main looper. Each step writes into the caller's matrix and then
 * calls the listener. A new start cancels any running animation.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Moves a matrix to a target in small steps on the main thread, telling a listener after each
 * step. The matrix given to startAnimation is changed in place.
 */
public class MatrixAnimation {
    private static final long DURATION = 200;
    private static final long FRAME = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAnimating = false;

    public interface OnRefreshListener {
        void onRefresh(Matrix matrix);
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void startAnimation(final Matrix current, Matrix dest, final OnRefreshListener listener) {
        final float[] from = new float[9];
        final float[] to = new float[9];
        current.getValues(from);
        dest.getValues(to);
        final long start = SystemClock.uptimeMillis();
        // Drops the pending step of an earlier animation, so only the latest target is animated
        // and the earlier listener gets no further calls.
        mHandler.removeCallbacksAndMessages(null);
        mAnimating = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Progress comes from elapsed time, capped at 1. At 100 ms, t = 0.5 and each value
                // is halfway, so a scale going from 1 toward 3 reads 2.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) DURATION);
                float[] values = new float[9];
                for (int i = 0; i < 9; i++) {
                    values[i] = from[i] + (to[i] - from[i]) * t;
                }
                current.setValues(values);
                if (t < 1f) {
                    mHandler.postDelayed(this, FRAME);
                } else {
                    // Cleared before the last listener call, so the listener already sees
                    // isAnimating() false on the final frame.
                    mAnimating = false;
                }
                if (listener != null) {
                    listener.onRefresh(current);
                }
            }
        });
    }
}
