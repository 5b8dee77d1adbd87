/*
 * Fits the picture into the view at the largest centred scale, inset by half the touch radius, and
 * keeps the crop box in picture pixels. Each draw and each touch rebuilds that matrix from the
 * current view size. Touches are mapped back into picture pixels: a handle is picked on down, and
 * moves then resize or shift the box within the picture. resetCrop sets the box whenever the
 * picture or the ratio settings change.
 */
package com.ixtanex.hz.selfportrait.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop box over it. The box is dragged by a corner or
 * an edge, or moved from inside; it stays inside the picture and, when the aspect ratio is fixed,
 * keeps it. The box is kept in picture pixels, so getTransformRectF() is the rectangle to cut.
 */
public class CropImageView extends View {
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    /**
     * Edge flags are bits, so a corner is two of them, such as LEFT | TOP; MOVE is used alone.
     */
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;
    private static final float TOUCH_RADIUS_DP = 24f;
    private static final float MIN_SIDE_DP = 40f;

    private Bitmap mBitmap = null;
    private final RectF mCrop = new RectF();
    private final Matrix mImageMatrix = new Matrix();
    private int mGuidelines = GUIDELINES_ON_TOUCH;
    private boolean mFixedAspectRatio = false;
    private int mAspectX = 1;
    private int mAspectY = 1;

