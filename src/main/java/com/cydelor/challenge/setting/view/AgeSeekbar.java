/*
 * A custom view that lets the user pick a value range between mMin and mMax by dragging two round
 * thumbs along a horizontal track. Thumb centers are kept as pixel x positions. onTouchEvent moves
 * them and clamps them between the radius insets and against each other, and onDraw paints the
 * track and thumbs from those positions. getLeftProgress and getRightProgress map the positions
 * linearly back to integers, and setDefault does the reverse mapping. Both directions depend on
 * mWidth from onMeasure, and a registered listener receives the new pair on every drag step.
 */
package com.cydelor.challenge.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.UIUtils;

/**
 * 区间范围seekBar
 */

public class AgeSeekbar extends View {

    /**
     * Gray is the track background; the two pink tones fill the selected segment and the thumbs,
     * with the pressed tone used only while a thumb is held.
     */
    private int mDefaultGrayColor = Color.parseColor("#D8D8D8");
    private int mNormalYellowColor = Color.parseColor("#ff7298");
    private int mPressYellowColor = Color.parseColor("#ff72af");
    /**
     * Thumb radius in dp, also used as the inset of both track ends, so thumb centers range from
     * this radius to the width minus it.
     */
    private int mBtnRadiusDP = 12;
    /**
     * Pixel x of each thumb center; both start at 0 until setDefault or a drag places them.
     */
    private float mLeftTouch = 0;
    private float mRightTouch = 0;
    /**
     * Which thumb the current gesture holds; both can be true when the thumbs overlap at
     * ACTION_DOWN.
     */
    private boolean mOnLeftTouch = false;
    private boolean mOnRightTouch = false;
    /**
     * Inclusive value range mapped onto the track, 13 to 55 unless setMinAndMax changes it.
     */
    private int mMin = 13;
    private int mMax = 55;
    /**
     * X of the last processed touch event while dragging, or -1 when no thumb is held, which makes
     * ACTION_MOVE do nothing.
     */
    private float mActionDownX = -1;

    private int mWidth;
    private int mHeight;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener mOnProgressChangeListener;

