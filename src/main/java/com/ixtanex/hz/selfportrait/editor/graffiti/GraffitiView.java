/*
 * Lets the user paint over a photo on a transparent cover bitmap and returns the merged picture.
 * setOrigBitmap must run first: it copies the photo, fits it to the screen width and to the screen
 * height less 140 dp, and creates the cover and its canvas, which the touch handlers draw on. Once
 * setMode picks a mode, onTouchEvent routes down, move and up events to touchDown, touchMove and
 * touchUp. These either stamp thumbnail bitmaps at spaced points or stroke a smoothed path, and
 * they record each finished stroke as a DrawPath. Undo and redo rebuild the cover by replaying the
 * recorded strokes, and onDraw paints the scaled photo with the cover on top.
 */
package com.ixtanex.hz.selfportrait.editor.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.DensityUtil;
import com.cydelor.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GraffitiView extends View {
    /**
     * In erase mode, strokes clear cover pixels. The two draw modes stamp bitmaps at points. Erase
     * draw and mosaic stroke a path whose paint may be shaded by a bitmap.
     */
    public static final int MODE_ERASE = 0;
    public static final int MODE_ERASE_DRAW = 1;
    public static final int MODE_DRAW = 2;
    public static final int MODE_MUILT_GRAFFITI_DRAW = 3;
    public static final int MODE_MOSAIC = 4;

    private final int MODE_UNKNOW = -1;
    /**
     * Stays at -1 until setMode is called, and while it does, onTouchEvent ignores touches.
     */
    private int mMode = MODE_UNKNOW;

    private Bitmap mOrigBitmap;
    private Bitmap mCoverBitmap;
    private Canvas mCanvas;

    private Path mPath;
    private DrawPath mDrawPath;

    private Paint mPaint;
    /**
     * Set by setThumb. Stamping modes cycle through these bitmaps, and mPaintPos holds the index
     * of the next one; it is reset to 0 at the start and end of each stroke.
     */
    private Bitmap[] mPaintBmp;
    private int mPaintPos;

    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);

    private final float DEFAULT_PAINT_WIDTH;
    /**
     * Minimum move in pixels along either axis before touchMove reacts.
     */
    private final float TOUCH_TOLERANCE = 4;
    /**
     * Last accepted point of the current stroke, or -1 between strokes. Throttled moves leave it
     * unchanged, so the next distance is measured from the last stamped point.
     */
    private float mX = -1;
    private float mY = -1;

    private int mWidth;
    private int mHeight;

    /**
     * Finished strokes in drawing order. Undo moves the last one into mUnDoPathList and redo moves
     * it back; any new stroke empties the redo list.
     */
    private List<DrawPath> mPathList = new ArrayList<>();
    private List<DrawPath> mUnDoPathList = new ArrayList<>();

    private long mLastDrawTime = System.currentTimeMillis();
    /**
     * Makes the sizing in setOrigBitmap run only once; later calls replace the photo but keep the
     * size and the cover.
     */
    private boolean mOnLayout = false;

    private GraffitiCallback mCallback;

    /**
     * Distinct names set by setGraffitiName, added when a stroke drawn while that name is current
     * gets its first move.
     */
    private List<String> mListUsedTemplateName = new ArrayList<>();
    private String mCurrentTemplateName = null;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);

        // 18 dp. Only the first initPaint call uses it; later calls carry over the current width.
        DEFAULT_PAINT_WIDTH = DensityUtil.dip2px(context, 18);
        initPaint();
        // The view starts hidden. After 100 ms a layout is requested and the view is shown, so a
        // size set by setOrigBitmap within that time is applied before the view appears.
        setVisibility(INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                setVisibility(VISIBLE);
            }
        }, 100);
    }

    public void setOrigBitmap(Bitmap origBitmap) {
        // Kept as a mutable ARGB_8888 copy, and replaced on every call.
        mOrigBitmap = origBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (!mOnLayout && null != mOrigBitmap) {
            mOnLayout = true;

            mWidth = UIUtils.getScreenWidth(getContext());
            mHeight = UIUtils.getScreenHeight(getContext()) - UIUtils.dp2px(getContext(), 140);

            // Fit scale. Example: in a 1080 x 1500 area, a 2000 x 1000 photo gets min(0.54, 1.5) =
            // 0.54. Its scaled height of 540 is below 1500, so the view height shrinks to 540
            // while the width stays 1080.
            float scale = Math.min((float) mWidth / mOrigBitmap.getWidth(), (float)  mHeight / mOrigBitmap.getHeight());

            if (mOrigBitmap.getHeight() * scale < mHeight) {
                mHeight = (int) (mOrigBitmap.getHeight() * scale);
                // Writes to the view's layout params directly, so the view must already have
                // params from its parent layout.
                getLayoutParams().height = mHeight;
            } else if (mOrigBitmap.getWidth() * scale < mWidth) {
                mWidth = (int) (mOrigBitmap.getWidth() * scale);
                getLayoutParams().width = mWidth;
            }

            // The cover has the view's fitted size, so touch coordinates map one to one onto its
            // pixels.
            mCoverBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mCoverBitmap);
        }
    }

    public void setCallback(GraffitiCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (mOrigBitmap != null) {
            // The photo is scaled into the fitted size each frame, while the cover is drawn
            // unscaled at the origin.
            canvas.drawBitmap(mOrigBitmap, null, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);
        }

        if (mCoverBitmap != null) {
            canvas.drawBitmap(mCoverBitmap, 0, 0, mBitmapPaint);
        }
    }

    /**
     * Builds a new Paint rather than changing the old one, so DrawPath entries that hold an
     * earlier paint replay with their own settings. The stroke width carries over from the
     * previous paint.
     */
    private void initPaint() {
        float width = DEFAULT_PAINT_WIDTH;
        if (mPaint != null) {
            width = mPaint.getStrokeWidth();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(width);

        if (mMode == MODE_ERASE){
            // CLEAR makes strokes wipe cover pixels to transparent, so the photo underneath shows
            // through.
            mPaint.setAlpha(0);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        else {
            // In mosaic mode this is the view-sized pixelated image. Its REPEAT shader lines up
            // with the cover's origin, so a stroke reveals the mosaic pixels at the same places.
            // The image is only computed when initPaint runs, from the photo and cover at that
            // moment.
            Bitmap bmp = getPaintBmp();
            if (bmp != null) {
                Shader shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaint.setShader(shader);
            }
        }
    }

    private void touchDown(float x, float y) {
        // Starts a new stroke: the stamp cycle restarts and the redo history is dropped.
        mPaintPos = 0;
        mUnDoPathList.clear();

        mDrawPath = new DrawPath();
        // The stroke keeps references to the current paint and bitmap array so undo and redo can
        // replay it.
        mDrawPath.paint = mPaint;
        mDrawPath.bitmaps = mPaintBmp;
        if (mMode == MODE_DRAW || mMode == MODE_MUILT_GRAFFITI_DRAW) {
            Point p = new Point((int) x, (int) y);
            mDrawPath.points.add(p);
            drawOnPoint(p.x, p.y);
        } else {
            mPath = new Path();
            mDrawPath.path = mPath;
            mPath.moveTo(x, y);

            mCanvas.drawPath(mPath, mPaint);
        }

        mX = x;
        mY = y;
    }

    private void touchMove(float x, float y) {
        // Records the template name on the first move only, so a tap alone does not add it.
        if (!TextUtils.isEmpty(mCurrentTemplateName) && !mListUsedTemplateName.contains(mCurrentTemplateName)){
            Log.e("graffiti", "graffiti add " + mCurrentTemplateName);
            mListUsedTemplateName.add(mCurrentTemplateName);
        }

        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Stamps need 50 ms since the last one and a summed x and y move of at least the
            // stroke width. With a 36 px stroke, a move from (100,100) to (120,110) sums to 30, so
            // it is skipped and mX, mY stay put until the total reaches 36.
            if (mMode == MODE_DRAW || mMode == MODE_MUILT_GRAFFITI_DRAW) {
                // 时间间隔太短；或者绘制的阴影范围内移动距离太短时，不进行绘制
                if (System.currentTimeMillis() - mLastDrawTime < 50 || Math.abs(mX - x) + Math.abs(mY - y) < getPaintWidth()) {
                    return;
                }
                mLastDrawTime = System.currentTimeMillis();
                Point p = new Point((int) x, (int) y);
                mDrawPath.points.add(p);

                drawOnPoint(p.x, p.y);
            } else {
                if (null != mPath) {
                    // Midpoint smoothing: the previous point is the control and the midpoint is
                    // the end, so moving from (10,10) to (20,30) ends the curve at (15,20). The
                    // whole path is redrawn on each move.
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mCanvas.drawPath(mPath, mPaint);
                }
            }
            mX = x;
            mY = y;
        }
    }

    private void touchUp(float x, float y) {
        if ( mMode == MODE_DRAW || mMode == MODE_MUILT_GRAFFITI_DRAW) {
            Point p = new Point((int) x, (int) y);
            // The lift-off point is always stamped, with no distance or time check.
            mDrawPath.points.add(p);

            drawOnPoint(p.x, p.y);
        } else {
            // Ends the path at the last accepted point, not at the lift-off position.
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, mPaint);
        }

        // The stroke is recorded even if no move passed the thresholds.
        mPathList.add(mDrawPath);
        if (null != mCallback) {
            mCallback.onPathListChange();
        }

        mPath = null;
        mX = -1;
        mY = -1;

        mPaintPos = 0;
    }

    /**
     * Draws the current bitmap scaled into a square whose side equals the stroke width, centred on
     * the point. For example, width 36 at (100,100) fills (82,82)-(118,118). It then advances
     * mPaintPos, wrapping to 0 after the last bitmap.
     */
    private void drawOnPoint(int x, int y) {
        Bitmap bmp = getPaintBmp();
        if (bmp != null && null != mCanvas && null != mPaint) {
            Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            float width = mPaint.getStrokeWidth() / 2;
            RectF destRect = new RectF(x - width, y - width, x + width, y + width);
            mCanvas.drawBitmap(bmp, srcRect, destRect, mPaint);

            mPaintPos++;
            if (mPaintPos >= mPaintBmp.length) {
                mPaintPos = 0;
            }
        }
    }

    public void setPaintWidth(float width) {
        // initPaint runs first, so only the new paint object gets the width and recorded strokes
        // keep their old one.
        initPaint();
        mPaint.setStrokeWidth(width);
    }

    public float getPaintWidth() {
        return mPaint.getStrokeWidth();
    }

    public boolean canUnDo() {
        return mPathList.size() > 0;
    }

    public boolean canReDo() {
        return mUnDoPathList.size() > 0;
    }

    /**
     * Swaps in a new, fully transparent cover of the same size and points the canvas at it; the
     * stroke lists are untouched.
     */
    public void reset() {
        if (mCoverBitmap != null) {
            mCoverBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(mCoverBitmap);
            invalidate();
        }
    }

    public void clear() {
        reset();
        mPathList.clear();
        mUnDoPathList.clear();
    }

    public void undo() {
        // Clears the cover and replays every remaining stroke: paths with their saved paint, and
        // points with their bitmaps cycled from index 0, as during drawing.
        reset();

        if (mPathList.size() > 0) {
            mUnDoPathList.add(mPathList.get(mPathList.size() - 1));
            mPathList.remove(mPathList.size() - 1);

            for (DrawPath p : mPathList) {
                if (p.path != null) {
                    mCanvas.drawPath(p.path, p.paint);
                }

                int pos = 0;
                for (Point point : p.points) {
                    Rect srcRect = new Rect(0, 0, p.bitmaps[pos].getWidth(), p.bitmaps[pos].getHeight());
                    float width = p.paint.getStrokeWidth() / 2;
                    RectF destRect = new RectF(point.x - width, point.y - width, point.x + width, point.y + width);
                    mCanvas.drawBitmap(p.bitmaps[pos], srcRect, destRect, p.paint);

                    pos++;
                    if (pos >= p.bitmaps.length) {
                        pos = 0;
                    }
                }
            }

            invalidate();
        }
    }

    public void redo() {
        // Moves the last undone stroke back, then replays the whole list onto a cleared cover.
        reset();

        if (mUnDoPathList.size() > 0) {
            mPathList.add(mUnDoPathList.get(mUnDoPathList.size() - 1));
            mUnDoPathList.remove(mUnDoPathList.size() - 1);

            for (DrawPath p : mPathList) {
                if (p.path != null) {
                    mCanvas.drawPath(p.path, p.paint);
                }

                int pos = 0;
                for (Point point : p.points) {
                    Rect srcRect = new Rect(0, 0, p.bitmaps[pos].getWidth(), p.bitmaps[pos].getHeight());
                    float width = p.paint.getStrokeWidth() / 2;
                    RectF destRect = new RectF(point.x - width, point.y - width, point.x + width, point.y + width);
                    mCanvas.drawBitmap(p.bitmaps[pos], srcRect, destRect, p.paint);

                    pos++;
                    if (pos >= p.bitmaps.length) {
                        pos = 0;
                    }
                }
            }

            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before setMode leaves touches unconsumed.
        if (MODE_UNKNOW == mMode) {
            return false;
        }

        // Any exception during handling is printed, and the event is still reported as consumed.
        try {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (null != mCallback) {
                        // The callback is told to hide its buttons while a finger is down and to
                        // show them again on lift-off.
                        mCallback.showGraffitiButton(false);
                    }
                    touchDown(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (null != mCallback) {
                        mCallback.showGraffitiButton(true);
                    }
                    touchUp(x, y);
                    invalidate();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Resets the cycle and rebuilds the paint, so shaded modes use the new first bitmap.
     */
    public void setThumb(Bitmap[] bitmap) {
        mPaintBmp = bitmap;
        mPaintPos = 0;
        initPaint();
    }

    public void setMode(int mode) {
        // Only a real change rebuilds the paint, and that also refreshes the mosaic image.
        if (mMode != mode) {
            mMode = mode;
            initPaint();
        }
    }

    /**
     * Flattens the photo and cover at the view's fitted size, not the photo's own size. Before
     * setOrigBitmap has sized the view, it returns mOrigBitmap itself, which may be null.
     */
    public Bitmap getGraffitiBitmap() {
        Bitmap result = mOrigBitmap;
        if (mWidth > 0 && mHeight > 0) {
            result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(mOrigBitmap, null, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);

            canvas.drawBitmap(mCoverBitmap, 0, 0, mBitmapPaint);
        }
        return result;
    }

    public List<String> getListUsedTemplateName(){
        return mListUsedTemplateName;
    }

    public void setGraffitiName(String name){
        mCurrentTemplateName = name;
    }

    /**
     * Receives a call after each finished stroke, and calls on touch down and up to hide or show
     * buttons.
     */
    public interface GraffitiCallback {
        void onPathListChange();
        void showGraffitiButton(boolean show);
    }

    /**
     * One stroke. Path modes fill path and stamp modes fill points; bitmaps is the array stamped
     * in turn.
     */
    private static class DrawPath {
        Paint paint;
        Path path;
        Bitmap[] bitmaps;
        List<Point> points = new ArrayList<Point>();
    }

    /**
     * Returns the bitmap for the next stamp or shader, or null when setThumb has not been called.
     * Mosaic mode recomputes the pixelated image on each call and does not read the array's
     * contents.
     */
    private Bitmap getPaintBmp() {
        Bitmap result = null;
        if (mPaintBmp != null) {
            if (mMode == MODE_MOSAIC) {
                result = Mosaic.composeMosaic(getContext(), mOrigBitmap, mCoverBitmap, mWidth, mHeight);
            } else{
                if (mPaintBmp.length > mPaintPos) {
                    result = mPaintBmp[mPaintPos];
                }
            }
        }
        return result;
    }
}
