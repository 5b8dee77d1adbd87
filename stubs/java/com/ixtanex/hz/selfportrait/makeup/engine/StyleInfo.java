/*
 * Stand-in for the native makeup engine's StyleInfo (a native engine, not rebuilt): a one-touch
 * beauty style, by number, and whether the user is still adjusting it.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

public class StyleInfo {
    private final int mStyle;
    private final boolean mAdjusting;

    public StyleInfo(int style, boolean adjusting) {
        mStyle = style;
        mAdjusting = adjusting;
    }

    @Override
    public String toString() {
        return "style " + mStyle + (mAdjusting ? " (adjusting)" : "");
    }
}
