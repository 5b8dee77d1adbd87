/*
 * A horizontal progress bar with a fixed 0..100 scale. reset and updateProgress only set the
 * value, and ProgressBar clamps values outside that range.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The download progress (0..100) across the bottom bar of the package preview.
 */
public class PreviewBottomProgressView extends ProgressBar {

    public PreviewBottomProgressView(Context context) {
        this(context, null);
    }

    public PreviewBottomProgressView(Context context, AttributeSet attrs) {
        // The style attribute makes the bar horizontal even when it is created from code.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void reset() {
        setProgress(0);
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }
}
