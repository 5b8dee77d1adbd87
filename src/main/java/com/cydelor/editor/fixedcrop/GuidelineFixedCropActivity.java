/*
 * Reuses the whole crop flow of CropActivity, changing only the layout it inflates and keeping the
 * crop guidelines visible all the time instead of only while touched.
 */
package com.cydelor.editor.fixedcrop;

import com.cydelor.editor.R;
import com.cydelor.editor.crop.CropActivity;
import com.ixtanex.hz.selfportrait.editor.crop.CropImageView;

/**
 * The fixed-ratio crop with its guidelines always shown ("guideline_fixed_crop").
 */
public class GuidelineFixedCropActivity extends CropActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_guideline_fixed_crop;
    }

    @Override
    protected int getGuidelines() {
        return CropImageView.GUIDELINES_ON;
    }
}
