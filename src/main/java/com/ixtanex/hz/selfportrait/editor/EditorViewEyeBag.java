/*
 * Sets up the shared face slider screen for eye bag removal through constructor arguments alone,
 * with no overrides.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Eye bag removal slider (tool 11, FeatureInfo 7).
 */
public class EditorViewEyeBag extends EditorViewFaceSlider {
    public EditorViewEyeBag(Context context, EditEngine editEngine, boolean applyNow) {
        super(context, editEngine, applyNow, 11, 7, R.string.edt_lbl_eyebag);
    }
}
