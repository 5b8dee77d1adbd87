/*
 * Pads NV21 camera frames so that the buffer length is a multiple of four.
 */
package com.melnetor.util;

/**
 * NV21 buffer helpers.
 */
public class YuvUtil {

    /**
     * An NV21 buffer for a width x height image whose length is a multiple of 4, as the native
     * engine reads it by words: the buffer itself when it already is, else a zero-padded copy.
     */
    public static byte[] nv21Align4(byte[] nv21, int width, int height) {
        int size = width * height * 3 / 2;
        // Rounds up to a multiple of 4: 3x3 gives size 13, aligned to 16, while 640x480 gives
        // 460800, which is already aligned.
        int aligned = (size + 3) & ~3;
        if (nv21.length >= aligned) {
            return nv21;
        }
        byte[] out = new byte[aligned];
        // Copies at most the image bytes; the rest of the new buffer stays zero.
        System.arraycopy(nv21, 0, out, 0, Math.min(nv21.length, size));
        return out;
    }
}
