/*
 * Stand-in for the native face tracker com.eagle (a native engine, not rebuilt): one face found,
 * with its landmark points and its three Euler angles in degrees. The stand-in never finds one.
 */
package com.eagle;

public class FaceInfo {
    public float[] face_pts_;
    public float[] face_eulers_;
}
