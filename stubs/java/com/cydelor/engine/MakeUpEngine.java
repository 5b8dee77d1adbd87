/*
 * Stand-in for the native makeup engine of the makeup screen (a native engine, not rebuilt). It
 * finds no face and hands every picture back unchanged: the crop it proposes is the whole
 * picture, the cropped data are the data given, and the makeup effect, the original and the result
 * all leave the bitmap as it is. The face that the app hands in (its own FaceInfo, a Parcelable) is
 * taken and not read.
 */
package com.cydelor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.Log;

public class MakeUpEngine {
    private static final String TAG = "MakeUpEngine";

    /**
     * Size of the picture file, which the app sets before init.
     */
    public int mOriWidth;
    public int mOriHeight;
    /**
     * The picture file's bytes, which the app sets when it wants them cropped.
     */
    public byte[] mBuffData;

    private int mWidth;
    private int mHeight;
    private boolean mAvailable;

    public MakeUpEngine(Context context) {
    }

    public void initEngine(Bitmap bitmap) {
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mAvailable = true;
    }

    public void unInit() {
        mAvailable = false;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    /**
     * The number of faces found: none.
     */
    public int detectFacePoint(int flag) {
        return 0;
    }

    public void creatNoFaceCenterData() {
    }

    /**
     * The region to keep: the whole picture, in the file's size when it is for the file's bytes,
     * else in the bitmap's size.
     */
    public RectF getCropRect(boolean forFileData) {
        return forFileData ? new RectF(0, 0, mOriWidth, mOriHeight) : new RectF(0, 0, mWidth, mHeight);
    }

    /**
     * The file's bytes cut to the region: as the region is the whole picture, the bytes given.
     */
    public byte[] getCropBuffData(RectF rect) {
        return mBuffData;
    }

    public void makeupEffect(String templatePath, int width, int height, float level, Bitmap dst) {
        Log.d(TAG, "makeupEffect " + templatePath + " at " + level + ": picture unchanged");
    }

    public void getOriBmp(Bitmap dst) {
    }

    public void getDstBmp(Bitmap dst) {
    }

    public void setFace(Parcelable face) {
    }
}
