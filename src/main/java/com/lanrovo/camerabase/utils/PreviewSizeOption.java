/*
 * Keeps one shared instance that picks the camera preview height and remembers the chosen preview
 * size. The target height is the shorter screen side, capped at the preview level of 720.
 * setPreviewSize records the camera's size and logs it.
 */
package com.lanrovo.camerabase.utils;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.melnetor.util.ScreenSizeUtil;

public class PreviewSizeOption {
    private static final float EMPTY = 0.0f;
    private static final int PREVIEWSIZE_LEVEL_1 = 720;
    private static final int PREVIEWSIZE_LEVEL_2 = 1080;
    private static final int FPS_LEVEL_1 = 15;
    private static final int FPS_LEVEL_2 = 20;
    private static final int MAX_DIFF_FPS = 3;
    private static final String SP_KEY_FPS_LEVEL_1 = "sp_key_fps_level1";
    private static final String SP_KEY_FPS_LEVEL_2 = "sp_key_fps_level2";
    private static PreviewSizeOption mPreviewSizeOption = null;
    private boolean mEnableLog = true;
    /**
     * The no-argument Handler binds to the looper of whichever thread first calls getInstance, so
     * that thread must have a Looper or construction throws.
     */
    private Handler mHandler = new Handler();
    private boolean mEnableRecordFps = true;
    private long mStartTime = 0;
    private long mCurrentTime = 0;
    private long mTotalTime = 0;
    private long mFrameCount = 0;
    private boolean mStartRecordFps = false;
    private boolean mHasPostRecordRunnable = false;
    private int mPreviewsizeLevel = PREVIEWSIZE_LEVEL_1;
    private Point mPreviewSize = new Point();
    private Runnable mRunnableStartRecordFps = new Runnable() {
        @Override
        public void run() {
            mStartRecordFps = true;
        }
    };
    private boolean mFirebaseSwitchEnable = false;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static PreviewSizeOption getInstance() {
        if (mPreviewSizeOption == null) {
            mPreviewSizeOption = new PreviewSizeOption();
        }
        return mPreviewSizeOption;
    }

    public void onEventArgs() {
    }

    public int getTargetPreviewHeight() {
        int screenSize = Math.min(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight());
        if (mEnableLog) {
            Log.e("SelfieCamera", "mPreviewsizeLevel = " + mPreviewsizeLevel);
        }
        // For example, a 1080x2340 screen gives a minimum of 1080, which exceeds 720, so 720 is
        // returned; a 480x800 screen returns 480.
        int targetPreviewHeight = screenSize > mPreviewsizeLevel ? mPreviewsizeLevel : screenSize;
        return targetPreviewHeight;
    }

    public void onPreviewFrame() {

    }

    public void setPreviewSize(Camera.Size size) {
        mPreviewSize.set(size.width, size.height);
        if (mEnableRecordFps && mEnableLog) {
            Log.e("SelfieCamera", "PreviewSize = " + size.width + "x" + size.height);
        }
    }

    public void onPause() {
    }
}
