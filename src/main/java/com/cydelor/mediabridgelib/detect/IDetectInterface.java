/*
 * Declares a face detector's life cycle calls and its frame input. Each frame arrives as NV21
 * bytes with its size and camera facing, and the latest results come back through the getters or
 * through the registered IDetectCallback.
 */
package com.cydelor.mediabridgelib.detect;

import android.content.Context;

/**
 * A face detector fed with NV21 preview frames.
 */
public interface IDetectInterface {
    void init(Context context, int detectTypes);

    void startDetect();

    void stopDetect();

    void release();

    void setDetectCallBack(IDetectCallback callback);

    void detectFrame(byte[] nv21, int width, int height, boolean isFrontCamera);

    float[][] getMarks();

    float[][] getEulerAngles();

    float[][] get66Marks();

    float[][] get3DMarks();

    float[][] getTranslate();

    float[] getImageScale();
}
