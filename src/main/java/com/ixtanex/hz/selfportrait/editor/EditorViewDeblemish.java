/*
 * Sets up the shared face slider screen for blemish removal entirely through constructor
 * arguments, adding no behaviour of its own; the last argument is the title.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Blemish removal slider (tool 12, FeatureInfo 8).
 */
public class EditorViewDeblemish extends EditorViewFaceSlider {
    public EditorViewDeblemish(Context context, EditEngine editEngine, boolean applyNow) {
        super(context, editEngine, applyNow, 12, 8, R.string.edt_lbl_deblemish);
    }
}
