/*
 * Filters a camera's supported flash modes down to off, on and torch, in that fixed order,
 * whatever order the camera reports them in.
 */
package com.melnetor.selfie.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The flash modes of a camera that the camera screen can switch between.
 */
public class FlashMode {

    /**
     * The candidate modes in their output order; any other mode the camera lists is never
     * returned.
     */
    private static final String[] MODES = {
            Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_TORCH
    };

    /**
     * Those of off, on and torch that the camera lists, in that order; empty without parameters
     * or flash.
     */
    public List<String> getSupported(Camera.Parameters params) {
        List<String> result = new ArrayList<String>();
        List<String> supported = params == null ? null : params.getSupportedFlashModes();
        // A null list is treated the same as missing parameters and gives an empty result.
        if (supported != null) {
            for (String mode : MODES) {
                if (supported.contains(mode)) {
                    result.add(mode);
                }
            }
        }
        return result;
    }
}
