/*
 * Holds a frame's asset path, its last path segment as the name, a scale type and a crop-only
 * flag. The two type checks test the path's prefix, and a null path fails both.
 */
package com.melnetor.frame;

import android.content.Context;

/**
 * A frame of the frame tool, named by its path: "frame/blur/<name>" (the picture blurred behind
 * it), "frame/color/<name>" (a solid colour behind it) or "frame/front" (a transform of the
 * picture in front: rotate or flip, by scale type). A null path is no frame.
 */
public class Frame {
    public static final String FIT_CENTER = "fit_center";
    public static final String CENTER_CROP = "center_crop";

    private final String mPath;
    private final String mName;
    /**
     * Fit-center unless set; FrameView also reads front_rotate, front_x_turn and front_y_turn from
     * this field.
     */
    private String mScaleType = FIT_CENTER;
    private boolean mOnlyForCrop = false;

    public Frame(Context context, String path) {
        mPath = path;
        // Takes the text after the last slash, e.g. "frame/blur/mohu" gives "mohu" and
        // "frame/front" gives "front"; a path with no slash is kept whole.
        mName = path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public String getEnglishName() {
        return mName;
    }

    public String getScaleType() {
        return mScaleType;
    }

    public void setScaleType(String scaleType) {
        mScaleType = scaleType;
    }

    /** This frame only switches between fitting and cropping the picture; the background stays. */
    public void setAsOnlyForCrop() {
        mOnlyForCrop = true;
    }

    public boolean isOnlyForCrop() {
        return mOnlyForCrop;
    }

    public boolean isBlur() {
        return mPath != null && mPath.startsWith("frame/blur");
    }

    public boolean isColor() {
        return mPath != null && mPath.startsWith("frame/color/");
    }
}
