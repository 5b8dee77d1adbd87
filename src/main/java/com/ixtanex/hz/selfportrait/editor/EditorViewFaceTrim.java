/*
 * Face slimming tool: the shared slider with mode 7, feature 3 and its label.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Face slimming slider (tool 7, FeatureInfo 3).
 */
public class EditorViewFaceTrim extends EditorViewFaceSlider {
    public EditorViewFaceTrim(Context context, EditEngine editEngine, boolean applyNow) {
        super(context, editEngine, applyNow, 7, 3, R.string.edt_lbl_facetrim);
    }

    @Override
    protected void save() {
        super.save();
        // Stored after the base save. The value is the slider's progress as text, such as "50" if
        // the slider was never moved.
        editEngine.mSaveTrimProgress = mCurrProgress;
    }
}
