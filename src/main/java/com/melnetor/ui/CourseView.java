/*
 * Reveals a processed image over an original through a stroke mask, with strokes supplied as
 * recorded Action sequences rather than live touches. setBitmap sizes the view and creates the
 * cover bitmap that touchDown, touchMove and touchUp paint into through mCanvas, so it must run
 * before any Action is replayed. onDraw draws the original, then draws the after bitmap masked by
 * the cover's alpha, with mMatrix applying the scale animated by smoothToScale. Finished strokes
 * are kept in mPathList so undo can rebuild the cover by replaying them, and initPaint rebuilds
 * mPaint whenever the mode, thumb bitmaps or width change.
 */
package com.melnetor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.melnetor.base.OnResultListener;
import com.melnetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseView extends View {

    /**
     * Stroke being recorded between touchDown and touchUp; touchUp appends it to mPathList.
     */
    private DrawPath mDrawPath;
    private Paint mPaint;
    private float mX, mY;
    /**
     * Minimum movement in view pixels on either axis before touchMove extends the path, so moves
     * below 4 px add no curve segment.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Path of the current stroke; it is null between strokes, so touchMove and touchUp skip
     * drawing after an up.
     */
    private Path mPath;
    private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Completed strokes in drawing order; undo pops the last one and replays the rest.
     */
    private List<DrawPath> mPathList = new ArrayList<DrawPath>();
    /**
     * Strokes removed by undo; touchDown clears it, so starting a new stroke drops them.
     */
    private List<DrawPath> mUnDoPathList = new ArrayList<DrawPath>();
    /**
     * 18 dp converted to pixels in initControls; it is the stroke width until setPaintWidth
     * changes it.
     */
    private float DEFAULT_PAINT_WIDTH;
    /**
     * Mask layer the strokes are painted into; in onDraw only its alpha matters, deciding how much
     * of mAfterBitmap shows at each pixel.
     */
    private Bitmap mCoverBitmap;
    private Canvas mCanvas;

    private final int MODE_UNKNOW = -1;

    public final static int MODE_ERASE = 0;
    public final static int MODE_DRAW = 1;

    /**
     * Starts unknown so the first setMode call always differs from it and rebuilds the paint.
     */
    private int mMode = MODE_UNKNOW;

    private int mWidth, mHeight;
    private Bitmap mOrigBitmap;
    private Bitmap mAfterBitmap;
    private Bitmap mWhiteDotBitmap;
    /**
     * Bitmaps tiled by the drawing paint's shader, set through setThumb.
     */
    private Bitmap[] mPaintBmp;
    /**
     * Set by the first setBitmap call with a non-null original, so the view is sized and the cover
     * created only once; later calls swap bitmaps without resizing.
     */
    private boolean mOnLayout = false;
    private int mPaintPos = 0;
    /**
     * Destination rect covering the whole view, so each bitmap is scaled to mWidth by mHeight.
     */
    private Rect mRectBmp = null;
    /**
     * When true, onDraw shows only the original bitmap.
     */
    private boolean mBoolOriginal = false;

    /**
     * Scale transform for the image layers and the white dot positions; identity until
     * smoothToScale runs.
     */
    private Matrix mMatrix = null;
    /**
     * Fixed points where extra white dots are shown while scaling; set in setBitmap.
     */
    private float[] mScaleWhiteDot0 = null;
    private float[] mScaleWhiteDot1 = null;

    public CourseView(Context context) {
        super(context);
        initControls();
    }

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    /**
     * Switches to software rendering, sets the default stroke width and builds the first paint.
     * Because mMode is still unknown and no thumbs are set, that paint takes the drawing branch
     * with no shader. The view stays hidden for 100 ms, then a relayout shows it.
     */
    private void initControls() {
        mMatrix = new Matrix();
        Context context = getContext();
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
        DEFAULT_PAINT_WIDTH = DensityUtil.dip2px(context, 18);
        initPaint();
        setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Sizes the view only the first time a non-null original arrives. Width is 320 dp and height
     * keeps the original's aspect ratio in integer math; for example, a 1080 by 1440 original at
     * 3x density gives 960 by 1440*960/1080 = 1280. It writes into getLayoutParams, so the view
     * must already have layout params from its parent.
     */
    public void setBitmap(Bitmap bitmap, Bitmap afterBit, Bitmap whiteDotBit) {
        mOrigBitmap = bitmap;
        mAfterBitmap = afterBit;
        mWhiteDotBitmap = whiteDotBit;
        if (!mOnLayout && mOrigBitmap != null) {
            mOnLayout = true;
            mWidth = DensityUtil.dip2px(getContext(), 320);
            mHeight = mOrigBitmap.getHeight() * mWidth / mOrigBitmap.getWidth();
            // The two extra dot positions are (w/3, 2h/3) and (2w/3, h/3), computed with integer
            // division before conversion to float.
            mScaleWhiteDot0 = new float[]{mWidth / 3, mHeight * 2 / 3};
            mScaleWhiteDot1 = new float[]{mWidth * 2 / 3, mHeight / 3};
            getLayoutParams().width = mWidth;
            getLayoutParams().height = mHeight;
            mRectBmp = new Rect(0, 0, mWidth, mHeight);
            // The cover starts fully transparent, so nothing of mAfterBitmap shows until strokes
            // are painted.
            mCoverBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mCoverBitmap);
        }

    }

    /**
     * True while a smoothToScale animation runs; onDraw shows the two extra dots only then.
     */
    boolean scaling = false;

    /**
     * Animates a uniform scale from 1 to end around the view centre along an accelerating curve,
     * rebuilding mMatrix on each frame. When the frame whose value equals end arrives and a
     * listener is given, scaling is cleared and the listener receives true.
     */
    public void smoothToScale(long duration, final float end, final OnResultListener<Boolean> listener) {
        scaling = true;
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, end);
        va.setDuration(duration);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mMatrix.reset();
                // Resetting first makes each frame set an absolute scale instead of compounding
                // the previous one; for example, value 1.5 on a 960 by 1280 view scales about
                // (480, 640).
                mMatrix.postScale(value, value, mWidth / 2, mHeight / 2);
                if (value == end && listener != null) {
                    scaling = false;
                    listener.onResultAttached(true);
                }
                postInvalidate();
            }
        });
        va.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The outer layer holds the whole composite, and the matrix concatenated next scales the
        // original and the masked after image together.
        int saveCount = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.concat(mMatrix);
        if (mOrigBitmap != null) {
            // Clears any xfermode left on the shared paint so the original is drawn normally.
            mBitmapPaint.setXfermode(null);
            canvas.drawBitmap(mOrigBitmap, null, mRectBmp, mBitmapPaint);
        }
        if (!mBoolOriginal) {
            // A separate layer makes DST_IN below mask only the after bitmap; without it the
            // cover's alpha would also cut into the original drawn underneath.
            int saveCount2 = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            if (mAfterBitmap != null) {
                canvas.drawBitmap(mAfterBitmap, null, mRectBmp, mBitmapPaint);
            }
            // DST_IN keeps the destination scaled by the source alpha. Where the cover is opaque
            // the after bitmap stays; where it is transparent, or cleared by the eraser, the after
            // bitmap vanishes and the original shows through.
            mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            if (mCoverBitmap != null) {
                canvas.drawBitmap(mCoverBitmap, 0, 0, mBitmapPaint);
            }
            // Resetting lets the shared mBitmapPaint draw normally next time, including in
            // captureView.
            mBitmapPaint.setXfermode(null);
            canvas.restoreToCount(saveCount2);
        }
        canvas.restoreToCount(saveCount);
        // The dot follows the last stroke point, mapped through mMatrix by hand because the canvas
        // matrix has been restored; after touchUp that point is (-1, -1).
        if (mWhiteDotBitmap != null) {
            float[] floats = new float[]{mX, mY};
            mMatrix.mapPoints(floats);
            canvas.drawBitmap(mWhiteDotBitmap, floats[0] - mWhiteDotBitmap.getWidth() / 2, floats[1] - mWhiteDotBitmap.getHeight() / 2, null);
        } else {
            // The fallback point is drawn with the current stroke paint and is not mapped through
            // mMatrix.
            canvas.drawPoint(mX, mY, mPaint);
        }
        // During a scale animation two more dots are drawn at the fixed third points. The first is
        // nudged 10 px left and down, the second 10 px right and up, so each moves away from the
        // centre.
        if (scaling && mWhiteDotBitmap != null) {
            float[] floats = new float[2];
            if (mScaleWhiteDot0 != null) {
                floats[0] = mScaleWhiteDot0[0];
                floats[1] = mScaleWhiteDot0[1];
                mMatrix.mapPoints(floats);
                canvas.drawBitmap(mWhiteDotBitmap, floats[0] - mWhiteDotBitmap.getWidth() / 2 - 10, floats[1] - mWhiteDotBitmap.getHeight() / 2 + 10, null);
            }
            if (mScaleWhiteDot1 != null) {
                floats[0] = mScaleWhiteDot1[0];
                floats[1] = mScaleWhiteDot1[1];
                mMatrix.mapPoints(floats);
                canvas.drawBitmap(mWhiteDotBitmap, floats[0] - mWhiteDotBitmap.getWidth() / 2 + 10, floats[1] - mWhiteDotBitmap.getHeight() / 2 - 10, null);
            }
        }
    }

    /**
     * Builds a fresh Paint each time while carrying over the previous stroke width, so Paints
     * already held by recorded strokes keep their own settings for undo replay. Erase mode clears
     * cover pixels. Any other mode paints, tiled with the current thumb bitmap when one exists and
     * otherwise plain opaque white.
     */
    private void initPaint() {
        float w = DEFAULT_PAINT_WIDTH;
        if (mPaint != null) {
            w = mPaint.getStrokeWidth();
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(w);
        mPaint.setColor(0xFFFFFFFF);

        if (mMode == MODE_ERASE) {
            mPaint.setAlpha(0);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            Bitmap bmp = getPaintBmp();
            if (bmp != null) {
                BitmapShader bShader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaint.setShader(bShader);
            }
        }

    }

    /**
     * Starts a new stroke that shares the current mPaint and thumb array, and drops the redo list.
     * setBitmap must already have run, because mCanvas is created there.
     */
    private void touchDown(float x, float y) {
        mPaintPos = 0;
        mUnDoPathList.clear();
        mDrawPath = new DrawPath();
        mDrawPath.paint = mPaint;
        mDrawPath.bitmaps = mPaintBmp;
        mPath = new Path();
        mDrawPath.path = mPath;
        mPath.moveTo(x, y);
        mCanvas.drawPath(mPath, mPaint);
        mX = x;
        mY = y;
    }

    /**
     * Smooths the stroke with quadratic segments: the previous point is the control point and the
     * midpoint is the end. For example, from (100, 100) to (110, 104), dx is 10, so the path gets
     * quadTo(100, 100, 105, 102) and (110, 104) becomes the next control point. Smaller moves
     * leave mX and mY unchanged, so tiny steps add up until one crosses 4 px.
     */
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            if (mPath != null) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mCanvas.drawPath(mPath, mPaint);
            }
            mX = x;
            mY = y;
        }
    }

    /**
     * Ends the stroke with a straight line to the last accepted point; the x and y passed in are
     * not used. The stroke is added to history and mX, mY become -1.
     */
    private void touchUp(float x, float y) {
        if (mPath != null) {
            mPath.lineTo(mX, mY);
            mCanvas.drawPath(mPath, mPaint);
        }
        if (mDrawPath != null) {
            mPathList.add(mDrawPath);
        }
        mPath = null;
        mX = -1;
        mY = -1;
        mPaintPos = 0;
    }

    /**
     * initPaint runs first, so the new width goes into a fresh Paint; strokes already recorded
     * keep the width they had when undo replays them.
     */
    public void setPaintWidth(float w) {
        initPaint();
        mPaint.setStrokeWidth(w);
    }

    public float getPaintWidth() {
        return mPaint.getStrokeWidth();
    }

    /**
     * One recorded stroke with the Paint and thumb bitmaps active at its touchDown; undo redraws
     * path with paint, then stamps a bitmap at each entry of points.
     */
    private static class DrawPath {
        Path path;
        Paint paint;
        Bitmap[] bitmaps;
        List<Point> points = new ArrayList<Point>();
    }

    public boolean canUnDo() {
        return (mPathList.size() > 0);
    }

    /**
     * True after an undo until the next touchDown clears the undone strokes.
     */
    public boolean canReDo() {
        return (mUnDoPathList.size() > 0);
    }

    /**
     * Drops the scale and replaces the cover with a new transparent bitmap of the same size,
     * rebinding mCanvas to it; stroke history is kept. Before setBitmap the cover is null, so only
     * the matrix and the scaling flag are reset.
     */
    public void reset() {
        scaling = false;
        if (mMatrix != null) {
            mMatrix.reset();
        }
        if (mCoverBitmap != null) {
            mCoverBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(mCoverBitmap);
            invalidate();
        }
    }

    /**
     * Gives a blank cover plus empty undo and redo lists, so canUnDo and canReDo both become
     * false.
     */
    public void clear() {
        reset();
        mPathList.clear();
        mUnDoPathList.clear();
    }

    /**
     * Rebuilds the cover from scratch, since painted pixels cannot be removed one stroke at a
     * time. reset clears the cover, the last stroke moves to the redo list, and every remaining
     * stroke is redrawn with its own Paint. With no strokes, the cover is still cleared and the
     * scale reset.
     */
    public void undo() {
        reset();
        if (mPathList.size() > 0) {
            mUnDoPathList.add(mPathList.get(mPathList.size() - 1));
            mPathList.remove(mPathList.size() - 1);
            for (DrawPath drawPath : mPathList) {
                if (drawPath.path != null) {
                    mCanvas.drawPath(drawPath.path, drawPath.paint);
                }
                // Stamps cycle through the stroke's bitmaps and wrap back to the first; with 3
                // bitmaps, points 0 to 4 use bitmaps 0, 1, 2, 0, 1. Each stamp is a square as wide
                // as the stroke, centred on the point.
                int i = 0;
                for (Point p : drawPath.points) {
                    Rect rect = new Rect(0, 0, drawPath.bitmaps[i].getWidth(), drawPath.bitmaps[i].getHeight());
                    float w = drawPath.paint.getStrokeWidth() / 2;
                    RectF rectF = new RectF(p.x - w, p.y - w, p.x + w, p.y + w);
                    mCanvas.drawBitmap(drawPath.bitmaps[i], rect, rectF, drawPath.paint);
                    i++;
                    if (i >= drawPath.bitmaps.length) {
                        i = 0;
                    }
                }

            }
            invalidate();
        }
    }

    /**
     * Live touches are not consumed; strokes enter only through the Action overload.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * One recorded touch event, with type using MotionEvent codes (0 down, 1 up, 2 move) and x, y
     * on the 1440-wide reference. time starts at 0 in each array and rises; this class never reads
     * it, so pacing a replay is left to the caller.
     */
    public static class Action {
        int type;
        float x, y;
        public long time;

        public Action(int t, float x, float y, long time) {
            this.type = t;
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

    public void onTouchEvent(Action action) {
        onTouchEvent(action.type, action.x, action.y);
    }

    /**
     * Scales by mWidth / 1440; for example, a 960 px wide view gives 0.667, so x 438 becomes 292.
     * Types other than down, move and up are ignored. Before setBitmap mWidth is 0, so every point
     * collapses to the origin.
     */
    private void onTouchEvent(int type, float x, float y) {
        // Action coordinates are recorded against a 1440-pixel-wide reference
        float px = mWidth / 1440f;
        switch (type) {
            case MotionEvent.ACTION_DOWN:
                touchDown(x * px, y * px);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(x * px, y * px);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp(x * px, y * px);
                invalidate();
                break;
        }

    }

    /**
     * Rebuilds the paint so its shader tiles the first bitmap of the new array; a null or empty
     * array leaves plain white strokes. Strokes already recorded keep the array they started with.
     */
    public void setThumb(Bitmap[] thumbBitmaps) {
        mPaintBmp = thumbBitmaps;
        mPaintPos = 0;
        initPaint();
    }

    /**
     * Rebuilds the paint only when the mode changes, so repeated calls keep the same Paint object;
     * any value other than MODE_ERASE paints.
     */
    public void setMode(int mode) {
        if (mMode != mode) {
            mMode = mode;
            initPaint();
        }
    }

    /**
     * Composites the original, scaled to the view, with the cover drawn straight on top at
     * identity scale. The after bitmap is not used, so the output holds the stroke pixels
     * themselves. Before the view is sized, it returns the original bitmap as is.
     */
    public Bitmap captureView() {
        if (mWidth > 0 && mHeight > 0) {
            Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(mOrigBitmap, null, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);
            canvas.drawBitmap(mCoverBitmap, 0, 0, mBitmapPaint);
            return bitmap;
        }
        return mOrigBitmap;
    }

    /**
     * Recorded strokes in Action form: each opens with a down (type 0), continues with moves (type
     * 2) and closes with an up (type 1) at the last move's point. Here the first move repeats the
     * down point, so touchMove skips it as under 4 px.
     */
    public static Action[] actionsWhiteTeeth = new Action[]{
            new Action(0, 438.000000f, 1130.000000f, 0),
            new Action(2, 438.000000f, 1130.000000f, 97),
            new Action(2, 474.920441f, 1119.000000f, 188),
            new Action(2, 510.971130f, 1117.000000f, 284),
            new Action(2, 536.341736f, 1122.000000f, 367),
            new Action(2, 566.091553f, 1134.061035f, 447),
            new Action(2, 595.826111f, 1150.413086f, 538),
            new Action(2, 613.723877f, 1159.000000f, 616),
            new Action(2, 628.255920f, 1166.000000f, 710),
            new Action(2, 644.266296f, 1172.633301f, 787),
            new Action(2, 659.831421f, 1176.915649f, 863),
            new Action(2, 676.259583f, 1180.000000f, 939),
            new Action(2, 691.243347f, 1185.000000f, 1015),
            new Action(2, 706.835449f, 1187.000000f, 1096),
            new Action(2, 726.551575f, 1189.000000f, 1173),
            new Action(2, 740.646301f, 1190.000000f, 1247),
            new Action(2, 760.992371f, 1190.000000f, 1344),
            new Action(2, 775.443054f, 1190.000000f, 1442),
            new Action(2, 784.826660f, 1190.000000f, 1519),
            new Action(2, 792.089111f, 1186.910889f, 1594),
            new Action(2, 805.462402f, 1184.537598f, 1670),
            new Action(2, 815.462585f, 1182.268677f, 1744),
            new Action(2, 827.071167f, 1179.000000f, 1819),
            new Action(2, 835.885559f, 1174.557251f, 1895),
            new Action(2, 845.000000f, 1175.000000f, 1969),
            new Action(1, 845.000000f, 1175.000000f, 1969),
    };

    /**
     * Same down, move, up structure; its first move also repeats the down point and is skipped.
     */
    public static Action[] actionsBrightEyes = new Action[]{
            new Action(0, 818.000000f, 842.000000f, 0),
            new Action(2, 818.000000f, 842.000000f, 98),
            new Action(2, 844.403381f, 824.298340f, 382),
            new Action(2, 857.286438f, 820.000000f, 457),
            new Action(2, 869.459595f, 816.540405f, 514),
            new Action(2, 885.778748f, 813.000000f, 569),
            new Action(2, 896.205566f, 811.000000f, 623),
            new Action(2, 907.567017f, 809.000000f, 678),
            new Action(2, 922.567749f, 808.000000f, 733),
            new Action(2, 934.115723f, 808.000000f, 789),
            new Action(2, 946.466064f, 811.000000f, 845),
            new Action(2, 964.202454f, 814.000000f, 900),
            new Action(2, 977.014709f, 818.000000f, 954),
            new Action(2, 986.695435f, 821.000000f, 1010),
            new Action(2, 996.785034f, 825.000000f, 1065),
            new Action(2, 1007.334229f, 828.000000f, 1119),
            new Action(2, 1017.000000f, 832.000000f, 1174),
            new Action(1, 1017.000000f, 832.000000f, 1175),

    };

    /**
     * Here the first move already differs from the down point; the stroke runs right, doubles back
     * left and then runs right again.
     */
    public static Action[] actionsSoft = new Action[]{
            new Action(0, 456.000000f, 883.000000f, 0),
            new Action(2, 484.924377f, 875.000000f, 115),
            new Action(2, 514.724731f, 872.000000f, 170),
            new Action(2, 568.519287f, 867.000000f, 245),
            new Action(2, 632.995667f, 870.110657f, 315),
            new Action(2, 727.996704f, 875.000000f, 387),
            new Action(2, 773.450012f, 877.000000f, 441),
            new Action(2, 814.031677f, 882.010620f, 496),
            new Action(2, 875.420227f, 895.403320f, 572),
            new Action(2, 908.350891f, 906.175415f, 632),
            new Action(2, 947.408691f, 924.763428f, 690),
            new Action(2, 973.715942f, 935.357910f, 748),
            new Action(2, 1007.399841f, 952.933167f, 806),
            new Action(2, 1030.531738f, 968.531738f, 869),
            new Action(2, 1042.000000f, 977.051025f, 947),
            new Action(2, 1045.000000f, 981.688477f, 1003),
            new Action(2, 1045.000000f, 984.320190f, 1058),
            new Action(2, 1045.000000f, 986.941406f, 1113),
            new Action(2, 1045.000000f, 989.000000f, 1169),
            new Action(2, 1037.588867f, 990.000000f, 1226),
            new Action(2, 1028.839478f, 991.000000f, 1282),
            new Action(2, 1008.538879f, 987.134766f, 1338),
            new Action(2, 986.338867f, 983.000000f, 1394),
            new Action(2, 962.633179f, 979.000000f, 1451),
            new Action(2, 934.403137f, 974.000000f, 1507),
            new Action(2, 911.167053f, 969.000000f, 1564),
            new Action(2, 880.061096f, 962.000000f, 1620),
            new Action(2, 850.761597f, 957.552368f, 1677),
            new Action(2, 817.606384f, 952.321289f, 1733),
            new Action(2, 770.824463f, 941.941528f, 1792),
            new Action(2, 737.863037f, 934.772583f, 1850),
            new Action(2, 687.978943f, 926.000000f, 1924),
            new Action(2, 656.103699f, 924.000000f, 1982),
            new Action(2, 612.795349f, 922.000000f, 2037),
            new Action(2, 573.638916f, 925.000000f, 2093),
            new Action(2, 533.895203f, 927.586426f, 2148),
            new Action(2, 496.585083f, 933.882935f, 2203),
            new Action(2, 464.543427f, 940.152161f, 2260),
            new Action(2, 448.297882f, 947.351135f, 2316),
            new Action(2, 431.738800f, 960.261230f, 2371),
            new Action(2, 423.072937f, 973.854126f, 2427),
            new Action(2, 418.000000f, 990.124756f, 2483),
            new Action(2, 415.605652f, 999.000000f, 2539),
            new Action(2, 415.000000f, 1000.500000f, 2594),
            new Action(2, 415.000000f, 996.891235f, 2672),
            new Action(2, 430.395203f, 987.534912f, 2756),
            new Action(2, 461.588165f, 974.274536f, 2841),
            new Action(2, 484.145111f, 967.951660f, 2899),
            new Action(2, 506.941925f, 963.764465f, 2954),
            new Action(2, 550.822876f, 957.435425f, 3010),
            new Action(2, 588.782433f, 951.202942f, 3066),
            new Action(2, 636.914734f, 945.000000f, 3122),
            new Action(2, 700.884644f, 947.269287f, 3178),
            new Action(2, 743.937317f, 956.125000f, 3233),
            new Action(2, 778.816467f, 964.763306f, 3289),
            new Action(2, 821.201538f, 981.040283f, 3345),
            new Action(2, 847.025391f, 993.683594f, 3400),
            new Action(2, 868.606262f, 1007.606262f, 3454),
            new Action(2, 893.438416f, 1024.625610f, 3508),
            new Action(2, 910.220703f, 1038.220703f, 3562),
            new Action(2, 923.589050f, 1050.588989f, 3616),
            new Action(2, 937.450562f, 1061.966675f, 3670),
            new Action(2, 953.865479f, 1076.730957f, 3725),
            new Action(2, 961.062317f, 1083.062256f, 3780),
            new Action(2, 966.125061f, 1088.000000f, 3837),
            new Action(2, 968.000000f, 1088.000000f, 3890),
            new Action(1, 968.000000f, 1088.000000f, 3891),
    };

    /**
     * The array holds only positions, so erasing depends on setMode(MODE_ERASE) being in effect
     * when it is replayed.
     */
    public static Action[] actionsEraserWhiteTeeth = new Action[]{
            new Action(0, 458.000000f, 1022.000000f, 0),
            new Action(2, 462.000000f, 1046.203003f, 408),
            new Action(2, 469.000000f, 1059.495605f, 503),
            new Action(2, 473.817932f, 1074.817993f, 579),
            new Action(2, 477.000000f, 1087.174438f, 653),
            new Action(2, 484.543915f, 1105.087891f, 727),
            new Action(2, 491.000000f, 1118.830000f, 799),
            new Action(2, 500.266235f, 1138.266235f, 904),
            new Action(2, 505.606934f, 1150.606934f, 977),
            new Action(2, 508.945190f, 1159.945190f, 1049),
            new Action(2, 514.000000f, 1174.407104f, 1121),
            new Action(2, 517.000000f, 1190.103271f, 1203),
            new Action(2, 512.964661f, 1202.035400f, 1298),
            new Action(2, 506.700439f, 1203.000000f, 1371),
            new Action(2, 490.337555f, 1195.337524f, 1452),
            new Action(2, 471.957520f, 1177.914917f, 1546),
            new Action(2, 460.575378f, 1156.726196f, 1628),
            new Action(2, 453.000000f, 1130.641357f, 1723),
            new Action(2, 440.000000f, 1091.369263f, 1796),
            new Action(2, 436.510437f, 1068.531372f, 1870),
            new Action(2, 430.174469f, 1037.697998f, 1945),
            new Action(2, 429.000000f, 1025.000000f, 2017),
            new Action(1, 429.000000f, 1025.000000f, 2018)
    };

    /**
     * Passing true hides the masked after layer so only the original is drawn; the cover and
     * history are untouched.
     */
    public void showOriginal(boolean boolOriginal) {
        mBoolOriginal = boolOriginal;
        invalidate();
    }

    /**
     * mPaintPos is only ever set to 0 in this class, so this returns the first thumb bitmap when
     * the array is non-empty, and null otherwise.
     */
    private Bitmap getPaintBmp() {
        if (mPaintBmp != null && mPaintBmp.length > mPaintPos) {
            return mPaintBmp[mPaintPos];
        }
        return null;
    }
}
