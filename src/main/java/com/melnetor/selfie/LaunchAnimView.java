/*
 * Draws one stroked ring whose radius and opacity both follow a single animated fraction.
 * startAnim builds, once, an endlessly repeating linear animator from 0 to 1. Each update stores
 * the fraction in mProgress and invalidates the view, and onDraw turns it into a radius and an
 * alpha. Detaching from the window cancels the animator, and a later startAnim starts the same
 * instance again.
 */
package com.melnetor.selfie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The moving mark of the launch (flash ad) screen: a ring that grows from the centre and fades,
 * over and over, once startAnim is called.
 */
public class LaunchAnimView extends View {
    /**
     * Length of one grow-and-fade cycle; each repeat begins again at 0.
     */
    private static final long DURATION_MS = 1200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /**
     * Animated fraction in [0, 1]. It stays 0 until the first update, so a view that was never
     * started draws a small, fully opaque ring.
     */
    private float mProgress = 0f;

    public LaunchAnimView(Context context) {
        this(context, null);
    }

    public LaunchAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaunchAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#ff4081"));
        // A 4 dp stroke in pixels, e.g. 12 px at density 3; onDraw subtracts it from the radius so
        // the stroke stays inside the view.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void startAnim() {
        // The animator and its listener are made only once, so repeated calls never add a second
        // listener.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(DURATION_MS);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // A running animation is left alone, so the ring does not jump back to its start.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // e.g. a 200×300 px view with a 12 px stroke gives 100 − 12 = 88 px.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f - mPaint.getStrokeWidth();
        // A view too small for the stroke, or not yet laid out (width 0), draws nothing.
        if (maxRadius <= 0) {
            return;
        }
        // Alpha falls from 255 to 0 as the radius grows from 30% to 100% of maxRadius; e.g.
        // progress 0.5 gives alpha 127 and 65% of the radius.
        mPaint.setAlpha((int) (255 * (1f - mProgress)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * (0.3f + 0.7f * mProgress), mPaint);
    }
}
