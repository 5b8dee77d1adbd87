/*
 * Builds one Matrix that lets a shader sample the watermark straight from picture texture
 * coordinates. The matrix scales those coordinates to pixels, moves the mark's top-left corner to
 * the origin, then divides by the mark's size.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Places a watermark in the bottom-right corner of a picture: a quarter of the picture's shorter
 * side wide, one fortieth of it from the edges.
 */
public class WatermarkUtil {

    /**
     * Maps a picture's texture coordinates (0..1, top row first) to the watermark's texture
     * coordinates, as the watermark shaders read it. Points outside the mark map outside 0..1.
     */
    public static Matrix getFilterWatermarkMatrix(Resources res, Watermark mark, Rect photo) {
        Matrix matrix = new Matrix();
        Bitmap image = mark == null ? null : mark.getImage(res);
        if (image == null || photo.width() <= 0 || photo.height() <= 0) {
            // Moves every point far outside the mark, so nothing of it is drawn.
            matrix.setTranslate(-2, -2);
            return matrix;
        }
        int shortSide = Math.min(photo.width(), photo.height());
        float markWidth = shortSide / 4f;
        // The height follows the image's aspect ratio, so the mark is not stretched.
        float markHeight = markWidth * image.getHeight() / image.getWidth();
        float margin = shortSide / 40f;
        float left = photo.width() - margin - markWidth;
        float top = photo.height() - margin - markHeight;
        // Only the dimensions were needed, so the decoded bitmap is released here.
        image.recycle();
        // Example: a 1000x800 photo and a 100x50 image give short side 800, a 200x100 mark, margin
        // 20 and corner (780, 680); texture (0.88, 0.93) becomes pixel (880, 744), then (100, 64),
        // then (0.5, 0.64).
        matrix.setScale(photo.width(), photo.height());
        matrix.postTranslate(-left, -top);
        matrix.postScale(1 / markWidth, 1 / markHeight);
        return matrix;
    }
}
