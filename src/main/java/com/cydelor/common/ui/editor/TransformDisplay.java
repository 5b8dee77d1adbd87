/*
 * Base for items placed on the editor canvas (text or bitmap). `mMatDisp` maps the item's source
 * coordinates (0,0)–(width,height) onto the display rect, and user moves, rotations and scales are
 * post-applied in screen space. The centre point is mapped along with the matrix and serves as the
 * rotate and scale pivot. `setDisplayRect` must run before hit tests, `getOriginalRectF` or
 * cloning, because both rects start null. Subclasses supply size, drawing, type and cloning. Text
 * setters default to no-ops for non-text items.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.cydelor.common.ui.bean.CtrlTransBean;

/**
 * 放置文字框和图片框的父容器
 */
public abstract class TransformDisplay {
    /**
     * Values returned by `getDisplayType`; `isTextType` compares against `TEXT_TYPE`.
     */
    public static final int BITMAP_TYPE = 1;
    public static final int TEXT_TYPE = 2;
    private Matrix mMatDisp = null;
    /**
     * Screen-space pivot for `rotate` and `scale`, kept in step with the matrix.
     */
    private float mCenterX = 0;
    private float mCenterY = 0;
    private RectF mRectSrc = null;
    private RectF mRecDisp = null;
    protected CtrlTransBean ctrlBean;
    protected Context context;

    protected TransformDisplay(Context ctx) {
        this.context = ctx;
        mMatDisp = new Matrix();
    }

    public Context getContext() {
        return context;
    }

    /**
     * When the current rect has non-zero size, maps old rect to new with `FILL` (axes scaled
     * independently) and appends that to the matrix and the centre. Example: 100 to 200 wide
     * doubles x offsets. Otherwise resets to identity, centred on the source.
     */
    public void setDisplayRect(RectF displayRect) {
        if (enable()) {
            Matrix temp = new Matrix();
            temp.setRectToRect(mRecDisp, displayRect, Matrix.ScaleToFit.FILL);
            mMatDisp.postConcat(temp);
            float[] center = new float[]{mCenterX, mCenterY};
            temp.mapPoints(center);
            mCenterX = center[0];
            mCenterY = center[1];
        } else {
            mCenterX = getOriginalWidth() / 2.0f;
            mCenterY = getOriginalHeight() / 2.0f;
            mMatDisp = new Matrix();
        }
        mRecDisp = displayRect;
        Log.e("ggg", "display.width = " + getOriginalWidth() + ".height=" + getOriginalHeight());
        // Rebuilt from the current size so hit tests match what is drawn.
        mRectSrc = new RectF(0f, 0f, getOriginalWidth(), getOriginalHeight());
    }

    public void move(float dx, float dy) {
        mMatDisp.postTranslate(dx, dy);

        // The centre moves with the content so later rotations and scales pivot on the item
        // itself.
        mCenterX += dx;
        mCenterY += dy;
    }

    /**
     * Shifts only the matrix, not the pivot. Callers use it to offset a size change so the visual
     * centre stays where it was.
     */
    public void ensureMatDisp(float dx, float dy) {
        mMatDisp.postTranslate(dx, dy);
    }

    public void rotate(float delta) {
        mMatDisp.postRotate(delta, mCenterX, mCenterY);
    }

    public void scale(float scaleX, float scaleY) {
        mMatDisp.postScale(scaleX, scaleY, mCenterX, mCenterY);
    }

    public void mirror(boolean horizontal, boolean vertical) {
        throw new RuntimeException("Not Supported.");
    }

    public void setText(String text) {
        // Non-text items ignore these text calls (getters return ""). Only a `TextDisplay` that
        // reaches these bodies via `super` gets the exception.
        if (!(this instanceof TextDisplay)) return;
        throw new RuntimeException("Not Supported.");
    }

    public void setHint(CharSequence hint) {
        if (!(this instanceof TextDisplay)) return;
        throw new RuntimeException("Not Supported.");
    }

    public void setTextSize(float textSize) {
        if (!(this instanceof TextDisplay)) return;
        throw new RuntimeException("Not Supported.");
    }

    public CharSequence getText() {
        if (!(this instanceof TextDisplay)) return "";
        throw new RuntimeException("Not Supported.");
    }

    public CharSequence getHint() {
        if (!(this instanceof TextDisplay)) return "";
        throw new RuntimeException("Not Supported.");
    }

    public void setColor(int color) {
        if (!(this instanceof TextDisplay)) return;
        throw new RuntimeException("Not Supported.");
    }

    public void setTypeface(Typeface typeface) {
        if (!(this instanceof TextDisplay)) return;
        throw new RuntimeException("Not Supported.");
    }

    public abstract void draw(Canvas canvas);

    public abstract int getDisplayType();

    /**
     * Maps the screen point back through the inverted matrix and tests it against the source rect.
     * A singular matrix cannot be inverted, so the raw point is tested.
     */
    public boolean isPointInDisp(float x, float y) {
        Matrix matrix = new Matrix();
        mMatDisp.invert(matrix);
        float[] src = new float[]{x, y};
        matrix.mapPoints(src);

        return mRectSrc.contains(src[0], src[1]);
    }

    @Override
    public abstract TransformDisplay clone();

    public boolean isTextType() {
        return getDisplayType() == TEXT_TYPE;
    }

    public abstract int getOriginalWidth();

    public abstract int getOriginalHeight();

    public abstract int getTextWidth();

    public abstract int getTextHeight();

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public RectF getOriginalRectF() {
        return mRectSrc;
    }

    public RectF getDisplayRectF() {
        return mRecDisp;
    }

    public Matrix getDisplayMatrix() {
        return mMatDisp;
    }

    public void setCtrlBean(CtrlTransBean ctrlBean) {
        this.ctrlBean = ctrlBean;
    }

    public Bitmap toBitmap() {
        return null;
    }

    /**
     * Fresh `RectF`s stop the clone and the original from sharing mutable rects.
     */
    protected void copyState(TransformDisplay from, TransformDisplay to) {
        to.mMatDisp.set(from.mMatDisp);
        to.mCenterX = from.mCenterX;
        to.mCenterY = from.mCenterY;
        to.mRecDisp = new RectF(from.mRecDisp);
        to.mRectSrc = new RectF(from.mRectSrc);
    }

    /**
     * True only for a non-null rect with non-zero width and height. It decides which branch
     * `setDisplayRect` takes.
     */
    public boolean enable() {
        return mRecDisp != null && mRecDisp.width() != 0 && mRecDisp.height() != 0;
    }
}
