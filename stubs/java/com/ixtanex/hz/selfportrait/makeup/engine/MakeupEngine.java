/*
 * Stand-in for the native makeup engine of the editor (a native engine, not rebuilt). It takes the
 * feature or style to apply and hands every picture back unchanged. It detects no face itself: it
 * knows only the face that the app hands in (placed by hand on the face point screen), and
 * detectFace() answers that face's rectangle, or null while none was handed in.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

public class MakeupEngine {
    private static final String TAG = "MakeupEngine";
    private Object mEffect;
    private FaceInfo mFace;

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
     * The face's bounds, or null when there is none.
     */
    public Rect detectFace() {
        return mFace != null ? new Rect(mFace.face) : null;
    }

    public void setFace(FaceInfo face) {
        mFace = face;
    }

    /**
     * Would find the face points again on the edited picture; the stand-in finds none and leaves
     * the face as it is.
     */
    public static void ReloadFaceInfo(Bitmap bitmap, FaceInfo face) {
    }
}
