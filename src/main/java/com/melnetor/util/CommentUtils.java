/*
 * Turns a raw orientation in degrees into 0, 90, 180 or 270. It keeps the previous answer until
 * the device has moved clearly past a border.
 */
package com.melnetor.util;

import android.view.OrientationEventListener;

/**
 * Rounds a sensor orientation to the nearest multiple of 90 degrees.
 */
public class CommentUtils {
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Keeps the previous value until the device has turned past the 45 degree border by a few
     * degrees, so the result does not flicker near a border.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Distance is measured around the circle, so 350 and 10 are 20 apart, not 340.
            dist = Math.min(dist, 360 - dist);
            // A change needs 50 degrees from the previous rounded value: from 0, a reading of 49
            // stays 0 and 50 becomes 90.
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Adding 45 before the integer division rounds to the nearest quarter; 350 gives 395 /
            // 90 * 90 = 360, which % 360 folds to 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
