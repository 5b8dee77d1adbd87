/*
 * Each CameraProxy method passes straight through to the wrapped Camera on the calling thread, so
 * its exceptions and threading rules are those of android.hardware.Camera.
 */
package com.lanrovo.camerabase.camera1;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the proxy through which the camera screens talk to android.hardware.Camera.
 */
public class CameraManager {

    /**
     * A thin wrapper over one opened Camera. The "Async" calls run at once on the caller's thread.
     */
    public static class CameraProxy {
        private final Camera mCamera;

        /**
         * Package-private, so only code in this package, such as CameraHolder, makes proxies.
         */
        CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Camera.Parameters params) {
            mCamera.setParameters(params);
        }

        public void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        public void autoFocus(Camera.AutoFocusCallback cb) {
            mCamera.autoFocus(cb);
        }

        /**
         * The IOException is rethrown unchecked, so callers need no try block.
         */
        public void setPreviewDisplayAsync(SurfaceHolder holder) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The callback gets only the next preview frame.
         */
        public void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
            mCamera.setOneShotPreviewCallback(cb);
        }

        /**
         * Frames arrive only while buffers queued by addCallbackBuffer remain; each frame uses
         * one, and frames are dropped once none are left.
         */
        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
            mCamera.setPreviewCallbackWithBuffer(cb);
        }

        public void addCallbackBuffer(byte[] buffer) {
            mCamera.addCallbackBuffer(buffer);
        }

        public void startPreviewAsync() {
            mCamera.startPreview();
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        /**
         * Any callback may be null; the preview stops after the picture and must be started again.
         */
        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            mCamera.takePicture(shutter, raw, postview, jpeg);
        }

        /**
         * Only the holder releases, which keeps its fields in step with the camera.
         */
        void release() {
            mCamera.release();
        }
    }
}
