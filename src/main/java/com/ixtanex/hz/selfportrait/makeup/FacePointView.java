/*
 * Keeps the three points in picture pixels and shows them through one picture-to-view matrix.
 * setImageBitmap and setFace choose the points, and updateMatrix rebuilds the matrix and its
 * inverse after every change of bitmap, points, view size or zoom. onDraw maps the points forward
 * to draw them, while touches are mapped back through the inverse to move them. getFace works out
 * the rectangle again from the current points on each call. Calls made before layout leave the
 * matrix unset until onSizeChanged runs.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

/**
 * A picture with the face's key points on it, which the user drags into place: the left eye, the
 * right eye (as seen on the picture) and the mouth. The points are kept in picture pixels; the face
 * rectangle follows from them (see {@link #faceRect}). The picture is shown whole, or zoomed in on
 * the face.
 */
public class FacePointView extends View {
    /** Left eye, right eye, mouth: x, y pairs in picture pixels. */
    public static final int POINT_COUNT = 3;

    private Bitmap mBitmap;
    private float[] mPoints;
    private boolean mZoomToFace = false;
    /**
     * -1 while nothing is dragged; otherwise the index, 0 to 2, of the point picked on
     * ACTION_DOWN, so its pair sits at mPoints[2i] and mPoints[2i+1].
     */
    private int mDragging = -1;
    /**
     * Maps picture pixels to view pixels; mInverse below maps back, and updateMatrix always sets
     * both together.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels, for example 25 px at density 2.5; the ring stroke is a quarter of it and
     * the touch reach is three times it.
     */
    private final float mRadius;

    public FacePointView(Context context) {
        this(context, null);
    }

