/*
 * Small bitmap helpers for the editor: cropping to a rectangle, rotating with mirroring, and
 * finding the file a crop screen wrote to the cache folder.
 */
package com.cydelor.editor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

public class ImageUtil {

    /**
     * The part of source inside rect (in source pixels, clipped to it), or null when nothing is
     * left.
     */
    public static Bitmap crop(Bitmap source, RectF rect) {
        Rect r = new Rect();
        rect.round(r);
        // intersect shrinks r to the part inside the bitmap and returns false when there is no
        // overlap. Example: rect -10.2, 5.6, 50.4, 300 on a 100x200 bitmap rounds to -10, 6, 50,
        // 300 and clips to 0, 6, 50, 200, a 50x194 crop.
        if (source == null || !r.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
    }

    /**
     * source turned clockwise by degrees, then mirrored left-right (mirrorX) and/or upside down
     * (mirrorY).
     */
    public static Bitmap rotate(Bitmap source, int degrees, boolean mirrorX, boolean mirrorY) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // postScale comes after the rotation, so the mirroring acts on the already rotated image.
        matrix.postScale(mirrorX ? -1 : 1, mirrorY ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The file that a crop screen left under key in the app's cache folder, or null when there is
     * none.
     */
    public static File getCacheFile(Context context, String key) {
        File file = new File(context.getCacheDir(), key);
        return file.isFile() ? file : null;
    }
}
