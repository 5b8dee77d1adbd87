/*
 * Stand-in for the native makeup engine of the editor (a native engine, not rebuilt). It takes the
 * feature or style to apply and hands every picture back unchanged; it finds no face. The face
 * that the app hands in (its own FaceInfo, a Parcelable) is taken and not read.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.Log;

public class MakeupEngine {
    private static final String TAG = "MakeupEngine";
    private Object mEffect;

    public void setFeature(FeatureInfo feature) {
        mEffect = feature;
    }

    public void setStyle(StyleInfo style) {
        mEffect = style;
    }

    /**
     * Applies the effect to the bitmap in place: the stand-in leaves it as it is.
     */
    public void makeEffect(Bitmap bitmap) {
        Log.d(TAG, "makeEffect " + mEffect + ": picture unchanged");
    }

    /**
     * The face's bounds, or null when there is none: the stand-in finds none.
     */
    public Rect detectFace() {
        return null;
    }

    public void setFace(Parcelable face) {
    }

    /**
     * Would find the face points again on the edited picture; the stand-in finds none and leaves
     * the face as it is.
     */
    public static void ReloadFaceInfo(Bitmap bitmap, Parcelable face) {
    }
}
