/*
 * Implements the CameraController contract as a controller that does no camera work. Every void
 * override has an empty body, so opening, previewing, capturing, recording and all setters change
 * nothing. The three boolean queries return false, so callers see a camera that is never
 * switching, needs no autofocus call and has no flash support. The callbacks passed at
 * construction are held only by the superclass.
 */
package com.lanrovo.camerabase.camera2;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.base.CameraSurfaceView;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;

import java.io.File;

public class Camera2Imp extends CameraController {

    /**
     * Hands both callback objects straight to CameraController; this class adds no fields of its
     * own.
     */
    public Camera2Imp(CameraSurfaceView.ICameraCallbacks callbacks, CameraSurfaceView.IFrameCallback frameCallback) {
        super(callbacks, frameCallback);

    }

    @Override
    public void openCamera() {

    }

    @Override
    public void closeCamera() {

    }

    @Override
    public void startPreview() {

    }

    @Override
    public void stopPreview() {

    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void setSessionType(SessionType sessionType) {

    }

    @Override
    public void setFacing(Facing facing) {

    }

    @Override
    public void setZoom(float newValue, PointF[] fingers, boolean fromUser) {

    }

    @Override
    public void setExposureCorrection(float newValue, float[] bounds, PointF[] fingers, boolean fromUser) {

    }

    @Override
    public void setFlash(Flash flash) {

    }

    @Override
    public void setWhiteBalance(WhiteBalance whiteBalance) {

    }

    @Override
    public void setHdr(Hdr hdr) {

    }

    @Override
    public void setAudio(Audio audio) {

    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality) {

    }

    @Override
    public boolean isSwitchingCamera() {
        // Always false, which matches switchCamera doing nothing, so callers never wait on a
        // switch.
        return false;
    }

    @Override
    public void capturePicture() {

    }

    @Override
    public void startRecordVideo(File video) {

    }

    @Override
    public void endRecordVideo() {

    }

    @Override
    public boolean needAutoFocusCall() {
        // Returning false tells callers that no autofocus call is needed, and autoFocus itself
        // does nothing.
        return false;
    }

    @Override
    public void manualFocus(float x, float y) {

    }

    @Override
    public boolean isFlashSupport() {
        // Flash is reported as unsupported on every camera, and setFlash ignores its argument as
        // well.
        return false;
    }

    @Override
    public void setFocusArea(Rect focusArea) {

    }

    @Override
    public void autoFocus() {

    }

    @Override
    public void cancleAutoFocus() {

    }

    @Override
    public void setPlaySounds(boolean playSounds) {

    }

    @Override
    public void setCameraState(CameraState state) {

    }

    @Override
    public void setPreviewRatio(Point ratio) {

    }

    /**
     * Each incoming frame buffer is dropped without being read.
     */
    @Override
    public void onBufferAvailable(byte[] buffer) {

    }
}
