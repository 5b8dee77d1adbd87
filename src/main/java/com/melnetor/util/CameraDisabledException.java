/*
 * Checked exception with no message or cause; it has only a no-argument constructor.
 */
package com.melnetor.util;

public class CameraDisabledException extends java.lang.Exception {
    /**
     * Creates a CameraDisabledException object.
     */
    public CameraDisabledException() {
        super();
    }
}
