/*
 * Drives a legacy android.hardware.Camera device behind a filter preview view. A background thread
 * opens the camera and posts message 8199, and the handler then calls startPreview on the
 * handler's thread. startPreview chooses preview and picture sizes, sets orientation and flash,
 * registers frame callbacks and starts face detection. Each frame is center-cropped to the size
 * computed from the requested preview ratio and handed to setImage. The class also runs photo
 * capture, autofocus state, recording of video segments that are merged on finish, and mapping of
 * face landmarks for sticker rendering. mCameraState, mCameraDevice and the buffers are shared by
 * the open thread, camera callbacks and UI code, and startPreview and stopPreview serialize on
 * mPreviewLock.
 */
package com.melnetor.selfie.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnetor.camerautil.MpegEncoder;
import com.melnetor.camerautil.VideoRecorderCallBack;
import com.melnetor.collage.Collage;
import com.melnetor.filter.BlingEffect;
import com.melnetor.filter.CameraFilterView;
import com.melnetor.filter.FilterEngine;
import com.melnetor.filter.FilterSurface;
import com.melnetor.filter.ViewPort;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.manager.VideoFilterManager;
import com.melnetor.util.CommentUtils;
import com.melnetor.util.CommonHelper;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.CompatibilityUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.ScreenRatioHelper;
import com.melnetor.util.ScreenSize;
import com.melnetor.view.StorageDialog;
import com.lanrovo.camerabase.camera1.CameraHolder;
import com.lanrovo.camerabase.camera1.CameraManager;
import com.lanrovo.camerabase.camera1.CameraUtil;
import com.lanrovo.camerabase.camera1.SurfaceLayout;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.utils.PreviewSizeOption;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.SDCardUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.stickersdk.sticker.CameraStickerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The view registers itself as the camera's autofocus callback, so results arrive in onAutoFocus.
 * It also registers as the preview callback, so each frame arrives in onPreviewFrame.
 */
public class CameraControlView extends CameraFilterView implements Camera.AutoFocusCallback, Camera.PreviewCallback {

    private static final String TAG = "CameraControlView";
    /**
     * initViews sets these four fields from the screen size. viewHeight is later replaced by
     * onSizeChanged and applyPreviewRatio, while viewWidth keeps the screen width.
     */
    protected int viewWidth;//布局宽度
    protected int viewHeight;//布局高度
    protected int screenWidth;//屏幕宽度
    protected int screenHeight;//屏幕高度
    /**
     * Comes from VideoTacticsManager for the screen size and is passed to startFaceDetect when
     * preview starts.
     */
    protected int fitVideoWidth;
    /**
     * Stays null until setPreviewRatio is called. While it is null, startPreview does nothing and
     * calcFinalSize returns early.
     */
    protected Point previewRatio;//预览比例
    private Activity mActivity = null;
    private CameraManager.CameraProxy mCameraDevice = null;
    private CameraOpenThread mCameraOpenThread = null;
    private SurfaceHolder mSurfaceHolder = null;
    private CameraControlListener mCameraControlListener;
    private Camera.Parameters mCameraParams = null;
    protected int cameraId = 1; // 1:front   0:back
    private OrientationEventListener mOrientationListener;
    /**
     * Stays -1 until the first known orientation event. After that it holds the rounded angle
     * pushed to setPreviewRotation and to the listener.
     */
    private int mOrientation = -1;
    public static final int STYLE_VIDEO = 0;
    public static final int STYLE_NORMAL = 1;
    private AppConfig mAppConfig = AppConfig.getInstance();
    private MpegEncoder mMpegEncoder;

    /**
     * These are the values of mCameraState. It is PREVIEW_STOPPED until startPreview succeeds and
     * IDLE while previewing. autoFocus and onAutoFocus move it through FOCUSING and FOCUSED, and
     * takePicture sets SNAPSHOT_IN_PROGRESS. onAutoFocus reads CAPTURE_AFTER_FOCUSED to trigger a
     * capture.
     */
    public static final int PREVIEW_STOPPED = 0;
    public static final int IDLE = 1;
    public static final int FOCUSING = 2;
    public static final int SNAPSHOT_IN_PROGRESS = 3;
    public static final int FOCUSED = 4;
    public static final int CAPTURE_AFTER_FOCUSED = 5;

    public int mCameraState = PREVIEW_STOPPED;
    /**
     * flashStateIndex indexes this array, and the selected string is passed unchanged to
     * setFlashMode. Any index other than 0 or 1 throws in getFlashState, startPreview and
     * needScreenLight.
     */
    private String[] mSwitchValues = {"off", "on"};

    int flashStateIndex = 0;    // 0:off 1:on

    /**
     * onPause sets this to true and onResume clears it. While it is true, onPreviewFrame drops
     * frames without returning buffers to the camera.
     */
    public boolean mPause = false;

    private boolean mUseOneShot = false; //是否使用单次预览回调

    /**
     * Holds the last preview ratio applied, as x divided by y. applyPreviewRatio compares against
     * it to decide between recomputing the crop and restarting the camera.
     */
    private double mAspectRatio = 0;
    /**
     * These hold the size of the cropped output frame. They default to 1280x720 until
     * calcFinalSize has valid inputs, and they are always rounded down to multiples of 4.
     */
    private int mFinalWidth = 1280;
    private int mFinalHeight = 720;
    private int mStyle = STYLE_NORMAL;

    /**
     * Distance of the viewport from the bottom of the view. Any negative value centers the
     * viewport vertically instead.
     */
    protected int previewOffset = 0;
    /**
     * Becomes true on the first frame delivered while the state is IDLE, so onStartPreview fires
     * once per preview session. startRecord refuses to start until it is true.
     */
    protected boolean previewStarted = false;

    /**
     * These hold the latest 3D detection results from onDetect3D. setEngineSticker rescales them
     * in place.
     */
    private float[][] m3Dmarks;

    private float[][] m66marks;

    private float[][] mTran;

    /**
     * The handler belongs to the thread that constructs the view, so startPreview triggered by
     * message 8199 runs there and not on CameraOpenThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 8199: the open thread has opened the camera.
            if (msg.what == 8199) {
                startPreview();
            } else if (msg.what == 4100) {
                // arg1 carries a string resource id, so the int overload of Toast.makeText is
                // used.
                Toast.makeText(getContext(), msg.arg1, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void setStyle(int s) {
        mStyle = s;
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * An aspect of exactly 1.0 is stored as 4/3, about 1.333. Any other value is stored unchanged.
     */
    public void setAspectRatio(double aspect) {
        if (aspect == 1.0) {
            mAspectRatio = 4.0f / 3;
        } else {
            mAspectRatio = aspect;
        }
    }

    public CameraControlView(Context context) {
        this(context, null);
    }

