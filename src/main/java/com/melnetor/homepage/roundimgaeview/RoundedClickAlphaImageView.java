/*
 * Extends RoundedImageView so that every constructor reads a float from the ClickAlphaImageView
 * styleable into the alpha field, with 0.8 used when the attribute is absent. The one- and
 * two-argument constructors delegate to the three-argument one.
 */
package com.melnetor.homepage.roundimgaeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melnetor.selfie.R;

/**
 * A RoundedImageView that reads a pressed alpha value from the view's xml attributes.
 */
public class RoundedClickAlphaImageView extends RoundedImageView {
    private final float NO_ALPHA = 1f;
    private float alpha;

    public RoundedClickAlphaImageView(Context context) {
        this(context, null);
    }

    public RoundedClickAlphaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedClickAlphaImageView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ClickAlphaImageView);
        alpha = a.getFloat(0, 0.8f);
        // The TypedArray has to be recycled after the read, because the framework pools these
        // arrays.
        a.recycle();
    }
}
