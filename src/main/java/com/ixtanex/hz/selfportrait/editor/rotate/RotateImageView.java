/*
 * Previews the rotate tool by redrawing the picture on each change instead of changing its pixels.
 * rotate, mirrorX and mirrorY only update the state and invalidate. onDraw rotates about the
 * origin, applies the mirrors, then fits the turned bounds centred in the view. The getters expose
 * that same state, so the caller can apply the same turn and flips to the real picture.
 */
package com.ixtanex.hz.selfportrait.editor.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Preview of the rotate tool: the picture fitted into the view, turned by the accumulated angle
 * (clockwise) and then flipped left-right (mirror X) and/or upside down (mirror Y) on screen.
 */
public class RotateImageView extends View {
    private Bitmap mBitmap = null;
    private int mRotate = 0;
    private boolean mMirrorX = false;
    private boolean mMirrorY = false;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public RotateImageView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /** Turns the picture as seen on screen; with one flip on, that is the other way round before it. */
    public void rotate(int degree) {
        // The flip state decides which way the stored angle moves, and the double modulo keeps it
        // in 0..359. With mirror X on and rotate(90): 0 − 90 = −90, then (−90 % 360 + 360) % 360 =
        // 270.
        mRotate = ((mRotate + ((mMirrorX ^ mMirrorY) ? -degree : degree)) % 360 + 360) % 360;
        invalidate();
    }

    public void mirrorX() {
        mMirrorX = !mMirrorX;
        invalidate();
    }

    public void mirrorY() {
        mMirrorY = !mMirrorY;
        invalidate();
    }

    public int getRotate() {
        return mRotate;
    }

    public boolean getMirrorX() {
        return mMirrorX;
    }

    public boolean getMirrorY() {
        return mMirrorY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotate);
        matrix.postScale(mMirrorX ? -1 : 1, mMirrorY ? -1 : 1);
        RectF turned = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // After the turn and flips, the rectangle can lie at negative coordinates; mapRect gives
        // its bounding box, and the fit below maps that box centred into the view.
        matrix.mapRect(turned);
        Matrix fit = new Matrix();
        fit.setRectToRect(turned, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The fit is applied after the turn and flips, so scaling and centring act on the shape as
        // it looks on screen.
        matrix.postConcat(fit);
        canvas.drawBitmap(mBitmap, matrix, mPaint);
    }
}
