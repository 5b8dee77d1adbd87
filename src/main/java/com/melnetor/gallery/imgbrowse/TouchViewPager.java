/*
 * A ViewPager that reports each touch it dispatches to an optional listener, passing true for down
 * and move events and false for up and every other action. The event always goes on to the normal
 * ViewPager handling.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager {
    private IDisPatchListener mListener;
    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchViewPager(Context context) {
        super(context);
    }

    public interface IDisPatchListener{
        public void dispatch(boolean forbidParentTouch);
    }

    public void setDispatchListener(IDisPatchListener listener){
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(null != mListener){
            // getAction is not masked, so secondary-pointer down and up events fall into the
            // default case and pass false.
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mListener.dispatch(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mListener.dispatch(true);
                    break;
                case MotionEvent.ACTION_UP:
                    mListener.dispatch(false);
                    break;
                default:
                    mListener.dispatch(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
