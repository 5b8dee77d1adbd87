/*
 * Sets up the shared face slider for dark circle removal and keeps its slider value in the engine
 * once saving is done.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Dark circle removal slider (tool 10, FeatureInfo 6).
 */
public class EditorViewEyeCircle extends EditorViewFaceSlider {
    public EditorViewEyeCircle(Context context, EditEngine editEngine, boolean applyNow) {
        super(context, editEngine, applyNow, 10, 6, R.string.edt_lbl_eyecircle);
    }

    @Override
    protected void save() {
        // super.save runs to completion first, so mSaveEyeCircleProgress is written only after the
        // inherited save has finished.
        super.save();
        editEngine.mSaveEyeCircleProgress = mCurrProgress;
    }
}
