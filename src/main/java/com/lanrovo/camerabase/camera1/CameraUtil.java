/*
 * Static helpers that open cameras through CameraHolder, name temporary video files and work out
 * rotations. Each rotation is a sum modulo 360, and front cameras count their mirroring.
 */
package com.lanrovo.camerabase.camera1;

import android.content.Context;
import android.hardware.Camera;

import com.lanrovo.camerabase.options.Facing;
import com.melnetor.util.CameraHardwareException;

import java.io.File;

/**
 * Camera opening and the rotation sums between sensor, display and device.
 */
public class CameraUtil {

    /**
     * Appended to the name, so two files made in the same millisecond still differ; the method is
     * synchronized to guard it.
     */
    private static int sVideoCount = 0;

    public static CameraManager.CameraProxy openCamera(int cameraId) throws CameraHardwareException {
        return CameraHolder.instance().open(cameraId);
    }

    /**
     * The rotation for Camera.setDisplayOrientation; degrees is the display rotation. The front
     * camera's result already counts the mirror.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with a display at 0 gives 360 - 270 = 90; with a
            // display at 90 it gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: a back sensor at 90 with a display at 0 gives 90; with a display at 90 it gives
        // 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The rotation for Camera.Parameters.setRotation, from the device orientation (0, 90, 180 or
     * 270).
     */
    public static int getPictureRotation(int cameraId, int deviceOrientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the device at 90 gives 180.
            return (info.orientation - deviceOrientation + 360) % 360;
        }
        // Example: a back sensor at 90 with the device at 90 gives 180.
        return (info.orientation + deviceOrientation) % 360;
    }

    /**
     * A new file name for one video segment or merge, under the app's cache folder.
     */
    public static synchronized String createTempVideoPath(Context context) {
        File dir = new File(context.getCacheDir(), "video");
        // The mkdirs result is ignored; if the folder cannot be made, writing to the path fails
        // later.
        dir.mkdirs();
        return new File(dir, "VID_" + System.currentTimeMillis() + "_" + (sVideoCount++) + ".mp4").getAbsolutePath();
    }

    /**
     * How far a frame from the sensor is turned against the device held at deviceOrientation.
     */
    public static int computeSensorToDeviceOffset(Facing facing, int sensorOffset, int deviceOrientation) {
        if (facing == Facing.FRONT) {
            // The same sum as getPictureRotation, taken from Facing instead of Camera.CameraInfo.
            return (sensorOffset - deviceOrientation + 360) % 360;
        }
        return (sensorOffset + deviceOrientation) % 360;
    }

    /**
     * How far a frame from the sensor is turned against the view shown at displayOrientation.
     */
    public static int computeSensorToViewOffset(Facing facing, int sensorOffset, int displayOrientation) {
        if (facing == Facing.FRONT) {
            // The same sum as getDisplayOrientation, with the sensor offset passed in.
            return (360 - (sensorOffset + displayOrientation) % 360) % 360;
        }
        return (sensorOffset - displayOrientation + 360) % 360;
    }
}
