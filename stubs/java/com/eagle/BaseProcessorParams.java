/*
 * Stand-in for the native face tracker com.eagle (a native engine, not rebuilt): how a frame is
 * turned.
 */
package com.eagle;

public class BaseProcessorParams {
    public int screen_rotate_;
    public int face_rotate_;
}
