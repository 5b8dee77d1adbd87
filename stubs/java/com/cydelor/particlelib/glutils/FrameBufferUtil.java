/*
 * Stand-in for the maker's native particle library particlelib (a native engine, not rebuilt): an off-screen frame buffer with its
 * texture. No GL runs, so binding it does nothing; it gives its texture a number of its own.
 */
package com.cydelor.particlelib.glutils;

public class FrameBufferUtil {
    private static int sLastId = 100000;
    private final int mTextureId;

    public FrameBufferUtil(int width, int height) {
        synchronized (FrameBufferUtil.class) {
            mTextureId = ++sLastId;
        }
    }

    public void bindFrameBuffer() {
    }

    public void unbindFrameBuffer() {
    }

    public int getFrameBufferTextureID() {
        return mTextureId;
    }

    public void release() {
    }
}
