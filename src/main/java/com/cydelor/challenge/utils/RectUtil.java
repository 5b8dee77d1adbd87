/*
 * Computes centre-crop source rectangles, changing the passed Rect in place.
 */
package com.cydelor.challenge.utils;

import android.graphics.Rect;

public class RectUtil {

    /**
     * The part of a srcWidth x srcHeight image that fills a dstWidth x dstHeight view when it is
     * scaled to cover it and centred (centre crop), written to out in image pixels.
     */
    public static void tranformToCenterCropRect(int srcWidth, int srcHeight, float dstWidth, float dstHeight, Rect out) {
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            // If any size is zero or negative, the whole image is used, and negative image sizes
            // become 0.
            out.set(0, 0, Math.max(srcWidth, 0), Math.max(srcHeight, 0));
            return;
        }
        out.set(0, 0, srcWidth, srcHeight);
        // The ratio is the view's: for a 400 x 300 image and a 100 x 100 view it is 1, so the
        // result is (50, 0, 350, 300).
        tranformToAspectRect(out, dstWidth / dstHeight);
    }

    /**
     * Shrinks rect about its centre to the largest rect of the given width/height ratio inside it.
     */
    public static void tranformToAspectRect(Rect rect, float aspect) {
        int width = rect.width();
        int height = rect.height();
        if (width <= 0 || height <= 0 || aspect <= 0) {
            return;
        }
        // A rect too wide for the ratio has its width cut and keeps its height; otherwise the
        // height is cut. Rounding can make the new side differ by one pixel from the exact value.
        if (width > height * aspect) {
            int newWidth = Math.round(height * aspect);
            int left = rect.left + (width - newWidth) / 2;
            rect.set(left, rect.top, left + newWidth, rect.bottom);
        } else {
            int newHeight = Math.round(width / aspect);
            int top = rect.top + (height - newHeight) / 2;
            rect.set(rect.left, top, rect.right, top + newHeight);
        }
    }
}
