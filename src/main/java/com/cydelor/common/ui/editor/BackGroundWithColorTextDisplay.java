/*
 * Draws text in fake bold over a solid-color rounded rectangle that fills the text bounds, with
 * the same optional diagonal gradient on the text as the image-background display. The color
 * string is parsed once in the constructor, and the corner radius is given in dp and kept both as
 * given and in pixels. clone builds a new instance from the same inputs and then copies paints and
 * drawing state into it.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.cydelor.common.utils.UIUtils;

public class BackGroundWithColorTextDisplay extends TextDisplay {


    /**
     * Kept as the string given so clone can pass it back to the constructor.
     */
    private String bgColorString;

    private int mRound;
    private int mRoundPx;

    private int mStartColor;

    private int mEndColor;

    private Shader mDefaultShader;
    private boolean gradient;

    public boolean isGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    /**
     * An empty string leaves that color unchanged, and a start color that fails to parse stops the
     * end color from being read.
     */
    public void setGradientColor(String start, String end) {
        try {
            if (!"".equals(start)) {
                mStartColor = Color.parseColor(start);
            }
            if (!"".equals(end)) {
                mEndColor = Color.parseColor(end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Paint mBackgroundPaint;

    public BackGroundWithColorTextDisplay(Context context, String text, String bgColor, int round) {
        super(context, text);
        textPaint.setFakeBoldText(true);
        mStartColor = textPaint.getColor();
        mEndColor = textPaint.getColor();
        mDefaultShader = textPaint.getShader();

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mRound = round;
        mRoundPx = UIUtils.dp2px(context, mRound);
        bgColorString = bgColor;
        // A color string that fails to parse gives a transparent background, so only the text
        // shows.
        try {
            int color = Color.parseColor(bgColor);
            mBackgroundPaint.setColor(color);
        } catch (Exception e) {
            mBackgroundPaint.setColor(Color.TRANSPARENT);
        }
    }

    /**
     * Recomputes the pixel radius whenever it is zero, so a radius of 0 dp is converted again on
     * each call.
     */
    private int getRound() {
        if (mRoundPx == 0) {
            mRoundPx = UIUtils.dp2px(context, mRound);
        }
        return mRoundPx;
    }


    @Override
    public void draw(Canvas canvas) {

        if (gradient) {
            LinearGradient mLinearGradient = new LinearGradient(0, 0, getOriginalWidth(), getOriginalHeight(), mStartColor,
                    mEndColor, Shader.TileMode.CLAMP);
            textPaint.setShader(mLinearGradient);
        } else {
            textPaint.setShader(mDefaultShader);
        }
        super.draw(canvas);
    }

    @Override
    protected void drawExtras(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int left, top, right, bottom;
        int textWidth = getOriginalWidth();
        int textHeight = getOriginalHeight();
        left = 0;
        top = 0;
        right = textWidth;
        bottom = textHeight;
        RectF rect = new RectF(left, top, right, bottom);
        // Both corner radii take the same pixel value, so each corner is a circular arc.
        canvas.drawRoundRect(rect, getRound(), getRound(), mBackgroundPaint);
    }

    @Override
    public Bitmap toBitmap() {
        if (gradient) {
            LinearGradient mLinearGradient = new LinearGradient(0, 0, getOriginalWidth(), getOriginalHeight(), mStartColor,
                    mEndColor, Shader.TileMode.CLAMP);
            textPaint.setShader(mLinearGradient);
        } else {
            textPaint.setShader(mDefaultShader);
        }
        return super.toBitmap();
    }

    @Override
    protected void drawExtrasToBitmap(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int left, top, right, bottom;
        int textWidth = getOriginalWidth();
        int textHeight = getOriginalHeight();
        left = 0;
        top = 0;
        right = textWidth;
        bottom = textHeight;
        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rect, getRound(), getRound(), mBackgroundPaint);
    }

    /**
     * The constructor resets paints and gradient state, so everything set later on this instance
     * is copied over: the paints as new copies, so later changes to one do not reach the other,
     * and the default shader by reference.
     */
    @Override
    public TextDisplay clone() {
        BackGroundWithColorTextDisplay target = new BackGroundWithColorTextDisplay(getContext(),
                getText().toString(), bgColorString, mRound);
        target.textPaint = new TextPaint(this.textPaint);
        target.mBackgroundPaint = new Paint(this.mBackgroundPaint);
        target.mDefaultShader = this.mDefaultShader;
        target.gradient = this.gradient;
        target.mStartColor = this.mStartColor;
        target.mEndColor = this.mEndColor;
        target.hintShown = this.hintShown;
        target.textSizeFixed = this.textSizeFixed;
        copyState(this, target);
        return target;
    }
}
