/*
 * Reads a JPEG's EXIF orientation tag, from a file path or from bytes in memory, and maps it to a
 * rotation in degrees. Both entry points share toDegrees.
 */
package com.melnetor.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the rotation a JPEG needs from its EXIF orientation tag, in degrees (0, 90, 180, 270).
 */
public class ExifUtil {

    public static int getOrientation(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException | RuntimeException e) {
            // A missing, unreadable or malformed file gives 0, so callers can always apply the
            // result as a rotation.
            return 0;
        }
    }

    public static int getOrientation(byte[] jpeg) {
        // Null data counts as unrotated rather than failing.
        if (jpeg == null) {
            return 0;
        }
        try {
            return toDegrees(new ExifInterface(new ByteArrayInputStream(jpeg)));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static int toDegrees(ExifInterface exif) {
        // A missing tag reads as ORIENTATION_NORMAL. Mirrored and undefined values also fall to
        // default and give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
