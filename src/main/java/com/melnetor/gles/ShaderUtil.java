/*
 * Static helpers that copy what the currently bound framebuffer holds into CPU memory, and from
 * there into a Bitmap, a JPEG file or an NV21 byte array. Every read-back goes through readPixels,
 * which does one glReadPixels into a direct buffer and copies it into a reused or a new ARGB_8888
 * bitmap. checkGlError empties the GL error queue and logs each code under the caller's label.
 */
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GL error logging and read-back of the bound framebuffer into bitmaps, files and NV21 buffers.
 * The read-backs need the GL thread with the source framebuffer bound.
 */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    public static void checkGlError(String op) {
        int error;
        // glGetError returns one flag per call, so the loop drains every pending error and a later
        // check does not report stale ones.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    /**
     * Reads width x height RGBA pixels from the bound framebuffer. The passes keep the first row
     * of a picture at texture row 0, so the rows come back top first.
     */
    private static Bitmap readPixels(Bitmap reuse, int width, int height) {
        // Four bytes per pixel in GL_RGBA order, which matches ARGB_8888's in-memory byte layout,
        // so copyPixelsFromBuffer needs no reordering.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        Bitmap bmp = reuse;
        // The caller's bitmap is reused only if it is writable and exactly the read size;
        // otherwise a new bitmap is created and returned in its place.
        if (bmp == null || !bmp.isMutable() || bmp.getWidth() != width || bmp.getHeight() != height) {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bmp.copyPixelsFromBuffer(buffer);
        return bmp;
    }

    /**
     * Writes the bound framebuffer as a JPEG. The bitmap, when it is mutable and of that size, is
     * filled instead of a new one. Returns 0, or -1 when the file cannot be written.
     */
    public static int glReadPixelsToFile(Bitmap bitmap, int width, int height, String path) {
        if (width <= 0 || height <= 0 || path == null) {
            return -1;
        }
        Bitmap bmp = readPixels(bitmap, width, height);
        boolean ok = compressBitmapToJpeg(bmp, path);
        // Only a bitmap created here is recycled, so the caller's own bitmap stays usable.
        if (bmp != bitmap) {
            bmp.recycle();
        }
        return ok ? 0 : -1;
    }

    /**
     * Fills the bitmap from the bound framebuffer, at the bitmap's own size.
     */
    public static void glReadPixelsToBitmap(Bitmap bmp) {
        if (bmp == null || !bmp.isMutable()) {
            return;
        }
        readPixels(bmp, bmp.getWidth(), bmp.getHeight());
    }

    /**
     * Converts the bound framebuffer to NV21 (full-size Y plane, then interleaved V and U at half
     * size) into res, which must hold width * height * 3 / 2 bytes.
     */
    public static void glReadPixelsToNV21(int width, int height, byte[] res) {
        // The pixels are read into a temporary bitmap, which is recycled as soon as they have been
        // copied out as ARGB ints.
        Bitmap bmp = readPixels(null, width, height);
        int[] argb = new int[width * height];
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        bmp.recycle();
        // Chroma writing starts right after the Y plane, e.g. at byte 640 * 480 = 307200 for a 640
        // x 480 frame.
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Fixed-point luma scaled by 256, e.g. white (255, 255, 255) gives ((220 * 255 +
                // 128) >> 8) + 16 = 235, and black gives 16.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                res[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                // One V/U pair is written per 2 x 2 block, taken from the block's top-left pixel;
                // the length check stops writes past the end of res.
                if ((j & 1) == 0 && (i & 1) == 0 && uv + 1 < res.length) {
                    // For grey pixels the U and V weights each sum to zero, so both come out at
                    // 128.
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    // Writing V before U is what makes the layout NV21 rather than NV12.
                    res[uv++] = (byte) Math.max(0, Math.min(255, v));
                    res[uv++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
    }

    public static boolean compressBitmapToJpeg(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality is 95; compress reports failure by returning false, and that value is passed
            // on to the caller.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "compressBitmapToJpeg " + path, e);
            return false;
        } finally {
            // The stream is closed in every case, and a failure to close is printed without
            // changing the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
