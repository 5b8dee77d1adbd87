/*
 * ScrollView whose fling starts at twice the requested vertical velocity, e.g. 1500 becomes 3000,
 * so it travels further; it also keeps a can-scroll flag with a getter and setter.
 */
package com.melnetor.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

// 重写fling，加倍惯性滑动速度
public class CustomScrollView extends ScrollView {

    private boolean isCanScroll = true;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isCanScroll() {
        return isCanScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.isCanScroll = canScroll;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY * 2);
    }
}
