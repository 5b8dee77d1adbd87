/*
 * Each mode carries the string for Camera.Parameters.setFlashMode; a device may not support every
 * mode, and getSupportedFlashModes lists the ones it has.
 */
package com.lanrovo.camerabase.options;

import android.hardware.Camera;

/**
 * Flash modes; getStringValue() is the Camera.Parameters flash mode string.
 */
public enum Flash {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    ON(Camera.Parameters.FLASH_MODE_ON),
    TORCH(Camera.Parameters.FLASH_MODE_TORCH);

    private final String mValue;

    Flash(String value) {
        mValue = value;
    }

    public String getStringValue() {
        return mValue;
    }
}
