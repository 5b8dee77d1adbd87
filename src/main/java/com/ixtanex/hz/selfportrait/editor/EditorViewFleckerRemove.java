/*
 * A face-editing panel that applies one makeup feature to the current edit bitmap, with its
 * strength set by a 0–100 slider. Moving the slider only updates the feature's intensity. The
 * makeup engine re-renders when the drag ends, and then the display view is redrawn. Editing the
 * face points throws away the current effect and reloads the face data. When state is saved, the
 * last slider value, as text, is copied into the edit engine.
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
import java.util.Map;

public class EditorViewFleckerRemove extends EditorViewBase implements
        SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter {

    // 进度条
    private SeekBar mSeekBar = null;
    // 编辑效果图片
    private Bitmap mCurrentBitmap = null;

    private FeatureInfo mFeatureInfo = null;

    private CommonHelpView mHelpView = null;
    private ImageView vertGuide = null;
    private SharedPreferences mSharedPreferences = null;

    /**
     * Slider value as text, which onProgressChanged keeps in step with the slider; it starts at
     * "50" to match the initial progress and is handed to the edit engine in saveState.
     */
    private String mCurrProgress = "50";

    public EditorViewFleckerRemove(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public EditorViewFleckerRemove(Context context, EditEngine engine, boolean isNewPage) {
        super(context, engine, isNewPage, 18);
        initControls();
    }

    /**
     * setLayoutDirection below needs API level 17, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls() {
        setTitle(R.string.teeth_white);
        inflate(getContext(), R.layout.editor_panel_trim_bottom, this.contentContainer);

        TextView tvContent = (TextView) contentContainer.findViewById(R.id.tx_content);
        tvContent.setText(R.string.edt_lbl_fleckerremove);

        // This feature object is passed to the makeup engine through setFeature, and its intensity
        // is the only setting this panel changes.
        mFeatureInfo = new FeatureInfo(11);

        mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);

        // In right-to-left layouts the slider is mirrored so that dragging follows the reading
        // direction.
        if (CommonUtil.isRtlLayout())
            mSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(100);
        mSeekBar.setMinimumHeight(10);
        // The listener is already attached, so moving the progress from its default of 0 to 50
        // runs onProgressChanged, which sets the feature intensity to 50.
        mSeekBar.setProgress(50);

        initPanel();

        // A new page renders at once; otherwise showPanel renders when the panel appears.
        if (isNewPage) {
            setFaceBeauty();
        }
    }

    /**
     * Caches the engine's edit bitmap so that later renders in onStopTrackingTouch draw on the
     * same target.
     */
    private void setFaceBeauty() {
        mCurrentBitmap = editEngine.getEditBitmap().getBitmap();

        editEngine.getMaekupEngine().setFeature(mFeatureInfo);
        editEngine.getMaekupEngine().makeEffect(mCurrentBitmap);

        mDispView.invalidate();
    }

    @Override
    protected void showPanel() {
        setFaceBeauty();

        contentContainer.setVisibility(View.VISIBLE);
    }

    private void closeGuideHelpView() {
        if (vertGuide != null && vertGuide.getVisibility() == View.VISIBLE) {
            vertGuide.clearAnimation();
            vertGuide.setVisibility(View.GONE);
            SharedPreferences.Editor spEditor = mSharedPreferences.edit();
            spEditor.putBoolean("vertGuide", false);
            spEditor.commit();
        }
    }

    @Override
    public boolean isModified() {
        // Any intensity above 0 counts as a change, so a slider at 0 reports the panel as
        // unmodified.
        return (mFeatureInfo.GetIntensity() > 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int btn, boolean touch) {
        mCurrProgress = "" + btn;

        // No rendering happens here; the new intensity takes effect when onStopTrackingTouch hands
        // the feature to the engine.
        mFeatureInfo.setIntensity(btn);

        mPercentTxt.setVisibility(View.VISIBLE);
        mPercentTxt.setText(btn + "%");
        mPercentTxt.clearAnimation();

        closeGuideHelpView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Face point markers stay hidden while the slider is dragged.
        mDispView.showFacePoint(false);

        if (vertGuide != null) {
            vertGuide.clearAnimation();
            vertGuide.setVisibility(View.GONE);

            SharedPreferences.Editor spEditor = mSharedPreferences.edit();
            spEditor.putBoolean("vertGuide", false);
            spEditor.commit();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The feature is passed again so the engine uses the intensity set during the drag, then
        // it renders onto the cached bitmap.
        editEngine.getMaekupEngine().setFeature(mFeatureInfo);
        editEngine.getMaekupEngine().makeEffect(mCurrentBitmap);

        mDispView.invalidate();
        // Message 28673 goes to the shared handler half a second after the render.
        handler.sendEmptyMessageDelayed(28673, 500);
    }

    @Override
    public void onSave() {
        Map<String, String> map = new HashMap<>();
        map.put("strength",String.valueOf(mSeekBar.getProgress()));
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onFacePointChange(FaceInfo mFacePtInfo) {
        // A non-zero effect is discarded first. The engine is reset, the bitmap is fetched again,
        // and the slider returns to 0, which sets the intensity to 0 through onProgressChanged.
        if (mSeekBar.getProgress() != 0) {
            editEngine.reset();
            mCurrentBitmap = editEngine.getEditBitmap().getBitmap();
            mSeekBar.setProgress(0);
        }

        // Reloads face data for the bitmap so that later renders use the moved points.
        MakeupEngine.ReloadFaceInfo(mCurrentBitmap, mFacePtInfo);
    }

    @Override
    protected void saveState() {
        super.saveState();
        editEngine.mSaveCleanTeethProgress = mCurrProgress;
    }

    @Override
    protected void onLeave() {
        super.onLeave();

    }

}
