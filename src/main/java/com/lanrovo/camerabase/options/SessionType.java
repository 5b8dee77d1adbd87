/*
 * Bare constants with no data; the code that switches on them gives each its meaning.
 */
package com.lanrovo.camerabase.options;

/**
 * Whether the camera session takes pictures or records video.
 */
public enum SessionType {
    PICTURE,
    VIDEO
}
