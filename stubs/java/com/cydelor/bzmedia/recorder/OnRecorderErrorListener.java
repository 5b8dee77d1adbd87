/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): the recorder's error callbacks.
 * The stand-in recorder never fails in the encoder, so it never calls them.
 */
package com.cydelor.bzmedia.recorder;

public interface OnRecorderErrorListener {
    void onVideoError(int what, int extra);

    void onAudioError(int what, String message);
}
