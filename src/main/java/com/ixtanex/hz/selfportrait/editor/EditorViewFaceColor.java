/*
 * Face colour tool: the shared slider with mode 15, feature 9 and its label. Unlike trim and
 * whiten, it stores no progress on the engine when saved.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Face colour slider (tool 15, FeatureInfo 9).
 */
public class EditorViewFaceColor extends EditorViewFaceSlider {
    public EditorViewFaceColor(Context context, EditEngine editEngine, boolean applyNow) {
        super(context, editEngine, applyNow, 15, 9, R.string.edt_lbl_facecolor);
    }
}
