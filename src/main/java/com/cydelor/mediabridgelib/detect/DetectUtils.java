/*
 * Static pass-throughs to DetectHelper, so callers depend on this class rather than on the
 * detector itself; every method returns DetectHelper's value or result unchanged. The orientation
 * fields are plain static ints that one part of the app writes and others read.
 */
package com.cydelor.mediabridgelib.detect;

import com.lanrovo.detect.DetectHelper;

/**
 * The face detector's constants and its landmark rules, shared by camera, filters and stickers.
 * The orientation fields are set by the camera view as the preview turns.
 */
public class DetectUtils {
    /** Sensor image orientation of the open camera. */
    public static int IMAGE_ORIENT = 0;
    /** Display rotation of the screen. */
    public static int DISPLAY_ORIENT = 0;
    /** Rotation the detector turns frames by before detecting. */
    public static int ROTATE_DEGREE = 0;
    /** Device rotation of the preview (0, 90, 180 or 270). */
    public static int PREVIEW_DEGREE = 0;

    public static int getFaceCountNum() {
        return DetectHelper.FACE_COUNT_NUMBER;
    }

    /**
     * Returns whatever DetectHelper.processMarksStatic gives for these marks, camera side, preview
     * size and rotation; no checks are made here.
     */
    public static float[][] processMarks(float[][] marks, boolean isFrontCamera, int previewWidth, int previewHeight, int previewRotate) {
        return DetectHelper.processMarksStatic(marks, isFrontCamera, previewWidth, previewHeight, previewRotate);
    }

    public static float[][] processEulerAngle(float[][] angles, boolean isFrontCamera, int previewRotate) {
        return DetectHelper.processEulerAngleStatic(angles, isFrontCamera, previewRotate);
    }

    /**
     * ratio is handed to DetectHelper unchanged; the threshold it sets is applied there.
     */
    public static boolean isMouthOpen(float[] landmarks, float ratio) {
        return DetectHelper.isMouthOpen(landmarks, ratio);
    }

    public static boolean isEyeClose(float[] landmarks, float ratio) {
        return DetectHelper.isEyeClose(landmarks, ratio);
    }

    public static boolean checkIsUls() {
        return DetectHelper.isUls;
    }

    public static String getApiLevel() {
        return DetectHelper.API_LEVEL;
    }

    public static String getCodeEngine() {
        return DetectHelper.CODE_ENGINE;
    }
}
