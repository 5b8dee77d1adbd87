/*
 * Shows a picture scaled to fit with the chosen watermark drawn over it, and can burn that same
 * watermark into a full-size bitmap for saving. The screen and the saved bitmap both place the
 * mark with markRect, so it sits in the same relative spot either way. On screen, pictureOnView
 * finds where the picture lands inside the view, and onDraw and onTap measure the mark against
 * that rectangle. Touches go through a GestureDetector, and onTap decides whether a single tap hit
 * the mark or fell elsewhere.
 */
package com.melnetor.selfie.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.watermark.Watermark;
import com.melnetor.selfie.makeup.MakeupActivity;

/**
 * The makeup screen's picture, scaled to fit, with the chosen watermark in its bottom-right
 * corner as the saved picture will have it (a quarter of the picture's shorter side wide, a
 * fortieth of it from the edges, as on the camera's pictures). A tap on the watermark opens the
 * makeup screen's watermark list; a tap elsewhere is a plain click.
 */
public class ScaledImageView extends ImageView {

    /**
     * Callbacks for the two kinds of tap that onTap tells apart; only one of them fires per tap.
     */
    public interface ViewClickListener {
        void onWaterMarkClick(View view);

        void onClick(View v);
    }

    private ViewClickListener mListener;
    /**
     * Null means no mark is drawn, none is burned in by addWaterMark, and every tap counts as a
     * plain click.
     */
    private Bitmap mWatermarkImage;
    private final GestureDetector mGestureDetector;

    public ScaledImageView(Context context) {
        this(context, null);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        // Built once here and fed every touch by onTouchEvent.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes the detector go on tracking the gesture,
                // so onSingleTapUp can fire when the finger lifts.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnViewClickListener(ViewClickListener listener) {
        mListener = listener;
    }

    /**
     * The watermark to show; none for a null one or index 0 ("no watermark").
     */
    public void setWaterMark(Watermark watermark, int index) {
        // The bitmap is fetched here once, so onDraw and addWaterMark don't fetch it again on
        // every call.
        mWatermarkImage = watermark == null || index == 0 ? null : watermark.getImage(getResources());
        // Redraws so the new mark, or its removal, shows at once.
        invalidate();
    }

    /**
     * The picture with the watermark drawn in: a new bitmap, or the picture itself when there is
     * no watermark.
     */
    public Bitmap addWaterMark(Bitmap picture) {
        // A recycled bitmap can't be copied, so it is returned as it came, just like a null
        // picture or a missing mark.
        if (picture == null || picture.isRecycled() || mWatermarkImage == null) {
            return picture;
        }
        // The copy is mutable so a Canvas can draw on it; the caller's picture is left unchanged
        // and the caller owns the returned copy.
        Bitmap marked = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(marked).drawBitmap(mWatermarkImage, null,
                markRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()), mWatermarkImage), null);
        return marked;
    }

    /**
     * Where the mark goes on a picture that covers the rectangle.
     */
    static RectF markRect(RectF picture, Bitmap mark) {
        // Every size is a fraction of the shorter side, so the mark keeps the same proportion on
        // the small view and the full-size picture. For a 1000x800 picture and a 400x100 mark:
        // width 200, height 50 (aspect kept), margin 20, giving the rectangle (780, 730, 980,
        // 780).
        float shortSide = Math.min(picture.width(), picture.height());
        float width = shortSide / 4f;
        float height = width * mark.getHeight() / mark.getWidth();
        float margin = shortSide / 40f;
        return new RectF(picture.right - margin - width, picture.bottom - margin - height,
                picture.right - margin, picture.bottom - margin);
    }

    /**
     * The picture's rectangle on the view, or null without a picture.
     */
    private RectF pictureOnView() {
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size can't be mapped, so it counts as no picture.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix holds the FIT_CENTER scale and centring, so the rectangle comes out in
        // view pixels.
        getImageMatrix().mapRect(rect);
        // The image matrix leaves out the padding, which ImageView applies separately when
        // drawing, so it is added here.
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture is drawn first so the mark lands on top of it.
        super.onDraw(canvas);
        RectF picture = pictureOnView();
        if (mWatermarkImage != null && picture != null) {
            canvas.drawBitmap(mWatermarkImage, null, markRect(picture, mWatermarkImage), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector consumes the down event, so the ImageView's own press and click handling
        // mostly doesn't see these gestures; taps reach callers through ViewClickListener.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        RectF picture = pictureOnView();
        // Hit testing uses the same rectangle onDraw drew, so a tap counts as on the mark exactly
        // where the user sees it.
        if (mWatermarkImage != null && picture != null && markRect(picture, mWatermarkImage).contains(x, y)) {
            if (mListener != null) {
                mListener.onWaterMarkClick(this);
            }
            // Both the listener and the hosting makeup screen react to a tap on the mark; inside
            // any other host, only the listener does.
            if (getContext() instanceof MakeupActivity) {
                ((MakeupActivity) getContext()).showWatermarkListView();
            }
        } else if (mListener != null) {
            mListener.onClick(this);
        }
    }
}
