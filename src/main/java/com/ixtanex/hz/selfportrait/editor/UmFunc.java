/*
 * Holds DrawPath, which pairs one stroke's path with the paint used to draw it.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Helpers of the sketch view.
 */
public class UmFunc {
    /** One recorded stroke: its path and the paint it was drawn with. */
    public static class DrawPath {
        public Path path;
        public Paint paint;
    }
}
