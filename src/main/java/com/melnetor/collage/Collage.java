/*
 * Draws a collage template's cells and routes touches to them. setTemplate builds one Cell per
 * template cell. layoutCells, run again from onSizeChanged, fits the template's aspect ratio into
 * the padded view and maps each cell's unit rectangle to view pixels. onDraw and createBitmap
 * share drawCells. onTouchEvent picks the cell under the first finger, feeds it down, drag, zoom,
 * tap and up calls, then asks it to spring back, redrawing through mRefresh.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cydelor.assets.TemplateCollage;
import com.cydelor.collage.Cell;

import java.util.List;

/**
 * A collage: the cells of a template, each holding one picture, laid out in the largest area of
 * the template's aspect ratio that fits the view, centred. A finger drags the picture inside its
 * cell, two fingers zoom it, a tap selects the cell; a picture left short of its cell's edges
 * springs back.
 */
public class Collage extends View {

    public interface CollageListener {
        void onRefreshView();
    }

    private TemplateCollage mTemplate;
    /**
     * Empty until setTemplate, so drawing, touch handling and layout do nothing before a template
     * is set.
     */
    private Cell[] mCells = new Cell[0];
    private final RectF mImageRegion = new RectF();
    private final float mBorderWidth;
    private final int mTouchSlop;
    private Cell mTouchCell;
    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mMoved;
    /**
     * Given to a cell's spring-back so that each of its steps can redraw this view.
     */
    private final CollageListener mRefresh = new CollageListener() {
        @Override
        public void onRefreshView() {
            invalidate();
        }
    };

    public Collage(Context context) {
        this(context, null);
    }

    public Collage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two density-independent pixels, which is 6 px at density 3; the selection frame is drawn
        // at twice this.
        mBorderWidth = 2 * getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Makes one empty cell per cell of the template, with its cover and mask.
     */
    public void setTemplate(TemplateCollage template) {
        mTemplate = template;
        int count = Math.max(template.getCellsCount(), 0);
        Bitmap[] covers = template.createCovers();
        mCells = new Cell[count];
        for (int i = 0; i < count; i++) {
            mCells[i] = new Cell();
            if (covers != null) {
                mCells[i].setCover(covers[i]);
            }
            mCells[i].setMaskBitmap(template.createMask(i));
        }
        // Does nothing while the view has no size; onSizeChanged lays the cells out once it does.
        layoutCells();
        invalidate();
    }

    public TemplateCollage getTemplate() {
        return mTemplate;
    }

    /**
     * Puts the pictures into the cells in order.
     */
    public void setImages(List<Bitmap> images) {
        for (int i = 0; i < mCells.length && i < images.size(); i++) {
            mCells[i].setImage(images.get(i), true);
        }
        invalidate();
    }

    public int getCellsCount() {
        return mCells.length;
    }

    public Cell getCell(int index) {
        return mCells[index];
    }

    /**
     * The area the cells fill, in view coordinates.
     */
    public RectF getImageRegion() {
        return mImageRegion;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCells();
    }

    private void layoutCells() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mTemplate == null || w <= 0 || h <= 0 || mCells.length == 0) {
            return;
        }
        // Width comes first, with the height taken from the ratio; if that is too tall, the height
        // is fitted instead. With 1080 x 1920 content and ratio 0.75 the area is 1080 x 1440, 240
        // px down from the top. With ratio 0.5 the height of 2160 is too tall, so the area is 960
        // x 1920, 60 px in from the left.
        float ratio = (float) mTemplate.getAspectRatio();
        float width = w;
        float height = w / ratio;
        if (height > h) {
            height = h;
            width = h * ratio;
        }
        float left = getPaddingLeft() + (w - width) / 2;
        float top = getPaddingTop() + (h - height) / 2;
        mImageRegion.set(left, top, left + width, top + height);
        RectF[] cells = mTemplate.getCells();
        RectF[] covers = mTemplate.getCoversRect();
        for (int i = 0; i < mCells.length; i++) {
            mCells[i].setRegion(map(cells[i]));
            mCells[i].setCoverRegion(map(covers[i]));
        }
    }

    /**
     * A rectangle in template units (0..1 of the collage's width and height) in view pixels.
     */
    private RectF map(RectF unit) {
        // Example: region (60, 0, 1020, 1920) maps the unit rectangle (0, 0, 0.5, 1) to (60, 0,
        // 540, 1920).
        return new RectF(mImageRegion.left + unit.left * mImageRegion.width(),
                mImageRegion.top + unit.top * mImageRegion.height(),
                mImageRegion.left + unit.right * mImageRegion.width(),
                mImageRegion.top + unit.bottom * mImageRegion.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCells(canvas, true);
    }

    /**
     * Pictures and borders come first, then every cover above all pictures, then the selection
     * frames on top, so a cover is never hidden by a neighbouring picture.
     */
    private void drawCells(Canvas canvas, boolean withSelection) {
        for (Cell cell : mCells) {
            cell.draw(canvas);
            cell.drawBounder(canvas, mBorderWidth, mImageRegion);
        }
        for (Cell cell : mCells) {
            cell.drawCover(canvas);
        }
        if (withSelection) {
            for (Cell cell : mCells) {
                cell.drawSelect(canvas, mBorderWidth * 2);
            }
        }
    }

    /**
     * The collage as a picture of its area's size, without the selection frame.
     */
    public Bitmap createBitmap() {
        // The bitmap is at least 1 x 1, so a collage not yet laid out still yields one. The white
        // fill shows where cells leave gaps, and the translate moves the region's corner to the
        // bitmap's origin.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(mImageRegion.width())),
                Math.max(1, Math.round(mImageRegion.height())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        canvas.translate(-mImageRegion.left, -mImageRegion.top);
        drawCells(canvas, false);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchCell = null;
                // The first cell in array order that contains the point wins, so earlier cells
                // take overlapping areas.
                for (Cell cell : mCells) {
                    if (cell.isInRect(x, y) && mTouchCell == null) {
                        mTouchCell = cell;
                    }
                }
                if (mTouchCell != null) {
                    mTouchCell.onDown(x, y);
                }
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchCell != null) {
                    // Latched for the gesture: once the finger strays past the touch slop or a
                    // second finger lands, it stays moved. Drags start only then, and mLastX is
                    // updated on every move, so the motion inside the slop is never applied.
                    mMoved |= Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop
                            || event.getPointerCount() > 1;
                    if (event.getPointerCount() > 1) {
                        mTouchCell.onZoom(event, false);
                    } else if (mMoved) {
                        mTouchCell.onDrag(x - mLastX, y - mLastY, false);
                    }
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchCell != null) {
                    // Only an UP that never moved counts as a tap; a cancel, or any moved gesture,
                    // ends with onUp.
                    if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        mTouchCell.onSingleTapUp();
                    } else {
                        mTouchCell.onUp(false);
                    }
                    mTouchCell.ensureRevertOpt(mRefresh);
                }
                mTouchCell = null;
                break;
            default:
                break;
        }
        // Every event redraws, and returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }

}
