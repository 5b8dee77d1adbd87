/*
 * Builds a 660×660 ARGB picture from two user bitmaps: getCouplePhoto draws a banner image, each
 * photo turned into a bordered circle, and a centred text line. getRightCircleBitmap makes each
 * circle by calling getLeftCircleBitmap, which centre-crops the source into a 280×280 square and
 * erases everything outside a radius-140 circle. It then places that square on a 300×300 canvas
 * and adds a white ring. getCouplePhoto recycles every bitmap it decodes or builds as soon as that
 * bitmap has been drawn.
 */
package com.cydelor.challenge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.DebugUtils;

public class BitmapMixFactory {

    //根据传入的参数，动态合成一张图片
    public static Bitmap getCouplePhoto(Context context, Bitmap leftBitmap, Bitmap rightBitmap) {
        // Fixed layout in canvas pixels: banner at (110,50)-(549,136), photos in 300×300 slots
        // centred at (210,320) and (450,320), text baseline at y=550. Any exception is caught,
        // including one raised when a circle comes back null, so the caller always gets the bitmap
        // as far as it had been drawn.
        Bitmap bitmap = Bitmap.createBitmap(660, 660, Bitmap.Config.ARGB_8888);
        try {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            //添加祝贺图片
            Bitmap congratulationsBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.match_congratulations);
            Canvas canvas = new Canvas(bitmap);
            RectF topRectF = new RectF(110, 50, 549, 136);
            canvas.drawBitmap(congratulationsBitmap, null, topRectF, paint);
            congratulationsBitmap.recycle();

            Point midPoint = new Point(330, 320);
            // The left slot spans x 60..360 and the right slot x 300..600, so they overlap by 60
            // px; the right circle is drawn later and lies on top.
            RectF leftRectF = new RectF(midPoint.x - 150 - 120, midPoint.y -150, midPoint.x + 150 - 120, midPoint.y + 150);
            RectF rightRectF = new RectF(midPoint.x - 150 + 120, midPoint.y -150, midPoint.x + 150 + 120, midPoint.y + 150);

            Bitmap leftCircleBitmap = getRightCircleBitmap(leftBitmap);
            canvas.drawBitmap(leftCircleBitmap, null, leftRectF, paint);
            leftCircleBitmap.recycle();

            //绘制中间文字
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.WHITE);
            paint.setTextSize(30);
            canvas.drawText(context.getResources().getString(R.string.dialog_match_success_its_a_match), 330, 550, paint);

            Bitmap rightCircleBitmap = getRightCircleBitmap(rightBitmap);
            canvas.drawBitmap(rightCircleBitmap, null, rightRectF, paint);
            rightCircleBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.Assert(false);
        }
        return bitmap;
    }

    private static Bitmap getLeftCircleBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(outputBitmap);

        //先把图片绘制到一个正方形区域内，宽或者高可能会超出去，没关系，这样可以起到裁剪的效果
        Rect bitmapRect = new Rect();
        // Takes the largest centred square, e.g. 400×600 gives the source rect (0,100)-(400,500),
        // which is then scaled into 280×280.
        if (bitmap.getWidth() < bitmap.getHeight()) {
            bitmapRect.left = 0;
            bitmapRect.top = (bitmap.getHeight() - bitmap.getWidth()) / 2;
            bitmapRect.right = bitmap.getWidth();
            bitmapRect.bottom = (bitmap.getHeight() + bitmap.getWidth()) / 2;
        } else {

            bitmapRect.left = (bitmap.getWidth() - bitmap.getHeight()) / 2;
            bitmapRect.top = 0;
            bitmapRect.right = (bitmap.getWidth() + bitmap.getHeight()) / 2;
            bitmapRect.bottom = bitmap.getHeight();
        }
        canvas.drawBitmap(bitmap, bitmapRect,new Rect(0, 0, 280, 280), paint);

        paint.setAlpha(0);
        paint.setDither(true);

        // DST_IN with a fully transparent paint clears the destination wherever the stroke lands.
        // The ring's inner edge is at radius 140 and its width is 140(√2−1)+1 ≈ 59, so its outer
        // edge (about 199) passes the corner distance 140√2 ≈ 198 and wipes all four corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setStyle(Paint.Style.STROKE);
        float stroke = (float) ((140 * (Math.sqrt(2) - 1)) + 1);
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(140, 140, 140 + (stroke / 2), paint);
        return outputBitmap;
    }

    /**
     * Returns null for a null or recycled source. Otherwise the 280×280 round crop is drawn at
     * offset 10 without scaling, and a 10 px white stroke at radius 145 covers radius 140..150,
     * hugging the image edge out to the 300×300 bounds.
     */
    public static Bitmap getRightCircleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(outputBitmap);

        //先把圆形图片绘制到边框内的区域
        Bitmap leftBitmap = getLeftCircleBitmap(bitmap);
        Rect bitmapRect = new Rect(10, 10, 290, 290);
        canvas.drawBitmap(leftBitmap, null, bitmapRect, paint);

        //生成周围白色边框
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        canvas.drawCircle(150, 150, 145, paint);
        return outputBitmap;
    }
}
