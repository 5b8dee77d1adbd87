/*
 * Builds a pixelated copy of the current edit for the mosaic brush. composeMosaic flattens the
 * photo, scaled to the given size, together with the cover into one bitmap. makeMosaicBitmap then
 * paints each square block of 8 dp with the average colour of a sparse grid of samples taken from
 * it.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cydelor.shop.util.DensityUtil;

class Mosaic {

    //合成有马赛克效果的Bitmap
    static Bitmap composeMosaic(Context context, Bitmap origBitmap, Bitmap coverBitmap, int width, int height) {
        // Returns null when either size is not positive. Both bitmaps are stretched to width by
        // height before pixelating.
        Bitmap mosaicBitmap = null;

        if (width > 0 && height > 0) {
            Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);
            canvas.drawBitmap(origBitmap, null, new Rect(0, 0, width, height), null);
            if (coverBitmap != null) {
                canvas.drawBitmap(coverBitmap, null, new Rect(0, 0, width, height), null);
            }
            mosaicBitmap = makeMosaicBitmap(context, tempBitmap);
        }

        return mosaicBitmap;
    }

    private static Bitmap makeMosaicBitmap(Context context, Bitmap sourceBitmap) {

        // Block edge in pixels, e.g. 24 at density 3.
        int piexValue = DensityUtil.dip2px(context, 8);
        // 获取图片的宽和高
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        // 创建bitmap
        Bitmap mosaicBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 创建画布
        Canvas canvas = new Canvas(mosaicBitmap);
        Paint paint = new Paint();

        // 循环次数
        int xLength = ((width + piexValue - 1)) / piexValue;
        int yLength = ((height + piexValue - 1)) / piexValue;

        // Samples every step-th pixel in each direction. With 24 px blocks, step is 6, so a full
        // block averages 16 of its 576 pixels.
        int step = Math.max(piexValue / 4, 1);

        for (int yIndex = 0; yIndex < yLength; yIndex++) {
            for (int xIndex = 0; xIndex < xLength; xIndex++) {

                // 计算当前位置的矩形区域
                int left = xIndex * piexValue;
                int right = Math.min(left + piexValue, width);
                int top = yIndex * piexValue;
                int bottom = Math.min(top + piexValue, height);

                //得到该区域的平均颜色
                int r = 0, g = 0, b = 0;
                // Each block has top < bottom and left < right, so count ends at 1 or more and the
                // division below never divides by zero.
                int count = 0;
                for (int y = top; y < bottom; y += step) {
                    for (int x = left; x < right; x += step) {
                        int color = sourceBitmap.getPixel(x, y);
                        r += Color.red(color);
                        g += Color.green(color);
                        b += Color.blue(color);
                        count++;
                    }
                }
                // Alpha is dropped, because Color.rgb makes each block opaque.
                int mosaicColor = Color.rgb(r / count, g / count, b / count);
                paint.setColor(mosaicColor);
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }

        return mosaicBitmap;
    }
}
