/*
 * Each direction carries the Camera.CameraInfo facing int, so it can be compared with info.facing.
 */
package com.lanrovo.camerabase.options;

import android.hardware.Camera;

/**
 * Which way the camera looks; value() is the matching Camera.CameraInfo.facing.
 */
public enum Facing {
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

    private final int mValue;

    Facing(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
