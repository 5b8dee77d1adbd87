/*
 * Holds one image shown inside a rectangular region of a collage, with an optional cover bitmap
 * drawn over it and an optional alpha mask that shapes it. setRegion builds mMatCanvas, which maps
 * image pixels to screen so that the rotated image covers the region, and keeps a zoom-free copy
 * in mMatOrginalCanvas. The touch handlers move or scale mMatCanvas and record in mRevertValue
 * whether the image has left a gap in the region. ensureRevertOpt then snaps back: it animates to
 * the zoom-free matrix after an over-shrink, or restores the matrix saved in mMatTransBorder after
 * an over-drag. draw composites the image and mask on the canvas, and isInRect hit-tests against
 * the mask's alpha.
 */
package com.cydelor.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;

import com.melnetor.collage.Collage;

public class Cell {
    /**
     * Kinds of snap-back that ensureRevertOpt can perform: none, animate the scale back, or
     * restore the matrix saved before a drag overshot.
     */
    private final int TYPE_NULLL_REVERT = 1;
    private final int TYPE_SCALE_REVERT = 2;
    private final int TYPE_TRANS_REVERT = 3;

    private int mRevertValue = TYPE_NULLL_REVERT;

    /**
     * Upper bound on the accumulated zoom factor mZoomValue; computeScale refuses any step that
     * would reach it.
     */
    private float MAX_SCALE = 3;
    private Bitmap mImage = null;
    private Bitmap mCover = null;
    private Bitmap mMask = null;
    /**
     * Mask pixels per layout pixel, taken from the widths only. Zero means not yet computed, and
     * isInRect then falls back to a plain rectangle test.
     */
    private float mScaleImage2Layout = 0;
    private RectF mRegion = null;
    private RectF mCoverRegion = null;
    private RectF mImageRect = new RectF();
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    /**
     * Image size after rotation; width and height are swapped for 90 and 270 degrees (see
     * verifyImage).
     */
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;

    private Paint mSelectPaint = null;
    private Paint mPaintBound = null;
    private Paint mPaintDrag = null;
    private Paint mPaint = null;
    private Matrix mMatCanvas = new Matrix();
    /**
     * mMatCanvas as it was before mZoomValue was applied. A scale revert animates back to this
     * matrix.
     */
    private Matrix mMatOrginalCanvas = new Matrix();
    /**
     * Copy of mMatCanvas taken at the first drag step that showed gaps on both axes; null when
     * there is none to restore.
     */
    private Matrix mMatTransBorder = null;
    private int mOrientation = 0;
    private boolean mMirrorX = false;
    private boolean mMirrorY = false;
    private boolean mBlSelect = false;
    /**
     * Scratch matrix for drawDragImage, reused so that mMatCanvas itself is not shifted.
     */
    private Matrix mMatDrag = new Matrix();
    private Matrix mMatImage = new Matrix();
    private RectF mDragRegion = null;

    private float mZoomValue = 1.0f;
    private MatrixAnimation mAnim = null;

    private PorterDuffXfermode mPorterDuffXfermodeDstIn = null;
    private Bitmap mBmpSelect = null;

