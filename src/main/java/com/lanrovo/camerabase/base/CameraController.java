/*
 * Abstract base that holds the camera settings and state shared by concrete camera
 * implementations: facing, flash, white balance, video limits, sizes, orientations, and the open
 * and preview flags. Its getters are final, so they always return the protected fields exactly as
 * subclasses store them. Every operation that touches the camera, such as opening, switching,
 * preview, focus, zoom, exposure, capture and recording, is left to subclasses. The constructor
 * stores the view's camera and frame callbacks and creates a FrameManager with this controller as
 * its BufferCallback.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoCodec;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;

import java.io.File;

/**
 * The class that controls camera related parameters and API calls.
 */
public abstract class CameraController implements FrameManager.BufferCallback {

	protected int cameraId;
	/**
	 * Only flash, flipped and cameraState get explicit starting values here; facing, whiteBalance,
	 * videoQuality, videoCodec, sessionType, hdr and audio stay null until a subclass assigns
	 * them.
	 */
	protected Facing facing;
	protected Flash flash = Flash.OFF;
	protected WhiteBalance whiteBalance;
	/**
	 * videoMaxSize and videoMaxDuration start at 0 until set.
	 */
	protected long videoMaxSize;
	protected VideoQuality videoQuality;
	protected VideoCodec videoCodec;
	protected int videoMaxDuration;
	protected boolean supportAutoFocus = false;
	protected boolean supportFocusArea = false;
	protected SessionType sessionType;
	protected Hdr hdr;
	protected Audio audio;
	protected boolean flipped = false;
	/**
	 * Starts stopped; only subclasses change it, through their own code or setCameraState.
	 */
	protected CameraState cameraState = CameraState.STATE_PREVIEW_STOPPED;

	/**
	 * Sizes start null and zoom, exposure and orientations start at 0, so the getters return these
	 * defaults until a subclass fills them in.
	 */
	protected Size pictureSize;
	protected float zoomValue;
	protected float exposureCorrectionValue;
	protected Size previewSize;
	protected int displayOrientation;
	protected int deviceOrientation;
	protected int pictureOrientation;
	protected int cameraOrientation;

	/**
	 * The default aspect is 4:3, with x = 4 and y = 3; setPreviewRatio is abstract, so each
	 * subclass decides how a new ratio replaces it.
	 */
	protected Point previewRatio = new Point(4, 3);

	// A flag indicating the preview has been started.
	protected volatile boolean previewRunning = false;
	/**
	 * Both flags are volatile, so a write on one thread is seen by readers on other threads
	 * without locking.
	 */
	protected volatile boolean cameraOpened = false;

	protected boolean playSounds = false;
	protected boolean capturingVideo = false;

	protected CameraSurfaceView.ICameraCallbacks callbacks;
	protected CameraSurfaceView.IFrameCallback frameCallback;
	protected FrameManager frameManager;

	public CameraController(CameraSurfaceView.ICameraCallbacks callbacks, CameraSurfaceView.IFrameCallback frameCallback) {
		this.callbacks = callbacks;
		this.frameCallback = frameCallback;
		// Created during construction, so the frame manager is non-null for every subclass before
		// any of its own code runs.
		frameManager = new FrameManager(2, this);
	}

	/**
	 * These three setters only store values; nothing is pushed to the camera here, so a subclass
	 * has to read them when it applies rotation.
	 */
	public void setDeviceOrientation(int deviceOrientation) {
		this.deviceOrientation = deviceOrientation;
	}

	public void setDisplayOrientation(int orientation) {
		this.displayOrientation = orientation;
	}

	public void setPictureOrientation (int orientation) {
		this.pictureOrientation = orientation;
	}

	/**
	 * Being final, these getters cannot be overridden and always reflect the current field values.
	 */
	final public CameraState getCameraState() {
		return cameraState;
	}

	final public Facing getFacing() {
		return facing;
	}

	final public int getCameraId() {
		return cameraId;
	}

	final public Flash getFlash() {
		return flash;
	}

	final public boolean isSupportAutoFoucs() {
		return supportAutoFocus;
	}

	final public boolean isSupportFocusArea() {
		return supportFocusArea;
	}

	final public WhiteBalance getWhiteBalance() {
		return whiteBalance;
	}

	final public VideoQuality getVideoQuality() {
		return videoQuality;
	}

	final public VideoCodec getVideoCodec() {
		return videoCodec;
	}

	final public long getVideoMaxSize() {
		return videoMaxSize;
	}

	final public int getVideoMaxDuration() {
		return videoMaxDuration;
	}

	final public SessionType getSessionType() {
		return sessionType;
	}

	final public Hdr getHdr() {
		return hdr;
	}

	final public Audio getAudio() {
		return audio;
	}

	final public Size getPictureSize() {
		return pictureSize;
	}

	final public float getZoomValue() {
		return zoomValue;
	}

	final public float getExposureCorrectionValue() {
		return exposureCorrectionValue;
	}

	final public Size getPreviewSize() {
		return previewSize;
	}

	final public boolean isCapturingVideo() {
		return capturingVideo;
	}

	final public int getCameraOrientation() {
		return cameraOrientation;
	}

	abstract public boolean isSwitchingCamera();

	abstract public void openCamera();

	abstract public void switchCamera();
	
	abstract public void closeCamera();
	
	public abstract void setCameraState(CameraState cameraState);

	public abstract void setPreviewRatio(Point aspectRatio);

	/**
	 *  set and start the preview surface
	 */
	abstract public void startPreview();
	
	abstract public void stopPreview();

	// set/change the params
	/**
	 * Sets the new flash mode for photo or video capture.
	 */
	public abstract void setFlash(Flash flash);

	/**
	 * Sets the facing for the camera.
	 */
	public abstract void setFacing(Facing facing);


	/**
	 * Sets whether playing sounds or not.
	 */
	public abstract void setPlaySounds(boolean playSounds);

	public abstract void setWhiteBalance(WhiteBalance whiteBalance);

	public abstract void setVideoQuality(VideoQuality videoQuality);

	public abstract void setSessionType(SessionType sessionType);

	public abstract void setHdr(Hdr hdr);

	public abstract void setAudio(Audio audio);

	public abstract void setFocusArea(Rect area);

	public abstract void setZoom(float zoom, PointF[] points, boolean notify);

	/**
	 * Sets the exposure correction.
	 *
	 * @param EVvalue The new value of the correction, expressed using the EV unit.
	 */
	public abstract void setExposureCorrection(float EVvalue, float[] bounds, PointF[] points, boolean notify);

	// get the params
	public abstract boolean isFlashSupport();

	public abstract boolean needAutoFocusCall();

	// 寻焦
	abstract public void autoFocus();

	abstract public void cancleAutoFocus();

	public abstract void manualFocus(float x, float y);

	public abstract void capturePicture();

	public abstract void startRecordVideo(File file);

	public abstract void endRecordVideo();

}
