/*
 * init walks a fixed list of relative paths under the files dir and calls mkdirs on each, so
 * missing parent folders are made too.
 */
package com.melnetor.util;

import android.content.Context;

import java.io.File;

/**
 * The app's work folders under its files dir: downloaded stickers and stamps in .CandySelfie
 * (with Filters/), and one folder per downloaded resource kind, as ResourceUtil names them. Code
 * that writes there makes only the last folder level, so they are made at start.
 */
public class WorkDir {
    /**
     * Also the folder that MoveResHelper moves from external storage into the files dir.
     */
    public static final String RES_DIR = ".CandySelfie";
    private static final String[] DIRS = {RES_DIR, RES_DIR + "/Filters", "filters", "makeup_v2",
            "new_collage_list", "font", "graffiti", "particle"};

    public static void init(Context context) {
        File files = context.getFilesDir();
        for (String dir : DIRS) {
            // The result is ignored, so a folder that already exists is not treated as an error.
            new File(files, dir).mkdirs();
        }
    }
}