    private int mHandle = NONE;
    private float mLastX, mLastY;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2 * density);
        mGuidePaint.setStyle(Paint.Style.STROKE);
        mGuidePaint.setColor(0xAAFFFFFF);
        mGuidePaint.setStrokeWidth(density);
        mShadePaint.setColor(0xAA000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetCrop();
        requestLayout();
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        resetCrop();
        invalidate();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        // Non-positive parts are ignored and the old ratio is kept; the box is reset only when the
        // ratio is in use.
        if (aspectX > 0 && aspectY > 0) {
            mAspectX = aspectX;
            mAspectY = aspectY;
            if (mFixedAspectRatio) {
                resetCrop();
                invalidate();
            }
        }
    }

    /** The crop box in picture pixels. */
    public RectF getTransformRectF() {
        // Returns a copy, so callers cannot move the box.
        return new RectF(mCrop);
    }

    /** The whole picture, or the largest centred box of the fixed ratio. */
    private void resetCrop() {
        if (mBitmap == null) {
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (mFixedAspectRatio) {
            float ratio = mAspectX / (float) mAspectY;
            // Example: a 400 x 300 picture at 16:9 gives cw = min(400, 533) = 400 and ch = 225, so
            // the box is (0, 37.5, 400, 262.5).
            float cw = Math.min(w, h * ratio);
            float ch = cw / ratio;
            mCrop.set((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f);
        } else {
            mCrop.set(0, 0, w, h);
        }
    }

    private void updateImageMatrix() {
        // The inset of half the touch radius leaves room to grab a box edge that lies on the
        // picture's edge.
        float pad = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density / 2f;
        mImageMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(pad, pad, getWidth() - pad, getHeight() - pad), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before a picture is set or the view is laid out, since the matrix needs
        // a non-zero size.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateImageMatrix();
        canvas.drawBitmap(mBitmap, mImageMatrix, mBitmapPaint);
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF box = new RectF(mCrop);
        // Both rectangles are mapped into view pixels for drawing.
        mImageMatrix.mapRect(image);
        mImageMatrix.mapRect(box);
        Path shade = new Path();
        // The even-odd fill shades only the picture outside the box, since the box area is covered
        // twice.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(image, Path.Direction.CW);
        shade.addRect(box, Path.Direction.CW);
        canvas.drawPath(shade, mShadePaint);
        canvas.drawRect(box, mBorderPaint);
        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mHandle != NONE)) {
            for (int i = 1; i < 3; i++) {
                // Lines at one and two thirds of the box's width and height.
                float x = box.left + box.width() * i / 3f;
                float y = box.top + box.height() * i / 3f;
                canvas.drawLine(x, box.top, x, box.bottom, mGuidePaint);
                canvas.drawLine(box.left, y, box.right, y, mGuidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || getWidth() == 0) {
            return false;
        }
        updateImageMatrix();
        // The inverse of the image matrix turns the touch into picture pixels, the same space as
        // the box.
        Matrix toPicture = new Matrix();
        mImageMatrix.invert(toPicture);
        float[] p = {event.getX(), event.getY()};
        toPicture.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touch radius is converted to picture pixels, so grabbing feels the same at
                // any picture size.
                mHandle = findHandle(p[0], p[1], toPicture.mapRadius(TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density));
                mLastX = p[0];
                mLastY = p[1];
                invalidate();
                // Returning false when nothing is hit lets the rest of that gesture go elsewhere.
                return mHandle != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mHandle != NONE) {
                    // Moves are applied as deltas from the last point; the minimum side is also
                    // converted to picture pixels.
                    drag(p[0] - mLastX, p[1] - mLastY, toPicture.mapRadius(MIN_SIDE_DP * getResources().getDisplayMetrics().density));
                    mLastX = p[0];
                    mLastY = p[1];
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandle = NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private int findHandle(float x, float y, float radius) {
        int handle = NONE;
        // Left and right edges count only within the box's vertical span plus the radius. Left
        // wins over right when a small box puts both in reach.
        if (y > mCrop.top - radius && y < mCrop.bottom + radius) {
            if (Math.abs(x - mCrop.left) < radius) handle |= LEFT;
            else if (Math.abs(x - mCrop.right) < radius) handle |= RIGHT;
        }
        if (x > mCrop.left - radius && x < mCrop.right + radius) {
            if (Math.abs(y - mCrop.top) < radius) handle |= TOP;
            else if (Math.abs(y - mCrop.bottom) < radius) handle |= BOTTOM;
        }
        // A touch inside the box but away from every edge moves the whole box.
        if (handle == NONE && mCrop.contains(x, y)) {
            handle = MOVE;
        }
        return handle;
    }

    private void drag(float dx, float dy, float minSide) {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (mHandle == MOVE) {
            // The shift is clamped so the box stays inside the picture: with left at 10, a dx of
            // -30 becomes -10.
            dx = Math.max(-mCrop.left, Math.min(w - mCrop.right, dx));
            dy = Math.max(-mCrop.top, Math.min(h - mCrop.bottom, dy));
            mCrop.offset(dx, dy);
            return;
        }
        RectF r = new RectF(mCrop);
        // Each dragged edge is clamped to the picture and kept at least minSide away from its
        // opposite edge.
        if ((mHandle & LEFT) != 0) r.left = Math.max(0, Math.min(r.right - minSide, r.left + dx));
        if ((mHandle & RIGHT) != 0) r.right = Math.min(w, Math.max(r.left + minSide, r.right + dx));
        if ((mHandle & TOP) != 0) r.top = Math.max(0, Math.min(r.bottom - minSide, r.top + dy));
        if ((mHandle & BOTTOM) != 0) r.bottom = Math.min(h, Math.max(r.top + minSide, r.bottom + dy));
        if (mFixedAspectRatio) {
            float ratio = mAspectX / (float) mAspectY;
            // A left or right edge, corners included, sets the width; a top or bottom edge alone
            // sets the height. The other side follows from the ratio.
            boolean horizontal = (mHandle & (LEFT | RIGHT)) != 0;
            float cw = horizontal ? r.width() : r.height() * ratio;
            float ch = cw / ratio;
            // Keep the box inside the picture on the side it grows to.
            float maxH = (mHandle & TOP) != 0 ? r.bottom : h - r.top;
            float maxW = (mHandle & LEFT) != 0 ? r.right : w - r.left;
            if (ch > maxH) { ch = maxH; cw = ch * ratio; }
            if (cw > maxW) { cw = maxW; ch = cw / ratio; }
            // The edge opposite the dragged one stays fixed. Example with ratio 1 and a 400 x 300
            // picture: box (100, 100, 200, 200) dragged right by 50 gives width 150, so the bottom
            // becomes 250.
            if ((mHandle & LEFT) != 0) r.left = r.right - cw; else r.right = r.left + cw;
            if ((mHandle & TOP) != 0) r.top = r.bottom - ch; else r.bottom = r.top + ch;
        }
        mCrop.set(r);
    }
}
