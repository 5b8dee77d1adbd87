/*
 * Blurs by shrinking the image to a quarter of its size, then running a separable box blur (a
 * horizontal pass, then a vertical pass) twice over the pixel array, and building a new ARGB
 * bitmap from the result. Repeating the box blur softens its hard-edged averaging.
 */
package com.cydelor.editor.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A soft blur for backgrounds: the image is shrunk to a quarter and box-blurred twice in Java.
 */
public class BitmapBlurTool {

    private static final int SCALE = 4;
    private static final int RADIUS = 6;

    /**
     * The blurred copy, a quarter of the size; null when there is no image.
     */
    public static Bitmap blur(Context context, Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each round goes from pixels to buffer and back again, so the final values end up in
        // pixels.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // createScaledBitmap can return source itself when the size does not change, as for a 1x1
        // image, and source belongs to the caller.
        if (small != source) {
            small.recycle();
        }
        return result;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along rows or columns.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window covers up to 2 * RADIUS + 1 = 13 samples and is cut off at the edges.
                // count divides by the samples actually used, so borders don't darken; at i = 2
                // the window spans 0 to 8, nine samples.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha from turning negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
