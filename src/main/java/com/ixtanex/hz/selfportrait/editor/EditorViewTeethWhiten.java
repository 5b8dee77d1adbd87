/*
 * A slider-based beauty editor on EditorViewBaseBeauty that selects FeatureInfo 10 and applies the
 * effect when shown; when face points are edited it resets a non-zero effect before reloading the
 * face data, and on save it stores the slider progress on the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;

public class EditorViewTeethWhiten extends EditorViewBaseBeauty implements FacePointDisplayView.OnFacePointChangeListenter{

    public EditorViewTeethWhiten(Context context, EditEngine editEngine, boolean restoring, OnEditBeautyListener editListener) {
		super(context, editEngine, restoring,
				17, editListener);
		initControls();
	}

	public EditorViewTeethWhiten(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
	}

	@Override
	protected void initViews() {
		feature = new FeatureInfo(10);
	}

	private void initControls() {
	}

	@Override
	protected void showEditor() {
		applyBeautyEffect();
		bottomPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The face-point markers are hidden as soon as a slider drag starts, before the base
		// handling runs.
		mDispView.showFacePoint(false);
		super.onStartTrackingTouch(seekBar);
	}
	
	@Override
	public void onFacePointChange(FaceInfo info) {
		// 用户拔放时
        if (seekBar.getProgress() != 0) {
            editEngine.reset();
            effectBitmap = editEngine.getEditBitmap().getBitmap();
            seekBar.setProgress(0);
        }
        
		MakeupEngine.ReloadFaceInfo(effectBitmap, info);

	}
	@Override
	protected void save() {
		super.save();
		// After the base save, the slider progress is stored on the engine.
		editEngine.mSaveCleanTeethProgress = progress;
	}

}
