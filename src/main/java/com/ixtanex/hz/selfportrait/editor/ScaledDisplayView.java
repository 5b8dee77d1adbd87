/*
 * Adds panning, pinch zoom and double-tap zoom to DisplayView by editing mScaleMatrix, a matrix
 * held by the superclass. Each touch goes to the superclass first; only when it declines does one
 * finger pan and two fingers pan and scale. When a gesture ends, ensureTransform animates the
 * matrix back so the content covers the view, measured against fitMatrix, which moveDisplay sets.
 * Every snap goes through transformTo, which hands the start and end matrices to MatrixAnimation
 * and redraws on each onRefresh; touches are ignored while it runs. A short tap posts
 * onSingleClick after a delay, and a second tap inside that window cancels it and toggles zoom.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;
import com.cydelor.shop.util.DensityUtil;

public class ScaledDisplayView extends DisplayView implements MatrixAnimation.OnRefreshListener {
    /**
     * Fit-to-view reference for ensureTransform, toggleZoom and onBackPressed; it stays identity
     * until moveDisplay assigns it.
     */
    protected Matrix fitMatrix = new Matrix();
    /**
     * Only ever 0 in this class, so the width and height sums in toggleZoom and ensureTransform
     * equal the view size.
     */
    private int mOrigDx = 0;
    private int mOrigDy = 0;
    /**
     * True from a one-finger down until a second finger lands, so the finger left on screen after
     * a pinch does not start a pan.
     */
    private boolean mIsSingleTouch = false;
    protected float downX, downY;
    /**
     * lastX/lastY track pointer 0 between events and also serve as the previous tap position for
     * the double-tap test; lastSecondX/lastSecondY track pointer 1.
     */
    protected float lastSecondX, lastSecondY, lastX, lastY;

    protected MatrixAnimation animation = null;
    /**
     * Static, so MAX_DCLICK_DIS is converted from dp to px once per process; without it, each new
     * view would convert the already converted value again.
     */
    private static boolean sNeedDipToPix = true;
    private static final int MAX_DCLICK_TIME = 300;
    private static final float MAX_ZOOM = 3f;
    private boolean hasMultiTouch = false;

    private long mLastTapTime = 0;
    private Runnable mRunSingleClick;
    private static int MAX_DCLICK_DIS = 50;

    public ScaledDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleMatrix = new Matrix();
        animation = new MatrixAnimation();
        if (sNeedDipToPix) {
            MAX_DCLICK_DIS = DensityUtil.dip2px(getContext(), MAX_DCLICK_DIS);
            sNeedDipToPix = false;
        }
        // Posted with a delay on tap-up and removed by a second tap-down, so onSingleClick runs
        // only when no second tap follows within MAX_DCLICK_TIME ms.
        mRunSingleClick = new Runnable() {

        	@Override
        	public void run() {
        		onSingleClick();
        	}
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the animation runs, events are not handled and false is returned, so a gesture
        // cannot alter the matrix mid-animation.
        if (!animation.isAnimating()) {
            boolean res = false;
            // 1 is MotionEvent.ACTION_UP; clearing the flag here gives the superclass the next
            // gesture again.
            if (1 == event.getAction()) {
                hasMultiTouch = false;
            }
            if (!hasMultiTouch && super.onTouchEvent(event)) {
                res = true;
            } else {
                switch (event.getPointerCount()) {
                case 1:
                    // A one-finger move or up without a DOWN seen here, such as after a pinch, is
                    // dropped.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mIsSingleTouch = true;
                    } else if (!mIsSingleTouch) {
                        return res;
                    }
                    res = handleSingleTouch(event);
                    break;
                case 2:
                    if (mIsSingleTouch) {
                        mIsSingleTouch = false;
                    }
                    hasMultiTouch = true;
                    // Three or more pointers match no case and leave res false.
                    res = handleMultiTouchEvent(event);
                    break;
                }
                if (res) {
                    invalidate();
                }
            }
            return res;
        }
        return false;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    protected boolean handleSingleTouch(MotionEvent event) {
        float x, y;
        boolean res = true;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Double tap when this down is within 300 ms of the last recorded tap and near
            // lastX/lastY, e.g. taps at (100,100) and (120,110) 200 ms apart; downX, downY and
            // mLastTapTime keep the first tap's values.
            if ((event.getDownTime() - mLastTapTime < MAX_DCLICK_TIME)
                    && (Math.abs(lastX - event.getX(0)) < MAX_DCLICK_DIS)
                    && (Math.abs(lastY - event.getY(0)) < MAX_DCLICK_DIS)) {
                // Double tap: cancel the pending single click and toggle zoom
                mHandler.removeCallbacks(mRunSingleClick);
                toggleZoom();
            } else {
                mLastTapTime = event.getDownTime();
                lastX = ScaledDisplayView.this.downX = event.getX(0);
                lastY = ScaledDisplayView.this.downY = event.getY(0);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            x = event.getX(0);
            y = event.getY(0);
            float dx = x - lastX, dy = y - lastY;
            // Applied with post, so the pan is in screen pixels whatever the current zoom.
            mScaleMatrix.postTranslate(dx, dy);
            lastX = x;
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
            // Snap back first; then a release within 300 ms of the down and near downX/downY
            // counts as a tap.
            ensureTransform();
            if (event.getEventTime() - event.getDownTime() < MAX_DCLICK_TIME
                    && (Math.abs(downX - event.getX(0)) < MAX_DCLICK_DIS)
                    && (Math.abs(downY - event.getY(0)) < MAX_DCLICK_DIS)) {
                mHandler.postDelayed(mRunSingleClick, MAX_DCLICK_TIME);
            }
            break;
        default:
            res = false;
            break;
        }
        return res;
    }

    private boolean handleMultiTouchEvent(MotionEvent event) {
        // Masking drops the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // Sets the baseline for both fingers, which the next MOVE and getScale measure from.
        case MotionEvent.ACTION_POINTER_DOWN:
            lastX = event.getX(0);
            lastY = event.getY(0);
            lastSecondX = event.getX(1);
            lastSecondY = event.getY(1);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            ensureTransform();
            break;
        case MotionEvent.ACTION_MOVE:
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);

            // Mean movement of the two fingers, i.e. how far their midpoint moved.
            float dx = (x0 - lastX + x1 - lastSecondX) / 2;
            float dy = (y0 - lastY + y1 - lastSecondY) / 2;
            mScaleMatrix.postTranslate(dx, dy);
            // Ratio of finger spacing now to before, e.g. 100 px apart becoming 150 gives 1.5,
            // applied around the current midpoint.
            float scale = getScale(x0, y0, x1, y1);
            mScaleMatrix.postScale(scale, scale, (x0 + x1) / 2f, (y0 + y1) / 2f);
            mScale = getScale(mScaleMatrix);
            mEditEngine.setBitmapScale(scale,mScale);
            float scal2 = getScale(mScaleMatrix);
            // Clamp: e.g. a total of 3.6 posts 3/3.6 ≈ 0.833 so the total lands on exactly 3, and
            // the engine is told again.
            if (scal2 > MAX_ZOOM) {
                scale = MAX_ZOOM / scal2;
                mScaleMatrix.postScale(scale, scale, (x0 + x1) / 2f, (y0 + y1) / 2f);
                mScale = getScale(mScaleMatrix);
                mEditEngine.setBitmapScale(scale,mScale);
            }
            
            lastX = x0;
            lastY = y0;
            lastSecondX = x1;
            lastSecondY = y1;
            break;
        }
        return true;
    }

    protected boolean toggleZoom() {
        // Matrix.equals needs exact values; setScale replaces the whole copy, dropping its
        // translation, with a 3x zoom about the view centre.
        if (mScaleMatrix.equals(fitMatrix)) {
            Matrix m = new Matrix(mScaleMatrix);
            m.setScale(MAX_ZOOM, MAX_ZOOM, (getWidth() + mOrigDx) / 2f,
                    (getHeight() + mOrigDy) / 2f);
            transformTo(m);
        } else {
            transformTo(fitMatrix);
        }
        return true;
    }
    
    /**
     * A copy, so later in-place edits of mScaleMatrix leave fitMatrix unchanged.
     */
    protected void resetScaleMatrix() {
        mScaleMatrix = new Matrix(fitMatrix);
        postInvalidate();
    }
    
    /**
     * Hook for subclasses, run through mHandler after the double-tap delay.
     */
    protected boolean onSingleClick() {
        return false;
    }

    /**
     * Maps the view corners through mScaleMatrix and then the inverse of fitMatrix, giving the
     * view rectangle relative to the fit.
     */
    private void ensureTransform() {
        int width = getWidth() + mOrigDx;
        int height = getHeight() + mOrigDy;

        float[] values = { 0, 0, width, height };
        Matrix m2 = new Matrix(mScaleMatrix);
        Matrix inverse = new Matrix();
        fitMatrix.invert(inverse);
        m2.postConcat(inverse);
        m2.mapPoints(values);
        System.out.println("l=" + values[0] + " t=" + values[1] + " r="
                + values[2] + " b=" + values[3]);
        // Narrower than the view means zoomed out below fit, so snap fully back; only the
        // horizontal span is tested.
        if (width > values[2] - values[0]) {
            transformTo(fitMatrix);
            return;
        }
        float dx = 0, dy = 0;
        // Close any gap at an edge, e.g. width 1000 with l=50, r=1550 gives dx=-50; the left and
        // top edges take priority.
        if (values[0] > 0)
            dx = -values[0];
        else if (values[2] < width)
            dx = width - values[2];
        if (values[1] > 0)
            dy = -values[1];
        else if (values[3] < height)
            dy = height - values[3];
        if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
            Matrix m = new Matrix(mScaleMatrix);
            m.postTranslate(dx, dy);
            transformTo(m);
        }
    }

    private float getScale(float x0, float y0, float x1, float y1) {
        double srcDist = Math.sqrt((lastX - lastSecondX)
                * (lastX - lastSecondX) + (lastY - lastSecondY)
                * (lastY - lastSecondY));
        double destDist = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1)
                * (y0 - y1));
        // Uses the lastX/lastSecondX baseline, so it must run before those fields are updated.
        return (float) (destDist / srcDist);
    }

    @Override
    public boolean onBackPressed() {
        boolean res = true;
        if (!animation.isAnimating()) {
            if (!mScaleMatrix.equals(fitMatrix)) {
                transformTo(fitMatrix);
            } else {
                res = super.onBackPressed();
            }
        }
        return res;
    }
    
    public float getScale(Matrix src) {
        float[] values = new float[9];
        src.getValues(values);
        // Index 0 is Matrix.MSCALE_X, the horizontal scale entry.
        return values[0];
    }
    
    public void moveDisplay(int x, int y) {
        Matrix matrixM = new Matrix();
        RectF rectImage = new RectF( 0, 0, getWidth(), getHeight());
        // 取得bitmap绘制区域
        RectF rectViewport = new RectF(rectImage);
        rectViewport.intersect(rectImage);
        EditBitmap ebt = mEditEngine.getEditBitmap();
        if(ebt != null) {
            RectF rectSource = new RectF( 0, 0, ebt.getWidth(), ebt.getHeight());
            // 设置图像适应绘制区域的最优Matrix
            matrixM.setRectToRect(rectSource
                , rectViewport, Matrix.ScaleToFit.CENTER);
        }
        Matrix inverse = new Matrix();
        mEditEngine.setDispViewSize(getWidth(), getHeight());
        mEditEngine.getImageMatrix().invert(inverse);
        // preConcat puts the inverse of the engine's image matrix ahead of the fit matrix in the
        // mapping.
        matrixM.preConcat(inverse);
        transformTo(matrixM);
        // Stored by reference after the animation starts; resetScaleMatrix copies it rather than
        // sharing it.
        fitMatrix = matrixM;
    }
    
    /**
     * Animates to identity without changing fitMatrix, so the next ensureTransform still measures
     * against the fit.
     */
    public void moveDisplayToIdentify() {
        Matrix matrixM = new Matrix();
        transformTo(matrixM);    
    }
    
    private void transformTo(Matrix dest) {
        animation.startAnimation(mScaleMatrix, dest, this);
    }
    
    public Matrix getScaleMatrix() {
        return mScaleMatrix;
    }

    @Override
    public void onRefresh(Matrix scaleMatrix) {
        postInvalidate();
    }
}
