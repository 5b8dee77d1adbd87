/*
 * Image view that dims itself while pressed: a press sets the alpha read from the
 * ClickAlphaImageView styleable, and lifting or a cancelled gesture restores full opacity.
 */
package com.melnetor.homepage;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnetor.selfie.R;

/**
 * 单击透明控件
 */
public class ClickAlphaImageView extends AppCompatImageView{
    /**
     * Pressed alpha, taken from styleable index 0 and falling back to 0.8 when the layout sets
     * none.
     */
    private float alpha;
    private final float NO_ALPHA=1.0f;
    public ClickAlphaImageView(Context context) {
        this(context,null);
    }

    public ClickAlphaImageView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public ClickAlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickAlphaImageView);
        alpha = typedArray.getFloat(0, 0.8f);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN://如果手指按在控件上，就把透明度设置为配置文件中alpha 0.8
                this.setAlpha(alpha);
                break;
            case MotionEvent.ACTION_CANCEL:
            case  MotionEvent.ACTION_UP://如果手指从控件上抬起或者触摸事件被打断，就把alpha强制设为1
                      this.setAlpha(NO_ALPHA);
              break;
        }
        // Every event still goes to the superclass, so normal click and long-click handling keep
        // working and the alpha change is only a side effect.
        return super.onTouchEvent(event);
    }
}
