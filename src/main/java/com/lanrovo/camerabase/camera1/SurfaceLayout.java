/*
 * Wraps one full-size SurfaceView and exposes only its holder callbacks.
 */
package com.lanrovo.camerabase.camera1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout around the SurfaceView that the camera previews into; callers only listen to its
 * holder.
 */
public class SurfaceLayout extends FrameLayout {

    private final SurfaceView mSurfaceView;

    public SurfaceLayout(Context context) {
        this(context, null);
    }

    public SurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        // The surface fills the layout, so the preview size follows the layout size.
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addCallback(SurfaceHolder.Callback callback) {
        // surfaceCreated hands over the holder that the preview display needs before the preview
        // can show.
        mSurfaceView.getHolder().addCallback(callback);
    }
}
