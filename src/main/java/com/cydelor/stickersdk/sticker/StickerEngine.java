/*
 * Java wrapper over a native sticker and beauty renderer, addressed through a handle returned by
 * initEngine. The static block loads the native libraries, and the constructor creates the engine
 * from the preview size and the detector's point count. Nearly every instance method forwards to a
 * native call with that handle, and destroy releases it and sets it to 0. pasteSticker and draw do
 * nothing until the two-array setLandMarks overload has run once.
 */
package com.cydelor.stickersdk.sticker;

import android.graphics.Bitmap;

import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;

public class StickerEngine {

    private static final String TAG = "StickerEngine";
    private static boolean mIsLoadLibSuccessful = true;

    static {
        // The libraries load once, when the class is first initialized, before any constructor or
        // the static downSample can reach native code.
        try {
            System.loadLibrary("FaceTest");
            System.loadLibrary("glbeauty");
            System.loadLibrary("Halloween");
            System.loadLibrary("tsutils");
            System.loadLibrary("stickerutil");
            mIsLoadLibSuccessful = true;
        } catch (Exception e) {
            e.printStackTrace();
            mIsLoadLibSuccessful = false;
        }
    }

    private int mPreW = 0;
    private int mPreH = 0;
    private long mHandle = 0;
    /**
     * Set to true only by the two-array setLandMarks and never reset. It gates pasteSticker and
     * draw.
     */
    private boolean hasMarks;


    public StickerEngine(int width, int height) {
        mPreW = width;
        mPreH = height;
        // Passes the constant 2 as faceCount, false as isUls, and the detector's current point
        // count.
        mHandle = initEngine(mPreW, mPreH, 2, false,
                DetectUtils.getFaceCountNum());
        // A handle of 0 means native creation failed. Every later forwarder asserts on this same
        // condition.
        DebugUtils.Assert(mHandle != 0);
    }

    /**
     * Does nothing, because the preview size is fixed at construction.
     */
    public void init(int pixelWidth, int pixelHeight) {
    }

    public void startSetPlay(int requestCode) {
        DebugUtils.Assert(mHandle != 0);
        setPlayStart(mHandle, requestCode);
    }

    public void set3DGlassSticker(Bitmap bitmap,int mode,int force3DStatusL,int force3DStatusR) {
        setGlassSticker(mHandle,bitmap,mode,force3DStatusL,force3DStatusR);

    }

    public void startSetScene(int requestCode) {
        DebugUtils.Assert(mHandle != 0);
        setSceneStart(mHandle, requestCode);
    }

    public void startSetSticker(int requestCode) {
        DebugUtils.Assert(mHandle != 0);
        setStickerStart(mHandle, requestCode);
    }

    public void setSticker(StickerInfo stickerInfo, String dir, int[] zipData) {
        DebugUtils.Assert(mHandle != 0);
        setSticker(mHandle, stickerInfo, dir, zipData);
    }

    public void finishSetSticker() {
        DebugUtils.Assert(mHandle != 0);
        setStickerEnd(mHandle);
    }

    public void finishSetScene() {
        DebugUtils.Assert(mHandle != 0);
        setSceneEnd(mHandle);
    }

    public void finishSetPlay() {
        DebugUtils.Assert(mHandle != 0);
        setPlayEnd(mHandle);
    }

    public void updateFrameTexID(int texID) {
        DebugUtils.Assert(mHandle != 0);
        updateFrameTexID(mHandle, texID);
    }

    public void setEffect(int faceEffect) {
        DebugUtils.Assert(mHandle != 0);
        setFaceWrapEffect(mHandle, faceEffect);
    }

    public void setLandMarks(float[][] landmark106, float[][] landmark22, boolean detectHand, boolean isFrontCamera, int cameraType) {
        DebugUtils.Assert(mHandle != 0);
        // When the 106-point array is null or empty, both arrays are passed as null, so a non-null
        // landmark22 is dropped too.
        if (landmark106 != null && landmark106.length > 0) {
            setLandMarks(mHandle, landmark106,landmark22 , detectHand, isFrontCamera, cameraType);
        } else {
            setLandMarks(mHandle, (float[][]) null, (float[][]) null, detectHand, isFrontCamera, cameraType);
        }
        // This is set even when null landmarks were passed, so from the first call onward
        // pasteSticker and draw always forward.
        hasMarks = true;
    }

