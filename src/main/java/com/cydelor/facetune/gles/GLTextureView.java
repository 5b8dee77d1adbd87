/*
 * Abstract TextureView base that starts rendering only once a surface exists: after the base class
 * handles a newly available surface, it creates the GL thread if there is none yet.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

/**
 * GLTextureView 继承BaseGLTextureView，在Surface可用时创建GL线程
 */
public abstract class GLTextureView extends BaseGLTextureView {
    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLTextureView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // Skipped when a thread is already present, so a later available surface does not create a
        // second one.
        if (mGLThread == null) {
            createGLThread();
        }
    }
}
