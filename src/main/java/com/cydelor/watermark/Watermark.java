/*
 * Wraps one drawable resource id, and identity, hashing and the decoded image all follow from that
 * id, with 0 kept for the empty choice.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A mark drawn into the corner of saved pictures and videos, from a drawable. A Watermark without
 * a drawable stands for "no watermark".
 */
public class Watermark {
    private final int mDrawableId;

    public Watermark(int drawableId) {
        mDrawableId = drawableId;
    }

    /**
     * The mark's image, or null for the "no watermark" entry.
     */
    public Bitmap getImage(Resources res) {
        // Each call decodes a new Bitmap that the caller owns; WatermarkUtil recycles its copy
        // once it has the size.
        return mDrawableId == 0 ? null : BitmapFactory.decodeResource(res, mDrawableId);
    }

    /**
     * Two watermarks are the same mark when they show the same drawable.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Watermark && ((Watermark) o).mDrawableId == mDrawableId;
    }

    @Override
    public int hashCode() {
        // Using the id as the hash keeps hashCode consistent with equals.
        return mDrawableId;
    }
}