    public FacePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 10 * context.getResources().getDisplayMetrics().density;
        mPointPaint.setColor(Color.parseColor("#FF4081"));
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRadius / 4);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Points set for this picture (before it came, or on another bitmap of its size) stay.
        boolean sizeChanged = mBitmap != null && bitmap != null
                && (mBitmap.getWidth() != bitmap.getWidth() || mBitmap.getHeight() != bitmap.getHeight());
        mBitmap = bitmap;
        // Points stay null until a bitmap exists, because defaultPoints needs its size, so the
        // first bitmap places defaults; pixel positions from a picture of another size would not
        // fit, so they are reset too.
        if (mPoints == null || sizeChanged) {
            mPoints = defaultPoints();
        }
        updateMatrix();
        invalidate();
    }

    /**
     * Places the points of the face: its own points, else points inside its rectangle, else (no
     * face) where a face in the middle of the picture would have them.
     */
    public void setFace(FaceInfo face) {
        // Only the first six values are copied into a new array, so extra values are ignored and
        // later drags never write into face.points.
        if (face != null && face.points != null && face.points.length >= POINT_COUNT * 2) {
            mPoints = new float[POINT_COUNT * 2];
            System.arraycopy(face.points, 0, mPoints, 0, mPoints.length);
        } else if (face != null && face.face != null && !face.face.isEmpty()) {
            Rect r = face.face;
            // Example: a rectangle from (100, 200) to (300, 400) gives eyes at (160, 280) and
            // (240, 280) and the mouth at (200, 350).
            mPoints = new float[]{
                    r.left + r.width() * 0.3f, r.top + r.height() * 0.4f,
                    r.left + r.width() * 0.7f, r.top + r.height() * 0.4f,
                    r.exactCenterX(), r.top + r.height() * 0.75f};
        } else {
            // This is null when no bitmap has come yet; setImageBitmap then places the defaults.
            mPoints = defaultPoints();
        }
        // The zoomed area depends on the points, so the matrix must follow them.
        updateMatrix();
        invalidate();
    }

    /**
     * The face the points mark, or null without a picture.
     */
    public FaceInfo getFace() {
        if (mBitmap == null || mPoints == null) {
            return null;
        }
        // The rectangle is computed fresh, so it reflects the latest drag.
        return new FaceInfo(faceRect(mPoints, mBitmap.getWidth(), mBitmap.getHeight()), mPoints);
    }

    /**
     * Shows the face's surroundings filling the view instead of the whole picture.
     */
    public void zoomToFace() {
        // Nothing in this class turns the zoom off again.
        mZoomToFace = true;
        updateMatrix();
        invalidate();
    }

    /**
     * The face around the eyes and the mouth, inside a picture of w x h: as wide as twice the
     * distance of the eyes, from 0.9 of it above the eyes to 0.7 of it below the mouth.
     */
    public static Rect faceRect(float[] points, int w, int h) {
        // The distance is at least 1, so two eyes on one spot still give a rectangle. Example:
        // eyes at (100, 200) and (160, 200) with the mouth at y 260 give 60, so the rectangle is
        // left 70, top 146, right 190, bottom 302.
        float eyes = Math.max(1, (float) Math.hypot(points[2] - points[0], points[3] - points[1]));
        float cx = (points[0] + points[2]) / 2;
        float eyeY = (points[1] + points[3]) / 2;
        Rect rect = new Rect(Math.round(cx - eyes), Math.round(eyeY - eyes * 0.9f),
                Math.round(cx + eyes), Math.round(points[5] + eyes * 0.7f));
        // The rectangle is clipped to the picture; one lying wholly outside is emptied, so callers
        // test isEmpty.
        if (!rect.intersect(0, 0, w, h)) {
            rect.setEmpty();
        }
        return rect;
    }

    private float[] defaultPoints() {
        if (mBitmap == null) {
            return null;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        // The eyes go at 38% and 62% of the width, 42% down; the mouth is centred, 62% down.
        return new float[]{w * 0.38f, h * 0.42f, w * 0.62f, h * 0.42f, w * 0.5f, h * 0.62f};
    }

    private void updateMatrix() {
        // Before layout the view is 0 wide; onSizeChanged calls this again once it has a size.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        if (mZoomToFace && mPoints != null) {
            Rect face = faceRect(mPoints, mBitmap.getWidth(), mBitmap.getHeight());
            if (!face.isEmpty()) {
                src = new RectF(face);
                // A negative inset grows the area by half the face on each side. Example: a 120 x
                // 156 face becomes a 240 x 312 area around it. An empty face keeps the whole
                // picture.
                src.inset(-face.width() / 2f, -face.height() / 2f);
            }
        }
        // CENTER keeps the aspect ratio and fits the whole area, centred, leaving bars on the
        // longer side of the view.
        mMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (mPoints == null) {
            return;
        }
        // A clone is mapped so that mPoints stays in picture pixels.
        float[] onView = mPoints.clone();
        mMatrix.mapPoints(onView);
        for (int i = 0; i < POINT_COUNT; i++) {
            canvas.drawCircle(onView[i * 2], onView[i * 2 + 1], mRadius, mPointPaint);
            // The ring is drawn after the fill, so the white outline lies on top.
            canvas.drawCircle(onView[i * 2], onView[i * 2 + 1], mRadius, mRingPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mPoints == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = nearestPoint(event.getX(), event.getY());
                // Returning false when no point is near lets the gesture go elsewhere, and this
                // view then gets none of its MOVE events.
                return mDragging >= 0;
            case MotionEvent.ACTION_MOVE:
                if (mDragging >= 0) {
                    float[] p = {event.getX(), event.getY()};
                    mInverse.mapPoints(p);
                    // The finger is mapped back to picture pixels and clamped to 0..width and
                    // 0..height, so a drag over the bars cannot push a point off the picture. The
                    // matrix is not rebuilt during a drag, so the zoom does not shift under the
                    // finger.
                    mPoints[mDragging * 2] = Math.max(0, Math.min(p[0], mBitmap.getWidth()));
                    mPoints[mDragging * 2 + 1] = Math.max(0, Math.min(p[1], mBitmap.getHeight()));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = -1;
                return true;
        }
        return false;
    }

    /**
     * The point within three radii of (x, y) on the view that is nearest to it, or -1.
     */
    private int nearestPoint(float x, float y) {
        float[] onView = mPoints.clone();
        mMatrix.mapPoints(onView);
        int nearest = -1;
        // Starting at three radii means only points within that reach can match; with <=, a tie
        // goes to the later index.
        double best = mRadius * 3;
        for (int i = 0; i < POINT_COUNT; i++) {
            double d = Math.hypot(onView[i * 2] - x, onView[i * 2 + 1] - y);
            if (d <= best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }
}
