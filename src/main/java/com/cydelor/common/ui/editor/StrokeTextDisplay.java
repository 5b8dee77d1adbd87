/*
 * Draws an outline under TextDisplay's text, on screen and in bitmap output alike, by laying the
 * text out again with a stroking copy of its paint.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A TextDisplay with an outline: the text is first drawn as a stroke, in black, or in white when
 * the text itself is dark, and the filled text over it.
 */
public class StrokeTextDisplay extends TextDisplay {
    private static final float STROKE_RATIO = 0.08f;

    public StrokeTextDisplay(Context context, String text) {
        super(context, text);
    }

    @Override
    protected void drawExtras(Canvas canvas) {
        drawOutline(canvas);
    }

    @Override
    protected void drawExtrasToBitmap(Canvas canvas) {
        drawOutline(canvas);
    }

    private void drawOutline(Canvas canvas) {
        TextPaint stroke = new TextPaint(textPaint);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width is 8% of the text size, e.g. 4 px for 50 px text.
        stroke.setStrokeWidth(textPaint.getTextSize() * STROKE_RATIO);
        int color = textPaint.getColor();
        // Dark means the channel sum is under 384, an average below 128; e.g. 0x333333 sums to
        // 153, giving a white outline.
        boolean dark = Color.red(color) + Color.green(color) + Color.blue(color) < 3 * 128;
        stroke.setColor(dark ? Color.WHITE : Color.BLACK);
        StaticLayout layout = new StaticLayout(getText(), stroke, getOriginalWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.save();
        // Moves the layout down by half of getOriginalHeight() minus getOriginalHeight() /
        // textScale; e.g. 200 and 2 give 50.
        canvas.translate(0, (getOriginalHeight() - getOriginalHeight() / textScale) / 2);
        layout.draw(canvas);
        canvas.restore();
    }
}
