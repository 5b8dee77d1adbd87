/*
 * Stand-in for the native face tracker com.eagle (a native engine, not rebuilt): the faces found in
 * a frame.
 */
package com.eagle;

public class BaseProcessorInfo {
    public FaceInfo[] faces_infos_;
}