    public AgeSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the range; thumb pixel positions stay where they are, so the values they read as
     * change unless setDefault runs afterwards.
     */
    public void setMinAndMax(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are kept as the drawing width and height; every pixel-to-value conversion
        // divides by a span derived from mWidth.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        LogUtils.d("xxxxxxxx", "mWidth : " + mWidth);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit tests are separate ifs, so a touch within reach of both thumbs marks
                // both as held.
                if (isOnLeftTouchArea(event.getX())) {
                    mOnLeftTouch = true;
                    mActionDownX = event.getX();
                }
                if (isOnRightTouchArea(event.getX())) {
                    mOnRightTouch = true;
                    mActionDownX = event.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mActionDownX == -1) {
                    break;
                }
                // Stops the parent from intercepting the rest of the gesture once a thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // With both thumbs held, drag direction picks one: more than 8 px right releases
                // the left thumb so the right one moves, more than 8 px left releases the right
                // one. Inside that band nothing moves and mActionDownX is kept, so the offset
                // builds up over events.
                if (mOnLeftTouch && mOnRightTouch) {
                    if (event.getX() - mActionDownX > 8) {
                        mOnLeftTouch = false;
                    } else if (event.getX() - mActionDownX < -8) {
                        mOnRightTouch = false;
                    } else {
                        return true;
                    }
                }
                if (mOnLeftTouch) {
                    // Moves by the delta since the last event, then stops at the other thumb so
                    // the two never cross.
                    mLeftTouch += event.getX() - mActionDownX;
                    if (mLeftTouch > mRightTouch) {
                        mLeftTouch = mRightTouch;
                    }
                } else if (mOnRightTouch) {
                    mRightTouch += event.getX() - mActionDownX;
                    if (mLeftTouch > mRightTouch) {
                        mRightTouch = mLeftTouch;
                    }
                }
                // Clamps to the track ends; e.g. at 3 px per dp the radius is 36 px, so in a 1000
                // px wide view centers stay within 36 to 964.
                if (mLeftTouch < UIUtils.dp2px(getContext(), mBtnRadiusDP)) {
                    mLeftTouch = UIUtils.dp2px(getContext(), mBtnRadiusDP);
                }
                if (mRightTouch > mWidth - UIUtils.dp2px(getContext(), mBtnRadiusDP)) {
                    mRightTouch = mWidth - UIUtils.dp2px(getContext(), mBtnRadiusDP);
                }
                // The next delta is measured from here, making each move incremental.
                mActionDownX = event.getX();
                onProgressChanged();
                LogUtils.d("xxxxxxxx", "mRightTouch : " + mRightTouch);
                LogUtils.d("xxxxxxxx", "mLeftTouch : " + mLeftTouch);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mOnLeftTouch = false;
                mOnRightTouch = false;
                mActionDownX = -1;
                break;
        }
        // Redraws after every event so positions and the pressed color update.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLine(canvas);
        drawTouchBtn(canvas);

    }

    /**
     * 画底色线和选中区间线
     */
    private void drawLine(Canvas canvas) {
        // One Paint is shared with the thumb drawing, so its settings are reset first.
        mPaint.reset();
        mPaint.setColor(mDefaultGrayColor);
        float dp = UIUtils.dp2px(getContext(), 1);
        // The gray track is 2 dp thick, centered vertically, and spans the full thumb-center
        // range; the colored segment is then painted over it between the two thumb centers.
        RectF rectF = new RectF(dp * mBtnRadiusDP, mHeight / 2 - dp, mWidth - dp * mBtnRadiusDP, mHeight / 2 + dp);
        canvas.drawRoundRect(rectF, dp, dp, mPaint);
        mPaint.setColor(mNormalYellowColor);
        RectF rectF1 = new RectF(mLeftTouch, mHeight / 2 - dp, mRightTouch, mHeight / 2 + dp);
        canvas.drawRoundRect(rectF1, dp, dp, mPaint);
    }

    /**
     * 画触点
     */
    private void drawTouchBtn(Canvas canvas) {
        mPaint.reset();
        // A rounded rect whose corner radius equals its half-size draws as a circle of radius r
        // around each thumb center.
        float r = UIUtils.dp2px(getContext(), mBtnRadiusDP);
        if (mOnLeftTouch) {
            mPaint.setColor(mPressYellowColor);
        } else {
            mPaint.setColor(mNormalYellowColor);
        }
        mPaint.setAntiAlias(true);
        RectF rectF = new RectF(mLeftTouch - r, mHeight / 2 - r, mLeftTouch + r, mHeight / 2 + r);
        canvas.drawRoundRect(rectF, r, r, mPaint);

        if (mOnRightTouch) {
            mPaint.setColor(mPressYellowColor);
        } else {
            mPaint.setColor(mNormalYellowColor);
        }
        RectF rectF2 = new RectF(mRightTouch - r, mHeight / 2 - r, mRightTouch + r, mHeight / 2 + r);
        canvas.drawRoundRect(rectF2, r, r, mPaint);
    }

    /**
     * 判断x坐标是否在左边触点区域
     */
    private boolean isOnLeftTouchArea(float xLocation) {
        // True only for x strictly within one radius of the thumb center.
        float touchR = UIUtils.dp2px(getContext(), mBtnRadiusDP);
        return mLeftTouch + touchR > xLocation && mLeftTouch - touchR < xLocation;
    }

    /**
     * 判断x坐标是否在右边触点区域
     */
    private boolean isOnRightTouchArea(float xLocation) {
        float touchR = UIUtils.dp2px(getContext(), mBtnRadiusDP);
        return mRightTouch + touchR > xLocation && mRightTouch - touchR < xLocation;
    }

    /**
     * Runs on each ACTION_MOVE that gets past the checks above, not on setDefault.
     */
    private void onProgressChanged() {
        if (mOnProgressChangeListener != null) {
            mOnProgressChangeListener.onProgressChange(getLeftProgress(), getRightProgress());
        }
    }

    /**
     * 获取左边的触点代表的当前进度 - 最小进度
     */
    public int getLeftProgress() {
        float dp = UIUtils.dp2px(getContext(), 1);
        // Linear map from thumb pixel to value, truncated by the int cast. Example: 1000 px wide
        // with a 36 px radius and the left thumb at 500 gives 42 * 464 / 928 = 21, plus 13 = 34.
        return (int) ((mMax - mMin) * (mLeftTouch - mBtnRadiusDP * dp) / (mWidth - dp * (mBtnRadiusDP * 2))) + mMin;
    }

    /**
     * 获取右边的触点代表的当前进度 - 最大进度
     */
    public int getRightProgress() {
        float dp = UIUtils.dp2px(getContext(), 1);
        LogUtils.d("xxxxxxxx", "dp : " + dp);
        // Same mapping as getLeftProgress, applied to the right thumb.
        return (int) ((mMax - mMin) * (mRightTouch - mBtnRadiusDP * dp) / (mWidth - dp * (mBtnRadiusDP * 2))) + mMin;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
        mOnProgressChangeListener = onProgressChangeListener;
    }

    public void setDefault(final int leftProgress, final int rightProgress) {
        // Posted rather than run at once, because the mapping needs mWidth, which only onMeasure
        // sets.
        post(new Runnable() {
            @Override
            public void run() {
                float dp = UIUtils.dp2px(getContext(), 1);
                // Inverse of getLeftProgress: with the numbers used there, 34 gives 21 * 928 / 42
                // + 36 = 500 px. The given values are not clamped.
                mLeftTouch = (leftProgress - mMin) * (mWidth - mBtnRadiusDP * 2 * dp) / (mMax - mMin) + mBtnRadiusDP * dp;
                LogUtils.d("xxxxxxxx", "mLeftTouch : " + mLeftTouch);
                mRightTouch = ((rightProgress - mMin) * (mWidth - dp * (mBtnRadiusDP * 2))) / (mMax - mMin) + mBtnRadiusDP * dp;
                LogUtils.d("xxxxxxxx", "mRightTouch : " + mRightTouch);
                invalidate();
            }
        });
    }

    public int getMin() {
        return mMin;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Receives both values after each thumb move during a drag.
     */
    public interface OnProgressChangeListener {
        void onProgressChange(int leftProgress, int rightProgress);
    }

}
