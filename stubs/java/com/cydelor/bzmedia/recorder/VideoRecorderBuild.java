/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): makes the recorder.
 */
package com.cydelor.bzmedia.recorder;

public class VideoRecorderBuild {
    private VideoRecorderBuild() {
    }

    public static VideoRecorderBase build() {
        return new VideoRecorderNative();
    }
}