    /**
     * The context must be an Activity, because the cast throws otherwise. The device orientation
     * listener is built on the application context and reports through mDeviceOrientationListener.
     */
    public CameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        mDeviceOrientationEventListener = new DeviceOrientationEventListener(this.context.getApplicationContext(), mActivity);
        mDeviceOrientationEventListener.setDeviceOrientationListener(mDeviceOrientationListener);
    }

    /**
     * 初始化view
     */
    @Override
    protected void initViews(boolean recording) {
        // The FilterSurface fills the whole layout and shows the processed frames. Its touch
        // listener returns false, so touches are never consumed here.
        mFilterSurface = new FilterSurface(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mFilterSurface, params);
        mFilterSurface.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //通过OrientaionListener监听系统手动和强制旋转影响的角度变化
        mOrientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Skipping ORIENTATION_UNKNOWN keeps the last rounded angle instead of feeding -1
                // into the rounding.
                if (orientation == ORIENTATION_UNKNOWN) return;
                // The raw angle is rounded with the previous rounded value as the second input.
                // The result then updates preview rotation and is forwarded to the listener.
                mOrientation = CommentUtils.roundOrientation(orientation, mOrientation);
                setPreviewRotation(mOrientation, mCameraOrientation);
                if (mCameraControlListener != null) {
                    mCameraControlListener.setChangeOrientation(mOrientation);
                }
            }
        };

        mMpegEncoder = getEncoder();
        ScreenSize screenSize = CommonUtil.getScreenSize(getContext());
        // View and screen sizes start equal. calcFinalSize later divides by both view dimensions,
        // so a zero screen size makes it return early.
        viewWidth = screenWidth = screenSize.getW();
        viewHeight = screenHeight = screenSize.getH();
        fitVideoWidth = VideoTacticsManager.getFitVideoSize(screenWidth, screenHeight).getVideoWidth();
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setCameraControlListener(CameraControlListener l) {
        mCameraControlListener = l;
    }

    public void openCamera() {
        // When the permission request call returns false, the camera is not opened here. Nothing
        // retries until openCamera or reStartCamera is called again.
        if (!PermissionUtil.requestOpenCameraPermission((Activity) getContext())) {
            return;
        }
        mCameraOpenThread = new CameraOpenThread();
        mCameraOpenThread.start();
    }

    /**
     * After a pause, the camera is reopened only when force is true. With force false, the device
     * released in onPause stays closed until openCamera or reStartCamera runs.
     */
    public void onResume(boolean force) {
        super.onResume();
        if (mPause && force) {
            mCameraOpenThread = new CameraOpenThread();
            mCameraOpenThread.start();
        }
        mPause = false;
        if (mDeviceOrientationEventListener != null) {
            mDeviceOrientationEventListener.enable();
        }
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Joining the open thread first stops it from assigning mCameraDevice after the release
        // below.
        if (mCameraOpenThread != null && mCameraOpenThread.isAlive()) {
            CommonUtil.joinThreadSilently(mCameraOpenThread);
        }
        // Removing pending 8199 messages stops startPreview from running against a released
        // camera. It also removes the delayed focus-mode runnable.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableSetFocusMode);
            mHandler.removeMessages(8199);
            mHandler.removeMessages(32769);
        }
        if (mCameraDevice != null) {
            stopPreview();
            // The parameters are read while the device is still open. The camera is then released,
            // and the buffers are dropped so the next preview reallocates them for its own sizes.
            mCameraParams = mCameraDevice.getParameters();
            CameraHolder.instance().release();
            previewBuffers = null;
            finalBuffers = null;
            mCameraDevice = null;
        }
        mPause = true;
        if (mDeviceOrientationEventListener != null) {
            mDeviceOrientationEventListener.disable();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * 预览layout添加回调
     */
    public void addSurfaceCallBack(SurfaceLayout layout) {
        // The SurfaceView layout is shrunk to 1x1 pixels. The visible image is drawn by
        // mFilterSurface from the preview frames.
        if (layout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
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
                mSurfaceHolder = holder;
                // Waiting for the open thread here blocks the caller until the open attempt ends.
                // That way mCameraDevice is settled before the null check that decides whether to
                // start preview.
                CommonUtil.joinThreadSilently(mCameraOpenThread);
                if (mCameraDevice != null) {
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mSurfaceHolder = holder;
                if (mCameraDevice != null) {
                    // The preview display is reattached whenever the surface changes while a
                    // camera is open.
                    mCameraDevice.setPreviewDisplayAsync(mSurfaceHolder);
                }
                LogUtil.logV(TAG, "surfaceChanged");
            }
        });
    }

    /**
     * Both startPreview and stopPreview take this lock, so stopping and starting never interleave.
     * startPreview also synchronizes on the view itself.
     */
    private Object mPreviewLock = new Object();

    /**
     * 相机开始工作
     */
    private synchronized void startPreview() {
        // Preview starts only from PREVIEW_STOPPED with an open device and a non-null
        // previewRatio. mCameraState becomes IDLE only after startPreviewAsync, so an exception
        // leaves it PREVIEW_STOPPED and a later call can retry.
        synchronized (mPreviewLock) {
            if (mCameraState != PREVIEW_STOPPED || mCameraDevice == null) {
                LogUtils.d(TAG, "camera hasPreview point");
                return;
            }

            if (previewRatio != null) {
                Log.d("startpreview", "startpreview");
                //重置预览分辨率
                setPreviewSize();
                //重置相机属性
                mCameraParams = mCameraDevice.getParameters();
                // Any continuous-picture focus in progress is cancelled before display and flash
                // parameters are changed.
                if (mCameraParams != null && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.
                        equals(mCameraParams.getFocusMode())) {
                    mCameraDevice.cancelAutoFocus();
                }

                try {
                    //设置摄像头角度
                    setDisplayOrientation(cameraId);
                    //初始化显示
                    mCameraDevice.setPreviewDisplayAsync(mSurfaceHolder);
                    // The flash support flag is computed before setFlashMode below, because
                    // setFlashMode does nothing while the flag is false.
                    mAppConfig.isSupportFalsh = isFlashSupport();
                    BlingEffect.STAR_NUM = cameraId == 1 ? BlingEffect.FRONT_CAMERA_STAR : BlingEffect.BACK_CAMERA_STAR;
                    // With the front camera, the compatibility check passing and flash set to
                    // "on", setJ7 forces torch mode. Every other case passes "off" or "on"
                    // straight to setFlashMode.
                    if (cameraId == 1 && CompatibilityUtil.toAdaptationPhoneFrontFlash() && mSwitchValues[flashStateIndex].equals("on")) {
                        setJ7();
                    } else {
                        setFlashMode(mSwitchValues[flashStateIndex]);
                    }

                    // The initial face rectangle is the central half of the frame in normalized
                    // coordinates, from 0.25 to 0.75 on both axes.
                    setFaceRect(new RectF(0.25f, 0.25f, 0.75f, 0.75f));

                    // The crop buffers must exist before frames start arriving, because
                    // onPreviewFrame skips cropping while finalBuffers is null.
                    checkTempBuffer();
                    // One-shot mode must be re-armed after every frame in onPreviewFrame. Buffered
                    // mode queues three buffers here, and onPreviewFrame hands each one back after
                    // use.
                    if (CompatibilityUtil.useOneShot()) {
                        mUseOneShot = true;
                        mCameraDevice.setOneShotPreviewCallback(this);
                    } else {
                        mUseOneShot = false;
                        addCameraCallBack();
                        mCameraDevice.setPreviewCallbackWithBuffer(this);
                    }

                    startFaceDetect(fitVideoWidth);
                    mCameraDevice.startPreviewAsync();
                    mCameraState = IDLE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Allocates three buffers sized for a YUV 4:2:0 frame: width times height luma bytes plus half
     * that again for chroma. For 1280x960 that is 1,843,200 bytes each. They are queued on the
     * camera and rotate as onPreviewFrame returns them.
     */
    private void addCameraCallBack() {
        byte[][] tempBuff = new byte[][]{
                new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
                new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
                new byte[mPreviewWidth * mPreviewHeight * 3 / 2]};
        if (tempBuff == null
                || tempBuff[0].length != mPreviewWidth * mPreviewHeight * 3 / 2) {
            Log.d("startpreview", "try_new buffer");
            tempBuff = new byte[][]{
                    new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
                    new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
                    new byte[mPreviewWidth * mPreviewHeight * 3 / 2]};
        }
        for (int i = 0; i < tempBuff.length; i++) {
            mCameraDevice.addCallbackBuffer(tempBuff[i]);
        }
    }

    /**
     * The crop output buffers are reused while the first one's length matches the final size.
     * Otherwise three new ones are allocated, for example 960x720 gives 1,036,800 bytes each. Only
     * index 0 is checked, so all three are kept the same size.
     */
    private void checkTempBuffer() {
        if (finalBuffers == null
                || finalBuffers[0].length != mFinalWidth * mFinalHeight * 3 / 2) {
            Log.d("startpreview", "try_new buffer");
            finalBuffers = new byte[][]{
                    new byte[mFinalWidth * mFinalHeight * 3 / 2],
                    new byte[mFinalWidth * mFinalHeight * 3 / 2],
                    new byte[mFinalWidth * mFinalHeight * 3 / 2]};
        }
    }

    /**
     * Uses the same rule as checkTempBuffer, applied to previewBuffers and the preview size.
     */
    private void checkBuffer() {
        Log.d(TAG, "mPreviewW=" + mPreviewWidth + ",mPreviewH=" + mPreviewHeight);
        Log.d(TAG, "mFinalW=" + mFinalWidth + ",mFinalH=" + mFinalHeight);
        byte[][] tempBuff = previewBuffers;
        if (tempBuff == null
                || tempBuff[0].length != mPreviewWidth * mPreviewHeight * 3 / 2) {
            Log.d("startpreview", "try_new buffer");
            previewBuffers = new byte[][]{
                    new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
                    new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
                    new byte[mPreviewWidth * mPreviewHeight * 3 / 2]};
        }

    }

    /**
     * The preview size is chosen first, because calcPictureSize matches the picture ratio to
     * mPreviewWidth and mPreviewHeight. calcFinalSize also needs the preview size, so it runs
     * after setParameters.
     */
    private void setPreviewSize() {
        Camera.Parameters params = mCameraDevice.getParameters();
        if (params == null) {
            return;
        }
        Collage mCollage = null;
        if (mActivity != null && mActivity instanceof CameraActivity) {
            // The collage comes only from a CameraActivity host. Any other host leaves it null,
            // which selects the single-picture size thresholds.
            mCollage = ((CameraActivity) mActivity).mCollage;
        }
        Camera.Size previewSize = calcPreviewSize(params);
        params.setPreviewSize(previewSize.width, previewSize.height);
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        Log.d(TAG, "当前选取的分辨率为=" + mPreviewHeight + "*" + mPreviewWidth);

        Camera.Size pictureSize = calcPictureSize(mCollage, params);
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }
        mCameraDevice.setParameters(params);
        mCameraParams = params;

        calcFinalSize();

        if (mCameraControlListener != null) {
            mCameraControlListener.setPreviewSizeDone(previewSize);
        }
    }

    /**
     * 计算裁剪后输出尺寸
     */
    public void calcFinalSize() {
        if (previewRatio == null || previewRatio.x == 0 || previewRatio.y == 0
                || viewWidth == 0 || viewHeight == 0 || mPreviewHeight == 0 || mPreviewWidth == 0
                ) {
            LogUtils.e(TAG, "calcViewPort param is error");
            return;
        }

        int height;
        int width;

        LogUtils.i(TAG, "先以height为标准计算");
        // 表示 先以height为准计算
        height = mPreviewHeight;
        width = (int) (1.0f * height * previewRatio.x / previewRatio.y);
        if (width > mPreviewWidth) {
            //超出预览宽度 重算大小
            LogUtils.i(TAG, "超出宽度了 以宽来计算");
            width = mPreviewWidth;
            height = (int) (1.0f * width * previewRatio.y / previewRatio.x);
        }

        // After the width fallback, the height cannot exceed the preview height for a positive
        // ratio. This branch falls back to the full preview size.
        if (height > mPreviewHeight) {
            LogUtils.e(TAG, "calcViewPort 未知尺寸错误 保持原样不变");
            height = mPreviewHeight;
            width = mPreviewWidth;
        }

        // 取整，4的倍数
        mFinalHeight = height / 4 * 4;
        mFinalWidth = width / 4 * 4;

        Log.d(TAG, "calcViewPort final size mFinalWidth=" + mFinalWidth + "--mFinalHeight=" + mFinalHeight);

        //设置view的大小和屏幕的位置
        ViewPort port = new ViewPort();

        //宽高比
        float screenRatio = (float) height / (float) width;
        float r = screenRatio / ((float) viewWidth / (float) viewHeight);
        //使用摄像头适配的比例 计算预览宽高
        int finalHeight = viewHeight;
        int finalWidth = viewWidth;
        Log.d(TAG, "mViewHeight=" + viewHeight);
        if (r > 1) {
            finalWidth = viewWidth;
            finalHeight = (int) (finalWidth / screenRatio + 0.5);
        } else {
            finalHeight = viewHeight;
            finalWidth = (int) (finalHeight * screenRatio + 0.5);
        }
        port.width = finalWidth;
        port.height = finalHeight;

        // A viewport taller than three quarters of the view but narrower than it is widened to the
        // full view width. For a 1920-high view, the height must exceed 1440.
        if (port.height > viewHeight * 3 / 4 && port.width < viewWidth) {
            //小于全屏 填充全屏
            port.width = viewWidth;
        }

        // With a non-negative offset, the viewport bottom sits previewOffset pixels above the view
        // bottom. For example, 1920 - 200 - 1080 puts the top at y = 640.
        if (previewOffset >= 0) {
            port.y = viewHeight - previewOffset - finalHeight;
        } else {
            port.y = (int) ((viewHeight - port.height) / 2 + 0.5);// 把viewport设置到屏幕中心
        }
        port.x = (int) ((viewWidth - port.width) / 2 + 0.5);// 把viewport设置到屏幕中心

        LogUtils.i(TAG, String.format(Locale.CHINESE, "View port: x=%d, y=%d, width=%d, height=%d",
                port.x, port.y, port.width, port.height));
        setPreviewSize(mFinalWidth, mFinalHeight);
        if (null != mFilterSurface) {
            mFilterSurface.setViewPort(port);
        }

        if (null != previewDisplayRectDoneListener) {
            // The reported display rectangle uses previewOffset as its top, not the port.y
            // computed above.
            previewDisplayRectDoneListener.onSetDisplayRectDone(new RectF(0, previewOffset, port.width, previewOffset + port.height));
        }
    }

    /**
     * Returns height divided by width of the cropped frame, such as 720/960 = 0.75. It returns
     * 0.75 while mFinalWidth is zero.
     */
    public float getFinalAspectRatio() {
        return mFinalWidth != 0 ? 1.0f * mFinalHeight / mFinalWidth : 0.75f;
    }

    /**
     * Picks the preview size. Sizes are sorted by descending width, then height, in the list
     * returned by the parameters. The largest exact 4:3 size, in either orientation within 0.001,
     * whose height fits the target is chosen. If 4:3 sizes exist but none fits, the largest
     * supported size overall is returned.
     */
    private Camera.Size calcPreviewSize(Camera.Parameters params) {
        List<Camera.Size> allSize = params.getSupportedPreviewSizes();

        int devideHeight = PreviewSizeOption.getInstance().getTargetPreviewHeight();

        List<Camera.Size> sizeList = new ArrayList<>();
        Point point = new Point(4, 3);
        double dCurRatio = 1d * point.x / point.y;

        Collections.sort(allSize, sizeComparator);

        for (Camera.Size size : allSize) {
            double ratio = (double) size.width / size.height;
            double ratioNew = (double) size.height / size.width;
            if (Math.abs(ratio - dCurRatio) <= 0.001 || Math.abs(ratioNew - dCurRatio) <= 0.001) {
                Log.d("CameraControlView", "接近可取分辨率 supportedPreviewSizes -width=" + size.width + "--height=" + size.height);
                sizeList.add(size);
            }
        }
        if (sizeList.isEmpty() == false) {
            for (Camera.Size size : sizeList) {
                if (size.height <= devideHeight) {
                    return size;
                }
            }
            return allSize.get(0);
        }

        // 没有4:3的分辨率时，在目标高度范围内取最接近4:3的
        for (Camera.Size size : allSize) {
            if (size.height >= devideHeight / 2 && size.height <= devideHeight) {
                sizeList.add(size);
            }
        }

        Camera.Size resultSize = null;
        for (Camera.Size size : sizeList) {
            if (resultSize == null) {
                resultSize = size;
            } else {
                float oldOffset = Math.abs(1f * resultSize.width / resultSize.height - 1f * point.x / point.y);
                float newOffset = Math.abs(1f * size.width / size.height - 1f * point.x / point.y);
                resultSize = newOffset < oldOffset ? size : resultSize;
            }
        }

        // If no height falls in range, the middle entry of the sorted supported list is used.
        if (resultSize == null) {
            if (sizeList.isEmpty() == false) {
                resultSize = sizeList.get(0);
            } else if (allSize.isEmpty() == false) {
                resultSize = allSize.get(allSize.size() / 2);
            }
        }
        return resultSize;
    }

    public void stopPreview() {
        // Nulling finalBuffers makes the next startPreview reallocate them for the new final size.
        // Exceptions from cancelAutoFocus are ignored so that stopPreview still runs.
        synchronized (mPreviewLock) {
            if (finalBuffers != null) {
                finalBuffers = null;
            }
            stopFaceDetect();
            if (mCameraDevice != null) {
                try {
                    mCameraDevice.cancelAutoFocus();
                } catch (Exception e) {
                    // 忽略取消对焦时的异常
                }
                mCameraDevice.stopPreview();
                // The state drops to PREVIEW_STOPPED only when a device exists. Clearing
                // mCameraParams makes needScreenLight return false until parameters are read
                // again.
                mCameraState = PREVIEW_STOPPED;
            }
            previewStarted = false;
            mCameraParams = null;
        }
    }

    byte[][] previewBuffers = null;
    byte[][] finalBuffers = null;

    /**
     * Rotates over finalBuffers, so consecutive cropped frames are written into different arrays.
     */
    int bufferIndex = 0;
    public int mPreviewWidth = 0;
    public int mPreviewHeight = 0;

    @Override
    public void onPreviewFrame(byte[] frame, Camera c) {
        if (mPause) {
            return;
        }
        Log.d(TAG, "onPreviewFrame  mPreviewWidth = " + mPreviewWidth + ", mFinalWidth =" + mFinalWidth);
        if (mCameraControlListener != null) {
            // Cropping runs only when the final size differs from the preview size and both sizes
            // and the buffers are ready. Otherwise the raw frame is passed on at preview size.
            if ((mPreviewWidth != mFinalWidth || mPreviewHeight != mFinalHeight) &&
                    mPreviewHeight > 0 && mPreviewWidth > 0 && mFinalWidth > 0 && mFinalHeight > 0 &&
                    finalBuffers != null) {
                // Taking the modulo on each call keeps the index in range even after finalBuffers
                // is reallocated.
                bufferIndex %= finalBuffers.length;
                byte[] buffer = finalBuffers[bufferIndex];

                // The crop is centered. For a 1280x960 preview cropped to 1280x720, the x offset
                // is 0 and the y offset is (960 - 720) / 2 = 120.
                BZMedia.cropYUV(frame, buffer,
                        mPreviewWidth, mPreviewHeight, (mPreviewWidth - mFinalWidth) / 2,
                        (mPreviewHeight - mFinalHeight) / 2, mFinalWidth, mFinalHeight);
                setImage(buffer, mFinalWidth, mFinalHeight);
                bufferIndex++;
            } else {
                setImage(frame, mPreviewWidth, mPreviewHeight);
            }

        }

        // The frame goes back to the camera's buffer queue, or the one-shot callback is re-armed.
        // Otherwise the camera has no buffer or callback for the next frame and delivery stops.
        if (mCameraDevice != null) {
            if (mUseOneShot) {
                mCameraDevice.setOneShotPreviewCallback(this);
            } else {
                if (frame != null && c != null) {
                    c.addCallbackBuffer(frame);
                }
            }
        }
        PreviewSizeOption.getInstance().onPreviewFrame();
        // onStartPreview is reported once, on the first frame after the state reaches IDLE.
        if (!previewStarted && mCameraControlListener != null && mCameraState == IDLE) {
            previewStarted = true;
            mCameraControlListener.onStartPreview();
        }
    }

    /**
     * mDeviceOrientation comes from the device orientation listener, and captureImpl and
     * setDisplayOrientation use it. mCameraOrientation stays 270 until CameraInfo is read
     * successfully.
     */
    public int mDeviceOrientation = 0;
    public int mDisplayOrientation = 0;
    public int mPicOrientation = 0;
    public int mCameraOrientation = 270;

    private DeviceOrientationEventListener.ToOutDeviceOrientationListener mDeviceOrientationListener
            = new DeviceOrientationEventListener.ToOutDeviceOrientationListener() {

        @Override
        public void onOrientationChanged(int orientation) {
            mDeviceOrientation = orientation;
            Log.e("xff", "orientation:" + mDeviceOrientation);
        }
    };
    private DeviceOrientationEventListener mDeviceOrientationEventListener;

    private void setDisplayOrientation(int cameraId) {
        int degree = CommonHelper.getDisplayOrientation(this.getContext());
        int result = CameraUtil.getDisplayOrientation(degree, cameraId);
        // The display angle is stored and applied before the front-camera adjustment. The surface
        // rotation and listener then get the adjusted value, for example 90 becomes 270 for the
        // front camera.
        result = result % 360;
        LogUtil.logV(TAG, "displayOrientation=%d", result);
        boolean bMirror = false;
        mDisplayOrientation = result;
        mCameraDevice.setDisplayOrientation(result);
        // 1: front   0:back
        if (cameraId == 1) {
            result += 180;
            // Only the front camera honours the user mirror setting. The back camera always
            // renders unmirrored.
            bMirror = mAppConfig.getMirrorValue();
            setSurfaceRotation(result, true, bMirror);
        } else {
            bMirror = false;
            setSurfaceRotation(result, false, bMirror);
        }

        setCameraOrientation();
        if (null != mCameraControlListener) {
            mCameraControlListener.onDisplayOrientationDone(result, cameraId == 1);
        }

        // If reading CameraInfo fails, the previous mCameraOrientation is kept. Preview rotation
        // is still set below using it.
        try {
            Camera.CameraInfo info = new Camera.CameraInfo(); //定义摄像头信息实例
            Camera.getCameraInfo(this.cameraId, info); //获取对应id摄像头信息
            mCameraOrientation = info.orientation; //camera idle状态时候的角度
            LogUtils.d(TAG, "camera orientaion = " + mCameraOrientation);
        } catch (Exception e) {
            LogUtils.e(TAG, "setPreviewRotation error!!!");
            e.printStackTrace();
        }
        setPreviewRotation(mDeviceOrientation, mCameraOrientation);
    }

    private void setCameraOrientation() {
        // Writes static fields in DetectUtils, so detection uses this camera's image and display
        // orientation.
        DetectUtils.IMAGE_ORIENT = CommonHelper.getImageOrient(this.getContext(), cameraId);
        DetectUtils.DISPLAY_ORIENT = CommonHelper.getDisplayOrientation(this.getContext());
    }

    /**
     * Forces torch mode on the open camera without checking isSupportFalsh, unlike setFlashMode.
     * It does nothing when no device is open.
     */
    public void setJ7() {
        if (mCameraDevice != null) {
            Camera.Parameters params = mCameraDevice.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCameraDevice.setParameters(params);
            mCameraParams = params;
        }
    }

    public void setFlashMode(String value) {
        // The call is silently ignored when flash is unsupported or no device is open. The value
        // is passed to the camera parameters unchanged.
        if (mAppConfig.isSupportFalsh && mCameraDevice != null) {
            Camera.Parameters params = mCameraDevice.getParameters();
            if (params != null) {
                mCameraParams = params;
                params.setFlashMode(value);
                mCameraDevice.setParameters(params);
            }
        }
    }

    /**
     * Resetting the state lets startPreview's guard pass. It still does nothing without an open
     * device or a previewRatio.
     */
    public void forceStartPreview() {
        mCameraState = PREVIEW_STOPPED;
        startPreview();
    }

    public boolean isSwitchingCamera() {
        // The field is read once into a local variable, so a concurrent reset to null cannot fall
        // between the null check and isAlive.
        CameraOpenThread thread = mCameraOpenThread;
        return thread != null && thread.isAlive();
    }

    public void doSwitchCamera() {
        // A device with fewer than two cameras keeps its current camera and state.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }

        if (mCameraDevice != null) {
            stopPreview();
            mCameraDevice.addCallbackBuffer(null);
            CameraHolder.instance().release();
            mCameraDevice = null;
        }

        // The id is toggled only after the old device is released. The listener learns the new id
        // before the open thread starts.
        if (mCameraDevice == null) {
            if (cameraId == 0) {
                cameraId = 1;
            } else {
                cameraId = 0;
            }

            if (mCameraControlListener != null) {
                mCameraControlListener.switchCameraId(cameraId);
            }
            mCameraOpenThread = new CameraOpenThread();
            mCameraOpenThread.start();
        }
    }

    /**
     * Opens the camera off the UI thread. mCameraLock ensures two opens never overlap. It opens
     * only when no device is held, and it forces the back camera when there is a single camera.
     */
    private class CameraOpenThread extends Thread {

        private static final String TAG = "CameraOpenThread";

        private int mCameraNumber = 0;
        private boolean canceled;

        public CameraOpenThread() {
            setName("CameraOpenThread");
        }

        @Override
        public void run() {
            mCameraLock.lock();
            try {
                if (mCameraDevice == null) {
                    previewStarted = false;
                    mCameraNumber = Camera.getNumberOfCameras();
                    if (mCameraNumber == 1) {
                        cameraId = 0;
                    }

                    try {
                        mCameraDevice = CameraUtil.openCamera(getCameraId());
                    } catch (Exception e) {
                        Message.obtain(mHandler, 4100, R.string.camera_start_failed, 0).sendToTarget();
                        mHandler.sendEmptyMessage(4098);
                        mCameraOpenThread = null;
                        return;
                    }
                }

                // A cancelled thread still keeps any camera it opened but does not post 8199.
                // Preview then starts only through another path such as reStartCamera.
                if (!canceled) {
                    mHandler.sendEmptyMessage(8199);
                }
            } finally {
                mCameraLock.unlock();
            }
        }

        public void cancel() {
            canceled = true;
        }

    }

    /**
     * Returns false for one hard-coded device model and for infinity, fixed or EDOF focus modes.
     * If reading parameters throws, for example with no open device, the exception is caught and
     * the result is false.
     */
    public boolean needAutoFocusCall() {
        String focusMode = "";
        boolean bNeed = false;
        if (Build.MODEL.equalsIgnoreCase("GT-N7100")) {
            return false;
        }

        try {
            focusMode = mCameraDevice.getParameters().getFocusMode();
            if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                    && !focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                    && !focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
                bNeed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bNeed;
    }

    /**
     * Cancels any pending focus-mode restore and sets FOCUSING so onAutoFocus can advance the
     * state. An open device is required.
     */
    public void autoFocus() {
        mHandler.removeCallbacks(mRunnableSetFocusMode);
        mCameraState = FOCUSING;
        mCameraDevice.autoFocus(this);
    }

    /**
     * Capture and recording are allowed only with an open device and no snapshot in progress.
     */
    public boolean cameraEnable() {
        return (mCameraState != SNAPSHOT_IN_PROGRESS && mCameraDevice != null);
    }

    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    /**
     * Calling run() directly reopens the camera on the calling thread before this method returns.
     * Preview then starts when the handler processes the posted 8199 message.
     */
    public void afterCameraTaken() {
        mCameraState = PREVIEW_STOPPED;
        if (mCameraDevice != null) {
            mCameraParams = mCameraDevice.getParameters();
        }
        CameraHolder.instance().release();
        mCameraDevice = null;
        mCameraOpenThread = new CameraOpenThread();
        mCameraOpenThread.run();
    }

    public boolean captureImpl(Collage collage, Camera.PictureCallback jpegPictureCallback) {
        if (mCameraDevice != null) {
            Camera.Parameters params = mCameraDevice.getParameters();
            // The picture rotation combines the camera's rotation for the current device
            // orientation with the configured rotate degree. The sum is normalized into 0..359, so
            // 270 + 180 gives (450 + 360) % 360 = 90.
            mPicOrientation = CameraUtil.getPictureRotation(getCameraId(), mDeviceOrientation);

            mPicOrientation += mAppConfig.getRotateDegree(getCameraId());
            mPicOrientation = (mPicOrientation + 360) % 360;
            Log.e("camera_degree", "capture mPicOrientation" + mPicOrientation);
            // A collage with more than one cell uses the rotation for device orientation 0 plus
            // the configured degree, so the device's current orientation is ignored for collages.
            if (collage != null && collage.getCellsCount() > 1) {
                int collageOrientation = (int) mAppConfig.getRotateDegree(getCameraId());
                int pictureRotation = CameraUtil.getPictureRotation(getCameraId(), 0);

                params.setRotation((pictureRotation + collageOrientation + 360) % 360);

            } else {
                params.setRotation(mPicOrientation);
            }
            mCameraDevice.setParameters(params);
            mCameraParams = params;

            // Frame callbacks are detached before takePicture. The state is then set to
            // SNAPSHOT_IN_PROGRESS, which makes cameraEnable return false until preview restarts.
            mCameraDevice.setPreviewCallbackWithBuffer(null); // 停止buffer 回调
            stopParticleAnimation();
            mCameraDevice.takePicture(null, null, null, jpegPictureCallback);
            mCameraState = SNAPSHOT_IN_PROGRESS;
            // Sticker, mirror and landmark state is copied at shutter time, so it matches the
            // frame being captured.
            saveInfo();
            return true;
        }
        return false;
    }

    /**
     * Copies the current rendering state into the CameraStickerManager singleton for processing
     * the captured picture. A multi-cell collage stores getPicRotation, while single pictures
     * store getStickerRotation.
     */
    private void saveInfo() {
        Collage mCollage = null;
        if (mActivity != null && mActivity instanceof CameraActivity) {
            mCollage = ((CameraActivity) mActivity).mCollage;
        }
        if (mCollage != null && mCollage.getCellsCount() > 1) {
            CameraStickerManager.getInstance().setAspect(getFinalAspectRatio());
            CameraStickerManager.getInstance().setRotation(getPicRotation());
        } else {
            CameraStickerManager.getInstance().setAspect(getFinalAspectRatio());
            CameraStickerManager.getInstance().setRotation(getStickerRotation());
        }

        CameraStickerManager.getInstance().setIsPreviewMirror(isPreviewMirror());
        CameraStickerManager.getInstance().setIsSaveMirror(isSaveMirror());
        CameraStickerManager.getInstance().setPreviewRotation(DetectUtils.PREVIEW_DEGREE);
        CameraStickerManager.getInstance().setIsFrontCamera(frontCamera);
        CameraStickerManager.getInstance().setPreViewSize(mFinalWidth, mFinalHeight);
        CameraStickerManager.getInstance().setCurrentStickerRes(getStickerDir());
        if (null != getEngine()) {
            CameraStickerManager.getInstance().setCurrentShow(getEngine().getCurrShow());
        }
        CameraStickerManager.getInstance().setMarks(boundingBoxes);
        CameraStickerManager.getInstance().setEulerAngel(extraMarks);
    }

    /***
     * 获取贴纸渲染角度
     */
    public int getStickerRotation() {
        int degree = 0;
        degree = rotateDegree + mFilterSurface.getImageRotation();
        return degree % 360;
    }

    /**
     * Adds the surface image rotation to the static image orientation set by setCameraOrientation,
     * wrapped into 0..359.
     */
    public int getPicRotation() {
        int deg = mFilterSurface.getImageRotation() + DetectUtils.IMAGE_ORIENT;
        return deg % 360;
    }


    /**
     * Picks the picture size. Sizes matching the preview ratio are taken first, falling back to
     * exact 4:3 sizes. These are sorted by descending width and scanned from the smallest up. The
     * first size at least as wide as the threshold is returned.
     */
    private Camera.Size calcPictureSize(Collage collage, Camera.Parameters params) {
        List<Camera.Size> listSize = params.getSupportedPictureSizes();
        int width = screenWidth;
        if (screenWidth > 720 && fitVideoWidth < 720) {
        }

        // A null supported list makes the caller skip setPictureSize and keep the camera's current
        // picture size.
        if (listSize == null) {
            return null;
        }

        double dCurRatio = 1.0 * mPreviewWidth / mPreviewHeight;
        List<Camera.Size> sizeList = new ArrayList<Camera.Size>();
        for (Iterator<Camera.Size> iterator = listSize.iterator(); iterator.hasNext(); ) {
            Camera.Size size = iterator.next();
            double ratio = (double) size.width / size.height;
            double ratioNew = (double) size.height / size.width;
            if (Math.abs(ratio - dCurRatio) <= 0.001 || Math.abs(ratioNew - dCurRatio) <= 0.001) {
                sizeList.add(size);
            }
        }

        final double dDefaultRatio = 4.0 / 3;
        if (sizeList.isEmpty()) {
            for (Iterator<Camera.Size> iterator = listSize.iterator(); iterator.hasNext(); ) {
                Camera.Size size = iterator.next();
                double ratio = (double) size.width / size.height;
                double ratioNew = (double) size.height / size.width;
                if (Math.abs(ratio - dDefaultRatio) <= 0.001 || Math.abs(ratioNew - dDefaultRatio) <= 0.001) {
                    sizeList.add(size);
                }
            }
        }


        Collections.sort(sizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return -(lhs.width - rhs.width);
            }
        });
        boolean useCollageConfig = false;
        if (collage != null && collage.getCellsCount() > 1) {
            useCollageConfig = true;
        }
        if (useCollageConfig == true) {
            // Multi-cell collages need width 640 on screens up to 480 wide and 1024 otherwise.
            int collageSizeCfg = 0;
            if (mAppConfig.screenWidth <= 480) {
                collageSizeCfg = 640;
            } else {
                collageSizeCfg = 1024;
            }

            for (int i = sizeList.size() - 1; i >= 0; i--) {
                final Camera.Size size = sizeList.get(i);
                if (size.width >= collageSizeCfg) {
                    return size;
                }
            }
        } else {
            // Single pictures need width 1280 on screens up to 480 wide and 1600 otherwise. For
            // 4000, 2048, 1600 and 1280 wide candidates on a 1080 screen, the result is the
            // 1600-wide size.
            int pictureSizeCfg = 0;
            if (mAppConfig.screenWidth <= 480) {
                pictureSizeCfg = 1280;
            } else {
                pictureSizeCfg = 1600;
            }

            for (int i = sizeList.size() - 1; i >= 0; i--) {
                final Camera.Size size = sizeList.get(i);
                if (size.width >= pictureSizeCfg) {
                    return size;
                }
            }
        }

        // If no candidate reaches the threshold, the widest candidate is returned. With no
        // candidates at all, the first supported size is returned.
        if (sizeList.size() > 0) {
            return sizeList.get(0);
        }

        return listSize.get(0);
    }

    public String getFlashState() {
        return mSwitchValues[flashStateIndex];
    }

    public int getPicOrientation() {
        return mPicOrientation;
    }

    public CameraManager.CameraProxy getCameraDevice() {
        return mCameraDevice;
    }

    public CameraState getCameraState() {
        return CameraState.STATE_PREVIEW_STOPPED;
    }

    public int getFlashStateIndex() {
        return flashStateIndex;
    }

    public void setFlashStateIndex(int index) {
        this.flashStateIndex = index;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int c) {
        cameraId = c;
    }

    /**
     * Reports whether the screen should light up as a front flash. That requires the front camera
     * with flash "on". On adapted phones, the camera must also not already be in torch mode from
     * setJ7.
     */
    public boolean needScreenLight() {

        if (mCameraDevice != null && mCameraParams != null) {
            String mode = mCameraParams.getFlashMode();
            if (CompatibilityUtil.toAdaptationPhoneFrontFlash()) {
                if (getCameraId() == 1 && mSwitchValues[flashStateIndex].equals("on") && !mode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (getCameraId() == 1 && mSwitchValues[flashStateIndex].equals("on")) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }


    /**
     * Flash counts as supported only when FlashMode reports more than one mode. The list is cached
     * in supportedFlashModes for isFlashSupportStatus.
     */
    private boolean isFlashSupport() {
        boolean support = false;
        if (mCameraDevice != null) {
            FlashMode flashMode = new FlashMode();
            supportedFlashModes = flashMode.getSupported(mCameraDevice.getParameters());
            if (supportedFlashModes != null && supportedFlashModes.size() > 1) {
                support = true;
            }
        }
        return support;
    }

    List<String> supportedFlashModes = null;

    /**
     * Answers from the list cached at the last startPreview. It always returns false when that
     * list has fewer than two modes.
     */
    public boolean isFlashSupportStatus(String status) {
        boolean support = false;
        if (supportedFlashModes != null && supportedFlashModes.size() > 1) {
            for (int i = 0; i < supportedFlashModes.size(); i++) {
                if (status.equals(supportedFlashModes.get(i))) {
                    return true;
                }
            }
        }
        return support;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (mCameraState == FOCUSING) {
            mCameraState = FOCUSED;
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnableSetFocusMode);
                mHandler.postDelayed(mRunnableSetFocusMode, 3000);
            }
        } else if (mCameraState == CAPTURE_AFTER_FOCUSED) {
            if (mCameraControlListener != null) {
                mCameraControlListener.capture();
            }
        }

    }

    private String getCurrentFlash() {
        return mSwitchValues[flashStateIndex];
    }

    /**
     * Without microphone permission, the permission is requested with code 4, the encoder is reset
     * and stopped, and nothing records. With the back camera, flash "on" and torch supported,
     * torch stays lit while recording.
     */
    public void onStartRecord(boolean longClick) {
        if (!PermissionUtil.isPermissionGranted(mActivity, Manifest.permission.RECORD_AUDIO)) {
            PermissionUtil.requestPermission(mActivity, new String[]{Manifest.permission.RECORD_AUDIO},
                    4);
            if (mMpegEncoder != null) {
                mMpegEncoder.resetRecord();
                mMpegEncoder.stopRecord();
            }
            return;
        }
        if (getCurrentFlash().equals("on") && cameraId == 0 && isFlashSupportStatus("torch")) {
            setFlashMode("torch");
        }
        startRecordVideo(longClick);
    }

    private void startRecordVideo(boolean longClick) {
        if (!PermissionUtil.isPermissionGranted(mActivity, Manifest.permission.CAMERA)) {
            // Camera permission is requested with code 1 when missing. Recording then does not
            // start until the user acts again.
            PermissionUtil.requestPermission(mActivity, new String[]{Manifest.permission.CAMERA},
                    1);
            return;
        }
        // Shows the storage dialog instead of recording when 10 MiB (10485760 bytes) or less are
        // free.
        if (SDCardUtils.getSDCardFreeSize() <= 10 * 1024 * 1024) {
            new StorageDialog(mActivity).show();
        } else {
            // Recording starts only with an open camera and no snapshot in progress.
            if (cameraEnable()) {
                recordVideo();
            }
        }
    }

    /**
     * mStartTime is reset at each segment start, so mVideoDuration holds the length of the last
     * long-press segment only.
     */
    private long mStartTime = 0, mStopTime = 0;
    private String mVideoDuration = null;

    private void recordVideo() {
        // Once the encoder reports its edge time, no new segment starts and the listener is told
        // the stop succeeded.
        if (mMpegEncoder != null && mMpegEncoder.attachEdgeTime()) {
            if (mCameraControlListener != null) {
                mCameraControlListener.onStopSuccessful(true);
            }
            return;
        }
        if (mCameraControlListener != null) {
            mCameraControlListener.onStartRecord();
        }

        // The recorder callbacks are installed before startRecord, so the segment's stop and
        // progress reach this view. startRecord still returns silently if preview has not started.
        mUsePicReplaceVideo = false;
        setVideoRecorderCallBack(videoRecorderCallBack);
        setOnRecorderErrorListener(videoErrorRecorderCallBack);
        mStartTime = System.currentTimeMillis();
        mVideoDuration = null;
        startRecord(CameraUtil.createTempVideoPath(context.getApplicationContext()));
    }

    public void onStopRecord(boolean longClick) {
        // For the back camera with flash "on", the mode is set to "off" whether or not torch was
        // applied at start.
        if (getCurrentFlash().equals("on") && cameraId == 0) {
            setFlashMode("off");
        }
        stopRecordVideo(longClick);
    }

    private void stopRecordVideo(boolean longClick) {
        if (!PermissionUtil.isPermissionGranted(mActivity, Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        // A long press ends a real segment and stores its duration in whole seconds, so 7850 ms
        // becomes "7". A short press flags the file for deletion, detaches both recorder
        // callbacks, and captures a picture instead.
        if (longClick) {
            stopRecord();
            mStopTime = System.currentTimeMillis();
            mVideoDuration = (int) ((mStopTime - mStartTime) / 1000) + "";
            mUsePicReplaceVideo = false;

        } else {
            mUsePicReplaceVideo = true;
            mMpegEncoder.stopRecord();
            mMpegEncoder.resetRecord();
            setVideoRecorderCallBack(null);
            setOnRecorderErrorListener(null);
            usePicReplaceVideo();
            if (mCameraControlListener != null) {
                mCameraControlListener.capture();
            }
        }
    }

    /**
     * When true, the next segment reported by onVideoStop is deleted instead of being kept.
     */
    private boolean mUsePicReplaceVideo = false;

    public void usePicReplaceVideo() {
        if (mFilterSurface != null) {
            mFilterSurface.usePicReplaceVideo();
        }
    }


    private OnRecorderErrorListener videoErrorRecorderCallBack = new OnRecorderErrorListener() {

        @Override
        public void onVideoError(int what, int extra) {
            Log.e(TAG, "video Error what=" + what + ",extra=" + extra);
        }

        @Override
        public void onAudioError(int what, String message) {
            Log.e(TAG, "audio what=" + what + ",message=" + message);
        }
    };
    /**
     * Runs on the UI thread. An empty path counts as failure and finishes the encoder. A flagged
     * segment is deleted. A non-empty file joins the segment list and may finish the video at
     * maximum length. An empty file reports failure.
     */
    private VideoRecorderCallBack videoRecorderCallBack = new VideoRecorderCallBack() {
        @Override
        public void onVideoStop(final String path) {
            LogUtils.d(TAG, "onVideoStop = " + path + "  mUsePicReplaceVideo " + mUsePicReplaceVideo);
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (mUsePicReplaceVideo) {
                                if (file.exists()) {
                                    file.delete();
                                }
                                mUsePicReplaceVideo = false;
                            } else {
                                if (file.exists() && file.length() > 0) {
                                    addVideoList(path);
                                    if (mMpegEncoder.attachEdgeTime()) {
                                        //到最长,直接跳转
                                        LogUtils.d(TAG, "到了最长时间了,直接跳转");
                                        if (mCameraControlListener != null) {
                                            mCameraControlListener.finishVideo(path);
                                        }
                                    }
                                    // This branch returns before the callback is cleared, so a
                                    // kept segment leaves videoRecorderCallBack registered.
                                    return;
                                } else {
                                    if (mCameraControlListener != null) {
                                        mCameraControlListener.onStopSuccessful(false);
                                    }
                                }
                            }
                        } else {
                            LogUtils.e(TAG, "Save Video Failed !!!");
                            mMpegEncoder.stopRecord();
                            mMpegEncoder.finish();
                            if (mCameraControlListener != null) {
                                mCameraControlListener.onStopSuccessful(false);
                            }
                        }
                        setVideoRecorderCallBack(null);
                    }
                });
            }
        }

        @Override
        public void onProcess(final long progress) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraControlListener != null) {
                            mCameraControlListener.updateRecordProgress(progress);
                        }
                    }
                });
            }
        }
    };

    /**
     * Held for the whole of CameraOpenThread.run. Since afterCameraTaken calls run directly, its
     * opens serialize with threaded ones too.
     */
    private Lock mCameraLock = new ReentrantLock();

    /**
     * 待拼接视频列表
     */
    private List<String> mVideoList = new ArrayList<String>();

    /**
     * 视频添加到列表中
     */
    private void addVideoList(String filename) {
        // The first segment of a new list clears every entry in VideoFilterManager. The listener
        // hears of success before the path is added.
        if (mVideoList.isEmpty()) {
            VideoFilterManager.getInstance().removeAll();
        }
        if (mCameraControlListener != null) {
            mCameraControlListener.onStopSuccessful(true);
        }
        mVideoList.add(filename);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtils.d(TAG, "onSizeChanged !! w=" + w + "--h=" + h + "--oldw=" + oldw + "--oldh=" + oldh);
        // A height different from the screen height marks a system bar as present. The viewport is
        // not recomputed here; that waits for the next calcFinalSize.
        ScreenRatioHelper.setHasBar(h != screenHeight);

        viewHeight = h;
        if (null != previewRatio && previewRatio.y != 0 && oldw != 0) {
            LogUtils.i(TAG, "铺满全屏");
        }
    }

    @Override
    protected void layoutSurfaces() {
        mFilterSurface.layout(0, 0, getWidth(), getHeight());
    }

    @Override
    public void refreshLayout(boolean usePreloadRes) {
        mFilterSurface.mOnSurfaceCreatedListener = new FilterSurface.OnSurfaceCreatedListener() {
            @Override
            public void callback() {

            }
        };
    }

    /**
     * 设置预览比例
     *
     * @param previewRatio 预览分辨率比例
     * @param offsetY      距离底部的距离
     * @param forceChange  不变也重新开启相机
     * @return 返回是否处理摄像头比例
     */
    public boolean setPreviewRatio(Point previewRatio, int offsetY, boolean forceChange) {
        return applyPreviewRatio(previewRatio, offsetY, null, forceChange);
    }


    protected boolean applyPreviewRatio(Point previewRatio, int offsetY, Rect previewRect, boolean forceChange) {
        LogUtils.d(TAG, "setPreviewRatio " + previewRatio.toString());
        if (mFilterSurface == null) {
            return false;
        }
        // viewHeight is taken from AppConfig here, overriding any value set by onSizeChanged.
        viewHeight = AppConfig.getInstance().getViewHeight(context);
        this.previewRatio = previewRatio;
        this.previewOffset = offsetY;

        // A ratio equal to the screen's height over width is replaced by (viewHeight, viewWidth).
        // With a 1080x1920 screen, 16:9 matches exactly.
        if (this.previewRatio.x * 1.0 / this.previewRatio.y == screenHeight * 1.0 / screenWidth) {
            // 比例为水平/竖直，强制转换为竖直/水平
            this.previewRatio = new Point(viewHeight, viewWidth);
        }

        // The comparison value comes from the argument, not from the possibly replaced field. An
        // unchanged ratio without force only recomputes the crop and viewport, while anything else
        // restarts the camera.
        float aspectRatio = 1.0f * previewRatio.x / previewRatio.y;
        // 比例不变则不刷新摄像头
        if (mAspectRatio == aspectRatio && !forceChange) {
            calcFinalSize();
        } else {
            reStartCamera();
        }
        mAspectRatio = aspectRatio;
        return true;
    }

    /**
     * Pending messages are dropped and any running open thread is cancelled, so its 8199 is not
     * posted. An open camera is stopped and restarted so setPreviewSize picks sizes for the new
     * ratio; otherwise the camera is opened.
     */
    private void reStartCamera() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableSetFocusMode);
            mHandler.removeMessages(8199);
            mHandler.removeMessages(32769);
        }
        if (mCameraOpenThread != null) {
            mCameraOpenThread.cancel();
            mCameraOpenThread = null;
        }
        if (mCameraDevice != null) {
            stopPreview();
            previewBuffers = null;
            finalBuffers = null;
            startPreview();
        } else {
            openCamera();
        }
    }

    /*
     * 删除Video拼接列表中最后一个视频
     */
    public void delVideo() {
        if (mVideoList != null && mVideoList.size() > 0) {
            mVideoList.remove(mVideoList.size() - 1);
        }
        if (mMpegEncoder != null) {
            mMpegEncoder.delVideo();
        }
        VideoFilterManager.getInstance().removeLast();
    }

    /**
     * Deletes every recorded segment file and empties the list. clearVideo empties the list but
     * leaves the files on disk.
     */
    public void destroyVideo() {
        for (String path : mVideoList) {
            File f = new File(path);
            f.delete();
        }
        mVideoList.clear();
    }

    public void clearVideo() {
        mVideoList.clear();
    }

    public void finishVideo(final String path) {
        if (mVideoList.size() > 0) {
            final String videoPath = CameraUtil.createTempVideoPath(context.getApplicationContext());
            // The paths are copied into an array before the merge thread starts, so the merge
            // reads a fixed list.
            final String paths[] = new String[mVideoList.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = mVideoList.get(i);
                File file = new File(paths[i]);
                LogUtils.e("ggg", "size = " + file.length() + "-----path = " + file.getAbsolutePath());
            }

            if (mCameraControlListener != null) {
                mCameraControlListener.showLoading();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    BZMedia.mergeVideo(paths, videoPath, new BZMedia.OnMergeProgressListener() {
                        @Override
                        public void mergeProgress(float progress) {

                        }

                        // A failed merge deletes every segment file and empties the list.
                        @Override
                        public void mergeFail() {
                            LogUtils.d("TAG", "mergeFail");
                            for (String path : mVideoList) {
                                File f = new File(path);
                                f.delete();
                            }
                            mVideoList.clear();
                            if (mCameraControlListener != null) {
                                mCameraControlListener.hideLoading();
                            }
                        }

                        @Override
                        public void mergeSuccess() {
                            if (mCameraControlListener != null) {
                                mCameraControlListener.hideLoading();
                                mCameraControlListener.gotoEditorVideoActivity(videoPath, mVideoDuration);
                            }
                            mVideoList.clear();
                        }
                    });
                }
            }).start();
        } else {
            LogUtils.d("TAG", "没有视频");
        }
        // The encoder is finished right after the merge thread starts, without waiting for the
        // merge, even when there were no segments.
        if (mMpegEncoder != null) {
            mMpegEncoder.finish();
        }
    }

    public void resetVideoSize() {
        if (null != mFilterSurface) {
            mFilterSurface.resetLongVideoSize();
        }
    }

    private long mFpsInitTime = 0;
    private int mFpsCountNum = 0;
    private final int FPS_WAIT_SEC = 3;
    private final int FPS_COUNT_SEC = 5;
    private boolean mFpsCountDone = false;

    /**
     * Each call after a 3-second warm-up is counted as a frame. Once 8 seconds have passed, fps is
     * the count divided by 5 with integer division, so 142 calls gives 28. The result is reported
     * once and stays so until resetCameraFPS.
     */
    private void reportCameraFPS() {
        if (!mFpsCountDone) {
            if (mFpsInitTime == 0) {
                mFpsInitTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - mFpsInitTime >= FPS_WAIT_SEC * 1000) {
                mFpsCountNum++;
                if (System.currentTimeMillis() - mFpsInitTime > (FPS_WAIT_SEC + FPS_COUNT_SEC) * 1000) {
                    int fps = mFpsCountNum / FPS_COUNT_SEC;
                    OnEventKeys.onEventWithArgs(context.getApplicationContext(), "camera_fps", "camera_fps", String.valueOf(fps));
                    Log.d(TAG, "fps = " + fps);
                    mFpsCountDone = true;
                }
            }
        }
    }

    private void resetCameraFPS() {
        mFpsInitTime = 0;
        mFpsCountNum = 0;
        mFpsCountDone = false;
    }

    public int getFaceNum() {
        // The value is the largest face count seen during the current recording. setEngineSticker
        // overwrites it with the stored detection's count.
        LogUtils.d("FaceNum", "获取人脸数量：" + mMaxFaceNum);
        return mMaxFaceNum;
    }

    private int mMaxFaceNum = 0;
    private boolean mIsStartToCalFaceNum = false;

    @Override
    public void startRecord(String filePath) {
        // Recording is refused until a camera is open and the first frame has arrived. Face
        // counting restarts for each recording.
        if (mCameraDevice == null || !previewStarted) {
            return;
        }
        super.startRecord(filePath);
        mMaxFaceNum = 0;
        mIsStartToCalFaceNum = true;
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        mIsStartToCalFaceNum = false;
    }

    public void setBgmVolume(float factor) {
        if (mFilterSurface != null) {
            mFilterSurface.setBgmVolume(factor);
        }
    }

    private float[][] mPreMarks = null;
    private float[] mImageScale = null;

    @Override
    public void onDetect2D(float[][] preMarks, float[][] marks66, float[][] marks3D, float[][] tran) {
        // Detections arriving after preview has stopped are discarded without reaching the
        // superclass.
        if (mCameraState == PREVIEW_STOPPED) {
            return;
        }
        super.onDetect2D(preMarks, marks66, marks3D, tran);

        mPreMarks = preMarks;
        // The face count grows only while recording and while the inherited landmarks are
        // non-null. Each row of preMarks counts as one face.
        if (mIsStartToCalFaceNum && landmarks != null) {
            if (preMarks.length > mMaxFaceNum) {
                mMaxFaceNum = preMarks.length;
            }
        }
    }

    @Override
    public void onDetect3D(float[][] marks66, float[][] marks3D, float[][] tran, float[] imageScale) {
        // The references are stored, not copied, and forwarded to the sticker manager.
        // setEngineSticker later rewrites these same arrays.
        this.m66marks = marks66;
        this.m3Dmarks = marks3D;
        this.mTran = tran;
        this.mImageScale = imageScale;
        CameraStickerManager.getInstance().set3DInfo(marks66, marks3D, tran, imageScale);
    }

    /**
     * Applies the current effect settings to the engine, then maps stored landmarks from frame
     * coordinates to image coordinates before processing stickers. The host must be a
     * CameraActivity, because the cast below throws otherwise.
     */
    public void setEngineSticker(FilterEngine mEngine, int imageWidth, int imageHeight, boolean isMirror) {
        mEngine.setBeauty(getBeauty());
        mEngine.setRotaion(0, isSaveMirror());
        mEngine.setFilter(getFilter(), ((CameraActivity) mActivity).getFilterRotateDegree());
        mEngine.setPreviewRotate(0);
        mEngine.setParticles(getParticles());
        mEngine.setStrength(getStrength());
        mEngine.setVignette(getVignette());
        mEngine.setBlur(getBlur());
        mEngine.setBrightness(getBrightness());
        mEngine.setFaceRect(getFaceRect());


        float[][] preMarks = null;

        if (mPreMarks != null) {
            preMarks = mPreMarks;
            mMaxFaceNum = mPreMarks.length;

            LogUtils.d("FaceNum", "processPic " + mMaxFaceNum);

            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, frameWidth, frameHeight);
            RectF dst = new RectF(0, 0, imageWidth, imageHeight);

            LogUtils.d(TAG, frameWidth + "*" + frameHeight + "   >>> " + imageWidth + "*" + imageHeight);
            // CENTER applies one uniform scale and centers the result. Mapping a 720x960 frame
            // into 1080x1080 scales by 1.125 to 810x1080 and shifts x by 135.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            float[] srcPt = new float[2], dstPt = new float[2];
            // construct pre-marks
            for (int i = 0; i < preMarks.length; i++) {
                // Pre-mark rows hold x,y pairs for DetectUtils.getFaceCountNum() points. Shorter
                // rows are left unmapped, and results are written back into the stored arrays.
                if (preMarks[i] != null && preMarks[i].length >= DetectUtils.getFaceCountNum() * 2) {
                    for (int j = 0; j < DetectUtils.getFaceCountNum(); j++) {
                        srcPt[0] = preMarks[i][j * 2];
                        srcPt[1] = preMarks[i][j * 2 + 1];
                        matrix.mapPoints(dstPt, srcPt);
                        preMarks[i][j * 2] = dstPt[0];
                        preMarks[i][j * 2 + 1] = dstPt[1];
                    }
                }
            }

        }

        float[][] m66 = null;

        if (m66marks != null) {
            m66 = m66marks;

            Matrix matrix = new Matrix();

            RectF src = new RectF(0, 0, frameWidth, frameHeight);
            RectF dst = new RectF(0, 0, imageWidth, imageHeight);

            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            float[] srcPt = new float[2], dstPt = new float[2];
            for (int i = 0; i < m66marks.length; i++) {
                // Rows need 66 x,y pairs, which is 132 floats. Shorter rows stay in frame
                // coordinates.
                if (m66marks[i] != null && m66marks[i].length >= 132) {
                    for (int j = 0; j < 66; j++) {
                        srcPt[0] = m66marks[i][j * 2];
                        srcPt[1] = m66marks[i][j * 2 + 1];
                        matrix.mapPoints(dstPt, srcPt);
                        m66[i][j * 2] = dstPt[0];
                        m66[i][j * 2 + 1] = dstPt[1];
                    }
                }
            }
        }

        float[][] m3d = null;

        if (m3Dmarks != null) {
            m3d = m3Dmarks;

            Matrix matrix = new Matrix();

            RectF src = new RectF(0, 0, frameWidth, frameHeight);
            RectF dst = new RectF(0, 0, imageWidth, imageHeight);

            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            float[] srcPt = new float[2], dstPt = new float[2];
            for (int i = 0; i < m3Dmarks.length; i++) {
                // 3D rows use x,y,z triples, so they need 198 floats. Only x and y are mapped and
                // z is kept.
                if (m3Dmarks[i] != null && m3Dmarks[i].length >= 198) {
                    for (int j = 0; j < 66; j++) {
                        srcPt[0] = m3Dmarks[i][j * 3];
                        srcPt[1] = m3Dmarks[i][j * 3 + 1];
                        matrix.mapPoints(dstPt, srcPt);
                        m3d[i][j * 3] = dstPt[0];
                        m3d[i][j * 3 + 1] = dstPt[1];
                    }
                }
            }
        }

        float[][] tran = null;

        if (mTran != null) {
            tran = mTran;

            Matrix matrix = new Matrix();

            RectF src = new RectF(0, 0, frameWidth, frameHeight);
            RectF dst = new RectF(0, 0, imageWidth, imageHeight);

            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            float[] srcPt = new float[2], dstPt = new float[2];
            for (int i = 0; i < mTran.length; i++) {
                if (mTran[i] != null && mTran[i].length > 0) {
                    // Every x,y pair in the row is mapped. With an odd length, the trailing value
                    // is left as it was.
                    for (int j = 0; j < mTran[i].length / 2; j++) {
                        srcPt[0] = mTran[i][j * 2];
                        srcPt[1] = mTran[i][j * 2 + 1];
                        matrix.mapPoints(dstPt, srcPt);
                        tran[i][j * 2] = dstPt[0];
                        tran[i][j * 2 + 1] = dstPt[1];
                    }
                }
            }
        }

        if (mFilterSurface != null) {
            mFilterSurface.processStickerEngine(mEngine, imageWidth, imageHeight, preMarks, eulerAngles, m66, m3d, tran, mImageScale, isMirror);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyVideo();
    }


    /**
     * Orders sizes by descending width, then descending height, so index 0 is the largest.
     */
    protected Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int width = rhs.width - lhs.width;
            if (width == 0) {
                return rhs.height - lhs.height;
            }

            return width;
        }
    };


    /**
     * Posted 3000 ms after a focus completes. autoFocus, onPause and reStartCamera remove it when
     * still pending.
     */
    private Runnable mRunnableSetFocusMode = new Runnable() {
        @Override
        public void run() {
            if (mCameraControlListener != null) {
                mCameraControlListener.setFocusMode(mCameraDevice);
            }
        }
    };

}
