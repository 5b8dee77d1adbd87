/*
 * Stand-in for the native beautify renderer of the manual beauty and reshape tools (a native renderer, not rebuilt). It draws nothing and changes no
 * pixel: it takes the brush or reshape tool the user picks and the strokes they make (a stroke
 * marks the picture as modified until cancel()), and hands the picture back unchanged.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class EffectRender implements GLViewRenderer {
    private static final String TAG = "EffectRender";

    private final Bitmap mPicture;
    private boolean mModified;

    public EffectRender(int width, int height, Bitmap picture, Context context) {
        mPicture = picture;
    }

    public void releaseEffect(BTType type, BSWork work, int level, int inited) {
        Log.d(TAG, "brush " + type + " " + work + " " + level);
    }

    public void initReshape(float scale, int mode, int inited) {
        Log.d(TAG, "reshape mode " + mode);
    }

    public void setRadius(float radius) {
    }

    public void setScale(float scale) {
    }

    public void handleTouchPress(float x, float y) {
    }

    public void handleTouchDrag(float fromX, float fromY, float toX, float toY) {
        mModified = true;
    }

    /**
     * 1 shows the original, 0 the result: both are the same picture here.
     */
    public void compare(int showOriginal) {
    }

    /**
     * Drops the strokes made.
     */
    public void cancel() {
        mModified = false;
    }

    public boolean isModified() {
        return mModified;
    }

    /**
     * The result: a copy of the picture, unchanged.
     */
    public Bitmap getBitmap() {
        return mPicture.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void destroyEffect() {
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    @Override
    public void onDrawFrame() {
    }

    @Override
    public void onSurfaceDestroyed() {
    }
}
