/*
 * A GLSurfaceView that acts as its own renderer and forwards the GL thread's lifecycle to a
 * pluggable RenderEngine. Surface creation initializes the engine with the latest frame, and size
 * changes and draw calls are passed on to it. Frames arrive through updateFrame, which hands each
 * one to the GL thread and asks for a single redraw, because the view renders only on demand.
 * Pausing recycles and drops the engine, so setRenderEngine has to supply a new one before drawing
 * resumes.
 */
package com.lanrovo.camerabase.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.cydelor.bzmedia.glutils.BZOpenGlUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BaseSurfaceRender extends GLSurfaceView implements GLSurfaceView.Renderer {

	private static final String TAG = BaseSurfaceRender.class.getSimpleName();
	
	protected CameraFrame frame;
	private RenderEngine mEngine;
	
	public BaseSurfaceRender(Context context) {
		super(context);
		initGLContext();
	}

	public BaseSurfaceRender(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGLContext();
	}

	/**
	 * The client version and config chooser are set before setRenderer, as GLSurfaceView requires;
	 * the render mode can only be set after it.
	 */
	private void initGLContext() {
		if(BZOpenGlUtils.detectOpenGLES30(getContext())){
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
            BZLogUtil.d(TAG, "OpenGL ES 3.0 not supported on device");
        }
		
		// RGBA8888 with a 16-bit depth buffer and no stencil
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // set the Renderer for drawing on the GLSurfaceView
        setRenderer(this);

        // Render the view only when there is a change in the drawing data
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	public void setRenderEngine(RenderEngine engine) {
		mEngine = engine;
	}
	
	public void updateFrame(final CameraFrame frame) {
		// queueEvent runs this on the GL thread, so frame is written on the same thread that reads
		// it in onSurfaceCreated.
		queueEvent(new Runnable() {
			public void run() {
				BaseSurfaceRender.this.frame = frame;
				requestRender();
			}
		});
	}
	
	protected void onBeforeRender() {
	}
	
	protected void onAfterRender() {
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (mEngine != null) {
			// The engine receives whichever frame last arrived, which is null if none has been
			// queued yet.
			mEngine.init(this, frame);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (mEngine != null) {
			mEngine.onSurfaceChange(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mEngine != null) {
			mEngine.process();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Once the engine is cleared, later surface and draw callbacks skip it until
		// setRenderEngine is called again.
		if (mEngine != null) {
			mEngine.recycle();
			mEngine = null;
		}
	}

}
