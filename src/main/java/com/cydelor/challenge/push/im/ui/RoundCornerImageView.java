/*
 * Draws a GlideImageView clipped to a rounded rectangle with 5 dp corners, adds a thin grey border
 * and can add a dark veil. onSizeChanged stores the view bounds, and onDraw rebuilds the clip path
 * from them on every frame. The parent then draws the image inside the clip. After that comes the
 * veil, when setHasCovered(true) was called, and the border on top.
 */
package com.cydelor.challenge.push.im.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideImageView;

public class RoundCornerImageView extends GlideImageView {

    /**
     * Corner radii in the x,y pairs that Path.addRoundRect expects, one pair per corner; all eight
     * are set to mRadius.
     */
    private float[] rids = new float[8];
    private float mRadius;
    private int strokeWidth = 1;
    private RectF mRectF;
    private Path mPath;
    private boolean mHasCovered = false;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;


    public RoundCornerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mRadius = UIUtils.dp2px(context, 5.0F);
        rids[0] = mRadius;
        rids[1] = mRadius;
        rids[2] = mRadius;
        rids[3] = mRadius;
        rids[4] = mRadius;
        rids[5] = mRadius;
        rids[6] = mRadius;
        rids[7] = mRadius;



        mPath = new Path();
        mRectF = new RectF(0, 0, 0, 0);
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

    }

    public void setHasCovered(boolean hasCovered) {
        this.mHasCovered = hasCovered;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mRectF != null) {
            mPath.reset();
            mPath.addRoundRect(mRectF, rids, Path.Direction.CW);
        }

        canvas.setDrawFilter(paintFlagsDrawFilter);

        canvas.save();
        try {
            // Some canvases throw here; the catch lets the image draw unclipped instead of failing
            // the frame.
            canvas.clipPath(mPath);
        }catch (UnsupportedOperationException e){
            // clipping not supported by this canvas; draw without the rounded clip
        }

        super.onDraw(canvas);
        if (mHasCovered) {
            // Black at alpha 100 of 255, so the image shows through at roughly 61% brightness.
            canvas.drawARGB(100, 0, 0, 0);
        }
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#d5d5d5"));
        paint.setAntiAlias(true);
        // Inset by strokeWidth so the centred stroke stays inside the clip. For example, a 100 by
        // 80 view gets a border rect from (1,1) to (99,79).
        canvas.drawRoundRect(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth), mRadius, mRadius, paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRectF = new RectF(0, 0, w, h);
    }
}
