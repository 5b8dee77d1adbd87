/*
 * Compound view that inflates an icon and a label into itself and exposes setters for the label's
 * text, its dp size and the icon's visibility.
 */
package com.melnetor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.common.R;

public class RotateImageTextView extends FrameLayout {
    private ImageView mImageView = null;
    private TextView mTextView = null;

    public RotateImageTextView(Context context) {
        super(context);
        init();
    }

    public RotateImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Mirrors the angle: 90 becomes 270, and 0 stays 0 because 360 % 360 is 0. Inputs from 0 to
     * 360 map into [0, 360).
     */
    @Override
    public void setRotation(float rotation) {
        super.setRotation((360 - rotation) % 360);
    }

    private void init() {
        inflate(getContext(), R.layout.layout_rotateimagetext, this);
        mImageView = (ImageView) findViewById(R.id.imageview);
        mTextView = (TextView) findViewById(R.id.textview);
    }

    public void setTextSizeAndTxt(float textSize, String text) {
        mTextView.setText(text);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setLightIconVisible(boolean visible) {
        mImageView.setVisibility(visible ? VISIBLE : GONE);
    }


}
