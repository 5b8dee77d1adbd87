/*
 * Converts bitmaps to NV21 bytes for the beautify engine and keeps two static flags, one for
 * editor mode and one for whether the engine is initialised. beautifySetIsEditor also marks the
 * engine initialised, and beautifyUnInit clears that mark.
 */
package com.melnetor.util;

import android.graphics.Bitmap;

/**
 * Bitmap to NV21 conversion for the beautify engine, and the engine's mode switches.
 * Stand-in part: the beautify engine itself is native (libfacebeautify) and is not rebuilt here;
 * beautifySetIsEditor and beautifyUnInit only keep the state that the engine would keep.
 */
public class BeautyUtil {
    private static boolean sIsEditor = false;
    private static boolean sInited = true;

    /**
     * Converts the bitmap (cut to even width and height) into NV21 bytes (BT.601).
     */
    public static byte[] BitmapToNV21(Bitmap bitmap) {
        // Clearing the low bit drops a trailing odd row or column, since each chroma sample covers
        // a 2x2 block; e.g. 641x481 becomes 640x480.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // A full-size Y plane followed by a quarter-size interleaved chroma plane: 640x480 gives
        // 307200 + 153600 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        int yIndex = 0;
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 limited-range luma: +128 rounds before the shift and +16 is the
                // black offset; white (255,255,255) gives 56228 >> 8 = 219, plus 16 = 235.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[yIndex++] = (byte) Math.max(0, Math.min(255, y));
                // Chroma is taken from the top-left pixel of each 2x2 block only, not averaged
                // over the block.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // NV21 puts V before U in each chroma pair.
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return yuv;
    }

    public static void beautifySetIsEditor(boolean isEditor) {
        sIsEditor = isEditor;
        sInited = true;
    }

    public static void beautifyUnInit() {
        sInited = false;
    }
}
