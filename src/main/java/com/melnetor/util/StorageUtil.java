/*
 * Checks that external storage is mounted and has room, makes a DCIM subfolder, and registers
 * saved JPEG files as MediaStore rows so that gallery apps list them. addImage is a short form of
 * insertImageToMediaStore.
 */
package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * Saved pictures on external storage and their MediaStore rows.
 */
public class StorageUtil {
    private static final String TAG = "StorageUtil";
    /**
     * Below this much free space a picture is not saved.
     */
    private static final long LOW_STORAGE_THRESHOLD = 50L * 1024 * 1024;

    /**
     * Whether external storage is mounted and has room for a picture.
     */
    public static boolean checkStorage() {
        // A card that is unmounted or read-only fails here, before StatFs is tried.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The threshold is 50 MiB, which is 52,428,800 bytes. Exactly that much free space
            // still counts as too little.
            return stat.getAvailableBytes() > LOW_STORAGE_THRESHOLD;
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot read, and that counts as
            // no room.
            return false;
        }
    }

    /**
     * Makes a DCIM folder named like NNNAAAAA (DCIM/100ANDRO), without which OS X does not see the
     * pictures in DCIM when the device is attached.
     */
    public static void ensureOSXCompatible() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "100ANDRO");
        // A folder that already exists is accepted. A failed mkdirs is only logged and nothing is
        // thrown.
        if (!(dir.exists() || dir.mkdirs())) {
            Log.e(TAG, "Failed to create " + dir.getPath());
        }
    }

    public static Uri addImage(ContentResolver resolver, String path, long dateTaken, int size) {
        // Passes orientation 0 and no location, and widens the int size to long.
        return insertImageToMediaStore(path, dateTaken, 0, size, null, resolver);
    }

    /**
     * Inserts a row for the JPEG at path into MediaStore's external images; the new Uri, or null.
     * A size of 0 takes the file's length; location may be null.
     */
    public static Uri insertImageToMediaStore(String path, long dateTaken, int orientation, long size,
                                              Location location, ContentResolver resolver) {
        String name = new File(path).getName();
        // Requiring dot > 0 keeps names like ".jpg" or "photo" whole as the title, while
        // "IMG_1.jpg" gives "IMG_1".
        int dot = name.lastIndexOf('.');
        // A capacity of 9 covers the seven fixed columns plus latitude and longitude.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, size > 0 ? size : new File(path).length());
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        // The row goes into the images table of the external volume.
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
