/*
 * A process-wide singleton whose synchronized methods keep one camera proxy and its id in step.
 */
package com.lanrovo.camerabase.camera1;

import android.hardware.Camera;

import com.melnetor.util.CameraHardwareException;

/**
 * Keeps the one camera that the app has open. Opening another id releases the one before it.
 */
public class CameraHolder {

    private static final CameraHolder sInstance = new CameraHolder();

    private CameraManager.CameraProxy mCameraDevice;
    private int mCameraId = -1;

    public static CameraHolder instance() {
        return sInstance;
    }

    public synchronized CameraManager.CameraProxy open(int cameraId) throws CameraHardwareException {
        // The same id returns the open proxy without reopening it.
        if (mCameraDevice != null && mCameraId == cameraId) {
            return mCameraDevice;
        }
        // The old camera is released first, since only one is kept.
        release();
        try {
            mCameraDevice = new CameraManager.CameraProxy(Camera.open(cameraId));
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
        // The id is set only after success, so a failure leaves the holder empty: null and -1.
        mCameraId = cameraId;
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
    }
}
