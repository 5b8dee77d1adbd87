/*
 * Draws text in fake bold with an optional diagonal gradient fill and an optional background image
 * stretched to the text bounds. draw and toBitmap set the text paint's shader just before passing
 * on to TextDisplay, whose drawing calls drawExtras or drawExtrasToBitmap to paint the background.
 * Both gradient colors start as the paint's own color, so turning gradient on without
 * setGradientColor gives a plain fill.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;

public class BackGroundTextDisplay extends TextDisplay {


    private Bitmap mBackground;
    /**
     * Background scaled to the current text size, kept between draws.
     */
    private Bitmap mScaleBitmap;

    private int mStartColor;

    private int mEndColor;

    /**
     * The paint's shader at construction, put back whenever gradient is off.
     */
    private Shader mDefaultShader;
    private boolean gradient;

    public boolean isGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    /**
     * An empty string leaves that color unchanged; a value that fails to parse is caught, and if
     * the start color fails the end color is not read.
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

    public BackGroundTextDisplay(Context context, String text, Bitmap background) {
        super(context, text);
        mBackground = background;
        textPaint.setFakeBoldText(true);
        mStartColor = textPaint.getColor();
        mEndColor = textPaint.getColor();
        mDefaultShader = textPaint.getShader();
    }


    @Override
    public void draw(Canvas canvas) {

        // The gradient runs from the top-left to the bottom-right of the text bounds and is
        // rebuilt on every call, so it follows changes in size.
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
        if (mBackground != null) {
            int textWidth = getOriginalWidth();
            int textHeight = getOriginalHeight();
            // The scaled copy is reused until the text bounds change size, then made again.
            if (mScaleBitmap == null || mScaleBitmap.getWidth() != textWidth || mScaleBitmap.getHeight() != textHeight) {
                mScaleBitmap = Bitmap.createScaledBitmap(mBackground, textWidth, textHeight, false);
            }
            if (mScaleBitmap != null) {
                Rect rect = new Rect(0, 0, textWidth, textHeight);
                canvas.drawBitmap(mScaleBitmap, rect, rect, textPaint);
            }
        }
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
        if (mBackground != null) {
            // Unlike drawExtras, this path turns on anti-aliasing and bitmap filtering and draws
            // the background with no paint, so the text shader does not reach it.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int textWidth = getOriginalWidth();
            int textHeight = getOriginalHeight();
            if (mScaleBitmap == null || mScaleBitmap.getWidth() != textWidth || mScaleBitmap.getHeight() != textHeight) {
                mScaleBitmap = Bitmap.createScaledBitmap(mBackground, textWidth, textHeight, false);
            }
            if (mScaleBitmap != null) {
                Rect rect = new Rect(0, 0, textWidth, textHeight);
                canvas.drawBitmap(mScaleBitmap, rect, rect, null);
            }
        }
    }

}
