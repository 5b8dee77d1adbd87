/*
 * Checks, creates and deletes files and folders by path, and resolves a Uri to a file path; the
 * path checks treat null or empty text as absent and return false.
 */
package com.cydelor.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    public static boolean isFileExist(String path) {
        return !StringUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isFolderExist(String path) {
        return !StringUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean makeDirs(String path) {
        File folder = new File(path);
        // True when the folder already exists or was created; false when something else, such as a
        // file, sits at the path.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean deleteFile(String path) {
        return !StringUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(String path) {
        return !StringUtils.isEmpty(path) && deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file, so the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Failures of children are not counted; they only show when the final delete of a
                // still non-empty folder fails.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * The file path behind a file: Uri or a media content: Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other Uris are looked up through the DATA column; the first row's value is the path, and
        // no row gives null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
