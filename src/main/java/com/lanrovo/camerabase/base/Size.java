/*
 * A width-height pair: two sizes are equal only when both dimensions match. Ordering follows pixel
 * area, so 640x480 and 480x640 compare as zero.
 */
package com.lanrovo.camerabase.base;

/**
 * Size class
 */
public class Size implements Comparable<Size> {
    public int mWidth;
    public int mHeight;

    public Size(int width, int height) {
        mWidth = width; mHeight = height;
    }

    @Override
    public String toString() {
        return "" + mWidth + "x" + mHeight;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof Size) {
            Size another = (Size) obj;
            return mWidth == another.mWidth && mHeight == another.mHeight;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Swaps the width's 16-bit halves before XOR with the height: 1x1 gives 65536 ^ 1, which
        // is 65537.
        return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(Size another) {
        // Subtracts the two areas: 640x480 versus 320x240 gives 307200 - 76800, which is positive.
        return mWidth * mHeight - another.mWidth * another.mHeight;
    }
}
