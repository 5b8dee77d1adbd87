/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt). Cropping a camera
 * frame is done for real in Java; merging video segments writes, at the path given, the segments'
 * bytes one after the other (the segments are the stand-in recorder's small files, see
 * recorder.VideoRecorderNative).
 */
package com.cydelor.bzmedia;

import android.content.Context;

import com.cydelor.bzmedia.utils.BZLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BZMedia {
    private static final String TAG = "BZMedia";

    public enum PixelFormat {
        TEXTURE
    }

    public interface OnMergeProgressListener {
        void mergeProgress(float progress);

        void mergeFail();

        void mergeSuccess();
    }

    private BZMedia() {
    }

    public static void init(Context context, boolean debug) {
        BZLogUtil.d(TAG, "init" + (debug ? " (debug)" : ""));
    }

    /**
     * Copies the w x h window at (x, y) of an NV21 frame of srcWidth x srcHeight into dst; x and y
     * are taken down to even numbers, as the chroma rows and columns come in pairs.
     */
    public static void cropYUV(byte[] src, byte[] dst, int srcWidth, int srcHeight, int x, int y, int w, int h) {
        x &= ~1;
        y &= ~1;
        for (int row = 0; row < h; row++) {
            System.arraycopy(src, (y + row) * srcWidth + x, dst, row * w, w);
        }
        int srcChroma = srcWidth * srcHeight;
        int dstChroma = w * h;
        for (int row = 0; row < h / 2; row++) {
            System.arraycopy(src, srcChroma + (y / 2 + row) * srcWidth + x, dst, dstChroma + row * w, w);
        }
    }

    /**
     * Writes the segments one after the other at outPath, telling the progress after each; ends in
     * mergeFail when a segment cannot be read or the output cannot be written.
     */
    public static void mergeVideo(String[] inputPaths, String outPath, OnMergeProgressListener listener) {
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(outPath)) {
            for (int i = 0; i < inputPaths.length; i++) {
                try (InputStream in = new FileInputStream(inputPaths[i])) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                listener.mergeProgress((i + 1) / (float) inputPaths.length);
            }
        } catch (IOException e) {
            BZLogUtil.d(TAG, "mergeVideo failed: " + e);
            new File(outPath).delete();
            listener.mergeFail();
            return;
        }
        listener.mergeSuccess();
    }
}
