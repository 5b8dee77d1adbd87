/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): a video's size.
 */
package com.cydelor.bzmedia.bean;

public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidth() {
        return width;
    }
}
