/*
 * Draws the original bitmap stretched over the whole view and, on top of it, a left-hand share of
 * the effect bitmap whose width follows an animated fraction. setBitmap loads both bitmaps and
 * rests at fraction 0. startAnimation runs the fraction from 0 to 1 over 600 ms and redraws on
 * each step. It then drops both bitmaps and calls the listener.
 */
package com.melnetor.filter.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Shows a picture turning from its original look into the filtered one: the filtered picture is
 * wiped in from the left over the original, then the view is cleared.
 */
public class FilterAnimationView extends View {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    private static final long DURATION_MS = 600;

    private Bitmap mMain;
    private Bitmap mEffect;
    /**
     * Share of the width the effect covers, from 0 to 1.
     */
    private float mProgress = 0f;
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();

    public FilterAnimationView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap main, Bitmap effect) {
        mMain = main;
        mEffect = effect;
        mProgress = 0f;
        invalidate();
    }

    public void startAnimation(final OnAnimationEndListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With the bitmaps dropped, onDraw returns at once, so the view shows nothing
                // until setBitmap is called again.
                mMain = null;
                mEffect = null;
                invalidate();
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMain == null || mMain.isRecycled()) {
            return;
        }
        mSrc.set(0, 0, mMain.getWidth(), mMain.getHeight());
        mDst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mMain, mSrc, mDst, null);
        if (mEffect != null && !mEffect.isRecycled()) {
            // The same fraction cuts both rectangles, e.g. at 0.5 a 1000-pixel-wide effect in a
            // 500-pixel view copies source columns 0 to 500 into view columns 0 to 250, so the
            // strip keeps the scale of the full image beneath it.
            int srcRight = (int) (mEffect.getWidth() * mProgress);
            int dstRight = (int) (getWidth() * mProgress);
            mSrc.set(0, 0, srcRight, mEffect.getHeight());
            mDst.set(0, 0, dstRight, getHeight());
            canvas.drawBitmap(mEffect, mSrc, mDst, null);
        }
    }
}
