/*
 * Text item for the editor canvas, built on the display-matrix base class. Text size is
 * auto-fitted to the display rect until `setTextSize` fixes it. Measured size is the widest line
 * and the line count, padded by `textScale`. Each size-changing setter measures the old size
 * first, changes the text, paint or typeface, then shifts the matrix by half the size difference
 * so the item stays centred. Drawing lays the text out with a centred `StaticLayout` in source
 * coordinates. The display matrix places it on screen, or it is drawn into a plain bitmap.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextDisplay extends TransformDisplay {
    /**
     * Holds the shown text, which is the hint while `hintShown` is true.
     */
    private CharSequence mText = "";
    private CharSequence mHint = "";
    protected TextPaint textPaint = null;
    /**
     * Padding factor applied to measured text size. With 1.2, a 100 px wide line gives an original
     * width of 120.
     */
    protected float textScale = 1.2f;
    /**
     * Set once `setTextSize` is called; after that `fitTextToRect` no longer resizes the text.
     */
    protected boolean textSizeFixed;
    protected boolean hintShown = false;

    /**
     * The paint starts as an anti-aliased, dithered white fill at the default text size;
     * `setDisplayRect` sizes it later.
     */
    public TextDisplay(Context context, String text) {
        super(context);
        mText = text;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);
    }

    @Override
    public void setDisplayRect(RectF rect) {
        // Fitting runs first because the superclass reads `getOriginalWidth`/`getOriginalHeight`
        // to rebuild the centre and source rect for the new size.
        fitTextToRect(rect);
        super.setDisplayRect(rect);
    }

    /**
     * Starts at rect width / 18 and grows by 4 px until the padded width reaches 60% of the rect
     * width. Example: width 360 gives a threshold of 216 and a start size of 20. Skipped for empty
     * text, a fixed size or a zero-width rect.
     */
    protected void fitTextToRect(RectF rect) {
        if (!TextUtils.isEmpty(mText) && !textSizeFixed) {
            float width = rect.width();
            if (width != 0f) {
                float threshold = width * 0.6f;

                float textSize = width / 18;
                applyTextSize(textSize);
                // Ends at once if the text measures 0 wide, so a zero-width result cannot keep
                // growing the size.
                while (getOriginalWidth() > 0 && getOriginalWidth() < threshold) {
                    textSize = textPaint.getTextSize() + 4;
                    applyTextSize(textSize);
                }
            }
        }
    }

    /**
     * Sets the paint size and post-translates the matrix by half the change in padded size, so the
     * text grows or shrinks about its old centre. Example: width 120 to 100 gives dx = 10.
     */
    protected void applyTextSize(float textSize) {
        float lastTextWidth = getOriginalWidth();
        float lastTextHeight = getOriginalHeight();
        textPaint.setTextSize(textSize);
        float dx = (lastTextWidth - getOriginalWidth()) / 2;
        float dy = (lastTextHeight - getOriginalHeight()) / 2;
        ensureMatDisp(dx, dy);
    }

    @Override
    public void setTextSize(float textSize) {
        // Sizes of zero or less are ignored and do not mark the size as fixed.
        if (textSize > 0) {
            applyTextSize(textSize);
            textSizeFixed = true;
        }
    }

    @Override
    public void setText(String text) {
        // Old size must be read before `mText` changes, because the measurements read `mText`.
        float lastTextWidth = getOriginalWidth();
        float lastTextHeight = getOriginalHeight();
        mText = text;
        setTextAndRecenter(text, lastTextWidth, lastTextHeight);
    }

    protected void setTextAndRecenter(String text, float lastTextWidth, float lastTextHeight) {
        // Re-applying the current display rect refits the text (unless fixed) and rebuilds the
        // source rect for the new size. Showing real text also clears the hint state.
        setDisplayRect(getDisplayRectF());
        float dx = (lastTextWidth - getOriginalWidth()) / 2;
        float dy = (lastTextHeight - getOriginalHeight()) / 2;
        ensureMatDisp(dx, dy);
        hintShown = false;
    }

    @Override
    public CharSequence getText() {
        return mText;
    }

    @Override
    public void setColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Same measure, change, refit, recentre order as `setText`, because a typeface change alters
     * the measured size.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        float lastTextWidth = getOriginalWidth();
        float lastTextHeight = getOriginalHeight();
        textPaint.setTypeface(typeface);
        setDisplayRect(getDisplayRectF());
        float dx = (lastTextWidth - getOriginalWidth()) / 2;
        float dy = (lastTextHeight - getOriginalHeight()) / 2;
        ensureMatDisp(dx, dy);
    }

    /**
     * Overrides the base class's throwing version so text items accept mirror calls as a no-op.
     */
    @Override
    public void mirror(boolean horizontal, boolean vertical) {
    }

    @Override
    public CharSequence getHint() {
        return mHint;
    }

    @Override
    public void setHint(CharSequence hint) {
        mHint = hint;
        // The hint replaces the text only when there is no text to show.
        if (TextUtils.isEmpty(mText) && !TextUtils.isEmpty(hint)) {
            applyHint(hint);
        }
    }

    protected void applyHint(CharSequence hint) {
        // Copies the stored hint into `mText`, so `getText` returns the hint while `hintShown` is
        // true.
        mText = mHint;
        hintShown = true;
    }

    @Override
    public int getOriginalWidth() {
        return getOriginalWidth(getPaint());
    }

    public int getOriginalWidth(Paint paint) {
        return (int) (textScale * getTextWidth(paint));
    }

    @Override
    public int getOriginalHeight() {
        return (int) (textScale * getTextHeight());
    }

    @Override
    public int getTextWidth() {
        return getTextWidth(getPaint());
    }

    /**
     * Width of the widest line. `split` drops trailing empty strings, so trailing newlines add
     * nothing; empty text gives 0.
     */
    public int getTextWidth(Paint paint) {
        int textWidth = 0;
        if (!TextUtils.isEmpty(mText)) {
            String[] strings = mText.toString().split("\\n");
            for (String s : strings) {
                int width = (int) paint.measureText(s);
                textWidth = textWidth > width ? textWidth : width;
            }
        }
        return textWidth;
    }

    @Override
    public int getTextHeight() {
        // Lines times line height (descent minus a negative ascent). Example: 3 lines, ascent -38,
        // descent 10 gives 144.
        return !TextUtils.isEmpty(mText) ?
                mText.toString().split("\\n").length * (getPaint().getFontMetricsInt().descent - getPaint().getFontMetricsInt().ascent)
                : 0;
    }

    protected TextPaint getPaint() {
        return textPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        // Clips to the display rect in screen space, then concatenates the matrix so the text is
        // drawn in source coordinates.
        canvas.save();
        RectF rectF = getDisplayRectF();
        if (rectF != null) {
            canvas.clipRect(rectF);
        }
        canvas.concat(getDisplayMatrix());

        // Hook for subclasses to draw under the text.
        drawExtras(canvas);

        TextPaint textPaint = this.textPaint;
        StaticLayout staticLayout = new StaticLayout(mText, textPaint, getOriginalWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        // Centres the unpadded text height within the padded height. Example: padded 144 gives 144
        // / 1.2 = 120, so dy = 12.
        float dy = (getOriginalHeight() - getOriginalHeight() / textScale) / 2;
        canvas.translate(0, dy);
        staticLayout.draw(canvas);

        if (rectF != null) {
            canvas.translate(-rectF.width() / 2, -rectF.height() / 2 + dy);
        }
        canvas.restore();
    }

    protected void drawExtras(Canvas canvas) {
    }


    @Override
    public int getDisplayType() {
        return TEXT_TYPE;
    }

    @Override
    public TextDisplay clone() {
        // Copies text, paint size, colour, typeface, flags and geometry. `copyState` copies both
        // rects, so the source must already have a display rect.
        TextDisplay textDisplay = new TextDisplay(getContext(), mText.toString());
        textDisplay.textPaint.setTextSize(textPaint.getTextSize());
        textDisplay.textPaint.setColor(textPaint.getColor());
        textDisplay.textPaint.setTypeface(textPaint.getTypeface());
        textDisplay.textSizeFixed = textSizeFixed;
        textDisplay.hintShown = hintShown;
        copyState(this, textDisplay);
        return textDisplay;
    }

    @Override
    public Bitmap toBitmap() {
        // Renders at padded size with no matrix or clip. Empty text gives a zero size, which
        // `Bitmap.createBitmap` rejects with an exception.
        Bitmap bitmap = Bitmap.createBitmap(getOriginalWidth(), getOriginalHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawExtrasToBitmap(canvas);
        TextPaint textPaint = this.textPaint;
        StaticLayout staticLayout = new StaticLayout(mText, textPaint, getOriginalWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        float dy = (getOriginalHeight() - getOriginalHeight() / textScale) / 2;
        canvas.translate(0, dy);
        staticLayout.draw(canvas);
        return bitmap;
    }

    protected void drawExtrasToBitmap(Canvas canvas) {
    }
}
