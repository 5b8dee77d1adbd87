/*
 * Turns one touch on a transparent view into listener calls. onTouchDown fires at once. On
 * release, a mostly horizontal swipe changes the filter and a near-still tap captures. Thresholds
 * are in dp, scaled by the display density.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over the filter preview: a horizontal swipe changes the filter (left to the
 * next one, right to the previous one), a tap is a capture.
 */
public class TouchControlView extends View {
    private static final float SWIPE_DP = 50f;
    private static final float TAP_DP = 10f;

    public interface TouchControlListener {
        void onTouchCapture();

        void onTouchDown();

        void onChangeFilter(int offsetIndex);
    }

    private TouchControlListener mListener = null;
    private float mDownX, mDownY;

    public TouchControlView(Context context) {
        super(context);
    }

    public void setTouchControlListener(TouchControlListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            // Without a listener the view does not take touches, so they pass to the views below.
            return false;
        }
        float density = getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mListener.onTouchDown();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // At density 2, a swipe needs more than 100 px sideways and more sideways than
                // vertical movement; a dx of -150 gives +1, the next filter.
                if (Math.abs(dx) > SWIPE_DP * density && Math.abs(dx) > Math.abs(dy)) {
                    mListener.onChangeFilter(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) < TAP_DP * density && Math.abs(dy) < TAP_DP * density) {
                    // A tap stays under 10 dp both ways (20 px at density 2). Moves between the
                    // two thresholds, and mostly vertical ones, do nothing.
                    mListener.onTouchCapture();
                }
                return true;
            default:
                return true;
        }
    }
}
