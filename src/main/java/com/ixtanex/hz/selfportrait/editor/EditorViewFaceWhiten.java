/*
 * Face whitening tool: the shared slider with mode 6, feature 2 and its label.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Face whitening slider (tool 6, FeatureInfo 2).
 */
public class EditorViewFaceWhiten extends EditorViewFaceSlider {
    public EditorViewFaceWhiten(Context context, EditEngine editEngine, boolean applyNow) {
        super(context, editEngine, applyNow, 6, 2, R.string.edt_lbl_facewhiten);
    }

    @Override
    protected void save() {
        super.save();
        // Stored after the base save. The value is the slider's progress as text, such as "50" if
        // the slider was never moved.
        editEngine.mSaveWhiteProgress = mCurrProgress;
    }
}
