/*
 * Shows a fixed bitmap as a TransformDisplay: draw clips to the display rect and paints the bitmap
 * through the display matrix with filtering on. Text size calls do nothing, and the text width and
 * height are the bitmap's own size.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

public class BitmapDisplay extends TransformDisplay {

    private Bitmap mBmpDisp = null;
    protected Paint paint = null;

    public BitmapDisplay(Context context, Bitmap bmp) {
        super(context);
        // A null bitmap is rejected at once, since every size, draw and mirror method reads it.
        if (bmp == null) {
            throw new NullPointerException();
        }
        mBmpDisp = bmp;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        RectF displayRect = getDisplayRectF();
        if (displayRect != null) {
            canvas.clipRect(displayRect);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(mBmpDisp, getDisplayMatrix(), paint);
        canvas.restore();
    }

    @Override
    public void mirror(boolean mirrorH, boolean mirrorV) {
        int width = mBmpDisp.getWidth();
        int height = mBmpDisp.getHeight();
        Matrix cMatrix = new Matrix();
        // mirrorV negates the x scale and mirrorH the y scale, both about the bitmap's centre;
        // with both false the result is an unchanged copy.
        float x = mirrorV ? -1.0f : 1.0f;
        float y = mirrorH ? -1.0f : 1.0f;
        cMatrix.postScale(x, y, width / 2.0f, height / 2.0f);
        Bitmap mirroredBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mirroredBitmap);
        canvas.drawBitmap(mBmpDisp, cMatrix, null);
        Bitmap oldBitmap = mBmpDisp;
        mBmpDisp = mirroredBitmap;
        // The old bitmap is recycled, so a bitmap returned earlier by toBitmap can no longer be
        // used after a mirror.
        oldBitmap.recycle();
    }

    @Override
    public void setTextSize(float size) {

    }

    @Override
    public int getTextWidth() {
        return getOriginalWidth();
    }

    @Override
    public int getTextHeight() {
        return getOriginalHeight();
    }

    @Override
    public int getOriginalWidth() {
        return mBmpDisp.getWidth();
    }

    @Override
    public int getOriginalHeight() {
        return mBmpDisp.getHeight();
    }

    @Override
    public int getDisplayType() {
        return 1;
    }

    @Override
    public BitmapDisplay clone() {
        // The clone gets its own copy of the bitmap, since mirror recycles the one it replaces.
        BitmapDisplay target = new BitmapDisplay(getContext(), mBmpDisp.copy(Bitmap.Config.ARGB_8888, true));
        copyState(this, target);
        return target;
    }

    @Override
    public Bitmap toBitmap() {
        // Returns the held bitmap itself rather than a copy.
        return mBmpDisp;
    }

}
