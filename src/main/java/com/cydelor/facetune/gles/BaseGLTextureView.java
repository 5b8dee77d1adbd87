/*
 * Passes TextureView's surface callbacks and the owner's lifecycle calls on to a GLThread that
 * runs the renderer. Surface, size and render mode are kept on the view, so a thread created after
 * the surface appeared still receives them. Calls made before setRenderer has created the thread
 * are dropped. The owner has to forward onResume, onPause and onDestroy, since nothing in this
 * view calls them itself.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that a renderer draws into on its own GL thread, in the way of GLSurfaceView:
 * setRenderer starts the thread, queueEvent runs jobs on it, requestRender asks for a frame.
 */
public class BaseGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    protected GLThread mGLThread;
    private GLViewRenderer mRenderer;
    /**
     * Kept here so a thread created later starts in the last mode set.
     */
    private int mRenderMode = android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    private SurfaceTexture mSurface;
    private int mWidth;
    private int mHeight;

    public BaseGLTextureView(Context context) {
        super(context);
        init();
    }

    public BaseGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseGLTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setSurfaceTextureListener(this);
    }

    public void setRenderer(GLViewRenderer renderer) {
        // Only the first call creates a thread. A later call only replaces mRenderer for the next
        // thread; the running thread keeps the renderer it was built with.
        mRenderer = renderer;
        if (mGLThread == null) {
            createGLThread();
        }
    }

    /**
     * Starts a GL thread for the renderer, handing it the surface when there is one already.
     */
    protected void createGLThread() {
        if (mRenderer == null) {
            return;
        }
        mGLThread = new GLThread(this, mRenderer);
        mGLThread.setRenderMode(mRenderMode);
        // Covers setRenderer being called after the surface became available, when
        // onSurfaceTextureAvailable had no thread to tell; the surface is handed over before
        // start.
        if (mSurface != null) {
            mGLThread.surfaceCreated(mSurface, mWidth, mHeight);
        }
        mGLThread.start();
    }

    public void requestRender() {
        if (mGLThread != null) {
            mGLThread.requestRender();
        }
    }

    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        if (mGLThread != null) {
            mGLThread.setRenderMode(renderMode);
        }
    }

    public void queueEvent(Runnable event) {
        if (mGLThread != null) {
            mGLThread.queueEvent(event);
        }
    }

    /**
     * Called on the GL thread each time its queued jobs have all run; type 1 means a run of jobs
     * has ended.
     */
    public void enentEmpty(boolean isEmpty, int type) {
    }

    public void onResume() {
        if (mGLThread != null) {
            mGLThread.onResume();
        }
    }

    public void onPause() {
        if (mGLThread != null) {
            mGLThread.onPause();
        }
    }

    public void onDestroy() {
        if (mGLThread != null) {
            // Blocks until the GL thread has exited, then clears it so setRenderer can start a new
            // one.
            mGLThread.requestExitAndWait();
            mGLThread = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = surface;
        mWidth = width;
        mHeight = height;
        if (mGLThread != null) {
            mGLThread.surfaceCreated(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mWidth = width;
        mHeight = height;
        if (mGLThread != null) {
            mGLThread.surfaceChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurface = null;
        if (mGLThread != null) {
            mGLThread.surfaceDestroyed();
        }
        // Returning true lets TextureView release the SurfaceTexture itself after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
