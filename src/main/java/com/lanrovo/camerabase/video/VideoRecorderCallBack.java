/*
 * Receives a segment's saved path, or null on failure, and the current segment's elapsed recording
 * time.
 */
package com.lanrovo.camerabase.video;

public interface VideoRecorderCallBack {
    void onVideoStop(String path);
    void onProcess(long duratingTime);
}
