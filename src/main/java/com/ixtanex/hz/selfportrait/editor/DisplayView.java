/*
 * Draws the engine's edit bitmap, or a comparison picture in its place, through a chain of
 * matrices. The stamp widget is then drawn over it with only the zoom matrix applied. Touches are
 * mapped back through the inverse zoom and offered to the stamps, and with no stamps the view
 * declines them. Subclasses share the zoom matrix, handler and engine through protected fields.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Shows the engine's edit bitmap fitted into the view (the engine's image matrix, then
 * mScaleMatrix) with the stamp layer over it. Touches go to the stamps first.
 */
public class DisplayView extends View {
    protected Matrix mScaleMatrix = new Matrix();
    protected float mScale = 1f;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected EditEngine mEditEngine = null;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mOriginal = null;

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditEngine(EditEngine engine) {
        mEditEngine = engine;
        invalidate();
    }

    /** While set, the given picture is shown in place of the edit bitmap and its stamps. */
    public void showOriginal(Bitmap original) {
        mOriginal = original;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mEditEngine != null) {
            // The engine needs the view size to lay out the picture; onDraw repeats this, so an
            // engine set after the last size change still gets it.
            mEditEngine.setDispViewSize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEditEngine == null || mEditEngine.getEditBitmap() == null) {
            return;
        }
        mEditEngine.setDispViewSize(getWidth(), getHeight());
        Bitmap bitmap = mOriginal != null ? mOriginal : mEditEngine.getEditBitmap().getBitmap();
        Matrix matrix = new Matrix();
        // The first step fits the shown bitmap into the edit bitmap's size, so a comparison
        // picture lands where the edit bitmap would: a 2000x1500 original over a 1000x750 edit
        // bitmap is scaled by 0.5.
        matrix.setRectToRect(new android.graphics.RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new android.graphics.RectF(0, 0, mEditEngine.getEditBitmap().getWidth(), mEditEngine.getEditBitmap().getHeight()),
                Matrix.ScaleToFit.CENTER);
        matrix.postConcat(mEditEngine.getImageMatrix());
        matrix.postConcat(mScaleMatrix);
        canvas.drawBitmap(bitmap, matrix, mPaint);
        if (mOriginal == null) {
            canvas.save();
            // Stamps get only the zoom, so their coordinates live in unzoomed view space, not
            // bitmap pixels.
            canvas.concat(mScaleMatrix);
            mEditEngine.getStampWidget().draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEditEngine == null || mEditEngine.getStampWidget().getCount() == 0) {
            return false;
        }
        Matrix inverse = new Matrix();
        mScaleMatrix.invert(inverse);
        MotionEvent mapped = MotionEvent.obtain(event);
        // Undoing the zoom puts the touch into the stamps' unzoomed space; a copy is changed and
        // recycled, so the caller's event is left untouched.
        mapped.transform(inverse);
        boolean handled = mEditEngine.getStampWidget().dispatchTouchEvent(mapped);
        mapped.recycle();
        if (handled) {
            invalidate();
        }
        return handled;
    }

    /**
     * Always false here, so EditorViewBase.onBackPressed goes on with its own handling.
     */
    public boolean onBackPressed() {
        return false;
    }
}
