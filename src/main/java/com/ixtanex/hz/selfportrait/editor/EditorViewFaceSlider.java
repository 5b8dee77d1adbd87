/*
 * Base for face tools with a single slider. The constructor builds the panel and the seek bar. The
 * slider only updates the FeatureInfo intensity and the percent label. The makeup engine renders
 * into the cached edit bitmap when the panel is shown and when a drag ends. Subclasses pass the
 * mode, feature and label, and may store mCurrProgress on the engine when they save.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * A face tool with one strength slider (0 to 100, starting at 50), as EditorViewThinOfWing: the
 * makeup engine renders the feature into the edit bitmap when a drag ends. Modified while the
 * strength is above 0.
 */
public abstract class EditorViewFaceSlider extends EditorViewBase implements SeekBar.OnSeekBarChangeListener {
    protected SeekBar mSeekBar;
    protected FeatureInfo mFeatureInfo;
    /**
     * Progress as text, kept for subclasses to store on save; it matches the seek bar's starting
     * value.
     */
    protected String mCurrProgress = "50";
    /**
     * The edit bitmap the engine renders into, filled by applyEffect or by the first drag end.
     */
    private Bitmap mCurrentBitmap = null;

    protected EditorViewFaceSlider(Context context, EditEngine editEngine, boolean applyNow, int mode, int featureType, int labelRes) {
        super(context, editEngine, applyNow, mode);
        setTitle(labelRes);
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
        ((TextView) bottomPanel.findViewById(R.id.tx_content)).setText(labelRes);
        mFeatureInfo = new FeatureInfo(featureType);
        mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        if (CommonUtil.isRtlLayout()) {
            mSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // The listener is set before setProgress(50). The change from the bar's initial 0
        // therefore reaches onProgressChanged, and the feature starts at intensity 50 with the
        // label shown.
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(100);
        mSeekBar.setProgress(50);
        initButtons();
        if (applyNow) {
            applyEffect();
        }
    }

    private void applyEffect() {
        mCurrentBitmap = editEngine.getEditBitmap().getBitmap();
        editEngine.getMaekupEngine().setFeature(mFeatureInfo);
        editEngine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
    }

    @Override
    protected void showEditor() {
        applyEffect();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isModified() {
        // The slider starts at 50, so the tool counts as modified as soon as it opens; only
        // dragging to 0 clears it.
        return mFeatureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mCurrProgress = progress + "";
        // Only the intensity changes here. Nothing is rendered until the drag ends, so dragging
        // does not run the engine at each step.
        mFeatureInfo.setIntensity(progress);
        mPercentTxt.setVisibility(View.VISIBLE);
        mPercentTxt.setText(progress + "%");
        mPercentTxt.clearAnimation();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDispView.showFacePoint(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Covers a tool built with applyNow false whose showEditor has not run yet.
        if (mCurrentBitmap == null) {
            mCurrentBitmap = editEngine.getEditBitmap().getBitmap();
        }
        editEngine.getMaekupEngine().setFeature(mFeatureInfo);
        editEngine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
        handler.sendEmptyMessageDelayed(28673, 500);
    }
}
