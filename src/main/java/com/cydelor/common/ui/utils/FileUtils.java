/*
 * Reads text from a file path or the app's assets. `openFileInputStream` chooses the source, and
 * `loadStringFile` reads the whole stream into a string and closes it.
 */
package com.cydelor.common.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FileUtils {
    private static final String TAG = "FileUtils";

    private static Map<String, Bitmap> mBitmapMap = new HashMap<>();

    /**
     * Reads in 512-char chunks using the platform default charset. It returns null if no stream
     * opened or any read error occurs.
     */
    public static String loadStringFile(Context context, String path) {
        InputStream stream = null;
        InputStreamReader reader = null;
        String retStr = null;
        try {
            stream = openFileInputStream(context, path);
            if (stream != null) {
                reader = new InputStreamReader(stream);
                StringBuilder textSb = new StringBuilder();
                int len = 0;
                char tmp[] = new char[512];
                while ((len = reader.read(tmp)) > 0) {
                    textSb.append(tmp, 0, len);
                }
                retStr = textSb.toString();
            }
        } catch (Exception e) {
        } finally {
            // Readers and streams are closed independently of success, and close errors are
            // swallowed.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
            }
        }
        return retStr;
    }


    /**
     * Paths starting with "/" are tried as files first. Any path still unopened is tried as an
     * asset name, and null is returned when both fail.
     */
    public static InputStream openFileInputStream(Context context, String path) {
        InputStream stream = null;
        if (path.startsWith("/")) {
            try {
                stream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // fall back to assets when no absolute file could be opened
        if (stream == null) {
            try {
                stream = context.getAssets().open(path);
            } catch (IOException e) {
            }
        }
        return stream;
    }

}
