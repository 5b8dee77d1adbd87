/*
 * Pixelates a bitmap into square tiles, each filled with the colour of its centre pixel.
 */
package com.cydelor.challenge.utils;

import android.graphics.Bitmap;

/**
 * Frosted glass for the avatars of anonymous dating partners: the picture as a coarse mosaic.
 */
public class Fglass {

    private static final int BLOCKS = 12;

    /**
     * A mosaic copy of the bitmap, about BLOCKS tiles across; the source stays as it is.
     */
    public static Bitmap getMosaicsBitmaps(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            // Null or recycled input comes back as the same object, not as a copy.
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The tile side comes from the longer edge: a 600 x 400 image gets 50 px tiles, 12 across
        // and 8 down. An image narrower than 12 px on both sides gets 1 px tiles and stays as it
        // is.
        int block = Math.max(1, Math.max(width, height) / BLOCKS);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = 0; top < height; top += block) {
            for (int left = 0; left < width; left += block) {
                // Clamped so that the partial tiles at the right and bottom edges sample inside
                // the image.
                int cx = Math.min(left + block / 2, width - 1);
                int cy = Math.min(top + block / 2, height - 1);
                int color = pixels[cy * width + cx];
                for (int y = top; y < top + block && y < height; y++) {
                    for (int x = left; x < left + block && x < width; x++) {
                        pixels[y * width + x] = color;
                    }
                }
            }
        }
        // The output is always ARGB_8888, whatever the source format.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