    public Cell() {
        mAnim = new MatrixAnimation();
        mPorterDuffXfermodeDstIn = new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN);
    }

    public void reset() {
        mZoomValue = 1;
        mOrientation = 0;
        // Clearing the mask ratio makes isInRect test the plain rectangle until calcuScaleValue
        // runs again. setRegion calls it, so the ratio comes back once a region and a mask are
        // both set. Mirroring is not cleared here.
        mScaleImage2Layout = 0;
    }

    /**
     * 设置图像区域，并据此重新计算画布矩阵
     *
     * @param region
     */
    public void setRegion(RectF region) {
        // A new layout cancels any pending snap-back. In-flight animation callbacks also check
        // this value, so they stop touching mMatCanvas.
        mRevertValue = TYPE_NULLL_REVERT;
        this.mRegion = region;
        calcuScaleValue();

        mMatCanvas.reset();
        mMatOrginalCanvas.reset();
        mMatTransBorder = null;

        // Must run before the rotation, because the translations below read the image and display
        // sizes it fills in.
        verifyImage();
        // Rotation about the origin moves the image into negative coordinates. Each case shifts it
        // back. Example at 90 degrees for a 400x300 image: (x,y) becomes (-y,x), giving x from
        // -300 to 0, and the shift by the height of 300 returns it to 0..300 by 0..400.
        mMatCanvas.postRotate(mOrientation);

        switch (mOrientation) {
            case 90: {
                mMatCanvas.postTranslate(mImageHeight, 0);
            }
            break;
            case 180: {
                mMatCanvas.postTranslate(mImageWidth, mImageHeight);
            }
            break;
            case 270: {
                mMatCanvas.postTranslate(0, mImageWidth);
            }
            break;
            default:
                break;
        }

        mMatCanvas.postTranslate(mRegion.left, mRegion.top);
        if (mImage != null) {
            // Cover scale: the larger of the two ratios, so the image fills the region and is
            // cropped on the other axis. Example: with a 300x400 display in a 600x400 region, the
            // ratios are 2 and 1, so the scale is 2 and the image becomes 600x800, centered.
            float scale = Math.max(mRegion.width() / mDisplayWidth, mRegion.height() / mDisplayHeight);
            mMatCanvas.postTranslate((mRegion.width() - mDisplayWidth) / 2,
                    (mRegion.height() - mDisplayHeight) / 2);
            mMatCanvas.postScale(scale, scale, mRegion.centerX(), mRegion.centerY());
            // Snapshot taken before the user zoom, so a scale revert returns to the plain cover
            // fit.
            mMatOrginalCanvas.set(mMatCanvas);
            mMatCanvas.postScale(mZoomValue, mZoomValue, mRegion.centerX(), mRegion.centerY());
        }
    }

    public RectF getRegion() {
        return mRegion;
    }

    public void setCover(Bitmap bmpCover) {
        // A null or recycled cover is ignored and the previous cover is kept.
        if (bmpCover != null && !bmpCover.isRecycled()) {
            this.mCover = bmpCover;
        }
    }

    public void setImage(Bitmap bitmap) {
        setImage(bitmap, false);
    }

    public void setImage(Bitmap newImage, boolean resetTransform) {
        mImage = newImage;
        // With resetTransform, zoom and orientation go back to defaults before the matrix is
        // rebuilt. Without it, the current zoom and rotation carry over to the new image.
        if (resetTransform)
            reset();

        if (mRegion != null)
            setRegion(mRegion);
    }

    public Bitmap getImage() {
        return mImage;
    }

    /**
     * Draws a semi-transparent ghost of the image shifted by the drag offset. The paint's 0x80
     * alpha dims the bitmap itself, and the rectangle drawn over it darkens it further.
     */
    public void drawDragImage(Canvas canvas, float offsetX, float offsetY) {

        if (mPaintDrag == null) {
            mPaintDrag = new Paint();
            mPaintDrag.setColor(0x80000000);
            mPaintDrag.setStyle(Paint.Style.FILL);
            mPaintDrag.setAntiAlias(true);
        }
        // After an overshooting drag, the ghost uses the saved matrix so that it shows the image's
        // last in-bounds position.
        if (mMatTransBorder == null)
            mMatDrag.set(mMatCanvas);
        else
            mMatDrag.set(mMatTransBorder);

        if (mImage != null && mRegion != null) {

            if (mDragRegion == null) {
                mDragRegion = new RectF();
            }

            mDragRegion.set(mRegion);
            mDragRegion.offset(offsetX, offsetY);

            canvas.saveLayer(mDragRegion, null, Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            // Applied after copying the base matrix, so the offset is in screen pixels, not image
            // pixels.
            mMatDrag.postTranslate(offsetX, offsetY);
            canvas.concat(mMatDrag);

            canvas.drawBitmap(mImage, null, mImageRect, mPaintDrag);
            canvas.drawRect(mImageRect, mPaintDrag);

            canvas.restore();
        }

    }

    public synchronized void draw(Canvas canvas) {
        try {
            Log.e("tester", "mImage != null && !mImage.isRecycled() = " + (mImage != null && !mImage.isRecycled()));
            if (mImage != null && !mImage.isRecycled() && mRegion != null) {
                // The outer layer receives the finished image and is where the mask is applied.
                // The inner layer, clipped to the region, holds only the transformed image.
                int nSaved = canvas.saveLayer(mRegion, null, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                int nSavedMask = canvas.saveLayer(mRegion, null, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                canvas.concat(mMatCanvas);

                if (mPaint == null) {
                    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mPaint.setAntiAlias(true);
                }

                mMatImage.reset();

                float xScale = 1.0f;
                float yScale = 1.0f;
                // mMatImage acts in image coordinates, before mMatCanvas rotates them. At 90 or
                // 270 degrees a horizontal flip on screen is a flip of the image's y axis, so the
                // flags swap axes.
                if (mOrientation % 180 == 0) {
                    xScale = mMirrorX ? -1 : 1;
                    yScale = mMirrorY ? -1 : 1;
                } else {
                    xScale = mMirrorY ? -1 : 1;
                    yScale = mMirrorX ? -1 : 1;
                }
                mMatImage.postScale(xScale, yScale, mImageRect.centerX(), mImageRect.centerY());

                canvas.drawBitmap(mImage, mMatImage, mPaint);

                // Restoring the inner layer merges the image into the outer layer and drops the
                // concatenated matrix, so the mask below is drawn in screen coordinates.
                canvas.restoreToCount(nSavedMask);

                if (mMask != null && !mMask.isRecycled()) {
                    // DST_IN keeps the image only where the mask is opaque, with the mask
                    // stretched over the whole region.
                    mPaint.setXfermode(mPorterDuffXfermodeDstIn);
                    canvas.drawBitmap(mMask, null, mRegion, mPaint);
                    mPaint.setXfermode(null);
                }

                canvas.restoreToCount(nSaved);

            }
        } catch (NullPointerException ex) {

        } catch (Exception e) {
        }

    }

    public void drawCover(Canvas canvas) {

        if (mCover != null && !mCover.isRecycled()) {
            if (mPaint == null) {
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setAntiAlias(true);
            }

            Rect src = new Rect(0, 0, mCover.getWidth(), mCover.getHeight());
            // Stretches the whole cover into mCoverRegion, which has to be set through
            // setCoverRegion beforehand.
            canvas.drawBitmap(mCover, src, mCoverRegion, mPaint);
        }
    }

    public void drawSelect(Canvas canvas, float widthWrote) {
        if (mBlSelect) {
            // The paint and the bitmap are built on the first call, using the region and
            // widthWrote of that moment, and are reused on later calls.
            if (mSelectPaint == null) {
                mSelectPaint = new Paint();

                mSelectPaint.setAntiAlias(true);
                mSelectPaint.setStyle(Paint.Style.FILL);

                LinearGradient linearGradient = new LinearGradient(
                        mRegion.left, mRegion.top, mRegion.right, mRegion.bottom,
                        Color.parseColor("#ff6d5a"), Color.parseColor("#fd5ec5"),
                        Shader.TileMode.MIRROR);

                mSelectPaint.setShader(linearGradient);
            }

            if (mBmpSelect == null || mBmpSelect.isRecycled()) {
                // The size is truncated to whole pixels, and the bitmap is stretched back over
                // mRegion when drawn.
                mBmpSelect = Bitmap.createBitmap((int) mRegion.width(), (int) mRegion.height(),
                        Bitmap.Config.ARGB_4444);
                Canvas newCanvas = new Canvas(mBmpSelect);
                newCanvas.clipRect(0, 0, mRegion.width(), mRegion.height());
                // Clipping out the inside leaves only a frame widthWrote thick, so the gradient fills just
                // the border.
                newCanvas.clipRect(widthWrote, widthWrote, mRegion.width() - widthWrote,
                        mRegion.height() - widthWrote, Region.Op.DIFFERENCE);
                newCanvas.drawRect(0, 0, mRegion.width(), mRegion.height(), mSelectPaint);
            }

            canvas.save();
            if (mBmpSelect != null && !mBmpSelect.isRecycled())
                canvas.drawBitmap(mBmpSelect, null, mRegion, null);

            canvas.restore();
        }
    }

    public void drawBounder(Canvas canvas, float widthWrote, RectF imgRegion) {
        if (widthWrote != 0 && mRegion != null && imgRegion != null) {
            if (mPaintBound == null) {
                mPaintBound = new Paint();
                mPaintBound.setAntiAlias(true);
                mPaintBound.setStyle(Paint.Style.STROKE);
                mPaintBound.setStrokeWidth(widthWrote);
                mPaintBound.setColor(0xFFFFFFFF);
            } else
                mPaintBound.setStrokeWidth(widthWrote);

            // A stroke is centered on its edge. Edges that touch imgRegion's outer border are
            // moved inward by half the width, so the full line stays visible. Inner edges stay
            // put, so half of their line falls outside this cell. Example: width 8 with left at
            // the outer border 0 gives a line at x=4 covering 0 to 8.
            canvas.drawRect(mRegion.left == imgRegion.left ? widthWrote / 2 + mRegion.left : mRegion.left,
                    mRegion.top == imgRegion.top ? widthWrote / 2 + mRegion.top : mRegion.top,
                    mRegion.right == imgRegion.right ? mRegion.right - widthWrote / 2 : mRegion.right,
                    mRegion.bottom == imgRegion.bottom ? mRegion.bottom - widthWrote / 2 : mRegion.bottom, mPaintBound);

        }
    }

    private final int NONE = 0;
    private final int ZOOM = 1;
    private final int DRAG = 2;

    /**
     * Gesture state. onDown enters DRAG, onZoom switches to ZOOM once two fingers are far enough
     * apart, and onUp returns to NONE.
     */
    private int mGestureMode = NONE;
    private PointF mPointStart = new PointF();
    private PointF mPointMid = new PointF();
    private float mLastDistance = 0;
    /**
     * Set by any drag or pinch. onUp reads it to tell a moving gesture from a plain tap.
     */
    private boolean mHasMoved = false;

    // 当一个cell绘制区域上按下时
    public void onDown(float xWrote, float yWrote) {
        mPointStart.set(xWrote, yWrote);
        mGestureMode = DRAG;
    }

    // 当一个cell上出现拖动的是调用
    public void onDrag(float distanceX, float distanceY, boolean blAnimRuning) {
        mBlSelect = true;
        mHasMoved = true;
        // Drags are ignored while a revert animation runs, and after a pinch until the next
        // onDown.
        if (false == blAnimRuning && mGestureMode == DRAG) {
            computeTranlation(mMatCanvas, distanceX, distanceY);
        }
    }

    // 当屏幕出现多点触碰时调用
    public void onZoom(MotionEvent event, boolean blAnimRuning) {
        if (mGestureMode != ZOOM) {
            // 为了保证连续的缩放，首先计算一次两指的距离（后面操作设计从上次计算出的结果与现在的结果做比较）
            mLastDistance = spacing(event);
            // Needs more than 5 pixels between the fingers. This also rejects the 0 that spacing
            // returns for a single pointer, which would otherwise become a divisor.
            if (mLastDistance > 5f) {
                mGestureMode = ZOOM;
            }
        }

        mBlSelect = true;
        mHasMoved = true;

        if (false == blAnimRuning && mGestureMode == ZOOM) {
            float newDist = spacing(event);
            if (newDist > 5f) {
                midPoint(mPointMid, event);
                // A ratio to the previous event, so the steps multiply. Example: 100 then 120
                // pixels gives a scale of 1.2 about the midpoint. On the first ZOOM event the two
                // distances are equal and the scale is 1.
                float scale = newDist / mLastDistance;
                mLastDistance = newDist;
                computeScale(mMatCanvas, scale, mPointMid.x, mPointMid.y);
            }
        }
    }

    public void ensureRevertOpt(final Collage.CollageListener listener) {
        // A revert already animating is left to finish.
        if (mAnim.isAnimating()) {
            return;
        }
        switch (mRevertValue) {
            case TYPE_SCALE_REVERT: {
                // Animates from the zoomed matrix to the zoom-free one. Each frame replaces
                // mMatCanvas, unless setRegion has since reset mRevertValue. At the end the zoom
                // is cleared to 1.
                mAnim.startAnimation(mMatCanvas, mMatOrginalCanvas, new MatrixAnimation.OnRefreshListener() {

                    @Override
                    public void onRefresh(Matrix mat) {
                        if (mRevertValue != TYPE_NULLL_REVERT) {
                            mMatCanvas = mat;
                            if (listener != null)
                                listener.onRefreshView();
                        }
                    }

                    @Override
                    public void onEnd(Matrix mat) {
                        if (mRevertValue != TYPE_NULLL_REVERT) {
                            mRevertValue = TYPE_NULLL_REVERT;
                            mMatCanvas = mat;
                            mZoomValue = 1.0f;
                            if (listener != null)
                                listener.onRefreshView();
                        }
                    }
                });
            }
            break;
            case TYPE_TRANS_REVERT: {
                if (mMatTransBorder == null || mRevertValue == TYPE_NULLL_REVERT) {
                    break;
                }

                mRevertValue = TYPE_NULLL_REVERT;

                // A drag revert jumps back without animation, by adopting the saved matrix object
                // itself.
                mMatCanvas = mMatTransBorder;
                mMatTransBorder = null;

                if (listener != null)
                    listener.onRefreshView();
            }
            break;
            case TYPE_NULLL_REVERT: {
                // A snapshot can remain after later drag steps recomputed the state to none. It is
                // still restored here, so the image returns to where it was before the overshoot
                // began.
                if (mMatTransBorder == null)
                    break;

                mMatCanvas = mMatTransBorder;
                mMatTransBorder = null;

                if (listener != null)
                    listener.onRefreshView();
            }
            break;
        }

    }

    // 那个触点在屏幕上消失的时调用本函数
    public void onUp(boolean filterTapUp) {
        // A gesture that moved deselects the cell. A still tap keeps the selection state for
        // onSingleTapUp to toggle.
        if (filterTapUp || mHasMoved)
            mBlSelect = false;

        mHasMoved = false;
        mGestureMode = NONE;
    }

    // 单击一次一个cell，如果模式为选中就变为不选中，反正就变为选中
    public boolean onSingleTapUp() {
        mBlSelect = !mBlSelect;
        mHasMoved = false;
        mGestureMode = NONE;
        return mBlSelect;
    }

    public void onSelect() {
        mBlSelect = true;
    }

    private void computeScale(Matrix mat, float zoomValue, float px, float py) {
        if (mImage == null)
            return;

        // Maps the image bounds through a trial copy of the matrix to see whether the scaled image
        // still covers the region.
        RectF temp = new RectF(mImageRect);
        Matrix newMatCanvas = new Matrix(mat);
        newMatCanvas.postScale(zoomValue, zoomValue, px, py);
        newMatCanvas.mapRect(temp);

        mRevertValue = !(temp.left > mRegion.left || temp.right < mRegion.right
                || temp.top > mRegion.top || temp.bottom < mRegion.bottom) ? TYPE_NULLL_REVERT
                : TYPE_SCALE_REVERT;

        // Example: zoom 2.8 times a step of 1.2 gives 3.36, which is at least 3, so the step
        // becomes 1 and nothing changes.
        if (mZoomValue * zoomValue >= MAX_SCALE)
            zoomValue = 1.0f;

        // The zoom is only counted while the region stays covered. The shrink itself is still
        // applied below and is undone later by the scale revert.
        if (TYPE_NULLL_REVERT == mRevertValue)
            mZoomValue = mZoomValue * zoomValue;

        mat.postScale(zoomValue, zoomValue, px, py);
    }

    private void computeTranlation(Matrix mat, float distanceX, float distanceY) {
        if (mImage == null)
            return;

        // The image bounds on screen as they would be after this drag step.
        RectF temp = new RectF(mImageRect);
        Matrix newMatCanvas = new Matrix(mat);
        newMatCanvas.mapRect(temp);
        temp.offset(distanceX, distanceY);

        // One axis would show a gap while the other stays covered: that axis is locked and no
        // revert is needed. Example: with region 0..100 square and image 0..200 by -50..150, a
        // drag of (10,5) leaves left at 10 >= 0, so x is locked and only y moves by 5.
        if ((temp.left >= mRegion.left || temp.right <= mRegion.right)
                && (temp.top <= mRegion.top && temp.bottom >= mRegion.bottom)) {
            mRevertValue = TYPE_NULLL_REVERT;
            distanceX = 0;
        } else if ((temp.top >= mRegion.top || temp.bottom <= mRegion.bottom)
                && (temp.left <= mRegion.left && temp.right >= mRegion.right)) {
            mRevertValue = TYPE_NULLL_REVERT;
            distanceY = 0;
        } else
            mRevertValue = TYPE_TRANS_REVERT;

        // Strictly covered on all four sides means no gap at all, so the else branch above does
        // not count as a revert in that case.
        if (temp.left < mRegion.left && temp.right > mRegion.right
                && temp.top < mRegion.top && temp.bottom > mRegion.bottom) {
            mRevertValue = TYPE_NULLL_REVERT;
        }

        // Only the first overshooting step saves a matrix, and it is saved before this step moves
        // the image. The snapshot therefore keeps the last position that had no gap on both axes.
        if (TYPE_TRANS_REVERT == mRevertValue && mMatTransBorder == null) {
            mMatTransBorder = new Matrix(mat);
        }

        // Applied to mMatCanvas, which is the matrix that onDrag passes in.
        mMatCanvas.postTranslate(distanceX, distanceY);
    }

    // 两点的距离
    private float spacing(MotionEvent event) {
        float x = 0;
        float y = 0;
        float fDistance = 0;
        // If the event has fewer than two pointers, the exception is caught and 0 is returned.
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
            fDistance = (float) Math.sqrt(Math.abs(x * x) + Math.abs(y * y));
        } catch (Exception ex) {

        }
        return fDistance;
    }

    // 两点的中点
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void printLog() {
        if (mImage != null) {
            Log.d("tester", "bmpSize=" + mImage.getWidth() + "x" + mImage.getHeight());
        }

        if (mRegion != null)
            Log.d("tester", "mRegion=" + mRegion + ", size=" + mRegion.width() + "x" + mRegion.height());
    }

    public boolean isInRect(float x, float y) {
        boolean ret = false;
        if (mRegion != null) {
            // Without a mask, or before its ratio is known, any point inside the region, edges
            // included, counts as a hit.
            if (mScaleImage2Layout == 0 || mMask == null || mMask.isRecycled()) {
                ret = mRegion.left <= x && mRegion.right >= x
                        && mRegion.top <= y && mRegion.bottom >= y;
            } else {
                // Converts the point to mask pixels using the width ratio for both axes. Example:
                // region left 100 and width 200 with a 400-pixel-wide mask gives a ratio of 2, so
                // x=150 becomes mask x 100. The point hits only where the mask is not fully
                // transparent.
                ret = !isPixelsHasAlpha(mMask, (x - mRegion.left)
                        * mScaleImage2Layout, (y - mRegion.top) * mScaleImage2Layout);
            }
            // A miss also deselects the cell.
            if (!ret) {
                mBlSelect = false;
            }
        }
        return ret;
    }

    // 透明像素或区域外的点返回true
    private boolean isPixelsHasAlpha(Bitmap bit, float x, float y) {
        boolean ret = true;
        // The check lets x equal the width through. getPixel then throws, the exception is caught,
        // and ret keeps its value of true.
        if (x < 0 || y < 0 || x > bit.getWidth() || y > bit.getHeight()) {
            return true;
        }
        try {
            int px = (int) x;
            int py = (int) y;
            int color = 0;
            color = bit.getPixel(px, py);
            // Only tests the top byte (alpha) for zero, so the sign extension from the shift does
            // not matter.
            ret = ((color & 0xFF000000) >> 24) == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean rotate(int degree) {
        if (mImage != null) {
            // Sets an absolute angle, not a relative one. setRegion then rebuilds the matrix and
            // reapplies the current zoom. Only 90, 180 and 270 get a translation.
            mOrientation = degree;
            setRegion(mRegion);
        }
        return false;
    }

    public void mirror() {
        if (mImage != null) {
            // Takes effect on the next draw. The canvas matrix is not changed.
            mMirrorX = !mMirrorX;
        }
    }

    private void verifyImage() {
        if (mImage == null) {
            return;
        }

        // Image size as stored. The display size is swapped below when the rotation turns the
        // image on its side.
        mDisplayWidth = mImageWidth = mImage.getWidth();
        mDisplayHeight = mImageHeight = mImage.getHeight();

        mImageRect.set(0, 0, mImageWidth, mImageHeight);

        if (mOrientation == 90 || mOrientation == 270) {
            mDisplayWidth = mImageHeight;
            mDisplayHeight = mImageWidth;
        }
    }

    public void setCoverRegion(RectF coverRegion) {
        mCoverRegion = coverRegion;
    }

    /**
     * Snapshot of a cell's content and transform, used to move them between cells through
     * getCellProperty and setCellProperty.
     */
    class CellProperty {
        float zoomValue;
        int orientation;
        Bitmap image;
        boolean mirrorX;

        public CellProperty(float zoomValue, int orientation, Bitmap image,
                            boolean mirrorX) {
            this.zoomValue = zoomValue;
            this.orientation = orientation;
            this.image = image;
            this.mirrorX = mirrorX;
        }
    }


    public CellProperty getCellProperty() {
        return new CellProperty(mZoomValue, mOrientation, mImage, mMirrorX);
    }

    /**
     * Zoom and orientation are restored first, so that setImage, which does not reset, rebuilds
     * the matrix with them when a region is set.
     */
    public void setCellProperty(CellProperty cellProperty) {
        if (cellProperty != null) {
            this.mZoomValue = cellProperty.zoomValue;
            this.mOrientation = cellProperty.orientation;
            this.mMirrorX = cellProperty.mirrorX;
            setImage(cellProperty.image);
        }
    }

    public boolean isTransRevertTriggered() {
        return mRevertValue == TYPE_TRANS_REVERT;
    }

    public int getRotate() {
        return mOrientation;
    }

    public void setMaskBitmap(Bitmap maskImage) {
        mMask = maskImage;
        calcuScaleValue();
    }

    /**
     * Needs both a mask and a region. setRegion and setMaskBitmap both call it, so either can be
     * set first. Otherwise the previous ratio is kept.
     */
    private void calcuScaleValue() {
        if (mMask != null && !mMask.isRecycled() && mRegion != null) {
            mScaleImage2Layout = 1.0f * mMask.getWidth() / mRegion.width();
        }
    }
}
