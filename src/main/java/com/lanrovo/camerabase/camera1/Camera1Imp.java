/*
 * Drives the legacy android.hardware.Camera API behind the CameraController base. A background
 * CameraOpenThread opens the device under mCameraLock and posts MSG_CAMERA_OPEN_DONE or
 * MSG_CAMERA_OPEN_FAIL to mHandler, whose handler reapplies saved parameters and calls
 * startPreview. startPreview runs under mPreviewLock and only from STATE_PREVIEW_STOPPED; it picks
 * a 4:3 preview size, a picture size matching the preview aspect, a crop size from previewRatio,
 * focus, orientation and flash, then registers either a one-shot or a buffered preview callback.
 * onPreviewFrame center-crops each NV21 frame into one of three rotating temp buffers when the
 * crop size differs from the preview size, hands a CameraFrame to frameCallback and returns the
 * camera buffer. cameraState, previewRunning and cameraOpened are shared between these paths and
 * the focus and capture callbacks.
 */
package com.lanrovo.camerabase.camera1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.base.CameraFrame;
import com.lanrovo.camerabase.base.CameraSurfaceView;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;
import com.lanrovo.camerabase.utils.PermissionUtil;
import com.lanrovo.camerabase.utils.PreviewSizeOption;
import com.lanrovo.camerabase.utils.ScreenSizeUtil;
import com.lanrovo.camerabase.utils.ThreadUtil;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registers itself with the camera as autofocus, JPEG and preview callback, so onAutoFocus,
 * onPictureTaken and onPreviewFrame below receive those events.
 */
