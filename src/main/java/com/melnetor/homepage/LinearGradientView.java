/*
 * View that fills its whole area with a top-to-bottom gradient: colors[0] is solid down to 75% of
 * the height and blends into colors[1] by 98%; setStartColor swaps the top color and requests a
 * redraw.
 */
package com.melnetor.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LinearGradientView extends View {
    private LinearGradient gradient;
    private int[] colors = new int[2];
    private float[] positions = {0.75f, 0.98f};
    private Paint mPaint = new Paint();

    public LinearGradientView(Context context) {
        this(context, null);
    }

    public LinearGradientView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both stops start white, so the view draws plain white until setStartColor is called.
        colors[0] = 0xFFFFFFFF;
        colors[1] = 0xFFFFFFFF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt on each draw so the current height and colors are used; past the 98% stop the
        // last color simply holds to the bottom.
        gradient = new LinearGradient(0, 0, 0, getHeight(), colors, positions, Shader.TileMode.MIRROR);
        mPaint.setShader(gradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    public void setStartColor(int color) {
        colors[0] = color;
        invalidate();
    }
}
