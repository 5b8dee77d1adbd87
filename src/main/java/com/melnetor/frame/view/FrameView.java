/*
 * Draws a bitmap centred on the view's largest square, or over a whole target bitmap through save,
 * using one shared draw routine. setFrame either toggles a transform or replaces the background
 * frame. The picture is rotated and flipped, then fitted inside the square or scaled to cover it,
 * and clipped to it. The blurred background is built on first use and kept until a new image
 * arrives through the FrameSurface.
 */
package com.melnetor.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.melnetor.frame.Frame;

/**
 * Plain stand-in for the frame tool's GL frame renderer: draws the picture on a square with the
 * frame behind it (the picture itself, scaled up and blurred, for every blur frame; a solid colour
 * for a colour frame), fitted at 90% of the side or cropped to fill it, turned and flipped as the
 * front frames say.
 */
public class FrameView extends View {
    private static final float INSET = 0.9f;

    /** The picture side of the view. */
    public interface FrameSurface {
        void setImage(Bitmap bitmap);

        boolean isCrop();

        int getImageWidth();

        int getImageHeight();
    }

    private Bitmap mImage = null;
    private Bitmap mBlurred = null;
    private Frame mBackground = null;
    private boolean mCrop = false;
    private int mRotate = 0;
    private boolean mTurnX = false;
    private boolean mTurnY = false;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final FrameSurface mSurface = new FrameSurface() {
        @Override
        public void setImage(Bitmap bitmap) {
            mImage = bitmap;
            mBlurred = null;
            invalidate();
        }

        @Override
        public boolean isCrop() {
            return mCrop;
        }

        @Override
        public int getImageWidth() {
            // Reports sizes as shown after turning, e.g. a 400x300 picture at 90 or 270 degrees
            // reports 300 wide and 400 high.
            return mImage == null ? 0 : (mRotate % 180 == 0 ? mImage.getWidth() : mImage.getHeight());
        }

        @Override
        public int getImageHeight() {
            return mImage == null ? 0 : (mRotate % 180 == 0 ? mImage.getHeight() : mImage.getWidth());
        }
    };

    public FrameView(Context context) {
        super(context);
    }

    public FrameSurface asFrameSurface() {
        return mSurface;
    }

    public void setFrame(Frame frame) {
        // The frame must not be null. A crop-only frame sets the crop flag from its scale type,
        // and the front types turn by 90 degrees or toggle a flip, so applying a flip twice undoes
        // it; any other frame replaces the background.
        String type = frame.getScaleType();
        if (frame.isOnlyForCrop()) {
            mCrop = Frame.CENTER_CROP.equals(type);
        } else if ("front_rotate".equals(type)) {
            mRotate = (mRotate + 90) % 360;
        } else if ("front_x_turn".equals(type)) {
            mTurnX = !mTurnX;
        } else if ("front_y_turn".equals(type)) {
            mTurnY = !mTurnY;
        } else {
            mBackground = frame;
        }
        invalidate();
    }

    /** Draws the framed picture into the whole of the given (square) bitmap. */
    public void save(Bitmap bitmap) {
        if (mImage != null) {
            // Draws at the bitmap's own width and height with no centring; with no image nothing
            // is drawn.
            draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImage == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int side = Math.min(getWidth(), getHeight());
        canvas.save();
        // Centres the square, e.g. a 1080x1500 view gives side 1080 and a shift of 210 down.
        canvas.translate((getWidth() - side) / 2f, (getHeight() - side) / 2f);
        draw(canvas, side, side);
        canvas.restore();
    }

    private void draw(Canvas canvas, int width, int height) {
        RectF square = new RectF(0, 0, width, height);
        if (mBackground != null && mBackground.isColor()) {
            canvas.drawColor(colorOf(mBackground.getName()));
        } else if (mBackground != null && mBackground.isBlur()) {
            // The blurred copy is scaled by fill to cover the whole square.
            canvas.drawBitmap(blurred(), fill(mImage.getWidth(), mImage.getHeight(), square), mPaint);
        }
        Matrix turn = new Matrix();
        turn.postRotate(mRotate);
        turn.postScale(mTurnX ? -1 : 1, mTurnY ? -1 : 1);
        RectF turned = new RectF(0, 0, mImage.getWidth(), mImage.getHeight());
        // Takes the bounds of the turned picture, e.g. 400x300 turned 90 degrees maps to x -300 to
        // 0 and y 0 to 400, so place can fit that box.
        turn.mapRect(turned);
        Matrix place = new Matrix();
        if (mCrop) {
            place.setRectToRect(turned, square, Matrix.ScaleToFit.CENTER);
            float cover = Math.max(width / turned.width(), height / turned.height())
                    / Math.min(width / turned.width(), height / turned.height());
            place.postScale(cover, cover, width / 2f, height / 2f);
        } else {
            // Only a background frame with a path gets the 90% inset; no background, or the empty
            // frame, uses the full square.
            float inset = mBackground != null && mBackground.getPath() != null ? INSET : 1f;
            RectF inner = new RectF(square);
            // Takes 5% off each side, e.g. 50 pixels on a 1000 square, leaving 900.
            inner.inset(width * (1 - inset) / 2f, height * (1 - inset) / 2f);
            place.setRectToRect(turned, inner, Matrix.ScaleToFit.CENTER);
        }
        // Turns first and places second, since place was computed from the turned bounds.
        turn.postConcat(place);
        canvas.save();
        // Clipping keeps a cropped picture inside the square.
        canvas.clipRect(square);
        canvas.drawBitmap(mImage, turn, mPaint);
        canvas.restore();
    }

    /** Scales the picture so that it covers the rectangle, centred. */
    private static Matrix fill(int w, int h, RectF rect) {
        // The larger scale covers, e.g. 400x300 in a 1000 square scales by 3.33 to about 1333x1000
        // and shifts left by about 167 to centre.
        float scale = Math.max(rect.width() / w, rect.height() / h);
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate(rect.centerX() - w * scale / 2f, rect.centerY() - h * scale / 2f);
        return m;
    }

    /** The picture shrunk to a sixteenth and drawn back up with filtering: a soft blur. */
    private Bitmap blurred() {
        if (mBlurred == null) {
            // Divides each side by 16, at least 1, e.g. 400x300 shrinks to 25x18 before being
            // scaled back to full size.
            Bitmap small = Bitmap.createScaledBitmap(mImage, Math.max(1, mImage.getWidth() / 16),
                    Math.max(1, mImage.getHeight() / 16), true);
            mBlurred = Bitmap.createScaledBitmap(small, mImage.getWidth(), mImage.getHeight(), true);
        }
        return mBlurred;
    }

    private static int colorOf(String name) {
        // Any other name, white included, gives white.
        switch (name) {
            case "black": return Color.BLACK;
            case "blue": return 0xFF4A90E2;
            case "green": return 0xFF7ED321;
            case "grey": return Color.GRAY;
            case "red": return 0xFFE0303A;
            case "yellow": return 0xFFF8E71C;
            default: return Color.WHITE;
        }
    }
}
