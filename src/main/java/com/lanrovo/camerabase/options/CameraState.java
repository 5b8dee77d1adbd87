/*
 * Six bare constants with no fields or methods; any order between them is kept by the code that
 * sets them.
 */
package com.lanrovo.camerabase.options;

/**
 * Where the camera is between opening and taking a picture.
 */
public enum CameraState {
    STATE_PREVIEW_STOPPED,
    STATE_IDLE,
    STATE_FOCUSING,
    STATE_FOCUSED,
    STATE_SNAPSHOT_IN_PROGRESS,
    STATE_CAPTURE_AFTER_FOCUSED
}
