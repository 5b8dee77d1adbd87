/*
 * Maps an int key to a file of that decimal name in one subfolder of the app cache; get decodes
 * that file and clear deletes every file in the folder.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmaps kept as files named by their int key in the folder name under the app's cache folder.
 */
public class BitmapDiskCache {

    private final File mFolder;

    public BitmapDiskCache(Context context, String name) {
        mFolder = new File(context.getCacheDir(), name);
        mFolder.mkdirs();
    }

    public void clear() {
        // listFiles returns null when the folder is missing or unreadable, which is skipped.
        File[] files = mFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * The bitmap stored under key, or null when there is none.
     */
    public Bitmap get(int key) {
        File file = new File(mFolder, String.valueOf(key));
        // The isFile check means a missing key gives null without decoding; decodeFile also gives
        // null for a file it cannot read.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
