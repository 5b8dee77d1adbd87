/*
 * Sizes the video view to the exact space its parent offers, ignoring the video's own width and
 * height.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that fills the space its parent gives it instead of keeping the video's aspect
 * ratio; the browser sizes that space from the video's frame.
 */
public class FixFullScreenVideoView extends VideoView {

    public FixFullScreenVideoView(Context context) {
        super(context);
    }

    public FixFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0
        // for UNSPECIFIED, so the video's dimensions never enter the measurement.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
