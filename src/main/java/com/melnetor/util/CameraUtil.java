/*
 * Builds a JPEG path in the public DCIM/Camera folder from a capture time. The time is formatted
 * with a fixed US locale so the digits are always ASCII, and a numeric suffix is added until no
 * existing file has the name.
 */
package com.melnetor.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app saves its pictures: DCIM/Camera, named by the time they were taken.
 */
public class CameraUtil {

    /**
     * DCIM/Camera/IMG_yyyyMMdd_HHmmss.jpg for the time, with _1, _2, ... added if that name is taken
     * (the folder is made if missing).
     */
    public static String createJpegPath(long dateTaken) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(dateTaken));
        File file = new File(dir, name + ".jpg");
        // If the plain name and the _1 name are both taken, the _2 name is returned.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".jpg");
        }
        return file.getAbsolutePath();
    }
}
