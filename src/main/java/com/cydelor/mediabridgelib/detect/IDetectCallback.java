/*
 * Declares the two result callbacks of a face detector. One gives 2D landmarks with Euler angles;
 * the other gives 3D results, which are 66 landmarks, 3D marks, translations and an image scale.
 */
package com.cydelor.mediabridgelib.detect;

/**
 * Results of a face detector, called on its detection thread after each frame.
 */
public interface IDetectCallback {
    /**
     * Landmarks and Euler angles turned to the preview, then the same as the detector gave them.
     */
    void onDetect2D(float[][] marks, float[][] eulerAngles, float[][] rawMarks, float[][] rawEulerAngles);

    void onDetect3D(float[][] marks66, float[][] marks3D, float[][] translate, float[] imageScale);
}
