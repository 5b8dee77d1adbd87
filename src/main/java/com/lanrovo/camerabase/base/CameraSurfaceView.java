/*
 * A layout that inflates a tiny preview surface and a render view, and after init drives a
 * Camera1Imp controller whose frames reach the render view through mFrameCallback. The lifecycle
 * and camera methods forward to the controller and do nothing until init has built it. For
 * recording, startRecordVideo attaches the encoder listeners and calls the render's start hook.
 * stopRecordVideo either ends through the render or resets the encoder. The encoder's stop report
 * is handled on the main thread, which keeps or deletes the file and notifies
 * IVideoRecordCallback. init must run before any recording call, because the recording code uses
 * the encoder and handler without a null check.
 */
package com.lanrovo.camerabase.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrovo.camerabase.R;
import com.lanrovo.camerabase.camera1.Camera1Imp;
import com.lanrovo.camerabase.camera1.SurfaceLayout;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.video.MpegEncoder;
import com.lanrovo.camerabase.video.VideoRecorderCallBack;
import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base camera surface view
 */
public class CameraSurfaceView extends RelativeLayout {

    private final static String TAG = CameraSurfaceView.class.getSimpleName();

    /**
     * Stays null until init, so each forwarding method checks it and returns a default instead of
     * failing.
     */
    protected CameraController cameraController;
    protected ICameraCallbacks cameraCallbacks;
    protected BaseSurfaceRender surfaceRender;
    private IVideoRecordCallback mVideoCallback;

    //surfaceview in camera
    private SurfaceLayout mPreviewLayout = null;

    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Created in init on the main looper; both encoder callbacks post through it, so their
     * handling runs on the UI thread.
     */
    private Handler mUiHandler;

    private MpegEncoder mMpegEncoder;

    private long mStartTime = 0;

    private long mStopTime = 0;

    /**
     * Whole elapsed seconds as text, truncated: a start at 1000 ms and a stop at 6500 ms give 5500
     * / 1000, which is "5".
     */
    private String mVideoDuration = null;

    /**
     * Set when a recording ends in failure. The next onVideoStop then deletes the produced file
     * instead of keeping it, and clears the flag.
     */
    private boolean mUsePicReplaceVideo = false;

    /**
     * Paths of kept recordings, appended only by addVideoList after a non-empty file is confirmed.
     */
    private List<String> mVideoList = new ArrayList<>();

    /**
     * Passed to Camera1Imp in init; this class itself never invokes these methods.
     */
    public interface ICameraCallbacks {
        void onCameraOpened();

        void onCameraOpenFail();

        void onCameraClosed();

        void onSwitchFinish(int cameraID);

        void onShutter(boolean playSound);

        void onPictureCaptured(byte[] jpeg);

        void onPreviewFrameCaptured(String fullPath);

        void onStartPreview();

        void onStopPreview();

        void onAutoFocusFinish();

        void OnManualFocusStart(PointF point);

        void OnManualFocusEnd(boolean success, PointF point);

        void dispatchOnZoomChanged(float zoom,PointF[] fingers);

        void dispatchOnExposureCorrectionChanged(float newEv, float[] range,PointF[] fingers);
    }

    /**
     * This class calls onStartRecord when recording begins and onStopSuccessful with true or false
     * when a stop is handled. It calls updateRecordProgress for each encoder progress report, and
     * finishVideo for a kept file when attachEdgeTime is true.
     */
    public interface IVideoRecordCallback {
        void onStartRecord();

        void onStopSuccessful(boolean usePic);

        void updateRecordProgress(long curDuration);

        void finishVideo(String videoPath);
    }

    public interface IFrameCallback {
        void onFrameAvailable(CameraFrame frame);
    }

