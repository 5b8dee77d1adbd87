/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): one recorded video segment.
 */
package com.cydelor.bzmedia.recorder;

public class RecorderItem {
    private final String mVideoPath;

    public RecorderItem(String videoPath) {
        mVideoPath = videoPath;
    }

    public String getVideoPath() {
        return mVideoPath;
    }
}
