/*
 * Sets up the shared face slider for eye enlarging and also keeps its slider value in the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Eye enlarging slider (tool 8, FeatureInfo 4).
 */
public class EditorViewEnlargeEyes extends EditorViewFaceSlider {
    public EditorViewEnlargeEyes(Context context, EditEngine editEngine, boolean applyNow) {
        super(context, editEngine, applyNow, 8, 4, R.string.edt_lbl_enlargeeyes);
    }

    @Override
    protected void save() {
        // The inherited save finishes first, and only then is the value stored in
        // mSaveBigEyeProgress.
        super.save();
        editEngine.mSaveBigEyeProgress = mCurrProgress;
    }
}
