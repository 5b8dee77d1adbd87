/*
 * A ScrollView that takes over a gesture once the finger has moved vertically further than the
 * system touch slop since ACTION_DOWN, on API 21 and above, so child views stop receiving it. All
 * other events follow the default ScrollView interception.
 */
package com.cydelor.share.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ShareScrollView extends ScrollView {
    private static final String TAG = "ShareScrollView";
    /**
     * Recorded on ACTION_DOWN but never compared; only downY is used.
     */
    private int downX;
    private int downY;
    private int mTouchSlop;

    public ShareScrollView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShareScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates, so scrolling the content does not shift the reference point.
        int evX = (int) ev.getRawX();
        int evY = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:

                int offsetY = Math.abs(evY - downY);

                // For example, with a slop of 24 px, a 30 px vertical move intercepts and a 20 px
                // move does not.
                if (offsetY > mTouchSlop) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// Still calls super so ScrollView's own drag tracking sees the move, but
						// returns true whatever super decides.
						super.onInterceptTouchEvent(ev);
						return true;
					}
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = evX;
                downY = evY;
                break;
            case MotionEvent.ACTION_UP:

                break;

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
