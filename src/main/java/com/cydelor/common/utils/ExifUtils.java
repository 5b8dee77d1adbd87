/*
 * Maps an image file's EXIF orientation tag to a rotation angle in degrees.
 */
package com.cydelor.common.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks
     * for; 0 when the file has none or cannot be read.
     */
    public static int getOrientation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL, which falls to the default branch.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also land here and give 0, so their flip is
                // not reflected.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
