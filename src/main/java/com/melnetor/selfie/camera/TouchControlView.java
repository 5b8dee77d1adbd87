/*
 * Reads each touch sequence as one mode. It starts as none, and a long-press timer may turn it
 * into original. The first move past the touch slop picks swipe or drag and stops that timer.
 * ACTION_UP then fires the one callback the mode stands for, while ACTION_CANCEL only ends a shown
 * original. With no listener, no events are taken.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A transparent layer over the camera preview or the pre-editor picture that turns gestures into
 * commands: a tap captures (or focuses) at its point, a sideways swipe changes the filter, holding
 * still shows the original picture until release, and an upright drag adjusts the filter strength
 * on the right half or the beauty level on the left half when those are enabled.
 */
public class TouchControlView extends View {

    public interface TouchControlListener {
        void onTouchCapture(float x, float y);

        void onTouchDown();

        /**
         * +1 for the next filter (a swipe to the left), -1 for the previous one.
         */
        void onChangeFilter(int index);

        void onShowOriginalImg(boolean isTouching);

        /**
         * delta is the drag as a fraction of the view height, upward positive; filterStrength is
         * false when the drag adjusts the beauty level instead.
         */
        void onChangeFilterStrength(float delta, boolean filterStrength);
    }

    /**
     * The current gesture's mode; down, up and cancel reset it to MODE_NONE.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SWIPE = 1;
    private static final int MODE_DRAG = 2;
    private static final int MODE_ORIGINAL = 3;

    private TouchControlListener mListener;
    private boolean mBeautyAdjust = false;
    private boolean mStrengthAdjust = false;
    /**
     * Pixels a finger must move before a touch counts as a swipe or drag.
     */
    private final int mTouchSlop;
    private final int mLongPressTimeout;
    private float mDownX;
    private float mDownY;
    /**
     * y of the previous move, so each drag event reports only the change since then.
     */
    private float mLastY;
    private int mMode = MODE_NONE;

    /**
     * Runs after the long-press timeout unless a swipe or drag has already begun.
     */
    private final Runnable mShowOriginal = new Runnable() {
        @Override
        public void run() {
            mMode = MODE_ORIGINAL;
            if (mListener != null) {
                mListener.onShowOriginalImg(true);
            }
        }
    };

    public TouchControlView(Context context) {
        this(context, null);
    }

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public void enableBeautyAdjust(boolean enable) {
        mBeautyAdjust = enable;
    }

    public void enableFilterStrengthAdjust(boolean enable) {
        mStrengthAdjust = enable;
    }

    public void setTouchControlListener(TouchControlListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the view gets no further events of this gesture.
        if (mListener == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mLastY = y;
                mMode = MODE_NONE;
                mListener.onTouchDown();
                // Holding still past the long-press timeout shows the original picture.
                postDelayed(mShowOriginal, mLongPressTimeout);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The mode is picked once per touch, so once the original is showing, moving no
                // longer swipes or drags.
                if (mMode == MODE_NONE) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    // Ties go to the swipe; e.g. dx = dy = 30 px with a 24 px slop is a swipe.
                    if (dx > mTouchSlop && dx >= dy) {
                        mMode = MODE_SWIPE;
                    } else if (dy > mTouchSlop && isDragEnabled()) {
                        mMode = MODE_DRAG;
                    }
                    if (mMode != MODE_NONE) {
                        removeCallbacks(mShowOriginal);
                    }
                }
                if (mMode == MODE_DRAG && getHeight() > 0) {
                    // The side is fixed by where the finger went down, so crossing the middle
                    // mid-drag does not switch targets.
                    boolean strength = mDownX >= getWidth() / 2f;
                    if (strength ? mStrengthAdjust : mBeautyAdjust) {
                        // e.g. in a 1000 px tall view, moving up 50 px gives +0.05.
                        mListener.onChangeFilterStrength((mLastY - y) / getHeight(), strength);
                    }
                    // Updated on every move, so each reported delta covers one step only.
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mShowOriginal);
                if (mMode == MODE_ORIGINAL) {
                    mListener.onShowOriginalImg(false);
                } else if (mMode == MODE_SWIPE) {
                    // The direction is taken against the down point; e.g. ending left of it gives
                    // +1.
                    mListener.onChangeFilter(x < mDownX ? 1 : -1);
                } else if (mMode == MODE_NONE) {
                    // Only a touch that never became a swipe, drag or original captures.
                    mListener.onTouchCapture(x, y);
                }
                mMode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel stops the timer and ends a shown original, but never captures or
                // changes the filter.
                removeCallbacks(mShowOriginal);
                if (mMode == MODE_ORIGINAL) {
                    mListener.onShowOriginalImg(false);
                }
                mMode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean isDragEnabled() {
        return mBeautyAdjust || mStrengthAdjust;
    }
}
