/*
 * Opens a resource whether it is stored on disk or bundled as an asset, choosing by a leading '/'.
 * The caller owns the stream and must close it.
 */
package com.melnetor.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a resource file: an absolute path is read from disk, any other path from the assets.
 */
public class BZFileUtil {

    /**
     * Null when the file cannot be opened.
     */
    public static InputStream openInputStream(String path, Context context) {
        try {
            if (path.startsWith("/")) {
                return new FileInputStream(path);
            }
            return context.getAssets().open(path);
        } catch (IOException e) {
            // A missing file and a missing asset both come back as null rather than as an
            // exception.
            return null;
        }
    }
}
