/*
 * Checked exception wrapping a Throwable as its cause; its message comes from that cause.
 */
package com.melnetor.util;

public class CameraHardwareException extends java.lang.Exception {
    public CameraHardwareException(Throwable throwable) {
        super(throwable);
    }
}
