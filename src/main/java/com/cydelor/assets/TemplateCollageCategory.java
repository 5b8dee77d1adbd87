/*
 * Maps a collage template's title to the folder of its downloaded copy under the app's files
 * folder, tells whether that copy is complete by the presence of its config.json, deletes it
 * recursively, and reads the cell count out of the title. All methods are static and share only
 * the two folder names.
 */
package com.cydelor.assets;

import android.content.Context;

import java.io.File;

/**
 * The collage templates by title: bundled ones in the assets under "collage/<title>", downloaded
 * ones under "<filesDir>/new_collage_list/<title>".
 */
public class TemplateCollageCategory {
    public static final String ASSETS_FOLDER = "collage";
    public static final String DOWNLOAD_FOLDER = "new_collage_list";

    /**
     * The number of cells a title names: its first digit from 2 to 9 ("4 photos" gives 4), or 0.
     */
    public static int getCellCountFromTitle(String title) {
        if (title != null) {
            for (int i = 0; i < title.length(); i++) {
                char c = title.charAt(i);
                // Digits 0 and 1 are skipped, so "10 photos" gives 0 and "1x3" gives 3; a null or
                // empty title also gives 0.
                if (c >= '2' && c <= '9') {
                    return c - '0';
                }
            }
        }
        return 0;
    }

    public static File getDownloadFolder(Context context, String title) {
        return new File(new File(context.getFilesDir(), DOWNLOAD_FOLDER), title);
    }

    /**
     * Whether the template of that title has been downloaded (its config.json is there).
     */
    public static boolean isResourceExist(Context context, String title) {
        return title != null && new File(getDownloadFolder(context, title), "config.json").isFile();
    }

    /**
     * Deletes the downloaded template of that title.
     */
    public static void deleteResourceExist(Context context, String title) {
        if (title != null) {
            deleteDir(getDownloadFolder(context, title));
        }
    }

    /**
     * Depth first: children go before their folder, because File.delete removes only an empty
     * folder. On a plain file listFiles gives null, so the file is deleted directly, and a failed
     * delete is not reported.
     */
    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
