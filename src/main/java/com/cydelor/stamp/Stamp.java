/*
 * Reads a stamp's pictures through the TemplateEncrypt base. createStamp loads stamp.png through
 * createBitmap, getThumbnailInAssets uses the base thumbnail loader, and createDefaultThumbnail
 * draws a gray square for when no thumbnail exists.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One stamp (sticker): a folder holding stamp.png, the picture put on the photo, and thumb.png,
 * its picture in the list.
 */
public class Stamp extends TemplateEncrypt {
    private static final String STAMP_FILE = "stamp.png";
    private static final int DEFAULT_THUMB_SIZE = 120;

    public Stamp(Context context, String path) {
        super(context, path);
    }

    /**
     * The stamp's picture at full size, or null when it cannot be read.
     */
    public Bitmap createStamp() {
        return createBitmap(STAMP_FILE);
    }

    /**
     * The thumbnail read from the assets folder of a built-in stamp.
     */
    public Bitmap getThumbnailInAssets() {
        return super.getThumbnail();
    }

    /**
     * A plain light square standing in for a missing thumbnail.
     */
    public Bitmap createDefaultThumbnail() {
        // A 120 x 120 ARGB_8888 bitmap takes 120 * 120 * 4 = 57,600 bytes and is filled light
        // gray.
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_THUMB_SIZE, DEFAULT_THUMB_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }
}
