/*
 * CameraActivity answers these callbacks by updating its views and by passing capture and
 * finishVideo back to the camera view. Between onStopSuccessful and gotoEditorVideoActivity, it
 * sums the video's length.
 */
package com.melnetor.selfie.camera;

import android.hardware.Camera;

import com.lanrovo.camerabase.camera1.CameraManager;

/**
 * What CameraControlView tells the screen that hosts it.
 */
public interface CameraControlListener {
    /** The device turned; orientation is 0, 90, 180 or 270. */
    void setChangeOrientation(int orientation);

    void setPreviewSizeDone(Camera.Size size);

    /** The first frame of a started preview arrived. */
    void onStartPreview();

    /**
     * frontCamera decides the camera id whose controls the host then shows.
     */
    void onDisplayOrientationDone(int orientation, boolean frontCamera);

    void switchCameraId(int cameraId);

    /** Take the picture now (after a focus, or a short tap during video). */
    void capture();

    void onStartRecord();

    /** A video segment ended: kept (true) or lost (false). */
    void onStopSuccessful(boolean success);

    /**
     * CameraActivity shows millis as seconds.
     */
    void updateRecordProgress(long millis);

    /** The video reached its longest length; path is its last segment. */
    void finishVideo(String path);

    void showLoading();

    void hideLoading();

    /**
     * Gives the path of the merged video.
     */
    void gotoEditorVideoActivity(String path, String seconds);

    /**
     * Lets the host pick the focus mode of the opened camera; CameraActivity ignores null.
     */
    void setFocusMode(CameraManager.CameraProxy camera);
}
