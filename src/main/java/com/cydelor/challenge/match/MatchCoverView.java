/*
 * Draws a square cover image clipped to a shape with rounded top corners and square bottom
 * corners, and can tint it with a flat ARGB overlay. onMeasure sizes the destination rect from the
 * width alone, and setImageBitmap prepares the source rect for a loaded image. onDraw picks the
 * cover bitmap, or else a placeholder bitmap held in a static field shared by every instance, then
 * draws the overlay inside the same clip.
 */
package com.cydelor.challenge.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.utils.RectUtil;
import com.cydelor.common.utils.UIUtils;

public class MatchCoverView extends View {

    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private Path mPath;
    private Bitmap mCoverBitmap;
    private Rect mSrcRect = new Rect();
    private RectF mDstRect = new RectF();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the overlay as alpha, red, green, blue in that order; an alpha of 0 turns the overlay
     * off.
     */
    private int[] mCoverRgba = new int[4];
    /**
     * Static, so the first decoded placeholder is reused by all instances, and later resIds are
     * ignored while it stays unrecycled.
     */
    private static Bitmap mPlaceHoldBitmap;
    private Rect mPlaceHoldRect = new Rect();
    /**
     * Corner radii as x/y pairs for top-left, top-right, bottom-right and bottom-left, in the
     * order Path.addRoundRect reads them.
     */
    private float[] rids = new float[8];

    public MatchCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Only the first four entries get the 5dp radius, so only the top two corners are rounded.
        float rid = UIUtils.dp2px(context, 5);
        rids[0] = rid;
        rids[1] = rid;
        rids[2] = rid;
        rids[3] = rid;
        rids[4] = 0;
        rids[5] = 0;
        rids[6] = 0;
        rids[7] = 0;

        mPath = new Path();

        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the view is measured as a square of the
        // offered width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        // The destination rect starts at 0,0 and is the same square, e.g. 720x720 for a 720px
        // width.
        mDstRect.right = MeasureSpec.getSize(widthMeasureSpec);
        mDstRect.bottom = MeasureSpec.getSize(widthMeasureSpec);

        // Recomputes the placeholder's source rect now that the destination size is known, since
        // setPlaceHoldImage may have run while it was still 0x0.
        if (null != mPlaceHoldBitmap && !mPlaceHoldBitmap.isRecycled()) {
            RectUtil.tranformToCenterCropRect(mPlaceHoldBitmap.getWidth(), mPlaceHoldBitmap.getHeight(),
                    mDstRect.width(), mDstRect.height(), mPlaceHoldRect);
        }

    }

    public void setImageBitmap(Bitmap bmp) {
        mCoverBitmap = bmp;
        // Hands the full bitmap bounds to RectUtil with a 1.0 ratio to match the square
        // destination. A null or recycled bitmap leaves the old source rect, and onDraw falls back
        // to the placeholder.
        if (null != mCoverBitmap && !mCoverBitmap.isRecycled()) {
            mSrcRect.left = 0;
            mSrcRect.top = 0;
            mSrcRect.right = mCoverBitmap.getWidth();
            mSrcRect.bottom = mCoverBitmap.getHeight();
            RectUtil.tranformToAspectRect(mSrcRect, 1.0f);
        }
        invalidate();
    }

    public void setPlaceHoldImage(@DrawableRes int resId) {
        // Decodes only when no usable shared placeholder exists; the crop rect computed here is
        // redone in onMeasure once the size is real.
        if ((null == mPlaceHoldBitmap || mPlaceHoldBitmap.isRecycled())) {
            mPlaceHoldBitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (null != mPlaceHoldBitmap && !mPlaceHoldBitmap.isRecycled()) {
                RectUtil.tranformToCenterCropRect(mPlaceHoldBitmap.getWidth(), mPlaceHoldBitmap.getHeight(),
                        mDstRect.width(), mDstRect.height(), mPlaceHoldRect);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilds the path on each draw because mDstRect changes with measurement.
        mPath.reset();
        mPath.addRoundRect(mDstRect, rids, Path.Direction.CW);  // 绘制圆角

        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.save();
        // 避免 clipPath 抛出 java.lang.UnsupportedOperationException 异常
        try {
            canvas.clipPath(mPath);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }

        // The cover takes precedence over the placeholder; with neither usable, only the overlay
        // is drawn, if one is set.
        if (null != mCoverBitmap && !mCoverBitmap.isRecycled()) {
            canvas.drawBitmap(mCoverBitmap, mSrcRect, mDstRect, mPaint);
        } else if (null != mPlaceHoldBitmap && !mPlaceHoldBitmap.isRecycled()) {
            canvas.drawBitmap(mPlaceHoldBitmap, mPlaceHoldRect, mDstRect, mPaint);
        }

        // Drawn after the bitmap and before restore, so the tint stays inside the rounded clip.
        if (mCoverRgba[0] != 0) {
            canvas.drawColor(Color.argb(mCoverRgba[0], mCoverRgba[1], mCoverRgba[2], mCoverRgba[3]));
        }

        canvas.restore();
    }

    /**
     * Stores the arguments as given, without range checks; Color.argb expects each in 0..255.
     */
    public void setCoverColor(int a, int r, int g, int b) {
        mCoverRgba[0] = a;
        mCoverRgba[1] = r;
        mCoverRgba[2] = g;
        mCoverRgba[3] = b;
    }
}
