/*
 * Eye brightening on EditorViewBaseBeauty. It gives the makeup engine feature 5 and renders the
 * effect when the editor is shown. On save it also stores its progress in the engine's
 * mSaveEyeLightEyesProgress field.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Eye brightening, auto and manual tabs (tool 9, FeatureInfo 5).
 */
public class EditorViewEyeShine extends EditorViewBaseBeauty {

    public EditorViewEyeShine(Context context, EditEngine editEngine, boolean applyNow, OnEditBeautyListener listener) {
        super(context, editEngine, applyNow, 9, listener);
    }

    @Override
    protected void initViews() {
        feature = new FeatureInfo(5);
    }

    @Override
    protected void showEditor() {
        // The effect is rendered with the current settings before the bottom panel appears, so the
        // panel opens on the applied result.
        applyBeautyEffect();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void save() {
        super.save();
        editEngine.mSaveEyeLightEyesProgress = progress;
    }
}
