/*
 * Turns the display rotation into degrees and combines it with a camera's mounting angle to find
 * how the preview image is turned. Captured JPEGs are decoded through BitmapUtil, downsampled to
 * the given bounds and rotated either by their EXIF data or by a given angle.
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Orientation of the display, the camera image and captured JPEGs.
 */
public class CommonHelper {

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // ROTATION_0 and any other value give 0.
                return 0;
        }
    }

    /**
     * How far the camera's image is turned from upright on the current display, in degrees.
     */
    public static int getImageOrient(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            return 0;
        }
        int degrees = getDisplayOrientation(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the display rotation adds to its mounting angle:
            // mounted at 270 on a display turned 90 gives 0.
            return (info.orientation + degrees) % 360;
        }
        // For the back camera the rotation subtracts, and +360 keeps the result non-negative:
        // mounted at 90 with the display at 270 gives 180.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The JPEG decoded and turned upright by its EXIF orientation.
     */
    public static Bitmap getPictureOrientation(byte[] data, int width, int height) {
        // The orientation is read from the same bytes that are decoded.
        return getPictureWithoutRotation(data, width, height, ExifUtil.getOrientation(data));
    }

    /**
     * The JPEG decoded (its EXIF tag ignored) and turned by the given degrees.
     */
    public static Bitmap getPictureWithoutRotation(byte[] data, int width, int height, int orientation) {
        // width and height only bound the decode; a failed decode gives null, which rotate passes
        // through as null.
        return BitmapUtil.rotate(BitmapUtil.getBitmap(data, width, height), orientation);
    }

    /**
     * The JPEG decoded and turned by the given degrees. The live filter is drawn by the native GL
     * engine, which is not rebuilt here, so the picture comes back unfiltered.
     */
    public static Bitmap getPictureWithFilter(byte[] data, int width, int height, int orientation) {
        // Decodes and rotates exactly as getPictureWithoutRotation; no filter is applied here.
        return getPictureWithoutRotation(data, width, height, orientation);
    }
}