    public CameraSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        initControls();
    }

    public CameraSurfaceView(Context context) {
        super(context);
        initControls();
    }

    /**
     * The controller receives mFrameCallback, which is already set because field initializers run
     * before any method. The surface callback is registered before the handler and encoder exist,
     * so recording must wait until init returns.
     */
    public void init(Activity activity, RenderEngine engine, ICameraCallbacks cameraCallbacks) {
        this.cameraCallbacks = cameraCallbacks;
        cameraController = new Camera1Imp(activity, cameraCallbacks, mFrameCallback);
        surfaceRender.setRenderEngine(engine);
        addSurfaceCallBack(mPreviewLayout);
        mUiHandler = new Handler(Looper.getMainLooper());
        mMpegEncoder = new MpegEncoder();
    }

    /**
     * Runs from both constructors, so mPreviewLayout and surfaceRender are resolved before init
     * and before onResume or onPause dereference surfaceRender.
     */
    private void initControls() {
        View.inflate(getContext(), R.layout.view_camera_surface, this);
        mPreviewLayout = (SurfaceLayout) findViewById(R.id.surfaceview_layout);
        surfaceRender = (BaseSurfaceRender) findViewById(R.id.surface_render_view);
    }

    public void setCameraVideoCallback(IVideoRecordCallback callback) {
        this.mVideoCallback = callback;
    }

    /**
     * Opens the camera before resuming the render. Before init, only the render is resumed.
     */
    public void onResume() {
        if (cameraController != null) {
            cameraController.openCamera();
        }
        surfaceRender.onResume();

    }

    public void onPause() {
        if (cameraController != null) {
            cameraController.closeCamera();
        }
        surfaceRender.onPause();
    }

    public void openCamera() {
        if (cameraController != null) {
            cameraController.openCamera();
        }
    }

    public void closeCamera() {
        if (cameraController != null) {
            cameraController.closeCamera();
        }
    }

    public void startPreview() {
        if (cameraController != null) {
            cameraController.startPreview();
        }
    }

    public void stopPreview() {
        if (cameraController != null) {
            cameraController.stopPreview();
        }
    }

    public void switchCamera() {
        if (cameraController != null) {
            cameraController.switchCamera();
        }
    }

    public void setSessionType(SessionType sessionType) {
        if (cameraController != null) {
            cameraController.setSessionType(sessionType);
        }
    }

    public CameraState getCameraState() {
        // Before init this reports a stopped preview, so callers treat the camera as idle.
        return cameraController == null ? CameraState.STATE_PREVIEW_STOPPED : cameraController.getCameraState();
    }

    public boolean isSwitchingCamera() {
        return cameraController == null ? false : cameraController.isSwitchingCamera();
    }

    /**
     * True only when a controller exists and its state is neither a snapshot in progress nor a
     * stopped preview.
     */
    public boolean isCameraEnable() {
        return cameraController == null ? false :
        cameraController.getCameraState() != CameraState.STATE_SNAPSHOT_IN_PROGRESS &&
                cameraController.getCameraState() != CameraState.STATE_PREVIEW_STOPPED;
    }

    public Flash getFlash() {
        return cameraController == null ? Flash.OFF : cameraController.getFlash();
    }

    public void capturePicture(String path) {

    }

    public void captureFrame() {
        // Do nothing
    }

    /**
     * Runs the runnable through the render view's queueEvent rather than on the calling thread.
     */
    public void renderPost(Runnable r) {
        surfaceRender.queueEvent(r);
    }

    /**
     * Shrinks the preview surface to 1x1 and hands its holder to the camera.
     */
    private void addSurfaceCallBack(SurfaceLayout layout) {
        if (null != layout) {
            RelativeLayout.LayoutParams
                    params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            // Shrinks the preview surface to 1x1 so it takes no visible space. The camera still
            // needs it as a surface, while frames are shown through surfaceRender.
            params.width = 1;
            params.height = 1;
            layout.setLayoutParams(params);
        }
        layout.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // On creation, waits for the camera thread first, so startPreview is not issued
                // before the controller is ready.
                mSurfaceHolder = holder;
                if (cameraController!=null && cameraController instanceof Camera1Imp) {
                    ((Camera1Imp)cameraController).waitForCameraThread();
                }
                if (cameraController!=null) {
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Stores the latest holder and passes it to Camera1Imp without blocking the UI
                // thread.
                mSurfaceHolder = holder;
                if (cameraController!=null && cameraController instanceof Camera1Imp) {
                    ((Camera1Imp)cameraController).setSurfaceHolderAsync(mSurfaceHolder);
                }
            }

        });
    }

    /**
     * start record
     */
    public void startRecordVideo(String path) {
        // If the encoder already reports attachEdgeTime, no recording starts: the caller gets
        // onStopSuccessful(true) and the method returns.
        if (mMpegEncoder != null && mMpegEncoder.attachEdgeTime()) {
            if (null != mVideoCallback) {
                mVideoCallback.onStopSuccessful(true);
            }
            return;
        }

        if (null != mVideoCallback) {
            mVideoCallback.onStartRecord();
        }

        // Clears any failure flag left by an earlier attempt, so the new file is not deleted when
        // it stops.
        mUsePicReplaceVideo = false;
        mMpegEncoder.setVideoRecorderCallBack(videoRecorderCallBack);
        mMpegEncoder.setOnRecorderErrorListener(videoErrorRecorderCallBack);
        surfaceRender.onBeforeRender();

        // Start time is taken after the render hook, and stopRecordVideo measures the duration
        // from it.
        mStartTime = System.currentTimeMillis();
        mVideoDuration = null;
    }


    /**
     * stop record
     */
    private void stopRecordVideo(boolean success) {
        // Success path: the render's end hook is called and the duration is stored in whole
        // seconds.
        if (success) {
            surfaceRender.onAfterRender();
            mStopTime = System.currentTimeMillis();
            mVideoDuration = "" + (int) ((mStopTime - mStartTime) / 1000);
            mUsePicReplaceVideo = false;
        } else {
            // Failure path: the flag is set before stopping, so a stop report that still arrives
            // deletes the file. The encoder is then reset and both listeners are detached.
            mUsePicReplaceVideo = true;
            mMpegEncoder.stopRecord();
            mMpegEncoder.resetRecord();
            mMpegEncoder.setVideoRecorderCallBack(null);
            mMpegEncoder.setOnRecorderErrorListener(null);
            usePicReplaceVideo();
        }
    }

    /**
     * Called from the failure path of stopRecordVideo; it does nothing here.
     */
    public void usePicReplaceVideo() {
       //do nothing
    }

    /**
     * Reports a successful stop before appending, so the callback runs even while the list is
     * being updated.
     */
    private void addVideoList(String path) {
        if (null != mVideoCallback) {
            mVideoCallback.onStopSuccessful(true);
        }
        mVideoList.add(path);
    }

    private VideoRecorderCallBack videoRecorderCallBack = new VideoRecorderCallBack() {

        @Override
        public void onVideoStop(final String path) {
            mUiHandler.post(new Runnable() {

                @Override
                public void run() {
                    // An empty path means the encoder produced nothing: it is stopped and
                    // finished, and a failure is reported. A non-empty path is deleted if the
                    // failure flag is set. Otherwise it is kept only when the file exists and has
                    // a length above zero.
                    if (!TextUtils.isEmpty(path)) {
                        final File f = new File(path);
                        if (mUsePicReplaceVideo) {
                            if (f.exists()) {
                                f.delete();
                            }
                            mUsePicReplaceVideo = false;
                        } else {
                            if (f.exists() && f.length() > 0) {
                                addVideoList(path);

                                // finishVideo is sent only when the encoder reports attachEdgeTime
                                // after a kept file. Otherwise only the onStopSuccessful(true)
                                // from addVideoList is sent.
                                if (mMpegEncoder.attachEdgeTime()) {
                                    if (null != mVideoCallback) {
                                        mVideoCallback.finishVideo(path);
                                    }
                                }
                                // keeps the recorder callback attached
                                return;
                            } else {
                                // The file is missing or zero-length, so it is not added to the
                                // list and a failure is reported.
                                if (null != mVideoCallback) {

                                    mVideoCallback.onStopSuccessful(false);
                                }
                            }
                        }

                    } else {
                        mMpegEncoder.stopRecord();
                        mMpegEncoder.finish();
                        if (null != mVideoCallback) {
                            mVideoCallback.onStopSuccessful(false);
                        }
                    }
                    // Every branch except the kept-file one reaches this line and detaches the
                    // recorder callback.
                    mMpegEncoder.setVideoRecorderCallBack(null);
                }
            });

        }

        @Override
        public void onProcess(final long progress) {
            // Progress is forwarded unchanged on the main thread, and dropped when no video
            // callback is set.
            mUiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (null != mVideoCallback) {
                        mVideoCallback.updateRecordProgress(progress);
                    }
                }
            });

        }

    };

    /**
     * Video Error callback
     */
    private OnRecorderErrorListener videoErrorRecorderCallBack = new OnRecorderErrorListener() {

        @Override
        public void onVideoError(int what, int extra) {
            // Errors are only logged; recording state, listeners and callbacks are left as they
            // are.
            Log.e(TAG, "video Error what=" + what + ",extra=" + extra);
        }

        @Override
        public void onAudioError(int what, String message) {
            Log.e(TAG, "audio what=" + what + ",message=" + message);
        }
    };

    public void setCameraState(CameraState state) {
        // Do nothing
    }


    /**
     * Given to the controller in init; it forwards each frame to the render and skips frames while
     * surfaceRender is null.
     */
    private IFrameCallback mFrameCallback = new IFrameCallback() {
        @Override
        public void onFrameAvailable(CameraFrame frame) {
            if (surfaceRender != null) {
                surfaceRender.updateFrame(frame);
            }
        }
    };
}
