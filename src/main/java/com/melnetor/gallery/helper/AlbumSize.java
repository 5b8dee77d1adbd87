/*
 * The pair is immutable: both values are fixed by the constructor and only read afterwards.
 */
package com.melnetor.gallery.helper;

/**
 * A width and height in pixels.
 */
public class AlbumSize {
    private final int mWidth;
    private final int mHeight;

    public AlbumSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
