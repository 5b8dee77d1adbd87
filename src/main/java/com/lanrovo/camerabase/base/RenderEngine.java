/*
 * An abstract renderer that subclasses set up from a camera frame or a bitmap. Each process call
 * yields a Texture; subclasses also react to surface size changes and release resources in
 * recycle.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.melnetor.gles.Texture;

/**
 * Render engine
 */
public abstract class RenderEngine {

    private GLSurfaceView mSurfaceView;

    public abstract void init(GLSurfaceView view, CameraFrame cameraFrame);

    public abstract void init(GLSurfaceView view, Bitmap bitmap);

    public abstract Texture process();

    public abstract void onSurfaceChange(int width, int height);

    public abstract void recycle();

    public void renderPost(Runnable r) {
        mSurfaceView.queueEvent(r);
    }

}
