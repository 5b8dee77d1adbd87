/*
 * Skin smoothing on EditorViewBaseBeauty. It gives the makeup engine feature 1 and renders the
 * effect when the editor is shown. Unlike eye brightening, it stores no progress on the engine at
 * save.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Skin smoothing, auto and manual tabs (tool 14, FeatureInfo 1).
 */
public class EditorViewFaceSoften extends EditorViewBaseBeauty {

    public EditorViewFaceSoften(Context context, EditEngine editEngine, boolean applyNow, OnEditBeautyListener listener) {
        super(context, editEngine, applyNow, 14, listener);
    }

    @Override
    protected void initViews() {
        feature = new FeatureInfo(1);
    }

    @Override
    protected void showEditor() {
        applyBeautyEffect();
        bottomPanel.setVisibility(View.VISIBLE);
    }
}
