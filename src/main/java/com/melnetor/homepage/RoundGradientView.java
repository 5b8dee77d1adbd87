/*
 * Draws the same two-stop vertical gradient as its parent but inside a rounded rectangle with
 * 30-pixel corners, taking both colors at once as strings through setAllColor.
 */
package com.melnetor.homepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class RoundGradientView extends LinearGradientView {
    private LinearGradient gradient;
    /**
     * These fields shadow the parent's private ones; the parent's setStartColor changes only the
     * parent's array, which this onDraw never reads.
     */
    private int[] colors = new int[2];
    private float[] positions = {0.75f, 0.98f};
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRectF = new RectF();

    public RoundGradientView(Context context) {
        this(context, null);
    }

    public RoundGradientView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundGradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both stops start fully transparent, so nothing shows until setAllColor supplies colors.
        colors[0] = 0x00000000;
        colors[1] = 0x00000000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the parent's square white fill is never painted under the
        // rounded shape.
        gradient = new LinearGradient(0, 0, 0, getHeight(), colors, positions, Shader.TileMode.MIRROR);
        mPaint.setShader(gradient);
        mRectF.left = 0.0f;
        mRectF.top = 0.0f;
        mRectF.right = getWidth();
        mRectF.bottom = getHeight();
        canvas.drawRoundRect(mRectF, 30, 30, mPaint);
    }

    public void setAllColor(String[] allColor) {
        // Needs at least two entries; Color.parseColor throws IllegalArgumentException for a
        // string it cannot read.
        colors[0] = Color.parseColor(allColor[0]);
        colors[1] = Color.parseColor(allColor[1]);
        invalidate();
    }
}
