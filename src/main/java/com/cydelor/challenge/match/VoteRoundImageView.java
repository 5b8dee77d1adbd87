/*
 * An image view whose drawing is clipped to its bounds, with 5 dp rounded top corners and square
 * bottom corners. onSizeChanged stores the bounds, and each onDraw rebuilds the rounded path,
 * clips the canvas with anti-aliasing and bitmap filtering, and lets the superclass draw inside
 * the clip.
 */
package com.cydelor.challenge.match;

import android.content.Context;
import android.graphics.Canvas;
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

public class VoteRoundImageView extends GlideImageView {

    private RectF mRectF;
    /**
     * Corner radii as x, y pairs for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect expects.
     */
    private float rids[] = new float[8];
    private Path mPath;

    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    public VoteRoundImageView(Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        rids[0] = UIUtils.dp2px(context, 5);
        rids[1] = UIUtils.dp2px(context, 5);
        rids[2] = UIUtils.dp2px(context, 5);
        rids[3] = UIUtils.dp2px(context, 5);
        rids[4] = 0;
        rids[5] = 0;
        rids[6] = 0;
        rids[7] = 0;
        mPath = new Path();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        // Below API 16 the view uses a software layer, and otherwise a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // Uses the bounds that onSizeChanged stored, so a draw needs a size pass first.
        mPath.addRoundRect(mRectF, rids, Path.Direction.CW);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // Save and restore keep the clip from affecting anything drawn after this view.
        canvas.save();
        try {
            canvas.clipPath(mPath);
        } catch (UnsupportedOperationException e) {
            // clipping not supported by this canvas; draw unclipped
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRectF = new RectF(0, 0, w, h);
    }
}
