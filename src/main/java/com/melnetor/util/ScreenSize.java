/*
 * An immutable pixel width and height, set once in the constructor.
 */
package com.melnetor.util;

/**
 * A screen size in pixels.
 */
public class ScreenSize {
    private final int mW;
    private final int mH;

    public ScreenSize(int w, int h) {
        mW = w;
        mH = h;
    }

    public int getW() {
        return mW;
    }

    public int getH() {
        return mH;
    }
}
