/*
 * Holds the overlay state that onDraw paints over the ImageView's picture; each setter stores one
 * value and invalidates, so the next draw uses it. The tint and the checked mark can come from XML
 * attributes, but the delete mark is set only in code, so a type 2 cell shows no mark until
 * setDelDrawable is called.
 */
package com.melnetor.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydelor.gallery.R;

/**
 * A grid cell's picture. Type 1 (check): a selected cell is dimmed by the bound colour and shows
 * the checked mark in its top-right corner. Type 2 (delete): the cell always shows the delete
 * mark there.
 */
public class PhotoView extends ImageView {
    private int mType = 1;
    /**
     * The default tint has alpha 0x66 over black, about 40% opacity, and is used unless the XML
     * sets boundColor.
     */
    private int mBoundColor = 0x66000000;
    private Drawable mCheckedDrawable;
    private Drawable mDelDrawable;
    private boolean mSelect = false;
    private String mPath;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoView);
        mBoundColor = a.getColor(R.styleable.PhotoView_boundColor, mBoundColor);
        mCheckedDrawable = a.getDrawable(R.styleable.PhotoView_checkedDrawable);
        a.recycle();
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    public void setBoundColor(int color) {
        mBoundColor = color;
        invalidate();
    }

    public void setCheckedDrawable(Drawable drawable) {
        mCheckedDrawable = drawable;
        invalidate();
    }

    public void setDelDrawable(Drawable drawable) {
        mDelDrawable = drawable;
        invalidate();
    }

    public void setSelect(boolean select) {
        mSelect = select;
        invalidate();
    }

    /**
     * The file this cell shows.
     */
    public void setPath(String path) {
        mPath = path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any type other than 1 or 2, and type 1 when unselected, draws only the picture.
        if (mType == 1 && mSelect) {
            // drawColor blends the tint over the whole cell after super.onDraw has drawn the
            // picture, so the picture is darkened and not replaced.
            canvas.drawColor(mBoundColor);
            drawCorner(canvas, mCheckedDrawable);
        } else if (mType == 2) {
            drawCorner(canvas, mDelDrawable);
        }
    }

    /**
     * Draws the mark in the top-right corner, at most a third of the cell wide.
     */
    private void drawCorner(Canvas canvas, Drawable mark) {
        if (mark == null) {
            return;
        }
        // The size is the mark's intrinsic width capped at a third of the view, e.g. a 300 px cell
        // and a 120 px mark give min(100, 120) = 100; the max with 1 keeps a drawable without an
        // intrinsic width (-1) at 1 px.
        int size = Math.min(getWidth() / 3, Math.max(mark.getIntrinsicWidth(), 1));
        mark.setBounds(getWidth() - size, 0, getWidth(), size);
        mark.draw(canvas);
    }
}