public class Camera1Imp extends CameraController implements Camera.AutoFocusCallback,
	    Camera.PictureCallback, Camera.PreviewCallback
{
	private static final String TAG = Camera1Imp.class.getSimpleName();
	//region Variables
	private Context mContext;
	/**
	 * Screen size from ScreenSizeUtil; startPreview returns without doing anything while either
	 * value is 0.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Open device, or null when closed; set by CameraOpenThread and cleared by closeCamera and
	 * switchCamera.
	 */
	private CameraManager.CameraProxy mCameraDevice = null;
	/**
	 * Cached parameters: stopPreview nulls them, closeCamera re-reads them before release so the
	 * open handler can reapply them, and manualFocus, setFocusArea and setFlashMode do nothing
	 * while null.
	 */
	private Camera.Parameters mCameraParams = null; // Current camera parameter.
	private CameraOpenThread mCameraOpenThread = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * Held for the whole of CameraOpenThread.run, so two open threads never open the device at the
	 * same time.
	 */
	private Lock mCameraLock = new ReentrantLock();
	/**
	 * Remembers which callback style startPreview chose, so onPreviewFrame re-arms the same one.
	 */
	private boolean mUseOneShot = false;
    /**
     * Milliseconds between a finished focus and the delayed onAutoFocusFinish notification.
     */
    private final int mFocusResetDelay = 3000;

	/**
	 * Size the camera actually delivers, set by setPreviewSize; onPreviewFrame compares it with
	 * the crop size.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;
	private int mTargetVideoWidth;
	byte mFrameBuffers[][] = null;
	/**
	 * Three NV21 crop targets of mFinalWidth * mFinalHeight * 3 / 2 bytes used round-robin by
	 * onPreviewFrame; while null, frames go out uncropped.
	 */
	byte mTempBuffers[][] = null;
	int mTempBufferIndex = 0;

	/**
	 * Crop size delivered to frameCallback; stays 1280x720 until calcFinalSize runs, after which
	 * both values are multiples of 4.
	 */
	private int mFinalWidth = 1280;
	private int mFinalHeight = 720;
	/**
	 * Stays null until calcFinalSize succeeds once.
	 */
	private Size mFinalSize;

    /**
     * Serializes startPreview and stopPreview so a stop cannot interleave with parameter setup.
     */
    private Object mPreviewLock = new Object();
	//endregion

	public Camera1Imp(Context context, CameraSurfaceView.ICameraCallbacks callbacks,
			CameraSurfaceView.IFrameCallback frameCallback) {
        super(callbacks, frameCallback);
		mContext = context;
		init();
	}

	private void init(){
		// ScreenSizeUtil must be initialized with the context before its getters return the screen
		// size.
		ScreenSizeUtil.initScreenSize(mContext);
		mScreenWidth = ScreenSizeUtil.getScreenWidth();
		mScreenHeight = ScreenSizeUtil.getScreenHeight();
		Log.d(TAG, "mScreenWidth =" + this.mScreenWidth + ", mScreenHeight =" + this.mScreenHeight);
	    // Computed once; only calcPictureSize reads it.
	    mTargetVideoWidth = VideoTacticsManager.getFitVideoSize(mScreenWidth, mScreenHeight).getVideoWidth();
	}

	/* Camera相关操作 */

	@Override
	public void openCamera() {
		// Check permission needed.
		if (PermissionUtil.requestOpenCameraPermission((Activity) mContext)) {
			// start open camera thread.
			mCameraOpenThread = new CameraOpenThread();
			// The result arrives later through mHandler as MSG_CAMERA_OPEN_DONE or
			// MSG_CAMERA_OPEN_FAIL; the cast above requires mContext to be an Activity.
			mCameraOpenThread.start();
		}
	}

	@Override
	public void closeCamera() {
		// Joins a running open thread first so a device it is still opening is released here
		// rather than set afterwards.
		waitForCameraThread();
		if (mHandler != null) {
			// Drops a pending focus notification and an undelivered open-done message so the
			// handler cannot start preview on a released camera.
			mHandler.removeCallbacks(mRunnableSetFocusMode);
			mHandler.removeMessages(MSG_CAMERA_OPEN_DONE);
		}
		if (mCameraDevice != null) {
			stopPreview();
			// stopPreview has just nulled mCameraParams; this snapshot is what the handler
			// reapplies after the next open.
			mCameraParams = mCameraDevice.getParameters();
			CameraHolder.instance().release();
			mCameraDevice = null;
		}

		if (callbacks != null) {
			callbacks.onCameraClosed();
		}
	}

    public void waitForCameraThread() {
        if (mCameraOpenThread != null && mCameraOpenThread.isAlive()) {
            ThreadUtil.joinThreadSilently(mCameraOpenThread);
        }
    }

	/**
	 * Stores the holder for the next startPreview and forwards it immediately if a device is
	 * already open.
	 */
	public void setSurfaceHolderAsync(SurfaceHolder surfaceHolder) {
		mSurfaceHolder = surfaceHolder;
		if (mCameraDevice != null) {
			mCameraDevice.setPreviewDisplayAsync(mSurfaceHolder);
		}
	}

	/**
	 * Start preview logic
	 * 1. Set preview size;
	 * 2. Set calculated picture size;
	 * 3. Set focus parameter;
	 * 4. Set display orientation;
	 * 5. Set flash mode;
	 * 6. Set buffer and callback;
	 * 7. Start preview.
	 */
	@Override
	public void startPreview() {
        synchronized (mPreviewLock) {
            // Only a stopped preview with an open device is started, so repeated calls while
            // previewing are ignored.
            if (cameraState == CameraState.STATE_PREVIEW_STOPPED && mCameraDevice != null) {
                if (mScreenWidth == 0 || mScreenHeight == 0 ) {
                    // Screen size is not known yet.
                    return;
                }
                // 1. Set preview size parameters.
                mCameraParams = mCameraDevice.getParameters();
                // Must run before calcPictureSize, which reads previewSize for its target aspect,
                // and before calcFinalSize, which reads mPreviewWidth and mPreviewHeight.
                setPreviewSize(mCameraParams);
                // 2. Calculate and apply picture size from preview size.
                Camera.Size size = calcPictureSize(false, mCameraParams);
                if (size != null) {
                    Log.d(TAG, "pictureSize width =" + size.width + ", height=" + size.height);
                    mCameraParams.setPictureSize(size.width,size.height);
                    mCameraDevice.setParameters(mCameraParams);
                }

                // Must precede checkTempBuffer so the temp buffers are sized for the new crop
                // size.
                calcFinalSize();
                // 3. Set focus parameters.
                applyDefaultFocus();
                mCameraDevice.setParameters(mCameraParams);

                // Set Display orientation.
                setDisplayOrientation();
                // Set flash mode.
                setFlashMode(flash);

                checkTempBuffer();
                mCameraDevice.setPreviewDisplayAsync(mSurfaceHolder);
                // One-shot mode re-registers the callback on every frame; buffered mode queues
                // three preview buffers that onPreviewFrame hands back after each frame.
                if ( useOneShot() ){
                    mUseOneShot = true;
                    mCameraDevice.setOneShotPreviewCallback(this);
                }else{
                    mUseOneShot = false;
                    addCameraCallBack();
                    mCameraDevice.setPreviewCallbackWithBuffer(this);
                }
                mCameraDevice.setParameters(mCameraParams);
                mCameraDevice.startPreviewAsync();
                // STATE_IDLE lets the first delivered frame fire onStartPreview in onPreviewFrame.
                cameraState = CameraState.STATE_IDLE;
            }
        }
	}

	private void addCameraCallBack(){
		// NV21 uses 12 bits per pixel, so a buffer holds width * height * 3 / 2 bytes; 640x480
		// gives 460800 bytes.
		byte[][] mPreviewBuffers = new byte[3][mPreviewWidth * mPreviewHeight * 3 / 2];
		if (mPreviewBuffers == null
				|| mPreviewBuffers[0].length != mPreviewWidth * mPreviewHeight * 3
				/ 2) {
			Log.d("startpreview", "try_new buffer");
			mPreviewBuffers = new byte[][]{
					new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
					new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
					new byte[mPreviewWidth * mPreviewHeight * 3 / 2]
			};
		}

		// Queuing three buffers lets the camera fill one while others are still being processed.
		for (int i = 0; i < mPreviewBuffers.length; i++)
		{
			mCameraDevice.addCallbackBuffer(mPreviewBuffers[i]);
		}
	}

	private void checkTempBuffer(){
		// Reallocates only when the buffers are missing or their size no longer matches the crop
		// size; 1280x720 needs 1382400 bytes each.
		if (mTempBuffers == null
				|| mTempBuffers[0].length != mFinalWidth * mFinalHeight * 3
				/ 2) {
			Log.d("startpreview", "try_new buffer");
			mTempBuffers = new byte[][]{
					new byte[mFinalWidth * mFinalHeight * 3 / 2],
					new byte[mFinalWidth * mFinalHeight * 3 / 2],
					new byte[mFinalWidth * mFinalHeight * 3 / 2]
			};

		}
	}

	@Override
	public void stopPreview() {
		synchronized (mPreviewLock) {
            // Dropping the temp buffers sends any frame still arriving down the uncropped path in
            // onPreviewFrame.
            if (mTempBuffers != null) {
                mTempBuffers = null;
            }
            if (mCameraDevice != null) {
                try {
                    // Exceptions from cancelAutoFocus are swallowed so the preview is still
                    // stopped.
                    mCameraDevice.cancelAutoFocus();
                } catch (Exception ignored) {}
                mCameraDevice.stopPreview();
                cameraState = CameraState.STATE_PREVIEW_STOPPED;
            }
            previewRunning = false;
            // With the cache null, manualFocus, setFocusArea and setFlashMode are no-ops until the
            // next startPreview.
            mCameraParams = null;
            if (callbacks != null) {
                callbacks.onStopPreview();
            }
        }
	}

	@Override
	public void switchCamera() {
		// With a single camera there is nothing to switch to.
		if (Camera.getNumberOfCameras() < 2) {
			return;
		}

		// Marks a switch in progress for isSwitchingCamera; onPreviewFrame clears it on the first
		// frame of the new preview.
		cameraOpened = true;
		if (mCameraDevice != null) {
			stopPreview();
			mCameraDevice.addCallbackBuffer(null);
			CameraHolder.instance().release();
			mCameraDevice = null;
		}

		if (mCameraDevice == null) {
			// Toggles facing; setFacing also updates cameraId and cameraOrientation used by the
			// open thread.
			if (facing == Facing.BACK) {
				setFacing(Facing.FRONT);
			} else {
				setFacing(Facing.BACK);
			}

			// The new camera opens asynchronously, so onSwitchFinish below fires before the open
			// has completed.
			mCameraOpenThread = new CameraOpenThread();
			mCameraOpenThread.start();
		}

		if (callbacks != null) {
			callbacks.onSwitchFinish(facing.value());
		}
	}

	@Override
	public void setSessionType(SessionType type) {
        if (sessionType != type) {
            sessionType = type;
            // Only when the base flipped flag is set is the camera restarted so applyDefaultFocus
            // picks the focus mode for the new session type.
            if (flipped) {
                reStartCamera();
            }
        }
	}

	@Override
	public void setFacing(Facing facing) {
		// With one camera, facing is forced to BACK and cameraId still refreshed from it.
		if (Camera.getNumberOfCameras() < 2) {
			this.facing = Facing.BACK;
			collectCameraId(this.facing);
		} else {
			// Facing changes only when a camera with that facing exists; otherwise the old value
			// stays.
			if (this.facing != facing && collectCameraId(facing)) {
				this.facing = facing;
			}
		}
	}

	/**
	 * Takes the first camera index whose facing matches and, as a side effect, stores its id and
	 * sensor orientation; returns false if none matches.
	 */
	private boolean collectCameraId(Facing facing) {
		boolean ret = false;

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		final int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == facing.value()) {
				cameraOrientation = cameraInfo.orientation;
				cameraId = i;
				ret = true;
				break;
			}
		}

		return ret;
	}

	@Override
	public void setZoom(float ratio, PointF[] points, boolean notify) {
	}

	@Override
	public void setExposureCorrection(float value, float[] bounds, PointF[] points, boolean playSound) {
	}

	@Override
	public void setFlash(Flash flash) {
        // Same value is ignored; while mCameraParams is null the new flash is only stored and
        // startPreview applies it later.
        if (this.flash != flash) {
            this.flash = flash;
            setFlashMode(flash);
        }
	}

	@Override
	public void setWhiteBalance(WhiteBalance whiteBalance) {

	}

	@Override
	public void setHdr(Hdr hdr) {

	}

	@Override
	public void setAudio(Audio audio) {
		this.audio = audio;
	}

	@Override
	public void setVideoQuality(VideoQuality videoQuality) {

	}

	/* Action事件 */

	@Override
	public void capturePicture() {
		captureImpl();
	}

	@Override
	public void startRecordVideo(File videoFile) {

	}

	@Override
	public void endRecordVideo() {

	}

	/* 焦点相关 */

	@Override
	public void manualFocus(float meteringX, float meteringY) {
		// Requires autofocus support and a started preview; the mode is switched to AUTO on fresh
		// parameters read from the device, leaving mCameraParams unchanged.
		if (isSupportAutoFoucs() && mCameraParams != null) {
			final PointF focusPoint = new PointF(meteringX, meteringY);
			Camera.Parameters focusParams = mCameraDevice.getParameters();
			focusParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			mCameraDevice.setParameters(focusParams);
			callbacks.OnManualFocusStart(focusPoint);
			// After the focus pass completes, reports the end and schedules onAutoFocusFinish
			// after mFocusResetDelay, replacing any pending one.
			mCameraDevice.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					callbacks.OnManualFocusEnd(success, focusPoint);
					mHandler.removeCallbacks(mRunnableSetFocusMode);
					mHandler.postDelayed(mRunnableSetFocusMode, mFocusResetDelay);
				}
			});
		}
	}

	@Override
	public void setFocusArea(Rect focusRect) {
		if (mCameraDevice != null && mCameraParams != null) {
			// The list is created once with one area of weight 1 and its rect is overwritten in
			// place on later calls; the camera API expects coordinates in -1000..1000, so
			// focusRect must already use that space.
			if (mFocusAreas == null) {
				mFocusAreas = new ArrayList<>();
				mFocusAreas.add(new Camera.Area(new Rect(), 1));
			}
			mFocusAreas.get(0).rect.set(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom);
			mCameraParams.setFocusAreas(mFocusAreas);
			mCameraDevice.setParameters(mCameraParams);
		}
	}

	@Override
	public void autoFocus() {
		// Cancels a pending notification and sets STATE_FOCUSING so onAutoFocus schedules a fresh
		// one; mCameraDevice must be open.
		mHandler.removeCallbacks(mRunnableSetFocusMode);
		cameraState = CameraState.STATE_FOCUSING;
		mCameraDevice.autoFocus(this);
	}

	@Override
	public void cancleAutoFocus() {

	}

	@Override
	public void setPlaySounds(boolean playSounds) {
	}

	/* 其它 */

	@Override
	public boolean isSwitchingCamera() {
		// True while an open thread is pending, or from switchCamera until the first frame of the
		// new preview.
		return (mCameraOpenThread != null) || cameraOpened;
	}

	@Override
	public boolean needAutoFocusCall() {
		boolean ret = false;
		// One device model always reports false.
		if (!Build.MODEL.equalsIgnoreCase("GT-N7100")) {
			try {
				String focusMode = mCameraDevice.getParameters().getFocusMode();
				// Infinity, fixed and edof modes cannot be driven by autoFocus; any exception,
				// such as with no open device, also yields false.
				if (!focusMode.equals("infinity") && !focusMode.equals("fixed")
						&& !focusMode.equals("edof")) {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

    @Override
    public boolean isFlashSupport() {
        if (mCameraDevice != null) {
            List<String> flashModes = mCameraDevice.getParameters().getSupportedFlashModes();
            // Requires more than one mode, so a list holding a single mode counts as no flash.
            if (flashModes != null && flashModes.size() > 1) {
                return true;
            }
        }

        return false;
    }

	/**
	 * Matches the flash's string value against the cached parameters; false while the cache or the
	 * argument is null.
	 */
	private boolean isFlashModeSupport(Flash flashMode) {
		if (mCameraParams != null && flashMode != null) {
			List<String> flashModes = mCameraParams.getSupportedFlashModes();
			if (flashModes != null) {
				for (int i = 0; i < flashModes.size(); i++) {
					if (flashMode.getStringValue().equals(flashModes.get(i))) {
						return true;
					}
				}
				return false;
			}
		}

		return false;
	}

	@Override
	public void setCameraState(CameraState state) {
		cameraState = state;
	}

    @Override
    public void setPreviewRatio(Point ratio) {
        // A null ratio is ignored; a new ratio takes effect at the next startPreview through
        // calcFinalSize.
        if (ratio != null) {
            previewRatio = ratio;
        }
    }

    // ===========================================================
	// Methods
	// ===========================================================

	private void reStartCamera() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnableSetFocusMode);
			mHandler.removeMessages(MSG_CAMERA_OPEN_DONE);
		}
		// cancel only stops the thread from posting MSG_CAMERA_OPEN_DONE; the device it opens is
		// still kept in mCameraDevice.
		if (mCameraOpenThread != null) {
			mCameraOpenThread.cancel();
			mCameraOpenThread = null;
		}
		if (mCameraDevice != null) {
			// Stopping and starting again recomputes sizes, buffers and focus mode for the new
			// settings.
			stopPreview();
			mFrameBuffers = null;
			mTempBuffers = null;
            startPreview();
		}
		else {
			openCamera();
		}
	}

	public boolean captureImpl() {
		if (mCameraDevice != null) {
			Camera.Parameters parameters = mCameraDevice.getParameters();
            // pictureOrientation becomes the JPEG rotation; the updated parameters also replace
            // the cache.
            parameters.setRotation(pictureOrientation);
            mCameraDevice.setParameters(parameters);
            mCameraParams = parameters;

            // Detaches the preview callback during capture, and STATE_SNAPSHOT_IN_PROGRESS makes
            // isCameraAvailable refuse returned buffers.
            mCameraDevice.setPreviewCallbackWithBuffer(null);
            mCameraDevice.takePicture(null, null, null, this);
			cameraState = CameraState.STATE_SNAPSHOT_IN_PROGRESS;
			return true;
		}
		return false;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
        if (callbacks != null) {
            callbacks.onPictureCaptured(data);
        }
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Crops only when the crop size differs from the preview size, all sizes are positive and
		// temp buffers exist; otherwise the camera buffer is passed through with previewSize.
		if ((mPreviewWidth != mFinalWidth || mPreviewHeight != mFinalHeight)
				&& mPreviewHeight > 0 && mPreviewWidth > 0 && mFinalWidth > 0
				&& mFinalHeight > 0
				&& mTempBuffers != null) {
			// The modulo keeps the index inside the array, cycling 0, 1, 2, so a consumer holding
			// a cropped frame past two further frames sees its bytes overwritten.
			mTempBufferIndex = mTempBufferIndex % (mTempBuffers.length);
			byte[] tempdata = mTempBuffers[mTempBufferIndex];
			// Crop is centered: a 1280x960 preview cut to 1280x720 starts at x 0, y (960 - 720) /
			// 2 = 120.
			BZMedia.cropYUV(data, tempdata, mPreviewWidth,
					mPreviewHeight,
					(mPreviewWidth - mFinalWidth) / 2,
					(mPreviewHeight - mFinalHeight) / 2,
					mFinalWidth, mFinalHeight);

			// Construct and callback cameraFrame;
			CameraFrame cameraFrame = frameManager.getFrame(tempdata, System.currentTimeMillis(),
					CameraUtil.computeSensorToDeviceOffset(facing, cameraOrientation, deviceOrientation),
					mFinalSize, CameraFrame.FrameFormat.NV21_BYTEARRAY);

			if (frameCallback != null) {
				frameCallback.onFrameAvailable(cameraFrame);
			}

			mTempBufferIndex++;

        } else {
            // Construct cameraFrame;
            CameraFrame cameraFrame = frameManager.getFrame(data, System.currentTimeMillis(),
                    CameraUtil.computeSensorToDeviceOffset(facing, cameraOrientation, deviceOrientation),
                    previewSize, CameraFrame.FrameFormat.NV21_BYTEARRAY);

            if (frameCallback != null) {
                frameCallback.onFrameAvailable(cameraFrame);
            }
		}

		// One-shot mode must re-register every frame; buffered mode returns the just-used buffer
		// so the camera never runs out.
		if (mCameraDevice != null) {
			if (mUseOneShot) {
				mCameraDevice.setOneShotPreviewCallback(this);
			} else {
				if (data != null && camera != null) {
					camera.addCallbackBuffer(data);
				}
			}
		}

		// The first frame after a start in STATE_IDLE fires onStartPreview once and ends the
		// switching state.
		if (!previewRunning && callbacks != null && cameraState == CameraState.STATE_IDLE) {
			previewRunning = true;
			cameraOpened = false;
			callbacks.onStartPreview();
		}
	}

	@Override
	public void onBufferAvailable(byte[] buf) {
		// Buffers handed back by consumers are re-queued only while the camera is in a state that
		// accepts them.
		if (isCameraAvailable()) {
			mCameraDevice.addCallbackBuffer(buf);
		}
	}

	private boolean isCameraAvailable() {
		// Stopped and snapshot states reject buffers; every other state accepts them whenever a
		// device is open.
		switch (cameraState) {
			case STATE_PREVIEW_STOPPED:
			case STATE_SNAPSHOT_IN_PROGRESS:
				break;
			default:
				return mCameraDevice != null;
		}

		return false;
	}

	public static boolean useOneShot() {
		// One-shot callbacks are chosen only when Build.BRAND contains one particular brand name,
		// ignoring case.
		if ( !TextUtils.isEmpty(Build.BRAND)
				&& Build.BRAND.toLowerCase().contains("huawei")){
			Log.d("brand","brand is huawei");
			return true;
		}
		return false;
	}

	// 设置对焦模式
	private void applyDefaultFocus() {
		final Camera.Parameters parameters = mCameraParams;

		List<String> focusModes = parameters.getSupportedFocusModes();

        // Set before the mode choice, so it is refreshed even when no listed mode matches.
        supportFocusArea = parameters.getMaxNumFocusAreas() > 0;
		// Priority: continuous video (video sessions only), then continuous picture, infinity, and
		// fixed. supportAutoFocus is true only for the continuous modes. If no mode matches, the
		// focus mode and the flag are left unchanged.
		if (sessionType == SessionType.VIDEO
				&& focusModes
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) { // 若是录视频、包含视频的对焦模式，则设置为持续视频对焦模式
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			supportAutoFocus = true;
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) { // 持续图片对焦模式
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			supportAutoFocus = true;
		} else if (focusModes
				.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) { // 无限远对焦模式
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
			supportAutoFocus = false;
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) { // 固定对焦模式
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			supportAutoFocus = false;
		}
	}

	// 设置闪光灯
	private void setFlashMode(Flash flash) {
		// A front camera asked for flash ON uses TORCH when the device supports it; the check
		// reads the stored flash, not the argument.
		if (facing == Facing.FRONT
				&& isFlashModeSupport(Flash.TORCH) && this.flash == Flash.ON) {
			flash = Flash.TORCH;
		}
		if (null != mCameraParams && flash != null) {
			// Unsupported modes are silently skipped, leaving the previous flash mode in place.
			if (isFlashModeSupport(flash)) {
				mCameraParams.setFlashMode(flash.getStringValue());
				mCameraDevice.setParameters(mCameraParams);
			}
		}

	}

	// 设置显示的角度
	private void setDisplayOrientation() {
		if (mCameraDevice != null) {
			// CameraUtil derives the preview rotation from facing, sensor orientation and display
			// orientation.
			int off = CameraUtil.computeSensorToViewOffset(facing, cameraOrientation, displayOrientation);
			Log.d(TAG, "mCameraOrientation = " + cameraOrientation + ", mDisplayOrientation = " + displayOrientation + ", setDisplayOrientation  = " + off);
			mCameraDevice.setDisplayOrientation(off);
		}
	}

	private void setPreviewSize(Camera.Parameters parameters) {
		Camera.Size size = calcPreviewSize(parameters);
		// Also fills previewSize, which calcPictureSize and uncropped frames use.
		parameters.setPreviewSize(size.width, size.height);
		previewSize = new Size(size.width, size.height);
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
		mCameraDevice.setParameters(mCameraParams);
		android.util.Log.d(TAG, "setPreviewSize mPreviewWidth = " + mPreviewWidth
				+ ", mPreviewHeight = " + mPreviewHeight);
	}

	private Camera.Size calcPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> supportedPreviewSizes = parameters
				.getSupportedPreviewSizes();

		List<Camera.Size> allSupportedSizes = new ArrayList<Camera.Size>();

		// Target preview height comes from PreviewSizeOption; only 4:3 sizes are preferred.
		int targetPreviewSize = PreviewSizeOption.getInstance().getTargetPreviewHeight();
		Point aspectRatio = new Point(4, 3);
		double targetRatio = (double) aspectRatio.x / aspectRatio.y;

		// 排列照相Size
		Collections.sort(supportedPreviewSizes, mPreviewSizeComparator);
		for (Camera.Size size : supportedPreviewSizes) {
			double dWidth = (double) size.width / (double) size.height;
			double dHeight = (double) size.height / (double) size.width;

			// Accepts 4:3 in either orientation within 0.001, e.g. 1280x960 or 960x1280.
			if (Math.abs(dWidth - targetRatio) <= 0.001
					|| Math.abs(dHeight - targetRatio) <= 0.001) {
				Log.d(TAG, "接近可取分辨率 supportedPreviewSizes -width=" + size.width
						+ "--height=" + size.height);
				allSupportedSizes.add(size);
			}
		}

		// Pick the largest 4:3 size whose height does not exceed the target height.
		if (!allSupportedSizes.isEmpty()) {
			for (Camera.Size size : allSupportedSizes) {
				// Descending order makes this the largest fit: with target 720 and sizes
				// 1440x1080, 1280x960, 960x720, 640x480, the result is 960x720.
				if (size.height <= targetPreviewSize)
					return size;
			}
			// All 4:3 sizes are above the target height: fall back to the largest supported size.
			return supportedPreviewSizes.get(0);
		}

		// No 4:3 size: collect sizes whose height lies between half the target and the target.
		for (Camera.Size size : supportedPreviewSizes) {
			// Heights between half the target and the target qualify; target 720 accepts 360 to
			// 720.
			if (size.height >= targetPreviewSize / 2
					&& size.height <= targetPreviewSize)
				allSupportedSizes.add(size);
		}

		Camera.Size optimalSize = null;
		for (Camera.Size size : allSupportedSizes) {
			if (optimalSize == null) {
				optimalSize = size;
				continue;
			}
			// 返回长宽相差最小的
			if (Math.abs((float) size.width / (float) size.height - (float) aspectRatio.x
					/ (float) aspectRatio.y) < Math.abs((float) optimalSize.width
					/ (float) optimalSize.height - (float) aspectRatio.x
					/ (float) aspectRatio.y)) {
				optimalSize = size;
			}
		}

		// Nothing chosen: fall back to the first collected size, else the middle supported size.
		if (optimalSize == null) {
			if (!allSupportedSizes.isEmpty()) {
				optimalSize = allSupportedSizes.get(0);
			} else if(!supportedPreviewSizes.isEmpty()){
				// Last resort is the middle entry of the sorted supported list.
				optimalSize =  supportedPreviewSizes.get(supportedPreviewSizes.size() / 2);
			}
		}
		return optimalSize;
	}

	public void calcFinalSize() {
		// Fits previewRatio inside the preview by full height first; e.g. 1280x960 with 16:9 gives
		// width 1706, too wide, so width becomes 1280 and height 1280 * 9 / 16 = 720.
		if (previewRatio != null
				&& previewRatio.x != 0
				&& previewRatio.y != 0
				&& mPreviewHeight != 0 && mPreviewWidth != 0) {
			int newHeight = mPreviewHeight;
			int newWidth = (int) (mPreviewHeight * 1f * previewRatio.x / previewRatio.y);
			if (newWidth > mPreviewWidth) {
				newWidth = mPreviewWidth;
				newHeight = (int) (newWidth * 1f * previewRatio.y / previewRatio.x);
			}

			if (newHeight > mPreviewHeight) {
				newHeight = mPreviewHeight;
				newWidth = mPreviewWidth;
			}

			// Both sides are floored to multiples of 4, so 1706 would become 1704.
			mFinalHeight = newHeight / 4 * 4;
			mFinalWidth = newWidth / 4 * 4;

			mFinalSize = new Size(mFinalWidth, mFinalHeight);
		}
	}

	private Camera.Size calcPictureSize(boolean record, Camera.Parameters parameters) {
		List<Camera.Size> all = parameters.getSupportedPictureSizes();
		// The limit below depends on screen width only.
		int maxWidth = mScreenWidth;
		if (mScreenWidth > 720 && mTargetVideoWidth < 720) {
		}
		// Target aspect is the preview's own, e.g. 1.333 for a 1280x960 preview.
		double base16_9 = 1.0 * previewSize.mWidth / previewSize.mHeight;
		if (all == null)
			return null;

		List<Camera.Size> list = new ArrayList<Camera.Size>();
		for (Camera.Size s : all) {
			Log.d(TAG, "pic size list: " + s.width + ", " + s.height);
			double rate_w = (double) s.width / (double) s.height;
			double rate_h = (double) s.height / (double) s.width;
			if (Math.abs(rate_w - base16_9) <= 0.001
					|| Math.abs(rate_h - base16_9) <= 0.001) {
				list.add(s);
			}
		}

		// Without a size matching the preview aspect, 4:3 sizes are tried instead.
		if (list.isEmpty()) {
			for (Camera.Size s : all) {
				double rate_w = (double) s.width / (double) s.height;
				double rate_h = (double) s.height / (double) s.width;
				if (Math.abs(rate_w - (double) 4 / (double) 3) <= 0.001
						|| Math.abs(rate_h - (double) 4 / (double) 3) <= 0.001) {

					list.add(s);
				}
			}
		}

		// Largest width first, so scanning from the end moves upward from the smallest.
		Collections.sort(list, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				return rhs.width - lhs.width;
			}
		});

		if (record) {
			int limitSize;
			if (maxWidth <= 480) {
				limitSize = 640;
			} else {
				limitSize = 1024;
			}
			// Returns the smallest width at or above the limit; startPreview always passes record
			// false.
			for (int i = list.size() - 1; i >= 0; i--) {
				Camera.Size s = list.get(i);
				if (s.width >= limitSize) {
					return s;
				}
			}
		} else {
			int limitSize;
			if (maxWidth <= 480) {
				limitSize = 1080;
			} else if (maxWidth > 480 && maxWidth <= 640) {
				limitSize = 1280;
			} else {
				limitSize = 1600;
			}
			// E.g. a 1080-wide screen gives limit 1600; widths 4000, 3264, 2048, 1600, 1280 yield
			// 1600.
			for (int i = list.size() - 1; i >= 0; i--) {
				Camera.Size s = list.get(i);
				if (s.width >= limitSize) {
					return s;
				}
			}

		}

		// When nothing reaches the limit, the largest filtered size wins, else the first size in
		// the device's own order.
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return all.get(0);
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Save currently focus State.
		if (cameraState == CameraState.STATE_FOCUSING) {
			cameraState = CameraState.STATE_FOCUSED;
			// Notify the end of auto focus after the reset delay.
			if (mHandler != null) {
				mHandler.removeCallbacks(mRunnableSetFocusMode);
				mHandler.postDelayed(mRunnableSetFocusMode, mFocusResetDelay);
			}
		} else if (cameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED && callbacks != null) {
			callbacks.onAutoFocusFinish();
		}
	}

	/**
	 * Runs the blocking open off the caller's thread and reports through mHandler.
	 */
	private class CameraOpenThread extends Thread {

		private static final String TAG = "CameraOpenThread";
		private int mCameraNumber = 0;
		private boolean canceled = false;
		public CameraOpenThread() {
			setName("CameraOpenThread");
		}

		@Override
		public void run() {
			mCameraLock.lock();
			try {
				// An already open device is not reopened, but completion is still reported.
				if (mCameraDevice == null) {
					// The camera device is not  opened, open the camera.
					previewRunning = false;
					mCameraNumber = Camera.getNumberOfCameras();
					// With one camera, forcing BACK makes cameraId point at it.
					if (mCameraNumber == 1) {
						setFacing(Facing.BACK);
					}
					try {
						// Any Throwable, including a missing permission or a busy camera, posts
						// the failure and clears the thread reference.
						mCameraDevice = CameraUtil.openCamera(cameraId);
					} catch (Throwable e) {
						mHandler.sendEmptyMessage(MSG_CAMERA_OPEN_FAIL);
						mCameraOpenThread = null;
						return;
					}
				}
				// Notify UI thread the open camera process is done.
				if (!canceled) {
					mHandler.sendEmptyMessage(MSG_CAMERA_OPEN_DONE);
				}
			} finally {
				mCameraLock.unlock();
			}
		}

		// UI thread want abandon this task, set the canceled flag.
		public void cancel() {
			canceled = true;
		}
	}

	// Message sent when camera open done.
	public final static int MSG_CAMERA_OPEN_DONE = 1;
	// Message sent when camera open fail.
	public final static int MSG_CAMERA_OPEN_FAIL = 2;
	/**
	 * The no-argument Handler binds to the Looper of the thread creating this object, so that
	 * thread must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg != null && msg.what == MSG_CAMERA_OPEN_DONE) {

				// Reapplies parameters saved by closeCamera; on a first open there are none and
				// only the focus notification runs.
				if (mCameraParams != null) {
					mCameraDevice.setParameters(mCameraParams);
				}
				else {
					mRunnableSetFocusMode.run();
				}

				// Preview starts only if the state is STATE_PREVIEW_STOPPED; clearing the thread
				// reference ends the opening phase for isSwitchingCamera.
				startPreview();
				mCameraOpenThread = null;

				if (callbacks != null) {
					callbacks.onCameraOpened();
				}

			} else if (msg.what == MSG_CAMERA_OPEN_FAIL) {

				if (callbacks != null) {
					callbacks.onCameraOpenFail();
				}
			}
		}
	};

	/* 对焦相关 */

	// Notifies that auto focus has finished.
	private Runnable mRunnableSetFocusMode = new Runnable() {
		@Override
		public void run() {
			// Posted with mFocusResetDelay from onAutoFocus and manualFocus; autoFocus,
			// closeCamera and reStartCamera remove it.
			if (callbacks != null) {
				callbacks.onAutoFocusFinish();
			}
		}
	};

	/**
	 * Orders by descending width, and by descending height when widths match.
	 */
	protected Comparator<Camera.Size> mPreviewSizeComparator = new Comparator<Camera.Size>() {
		@Override
		public int compare(Camera.Size sizePre, Camera.Size sizeAfter) {
			if(0 == (sizeAfter.width - sizePre.width)) {
				return sizeAfter.height - sizePre.height;
			} else {
				return sizeAfter.width - sizePre.width;
			}
		}
	};

	/**
	 * Single-area list reused by setFocusArea.
	 */
	List<Camera.Area> mFocusAreas = null;
	/**
	 * Maps a view point into the camera's -1000..1000 space, rotates it by the negative sensor
	 * orientation and returns a 150-unit area of weight 1000 plus a 300-unit area of weight 100;
	 * the center point yields (-75,-75,75,75) and (-150,-150,150,150).
	 */
	private static List<Camera.Area> computeMeteringAreas(
			double focus_x,
			double focus_y,
			int preview_width,
			int preview_height,
			int sensor_orientation) {

		double FOCUS_AREA_SIZE = 150;
		double FOCUS_BOOST = 2;

		// convert screen coordinates to -1000 .... 1000 where 0,0 is the screen center
		double focus_center_x = (-1000d + 2000d * (focus_x / (double) preview_width)); // left edge is -1000, right is +1000
		double focus_center_y = (-1000d + 2000d * (focus_y / (double) preview_height)); // top edge is -1000, bottom is +1000

		// rotate the coordinates
		double angle = -sensor_orientation * Math.PI / 180d;
		double rotated_x = focus_center_x * Math.cos(angle) - focus_center_y * Math.sin(angle);
		double rotated_y = focus_center_x * Math.sin(angle) + focus_center_y * Math.cos(angle);

		Rect metering_rect = computeMeteringArea(rotated_x, rotated_y, FOCUS_AREA_SIZE);
		Rect metering_rect_boosted = computeMeteringArea(rotated_x, rotated_y, FOCUS_AREA_SIZE * FOCUS_BOOST);

		List<Camera.Area> list = new ArrayList<Camera.Area>(2);
		list.add(new Camera.Area(metering_rect, 1000));
		list.add(new Camera.Area(metering_rect_boosted, 100));
		return list;
	}
	private static Rect computeMeteringArea(double focus_centre_x, double focus_centre_y, double area_size) {
		// Each edge is clamped separately, so near a border the area shrinks instead of shifting:
		// center x 980 with size 150 gives left 905 and right 1000.
		return new Rect( (int)Math.max(focus_centre_x - area_size / 2d, -1000d),
				(int)Math.max(focus_centre_y - area_size / 2d, -1000d),
				(int)Math.min(focus_centre_x + area_size / 2d, 1000d),
				(int)Math.min(focus_centre_y + area_size / 2d, 1000d));
	}

}
