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
     * DCIM/Camera/IMG_yyyyMMdd_HHmmss.jpg for the time (the folder is made if missing).
     */
    public static String createJpegPath(long dateTaken) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(dateTaken));
        return new File(dir, name + ".jpg").getAbsolutePath();
    }
}
