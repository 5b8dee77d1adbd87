/*
 * Static bitmap helpers: joining two bitmaps side by side, layering one over a scaled backdrop,
 * capturing a view and null-safe recycling.
 */
package com.cydelor.common.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

public class BitmapUtils {

    /**
     * Null or recycled inputs yield null. Height is the larger or smaller input height. With
     * `fitRightToHeight`, the left bitmap is scaled to that height if it differs; otherwise the
     * right one is. Only one bitmap is rescaled per call.
     */
    public static Bitmap mergeBitmap_LR(Bitmap leftBitmap, Bitmap rightBitmap, boolean mathcMaxHeight,
                                        boolean fitRightToHeight, int spacing) {
        if (leftBitmap == null || leftBitmap.isRecycled()
                || rightBitmap == null || rightBitmap.isRecycled()) {
            Log.e("bitmapUtil", "leftBitmap=" + leftBitmap + ";rightBitmap=" + rightBitmap);
            return null;
        }
        int height;
        if (mathcMaxHeight) {
            height = leftBitmap.getHeight() > rightBitmap.getHeight() ? leftBitmap.getHeight() : rightBitmap.getHeight();
        } else {
            height = leftBitmap.getHeight() < rightBitmap.getHeight() ? leftBitmap.getHeight() : rightBitmap.getHeight();
        }
        if (fitRightToHeight) {
            if (leftBitmap.getHeight() != height) {
                leftBitmap = Bitmap.createScaledBitmap(leftBitmap,
                        (int) (leftBitmap.getWidth() * 1.0f / leftBitmap.getHeight() * height),
                        height, false);
            } else if (rightBitmap.getHeight() != height) {
                rightBitmap = Bitmap.createScaledBitmap(rightBitmap,
                        (int) (rightBitmap.getWidth() * 1.0f / rightBitmap.getHeight() * height),
                        height, false);
            }
        }

        // `spacing` leaves a transparent gap between the two images.
        int width = leftBitmap.getWidth() + rightBitmap.getWidth() + spacing;

        Bitmap combinedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);

        Rect leftRect = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());
        Rect rightRect = new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight());
        // Right image is bottom-aligned. Its top is the output height minus its own height, so a
        // taller image is cropped at the top.
        Rect rightDestRect = new Rect(leftBitmap.getWidth() + spacing,
                height - rightBitmap.getHeight(), width, height);

        canvas.drawBitmap(leftBitmap, leftRect, leftRect, null);
        canvas.drawBitmap(rightBitmap, rightRect, rightDestRect, null);
        return combinedBitmap;
    }

    /**
     * Stretches the back image to the front size plus `offset` on every side and centres the front
     * on it. Example: a 100×50 front with offset 10 gives a 120×70 result. On success both inputs
     * end up recycled, so callers must not reuse them.
     */
    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap, int offset) {
        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null || frontBitmap.isRecycled()) {
            Log.e("bitmapUtil", "backBitmap=" + backBitmap + ";frontBitmap=" + frontBitmap);
            return null;
        }
        int width = frontBitmap.getWidth() + 2 * offset;
        int height = frontBitmap.getHeight() + 2 * offset;
        Bitmap scaledBackBitmap = Bitmap.createScaledBitmap(backBitmap, width, height, false);
        // createScaledBitmap may return the source itself when the size already matches
        if (scaledBackBitmap != backBitmap) {
            recycle(backBitmap);
        }

        Bitmap combinedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
        Rect frontDstRect = new Rect(offset, offset, frontRect.width() + offset, frontRect.height() + offset); // 画前景的显示位置
        Rect backRect = new Rect(0, 0, width, height);

        canvas.drawBitmap(scaledBackBitmap, backRect, backRect, null);  // 画背景图片
        canvas.drawBitmap(frontBitmap, frontRect, frontDstRect, null);  // 画前景图片
        recycle(frontBitmap);
        // When no scaling happened this is `backBitmap` itself, which is how the back input is
        // recycled in that case.
        recycle(scaledBackBitmap);
        return combinedBitmap;
    }

    /**
     * Lays the view out at the origin at its current size and draws it. A view with zero width or
     * height makes `createBitmap` throw.
     */
    public static Bitmap loadBitmapFromViewCanvas(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.layout(0, 0, width, height);
        view.draw(c);
        return bitmap;
    }

    /**
     * Skips null or already-recycled bitmaps.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
