/*
 * A single-slider face editor that drives feature 12 of the engine's makeup engine on the current
 * edit bitmap. The slider runs from 0 to 100 and starts at 50; as it moves it updates the feature
 * intensity and a percent label, but the effect is rendered only when the drag stops, followed by
 * a delayed handler message. Editing face points resets the engine and sets the slider to 0 before
 * the face data is reloaded. Save stores the last progress string on the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewThinOfWing extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,FacePointDisplayView.OnFacePointChangeListenter {

	private SeekBar mSeekBar = null;

	private Bitmap mCurrentBitmap = null;
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;
	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;

	/**
	 * Progress as text, kept in step with the slider by onProgressChanged and written to the
	 * engine on save.
	 */
	private String mCurrProgress = "50";

	public EditorViewThinOfWing(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}
	
	public EditorViewThinOfWing(Context context,
								EditEngine editEngine, 
								boolean restoring) {
		super(context, editEngine, restoring, 19);
		initControls();
	}


	/**
	 * setLayoutDirection needs API 17, which this annotation declares for lint.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls() {
		// 标题
		setTitle(R.string.teeth_white);

		// 底部工具栏
		inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
		((TextView) bottomPanel.findViewById(R.id.tx_content)).setText(R.string.edt_lbl_thinofwing);

		mFeatureInfo = new FeatureInfo(12);

		// 强度滑动控件
		mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
		if (CommonUtil.isRtlLayout())
			mSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

		// 强度滑动控件
		mSeekBar.setOnSeekBarChangeListener(this);
		// The max is set before the progress; setProgress(50) then calls onProgressChanged, which
		// sets intensity 50 and shows "50%".
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		mSeekBar.setProgress(50);

		initButtonListeners();

		// A restored view renders right away; otherwise showEditor does it.
		if (restoring)
			setFaceBeauty();
	}

	private void setFaceBeauty() {
		// Kept so that later renders and face-data reloads use the same source bitmap; mDispView
		// is redrawn to show the engine's effect.
		mCurrentBitmap = editEngine.getEditBitmap().getBitmap();
		editEngine.getMaekupEngine().setFeature(mFeatureInfo);
		editEngine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
	}

	@Override
	protected void showEditor() {
		setFaceBeauty();
		bottomPanel.setVisibility(View.VISIBLE);
	}

	private void closeGuideHelpView() {

		// Acts only while the guide is visible, and stores false under the "vertGuide" preference
		// key.
		if (vertGuide != null && vertGuide.getVisibility() == View.VISIBLE) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(View.GONE);

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("vertGuide",
					false);
			editor.commit();
		}
	}


	@Override
	public boolean isModified() {
		// Any intensity above 0 counts as modified.
		return mFeatureInfo.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mCurrProgress = progress + "";
		// Only stores the intensity and updates the label; nothing is rendered while the thumb
		// moves.
		mFeatureInfo.setIntensity(progress);
		mPercentTxt.setVisibility(View.VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();

		closeGuideHelpView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mDispView.showFacePoint(false);
		if (vertGuide != null) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(View.GONE);

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("vertGuide",
					false);
			editor.commit();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Rendering happens once per drag, on release; message 28673 is then sent 500 ms later.
		editEngine.getMaekupEngine().setFeature(mFeatureInfo);
		editEngine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();

		handler.sendEmptyMessageDelayed(
				28673, 500);
	}

	@Override
	public void onSave() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("strength", String.valueOf(mSeekBar.getProgress()));
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	
	@Override
	public void onFacePointChange(FaceInfo info) {
		// 当用户拔放时
		if (mSeekBar.getProgress() != 0) {
			editEngine.reset();
			mCurrentBitmap = editEngine.getEditBitmap().getBitmap();
			mSeekBar.setProgress(0);
		}
			
		MakeupEngine.ReloadFaceInfo(mCurrentBitmap, info);
	}
	@Override
	protected void save() {
		super.save();
		// Stores the progress string; for example, "35" if the slider last ended at 35.
		editEngine.mSaveCleanTeethProgress = mCurrProgress;
	}
	
	@Override
	protected void onFinishEdit() {
		super.onFinishEdit();
	}

}
