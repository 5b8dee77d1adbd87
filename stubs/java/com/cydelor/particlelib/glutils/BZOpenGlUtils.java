/*
 * Stand-in for the maker's native particle library particlelib (a native engine, not rebuilt): uploads a picture as a texture. No
 * GL runs; the stand-in numbers the pictures it is given and keeps the last one, which
 * BZParticleUtil.bzReadPixels() reads back, unchanged, as the drawn picture.
 */
package com.cydelor.particlelib.glutils;

import android.graphics.Bitmap;

public class BZOpenGlUtils {
    private static int sLastTexture;
    private static Bitmap sLastBitmap;

    private BZOpenGlUtils() {
    }

    public static synchronized int loadTexture(Bitmap bitmap) {
        sLastBitmap = bitmap;
        return ++sLastTexture;
    }

    /**
     * The picture last uploaded, or null.
     */
    public static synchronized Bitmap getLastPicture() {
        return sLastBitmap;
    }
}
