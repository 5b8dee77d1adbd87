/*
 * Type codes are distinct single bits. isTypicalType accepts only photo, video, date and camera,
 * and rejects ad and any combined bits.
 */
package com.melnetor.gallery.data;

public class Type {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 1 << 1;
    public static final int TYPE_DATE = 1 << 2;
    public static final int TYPE_CAMERA = 1 << 3;
    public static final int TYPE_AD = 1 << 4;

    public static boolean isTypicalType(int type) {
        return TYPE_PHOTO == type || TYPE_VIDEO == type
                || TYPE_DATE == type || TYPE_CAMERA == type;
    }
}
