/*
 * Stand-in for the maker's native particle library particlelib (a native engine, not rebuilt). It draws no particles: it keeps the
 * strokes the user makes (one per touch-down, undone and redone in order) so that the editor's
 * undo and redo work, and reads back the picture last uploaded, unchanged, as the drawn one.
 */
package com.cydelor.particlelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cydelor.particlelib.bean.ParticleBean;
import com.cydelor.particlelib.glutils.BZOpenGlUtils;

import java.util.ArrayList;
import java.util.List;

public class BZParticleUtil {
    private static final String TAG = "BZParticle";
    private static final List<ParticleBean> sStrokes = new ArrayList<>();
    private static final List<ParticleBean> sUndone = new ArrayList<>();

    private BZParticleUtil() {
    }

    public static void init(Context context, boolean debug) {
        Log.d(TAG, "init" + (debug ? " (debug)" : ""));
    }

    /**
     * A touch-down starts a new stroke with the template's effect; it drops the strokes undone.
     */
    public static synchronized void particlesOnSurfaceCreated(ParticleBean bean) {
        sStrokes.add(bean);
        sUndone.clear();
    }

    public static void particlesOnSurfaceCreated4CachePath() {
    }

    public static void particlesOnSurfaceChanged(int x, int y, int width, int height) {
    }

    public static void particlesSeek(long time, boolean touching) {
    }

    public static void particlesOnDrawFrame(long time) {
    }

    public static void particlesTouchEvent(float x, float y) {
    }

    public static void particlesOnPause() {
    }

    public static synchronized int getParticleFragmentSize() {
        return sStrokes.size();
    }

    /**
     * Undoes the last stroke.
     */
    public static synchronized void particlesRemoveCurrent() {
        if (!sStrokes.isEmpty()) {
            sUndone.add(sStrokes.remove(sStrokes.size() - 1));
        }
    }

    /**
     * Redoes the last stroke undone; answers how many undone strokes are left.
     */
    public static synchronized int particlesRevertCurrent() {
        if (!sUndone.isEmpty()) {
            sStrokes.add(sUndone.remove(sUndone.size() - 1));
        }
        return sUndone.size();
    }

    public static synchronized void releaseParticleFragment() {
        sStrokes.clear();
        sUndone.clear();
    }

    /**
     * The drawn picture of the given size: the picture last uploaded, scaled, unchanged; a blank
     * one when none was uploaded.
     */
    public static Bitmap bzReadPixels(int x, int y, int width, int height) {
        Bitmap picture = BZOpenGlUtils.getLastPicture();
        if (picture != null && !picture.isRecycled()) {
            return Bitmap.createScaledBitmap(picture, width, height, true);
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
