/*
 * A transformable display draws multi-line text inside a padded box. The box is the widest line
 * and the total line height, both scaled by 1.2. Setting a display rect first grows the text size
 * until the text fills 40% of the rect width. Text and typeface changes shift the display by half
 * the size change so its center stays put. Drawing clips, applies the display matrix and lays out
 * centered lines.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cydelor.common.ui.editor.TransformDisplay;

public class TextDisplay extends TransformDisplay {
    private String mText = null;
    private TextPaint mPaint = null;
    /**
     * This padding factor scales both width and height, and `draw` offsets vertically by half the
     * added height.
     */
    private float mTextAreaScale = 1.2f;

    public TextDisplay(Context context, String text) {
        super(context);
        mText = text;
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void setDisplayRect(RectF rect) {
        resetTextSize(rect);
        super.setDisplayRect(rect);
    }

    /**
     * For example, a width of 720 starts at size 40 with a limit of 288. The size then rises in
     * steps of 4 until the padded widest line reaches at least 288, possibly overshooting by one
     * step.
     */
    private void resetTextSize(RectF rect) {
        final float boundWidth = rect.width();
        final float limitedWidth = boundWidth * 0.4f;

        float textSize = boundWidth / 18f;
        mPaint.setTextSize(textSize);

        // text without width never grows, so it is left at the base size
        while (getOriginalWidth() > 0 && getOriginalWidth() < limitedWidth) {
            textSize += 4;
            mPaint.setTextSize(textSize);
        }
    }

    @Override
    public void setText(String text) {
        float pre_ow = getOriginalWidth();
        float pre_oh = getOriginalHeight();

        mText = text;

        // This calls the base method directly, so new text keeps the current size instead of being
        // refitted.
        super.setDisplayRect(getDisplayRectF());

        float dx = pre_ow - getOriginalWidth();
        float dy = pre_oh - getOriginalHeight();
        // Moving by half the size change keeps the center fixed. For example, a width going from
        // 200 to 260 gives dx = -60, a shift of 30 to the left.
        move(dx / 2, dy / 2);
    }

    @Override
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        float pre_ow = getOriginalWidth();
        float pre_oh = getOriginalHeight();

        mPaint.setTypeface(typeface);
        // This goes through the override, so the size is refitted for the new typeface's metrics.
        setDisplayRect(getDisplayRectF());

        float dx = pre_ow - getOriginalWidth();
        float dy = pre_oh - getOriginalHeight();
        move(dx / 2, dy / 2);
    }

    @Override
    public int getOriginalWidth() {
        if (TextUtils.isEmpty(mText)) {
            return 0;
        }

        int origin = 0;
        // The widest line is used, each truncated to an int, so lines of 100 and 150 px give 150 *
        // 1.2 = 180.
        String[] lines = mText.split("\\n");

        for (String str : lines) {
            int w = (int) mPaint.measureText(str);
            if (w > origin) {
                origin = w;
            }
        }

        return (int) (origin * mTextAreaScale);
    }

    @Override
    public int getOriginalHeight() {
        if (TextUtils.isEmpty(mText)) {
            return 0;
        }

        String[] lines = mText.split("\\n");
        // Ascent is negative, so descent minus ascent is one line's height. An ascent of -40 and a
        // descent of 10 give 50 per line, and two lines give 120.
        return (int) (lines.length * mTextAreaScale
                * (mPaint.getFontMetricsInt().descent - mPaint.getFontMetricsInt().ascent));
    }

    @Override
    public int getDisplayType() {
        return 0;
    }

    @Override
    public int getTextWidth() {
        return getOriginalWidth();
    }

    @Override
    public int getTextHeight() {
        return getOriginalHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // The matching `restore` undoes the clip, the matrix and the translations.
        canvas.save();

        final RectF clipRect = getDisplayRectF();

        if (clipRect != null)
            canvas.clipRect(clipRect); // FIXME: 如果矩阵有旋转,可能无效

        canvas.concat(getDisplayMatrix());

        // The layout width is the padded width, and center alignment puts each line in the middle
        // of that width.
        StaticLayout st = new StaticLayout(mText, mPaint,
                getOriginalWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);

        // The offset is half the vertical padding, so a height of 120 gives an unpadded 100 and dy
        // = 10.
        float dy = (getOriginalHeight() - getOriginalHeight() / mTextAreaScale) / 2;
        canvas.translate(0, dy);
        st.draw(canvas);

        if (clipRect != null)
            canvas.translate(-clipRect.width() / 2, -clipRect.height() / 2 + dy);

        canvas.restore();
    }

    @Override
    public TextDisplay clone() {
        // The new copy takes over the paint's size, color and typeface, and `copyState` carries
        // the base-class state across.
        TextDisplay copyTarget = new TextDisplay(getContext(), mText);
        copyTarget.mPaint.setTextSize(mPaint.getTextSize());
        copyTarget.mPaint.setColor(mPaint.getColor());
        copyTarget.mPaint.setTypeface(mPaint.getTypeface());
        copyState(this, copyTarget);
        return copyTarget;
    }
}