    public void pasteSticker() {
        DebugUtils.Assert(mHandle != 0);
        if (hasMarks) {
            pasteStickers(mHandle);
        }
    }

    public void draw() {
        DebugUtils.Assert(mHandle != 0);
        if (hasMarks) {
            draw(mHandle);
        }
    }

    public void setShow(int[] showTypes) {
        DebugUtils.Assert(mHandle != 0);
        showWhich(mHandle, showTypes);
    }

    public void destroy() {
        DebugUtils.Assert(mHandle != 0);
        unInitEngine(mHandle);
        // After this, isInit returns false and any further forwarder, including a second destroy,
        // fails its assertion.
        mHandle = 0;
    }

    public boolean isInit() {
        return mHandle != 0;
    }

    public void setEnLargeLevel(float level) {
        DebugUtils.Assert(mHandle != 0);
        setEnLargeLevel(mHandle, level);
    }

    public void setSlimLevel(float level) {
        DebugUtils.Assert(mHandle != 0);
        setSlimLevel(mHandle, level);
    }

    public void setDistortionLevel(float level) {
        DebugUtils.Assert(mHandle != 0);
        LogUtils.d(TAG, "设置变形强度：" + level);
        setDistortionLevel(mHandle, level);
    }

    public void setMouthOpenLevel(float level) {
        DebugUtils.Assert(mHandle != 0);
        LogUtils.d(TAG, "设置张嘴参数：" + level);
        setMouthOpenLevel(mHandle, level);
    }

    public void setLandMarks(float[][] landmark106, float[][] landmark22, float[][] landmark212, float[][] landmark186, float[][] landmark14, float[] score, boolean detectHand, boolean isFrontCamera, int cameraType) {
        DebugUtils.Assert(mHandle != 0);
        if (landmark106 != null && landmark106.length > 0) {
            boolean setUlsTransposed = false;
            // The transposed flag is true only when the detector reports ULS and IMAGE_ORIENT is
            // 90. It is passed as the isUls180Rotation argument.
            if (DetectUtils.checkIsUls()) {
                setUlsTransposed = DetectUtils.IMAGE_ORIENT == 90;
            }
            setLandMarksWith3D(mHandle, landmark106, landmark22, landmark212, landmark186, landmark14, score, detectHand, isFrontCamera, cameraType, setUlsTransposed);
        } else {
            // With no landmarks, every array and the score are passed as null, with the flag
            // false. This overload never sets hasMarks, so on its own it does not enable
            // pasteSticker or draw.
            setLandMarksWith3D(mHandle, (float[][]) null, (float[][]) null, (float[][]) null, (float[][]) null, (float[][]) null, null, detectHand, isFrontCamera, cameraType, false);
        }
    }

    private native long initEngine(int width, int height, int faceCount, boolean isUls, int faceCountNum);

    private native int setSticker(long handle, StickerInfo info, String sticker_path, int[] zip_data);

    private native int setLandMarks(long handle, float[][] fpoint, float[][] fpoint22, boolean enable, boolean isFrontCamera, int cameraType);

    private native int setLandMarksWith3D(long handle, float[][] fpoint, float[][] fpoint22, float[][] fpoint212, float[][] fpoint186, float[][] fpoint14, float[] score, boolean enable, boolean isFrontCamera, int cameraType, boolean isUls180Rotation);

    private native int updateFrameTexID(long handle, int pTex);

    private native int pasteStickers(long handle);

    private native int draw(long handle);

    private native int showWhich(long handle, int[] showTypes);

    private native int unInitEngine(long handle);

    private native int setPlayStart(long handle, int pRequestCode);

    private native int setPlayEnd(long handle);

    private native int setFaceWrapEffect(long handle, int pFaceWrapType);

    private native int setEnLargeLevel(long handle, float level);

    private native int setSlimLevel(long handle, float level);

    private native int setDistortionLevel(long handle, float level);

    private native int setGlassSticker(long handle, Bitmap bitmap,int mode,int force3DStatusL,int force3DStatusR);

    private native int setSceneStart(long handle, int should);

    private native int setSceneEnd(long handle);

    private native int setStickerStart(long handle, int should);

    private native int setStickerEnd(long handle);

    /**
     * Static, so it needs no engine instance or handle, only the libraries loaded by the static
     * block.
     */
    public static native void downSample(byte[] data, int width, int height, int strideSrc, byte[] out, int w, int h, int out_stride, int src_format, int max_dim);

    private native int setMouthOpenLevel(long handle, float level);
}
