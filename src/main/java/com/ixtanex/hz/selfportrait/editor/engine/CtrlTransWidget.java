/*
 * A movable sticker widget that draws either a bitmap or a text through a TransformDisplay and
 * overlays control handles managed by a StickEnhance helper: a rotate-and-scale handle, delete,
 * copy, mirror and four edge-scale handles. Touch events are split by pointer count. One finger
 * drags the display body or works a handle, and two fingers pan, pinch-scale and rotate together.
 * Each step edits the display matrix and then remaps the handles onto it. On release, clampScale
 * and clampPosition hold the size between radii taken from the canvas rect and pull the display
 * rect back against its center point. The last pointer positions in mLastX0/Y0 and mLastX1/Y1 are
 * shared by the touch handlers and the scale and rotation helpers, and setDisplayRect must run
 * before clamping so the radii are set.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import com.ixtanex.hz.selfportrait.editor.font.TextDisplay;
import com.cydelor.common.ui.editor.TransformDisplay;
import com.cydelor.common.ui.editor.Widget;

public class CtrlTransWidget implements Widget {

    private Context mContext = null;
    protected TransformDisplay display = null;

    /**
     * True only when ACTION_DOWN landed on the display body and not on a handle; it drives
     * single-finger dragging and tap detection, and is cleared on release and by any two-finger
     * event.
     */
    private boolean mbTouchDisp = false;

    private Bitmap mBmpDisplay = null;
    private Bitmap mBmpCtrl = null;
    private Bitmap mBmpDel = null;
    private Bitmap mBmpCpy = null;
    private Bitmap mBmpMir = null;

    private boolean mbShowBorder = false;
    /**
     * Snapshot of mbShowBorder taken at ACTION_DOWN, so a tap counts as a widget click only if the
     * border was already showing when the touch began.
     */
    private boolean mbShowBorderWhenTouchDown = false;
    /**
     * Ensures setDisplayRect centers the display only on its first call; later calls only
     * recompute the radii.
     */
    private boolean mbFirstLoad = true;

    private RectF mRectCanvas = null;

    /**
     * Half the canvas diagonal times 0.05 and 1.0, in canvas units; clampScale multiplies both by
     * viewMatrixTotalScale.
     */
    private float mMinWidgetRadius;
    private float mMaxWidgetRadius;

    /**
     * Src holds the unscaled display's opposite corners (width, height) and (0, 0); dst receives
     * them mapped through the display matrix, and half the mapped length is the widget radius.
     */
    private float[] mStickDiagonalSrc = new float[4];
    private float[] mStickDiagonalDst = new float[4];

    /**
     * Pointer 0 and pointer 1 positions from the previous event; in single touch, X1/Y1 keep the
     * down position for the tap test while X0/Y0 advance on every move.
     */
    private float mLastX0, mLastY0;
    private float mLastX1, mLastY1;

    /**
     * Both are kept at least 1 by setBitmapScale; the current scale divides drag deltas and widens
     * the tap threshold, the total scale enlarges the clamp radii.
     */
    private float viewMatrixCurrentScale = 1;
    private float viewMatrixTotalScale = 1;

    private StickEnhance mStickEnhance;

    /**
     * Delegates to duplicate, so this never actually throws CloneNotSupportedException.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * Leaves display and the helper unset; the other constructors create both.
     */
    public CtrlTransWidget(Context context) {
        mContext = context;
    }

    /**
     * Requires a non-null control bitmap and hands all four button bitmaps to a new StickEnhance;
     * the public constructors then create the display.
     */
    private CtrlTransWidget(Context context, Bitmap bmpCtrl, Bitmap bmpDel, Bitmap bmpCpy,
            Bitmap mBmpMir) {
        if (bmpCtrl == null) {
            throw new NullPointerException();
        }
        mContext = context;
        mStickEnhance = new StickEnhance(mContext);
        mStickEnhance.setFunBitmaps(bmpCtrl, bmpDel, bmpCpy, mBmpMir);
    }

    public CtrlTransWidget(Context context, Bitmap bmpDisplay, Bitmap bmpCtrl, Bitmap bmpDel, Bitmap bmpCpy, Bitmap bmpMir) {
        this(context, bmpCtrl, bmpDel, bmpCpy, bmpMir);
        mBmpDisplay = bmpDisplay;
        display = new BitmapDisplay(context, mBmpDisplay);
    }

    public CtrlTransWidget(Context context, String textDisplay, Bitmap bmpCtrl, Bitmap bmpDel, Bitmap bmpCpy, Bitmap bmpMir) {
        this(context, bmpCtrl, bmpDel, bmpCpy, bmpMir);
        display = new TextDisplay(context, textDisplay);
    }

    public void setOnButtonClickListener(StickEnhance.OnButtonClickListener listener) {
        if (mStickEnhance != null) {
            mStickEnhance.setListener(listener);
        }
    }
    
    /**
     * Must run again whenever the display's original size changes, as it does after a text,
     * typeface or rect change, so the handles and diagonal match the new size.
     */
    protected void initControl() {
        float width = display.getOriginalWidth();
        float height = display.getOriginalHeight();

        mStickEnhance.initEnhanceControl(width, height);

        float[] src = mStickDiagonalSrc;
        src[0] = width;
        src[1] = height;
        src[2] = 0;
        src[3] = 0;
    }

    public void showCtrl(boolean showCtrl, boolean showBorder) {
        mbShowBorder = showBorder;
        mStickEnhance.showCtrl(showCtrl, showBorder);
    }

    protected boolean isPointInCtrl(float x, float y) {
        return mStickEnhance.isPointInCtrl(x, y);
    }

    protected boolean isPointInDel(float x, float y) {
        return mStickEnhance.isPointInDel(x, y);
    }

    protected boolean isPointInCpy(float x, float y) {
        return mStickEnhance.isPointInCpy(x, y);
    }

    protected boolean isPointInMir(float x, float y) {
        return mStickEnhance.isPointInMir(x, y);
    }

    protected boolean isPointInBottomScale(float x, float y) {
        return mStickEnhance.isPointInBottomScale(x, y);
    }

    private boolean isPointInTopScale(float x, float y) {
        return mStickEnhance.isPointInTopScale(x, y);
    }

    private boolean isPointInLeftScale(float x, float y) {
        return mStickEnhance.isPointInLeftScale(x, y);
    }

    private boolean isPointInRightScale(float x, float y) {
        return mStickEnhance.isPointInRightScale(x, y);
    }

    /**
     * Example: canvas 300 by 400 gives a half diagonal of 250, so the radii are 12.5 and 250 at
     * total scale 1; a mapped half diagonal of 10 gives a uniform scale factor of 1.25.
     */
    protected void clampScale() {
        Matrix matrix = display.getDisplayMatrix();
        float[] src = mStickDiagonalSrc;
        float[] dst = mStickDiagonalDst;
        matrix.mapPoints(dst, src);
        float Ax = dst[0], Ay = dst[1];
        float Bx = dst[2], By = dst[3];
        // Half the mapped diagonal, which is the distance from the display's center to a corner.
        double dis = Math.sqrt((Bx - Ax) * (Bx - Ax) + (By - Ay) * (By - Ay)) / 2.0f;

        Log.d("CtrlTransWidget", "----min--- " + mMaxWidgetRadius + "  " + mMinWidgetRadius);
        float minRadius = mMinWidgetRadius * viewMatrixTotalScale;
        float maxRadius = mMaxWidgetRadius * viewMatrixTotalScale;

        if (dis < minRadius) {
            float aspect = (float) (minRadius / dis);
            display.scale(aspect, aspect);
            // Only the grow branch remaps the scale handles here; the callers run syncStickEnhance
            // afterwards in both cases.
            mStickEnhance.mapScaleDst(display.getDisplayMatrix());
        } else if (dis > maxRadius) {
            float aspect = (float) (maxRadius / dis);
            display.scale(aspect, aspect);
        }
    }

    /**
     * Compares each rect edge with the display's center. For a well-formed rect, left > 0 and
     * right < 0 cannot both hold, so at most one offset per axis applies.
     */
    protected void clampPosition() {
        float offsetX = 0;
        float offsetY = 0;
        boolean modified = false;

        float left = display.getDisplayRectF().left - display.getCenterX();
        if (left > 0) {
            modified = true;
            offsetX = left;
        }
        float right = display.getDisplayRectF().right - display.getCenterX();
        if (right < 0) {
            modified = true;
            offsetX = right;
        }
        float top = display.getDisplayRectF().top - display.getCenterY();
        if (top > 0) {
            modified = true;
            offsetY = top;
        }
        float bottom = display.getDisplayRectF().bottom - display.getCenterY();
        if (bottom < 0) {
            modified = true;
            offsetY = bottom;
        }
        if (modified) {
            display.move(offsetX, offsetY);
        }
    }

    /**
     * Called after every matrix change so the handle positions and their bitmaps follow the
     * display.
     */
    protected void syncStickEnhance() {
        mStickEnhance.mapScaleDst(display.getDisplayMatrix());
        mStickEnhance.ensureScaleBmpPosition(display.getDisplayMatrix());
    }

    /**
     * Ratio of the current to the previous distance from the pivot. Example: last point (10, 0),
     * current (20, 0), pivot (0, 0) gives 2. A previous point on the pivot divides by zero.
     */
    public float getScaleWithCurrentCenter(float x, float y, float cx, float cy) {
        double preDis = Math.sqrt((mLastX0 - cx) * (mLastX0 - cx) + (mLastY0 - cy) * (mLastY0 - cy));
        double curDis = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
        return (float) (curDis / preDis);
    }

    /**
     * Pinch ratio of the current to the previous finger spacing. Example: fingers 100 apart, then
     * 150 apart, gives 1.5.
     */
    protected float getScaleWithLastTouch(float x0, float y0, float x1, float y1) {
        double preDis = Math.sqrt((this.mLastX0 - this.mLastX1) * (this.mLastX0 - this.mLastX1) + (this.mLastY0 - this.mLastY1) * (this.mLastY0 - this.mLastY1));
        double curDis = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        return (float) (curDis / preDis);
    }

    /**
     * Slope plus atan gives an angle in (-90, 90) degrees, and adding pi when dx is negative
     * extends it to the full circle. Example: last (1, 0) is 0, current (0, 1) divides by zero to
     * +infinity, atan gives pi/2, so the result is 90 degrees. The delta is also passed to the
     * helper.
     */
    public float getRotateWithCurrentCenter(float x, float y, float cx, float cy) {
        double rotate;
        double k = (double) (mLastY0 - cy) / (mLastX0 - cx);
        double rad = Math.atan(k);
        if (mLastX0 - cx < 0) {
            rad += Math.PI;
        }
        double k2 = (double) (y - cy) / (x - cx);
        double rad2 = Math.atan(k2);
        if (x - cx < 0) {
            rad2 += Math.PI;
        }

        rotate = (rad2 - rad) * 180.0 / Math.PI;
        mStickEnhance.calculateRotation(rotate);
        return (float) rotate;
    }

    /**
     * Same angle method as getRotateWithCurrentCenter, applied to the vector from pointer 1 to
     * pointer 0 at the previous and current events.
     */
    protected float getRotateWithLastTouch(float x0, float y0, float x1, float y1) {
        double rotate;
        double k = (double) (mLastY0 - mLastY1) / (mLastX0 - mLastX1);
        double rad = Math.atan(k);
        if (mLastX0 - mLastX1 < 0) {
            rad += Math.PI;
        }
        double k2 = (double) (y0 - y1) / (x0 - x1);
        double rad2 = Math.atan(k2);
        if (x0 - x1 < 0) {
            rad2 += Math.PI;
        }

        rotate = (rad2 - rad) * 180.0 / Math.PI;
        mStickEnhance.calculateRotation(rotate);
        return (float) rotate;
    }

    /**
     * A null rect is ignored. Example: canvas 1000 by 800 with a 200 by 100 display moves it by
     * (400, 350) on the first call; the half diagonal is about 640.3, giving radii of about 32.0
     * and 640.3.
     */
    public void setDisplayRect(RectF rectCanvas) {
        if (rectCanvas != null) {
            mRectCanvas = rectCanvas;

            if (mbFirstLoad) {
                float dx = (mRectCanvas.width() - display.getOriginalWidth()) / 2;
                float dy = (mRectCanvas.height() - display.getOriginalHeight()) / 2;
                display.move(dx, dy);
                mbFirstLoad = false;
            }

            double dis = Math.sqrt((mRectCanvas.width() * mRectCanvas.width() + mRectCanvas.height() * mRectCanvas.height())) / 2.0f;
            mMinWidgetRadius = (float) (dis * 0.05);
            mMaxWidgetRadius = (float) (dis * 1.0);
            syncStickEnhance();
        }
    }

    /**
     * The display size may change with the rect, so the handles and diagonal are rebuilt.
     */
    public void setImagDispRect(RectF rectf) {
        display.setDisplayRect(rectf);
        initControl();
    }

    public void scale(float sx, float sy) {
        display.scale(sx, sy);
    }

    public void setColor(int color) {
        display.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        display.setTypeface(typeface);
        initControl();
        syncStickEnhance();
    }

    public void setText(String text) {
        display.setText(text);
        initControl();
        syncStickEnhance();
    }

    /**
     * Handles are drawn after the display so they stay on top.
     */
    @Override
    public void draw(Canvas canvas) {
        display.draw(canvas);
        mStickEnhance.drawFunctionBitmap(canvas);
    }

    /**
     * Events with three or more pointers are not handled and return false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean bDispatched = false;
        switch (event.getPointerCount()) {
        case 1:
            bDispatched = onSingleTouch(event);
            break;
        case 2:
            bDispatched = onMultiTouch(event);
            break;
        default:
            break;
        }
        return bDispatched;
    }

    protected boolean onSingleTouch(MotionEvent event) {
        boolean bDispatched = true;
        boolean bRedraw = false;
        switch (event.getAction()) {
        // Both pointer slots get the down position so ACTION_UP can measure the total travel since
        // down.
        case MotionEvent.ACTION_DOWN:
            mLastX1 = mLastX0 = event.getX();
            mLastY1 = mLastY0 = event.getY();

            mbShowBorderWhenTouchDown = mbShowBorder;

            // Handles are tested before the body, so an overlapping handle wins; a handle hit is
            // claimed here and the active handle is read later through the helper's isTouch
            // queries.
            if (isPointInCtrl(mLastX0, mLastY0)
                    || isPointInDel(mLastX0, mLastY0)
                    || isPointInCpy(mLastX0, mLastY0)
                    || isPointInMir(mLastX0, mLastY0)
                    || isPointInBottomScale(mLastX0, mLastY0)
                    || isPointInTopScale(mLastX0, mLastY0)
                    || isPointInLeftScale(mLastX0, mLastY0)
                    || isPointInRightScale(mLastX0, mLastY0)) {

            } else if (display.isPointInDisp(mLastX0, mLastY0)) {
                mbTouchDisp = true;
            } else {
                bDispatched = false;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Total travel since ACTION_DOWN, used both for tap detection and for the helper's
            // button action-area test.
            float dx = Math.abs(event.getX() - mLastX1);
            float dy = Math.abs(event.getY() - mLastY1);
            // A tap on the body needs travel below the helper's threshold scaled by the current
            // view scale.
            if (mbTouchDisp && mStickEnhance != null
                    && dx < mStickEnhance.getTouchThrhlf() * viewMatrixCurrentScale
                            && dy < mStickEnhance.getTouchThrhlf() * viewMatrixCurrentScale) {
                if (mbShowBorderWhenTouchDown) {
                    clickWidget();
                }

            }

            // When an edge handle is released, the helper builds a matrix bounded by the radii,
            // and it replaces the display matrix before clamping.
            if (mStickEnhance.isTouchLeftScale() || mStickEnhance.isTouchRightScale()
                    || mStickEnhance.isTouchTopScale() || mStickEnhance.isTouchBottomScale()) {
                Matrix matrix = mStickEnhance.ensureWidgetSize(mMaxWidgetRadius * 1.42f,
                        mMinWidgetRadius, event, display.getDisplayMatrix());
                Matrix displayMatrix = display.getDisplayMatrix();
                displayMatrix.set(matrix);

                clampPosition();
                syncStickEnhance();
                bRedraw = true;
            }

            if (mbTouchDisp || mStickEnhance.isTouchCtrl()) {
                mbTouchDisp = false;
                bRedraw = true;
                clampScale();
                clampPosition();
                syncStickEnhance();
            }

            // A button fires only if the helper accepts the travel as inside its action area;
            // otherwise the event counts as handled only when something was redrawn.
            if (mStickEnhance.isTouchDel() && mStickEnhance.isTouchActionArea(dx, dy)) {
                clickDelete();
            } else if (mStickEnhance.isTouchCpy() && mStickEnhance.isTouchActionArea(dx, dy)) {
                clickCopy();
            } else if(mStickEnhance.isTouchMir() && mStickEnhance.isTouchActionArea(dx,dy)) {
                display.mirror(false, true);
            } else {
                bDispatched = bRedraw;
            }

            // Clears the edge-scale flags so the next gesture does not inherit them.
            mStickEnhance.resetScaleTouchFlag();

            break;
        case MotionEvent.ACTION_MOVE:

            // While a button is pressed the finger never transforms the display.
            if(mStickEnhance.isTouchDel() || mStickEnhance.isTouchCpy()|| mStickEnhance.isTouchMir()) {
                break;
            }

            // Divides by the view scale so on-screen movement becomes canvas movement. Example: 30
            // px at scale 2 moves the display 15.
            float cx = (event.getX() - mLastX0) / viewMatrixCurrentScale;
            float cy = (event.getY() - mLastY0) / viewMatrixCurrentScale;

            if (mbTouchDisp) {
                display.move(cx, cy);
            } else if (mStickEnhance.isTouchCtrl()) {


                // Scale and rotation both pivot on the helper's bitmap center and both read the
                // previous point before it is updated.
                float scale = getScaleWithCurrentCenter(event.getX(), event.getY(),
                        mStickEnhance.getBmpCenterX(), mStickEnhance.getBmpCenterY());
                display.getDisplayMatrix().postScale(scale, scale,
                        mStickEnhance.getBmpCenterX(), mStickEnhance.getBmpCenterY());
                float rotate = getRotateWithCurrentCenter(event.getX(), event.getY(),
                        mStickEnhance.getBmpCenterX(), mStickEnhance.getBmpCenterY());
                display.getDisplayMatrix().postRotate(rotate,
                        mStickEnhance.getBmpCenterX(), mStickEnhance.getBmpCenterY());


            } else if (mStickEnhance.isTouchBottomScale()) {
                // The helper returns a whole new matrix, which is copied into the display's own
                // matrix with set.
                Matrix matrix = mStickEnhance.handleBottomScaleEvent(event,
                        mLastX0, mLastY0, display.getDisplayMatrix());
                Matrix displayMatrix = display.getDisplayMatrix();
                displayMatrix.set(matrix);

            } else if (mStickEnhance.isTouchTopScale()) {
                Matrix matrix = mStickEnhance.handleTopScaleEvent(
                        event, mLastX0, mLastY0, display.getDisplayMatrix());
                Matrix displayMatrix = display.getDisplayMatrix();
                displayMatrix.set(matrix);

            } else if (mStickEnhance.isTouchLeftScale()) {

                Matrix matrix = mStickEnhance.handleLeftScaleEvent(event,
                        mLastX0, mLastY0, display.getDisplayMatrix());
                final Matrix displayMatrix = display.getDisplayMatrix();
                displayMatrix.set(matrix);

            } else if (mStickEnhance.isTouchRightScale()) {

                Matrix matrix = mStickEnhance.handleRightScaleEvent(event,
                        mLastX0, mLastY0, display.getDisplayMatrix());
                Matrix displayMatrix = display.getDisplayMatrix();
                displayMatrix.set(matrix);

            } else {
                bDispatched = false;
            }
            // Updating the last point after each move keeps the next delta incremental.
            mStickEnhance.mapLinDst(display.getDisplayMatrix());
            mLastX0 = event.getX();
            mLastY0 = event.getY();

            syncStickEnhance();
            break;
        default:
            bDispatched = false;
            break;
        }
        return bDispatched;
    }

    /**
     * Clearing the body flag means a two-finger gesture never ends as a tap or a drag of the
     * display.
     */
    protected boolean onMultiTouch(MotionEvent event) {
        mbTouchDisp = false;
        // Masks off the pointer index so the pointer-down and pointer-up actions match for either
        // finger.
        int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionCode) {
        case MotionEvent.ACTION_POINTER_DOWN:
            mLastX0 = event.getX(0);
            mLastY0 = event.getY(0);
            mLastX1 = event.getX(1);
            mLastY1 = event.getY(1);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            clampScale();
            clampPosition();
            syncStickEnhance();
            break;
        case MotionEvent.ACTION_MOVE:
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);

            // Pan by the average movement of both fingers. Example: finger 0 moves +10 and finger
            // 1 moves +20, so the display moves 15.
            float skewX = (x0 - mLastX0 + x1 - mLastX1) / 2.0f;
            float skewY = (y0 - mLastY0 + y1 - mLastY1) / 2.0f;
            display.move(skewX, skewY);

            float scale = getScaleWithLastTouch(x0, y0, x1, y1);
            display.scale(scale, scale);
            float rotate = getRotateWithLastTouch(x0, y0, x1, y1);
            display.rotate(rotate);

            // Only the line handles are remapped during the move; the full sync happens on pointer
            // up.
            mStickEnhance.mapLinDst(display.getDisplayMatrix());

            mLastX0 = x0;
            mLastY0 = y0;
            mLastX1 = x1;
            mLastY1 = y1;

            break;
        default:
            break;
        }

        return true;
    }

    /**
     * setDisplayRect and setImagDispRect run on a freshly built display. That display is then
     * replaced by a clone of this one. The copy keeps the StickEnhance its constructor built,
     * given this widget's button listener and super scale. The copy is shifted by 50, 50 before
     * clamping.
     */
    protected CtrlTransWidget duplicate() {
        CtrlTransWidget obj;
        obj = new CtrlTransWidget(
                mContext, mBmpDisplay, mStickEnhance.getBmpCtrl(), mStickEnhance.getBmpDel(),
                mStickEnhance.getBmpCpy(), mStickEnhance.getBmpMir());

        obj.setDisplayRect(mRectCanvas);
        obj.setImagDispRect(display.getDisplayRectF());
        obj.display = display.clone();
        obj.setOnButtonClickListener(mStickEnhance.listener);
        obj.mStickEnhance.setSuperScale(viewMatrixCurrentScale);
        obj.display.move(50, 50);
        obj.clampPosition();
        obj.syncStickEnhance();
        return obj;
    }

    /**
     * Clears the button bitmap fields and has the helper release its own resources.
     */
    public void destroy() {
        mBmpCtrl = null;
        mBmpDel = null;
        mBmpCpy = null;
        mBmpMir = null;
        mStickEnhance.destroy();
    }

    public void setStickEnhance(StickEnhance enhance) {
        mStickEnhance = enhance;
    }

    /**
     * Both scales are raised to at least 1. Example: 0.5 becomes 1. Only the current scale is
     * passed to the helper.
     */
    public void setBitmapScale(float currentScale, float totalScale) {
        viewMatrixTotalScale = totalScale;
        if (viewMatrixTotalScale < 1) {
            viewMatrixTotalScale = 1;
        }
        viewMatrixCurrentScale = currentScale < 1 ? 1 : currentScale;
        if (mStickEnhance != null) {
            mStickEnhance.setSuperScale(viewMatrixCurrentScale);
        }
    }

    /**
     * Delete, copy and widget clicks are all forwarded to the helper with this widget as the
     * source, and do nothing if no helper is set.
     */
    public void clickDelete() {
        if (mStickEnhance != null) {
            mStickEnhance.notifyDeleteClick(this);
        }
    }

    public void clickCopy() {
        if (mStickEnhance != null) {
            mStickEnhance.notifyCopyClick(this);
        }
    }

    public void clickWidget() {
        if (mStickEnhance != null) {
            mStickEnhance.notifyWidgetClick(this);
        }
    }
    
    /**
     * Remaps the scale handles only, without the bitmap placement that syncStickEnhance also does.
     */
    public void mapStickEnHance() {
        if (mStickEnhance != null) {
            mStickEnhance.mapScaleDst(display.getDisplayMatrix());
        }
    }
}
