/*
 * A PhotoInfo that also carries video metadata and reports itself as a video through getType.
 */
package com.melnetor.gallery.data;

/**
 * A video of the media store: its size in bytes, its duration in milliseconds and its frame size.
 */
public class VideoInfo extends PhotoInfo {
    private long mSize;
    private long mDuration;
    private int mWidth;
    private int mHeight;

    public void setSize(long size) {
        mSize = size;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Replaces PhotoInfo's type, so code that branches on getType treats this entry as a video.
     */
    @Override
    public int getType() {
        return Type.TYPE_VIDEO;
    }
}
