/*
 * Wraps the bitmap that editing tools draw into, passing its size through; only classes in this
 * package can create one, since the constructor is package-private.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

/**
 * The picture that the tools draw into: a mutable ARGB_8888 bitmap owned by the EditEngine.
 */
public class EditBitmap {
    private final Bitmap mBitmap;

    EditBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }
}
