/*
 * Holds a static preview display rectangle and a set flag, with the rectangle readable only inside
 * the class.
 */
package com.melnetor.util;

import android.graphics.RectF;

public class CameraDisplayUtil {
    private static RectF mPreviewDisplayRect = null;
    private static boolean isRectSetted = false;

    private static RectF getPreviewDisplayRect() {
        return mPreviewDisplayRect;
    }

    public static void setPreviewDisplayRect(RectF rectF) {
    }
}
