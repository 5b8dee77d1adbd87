/*
 * Interpolates each of the nine matrix values along a straight line over 12 steps, sleeping 16 ms
 * after each, about 192 ms of sleep in all. The listener is called from the animation thread, not
 * the caller's. mAnimating is volatile so isAnimating sees the end of a run from any thread.
 */
package com.cydelor.facetune.gles;

import android.graphics.Matrix;

/**
 * Moves a view matrix to a target in small steps on its own thread, telling the listener after
 * each step. The matrix given as the start is changed in place and ends equal to the target.
 */
public class MatrixAnimation {

    public interface OnRefreshListener {
        void onRefresh(Matrix matrix);
    }

    private static final int STEPS = 12;
    private static final long STEP_MS = 16;

    private volatile boolean mAnimating = false;

    public boolean isAnimating() {
        return mAnimating;
    }

    public void startAnimation(final Matrix from, final Matrix to, final OnRefreshListener listener) {
        if (mAnimating) {
            return;
        }
        mAnimating = true;
        // Both matrices are read now, but from.set(to) at the end uses to as it is at that moment.
        final float[] start = new float[9];
        final float[] end = new float[9];
        from.getValues(start);
        to.getValues(end);
        new Thread(new Runnable() {
            @Override
            public void run() {
                float[] values = new float[9];
                for (int step = 1; step <= STEPS; step++) {
                    // Example: step 6 gives t = 0.5, halfway; step 12 gives t = 1, the target
                    // itself.
                    float t = (float) step / STEPS;
                    for (int i = 0; i < 9; i++) {
                        values[i] = start[i] + (end[i] - start[i]) * t;
                    }
                    from.setValues(values);
                    if (listener != null) {
                        listener.onRefresh(from);
                    }
                    try {
                        Thread.sleep(STEP_MS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the steps early; the matrix still jumps to the target
                        // below.
                        break;
                    }
                }
                from.set(to);
                mAnimating = false;
            }
        }, "MatrixAnimation").start();
    }
}
