/*
 * Provides a shared base panel for beauty edits with two modes: an automatic mode, where a seek
 * bar sets the intensity of a FeatureInfo that the makeup engine renders onto the edit bitmap, and
 * a manual mode that hands editing to a ManualBeautyEditor. Construction inflates the bottom
 * panel, builds the manual editor when an edit bitmap exists, runs the subclass's initViews before
 * the seek bar is wired, and then requests auto mode. Seek bar drags only update the intensity and
 * the label, and the effect is rendered when the drag stops. Saving goes through the superclass in
 * auto mode, or through the manual editor, sometimes behind a purchase dialog, in manual mode.
 * Lifecycle calls reach the manual editor before the superclass.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.OnResultListener;
import com.melnetor.selfie.AppConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.manual.ManualBeautyEditor;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

public abstract class EditorViewBaseBeauty extends EditorViewBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Values for mCurrentMode; separate from the inherited mMode, which selects the beauty feature
	 * (9 is bright eye).
	 */
	private static final int    EDIT_AUTO = 1;
	private static final int    EDIT_MANUAL = 2;
	
	protected SeekBar 			seekBar = null;
	protected Bitmap			effectBitmap = null;
	protected FeatureInfo 		feature = null;
	/**
	 * Last seek bar value as text, copied to the engine's mSaveSmoothProgress on an auto-mode
	 * save; starts at 50 to match the seek bar's initial position.
	 */
	protected String            progress = "50";

	/**
	 * Null when the engine had no edit bitmap at construction; applyBeautyEffect creates it later,
	 * so callers check for null.
	 */
	protected ManualBeautyEditor manualEditor = null;
	protected TextView 			autoTab = null;
	protected TextView 			manualTab = null;
	
	protected ImageView payHintView = null;
	/**
	 * Null when built from XML, in which case switching to auto never asks for confirmation and a
	 * manual save that needs the purchase dialog does nothing.
	 */
	protected OnEditBeautyListener beautyListener = null;
	private int 				mCurrentMode = EDIT_AUTO;
	private Dialog              mConfirmSwitchDlg = null;

	public interface OnEditBeautyListener {
		public void showPurchaseUnlockDialog(boolean cancelable, OnBoolResultListener l);
		public Activity getActivity();
		public Rect getFaceRect();
	}
	
	public EditorViewBaseBeauty(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initControls();
	}

	public EditorViewBaseBeauty(Context context, EditEngine editEngine, boolean applyEffect, 
			int mode, OnEditBeautyListener l) { 
		super(context, editEngine, applyEffect, mode);
		// Set before initControls so the manual editor built there receives the listener.
		beautyListener = l;
		initControls();
	}

	@Override
	protected void inflateBaseLayout() {
		inflate(getContext(), R.layout.editor_view_base_beauty, this);
	}
	
	protected abstract void initViews();

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls(){
		// Fills the inherited bottom panel; the findViewById calls below depend on this inflation.
		inflate(getContext(), R.layout.editor_panel_basebeauty_bottom, mBottomPanel);
		payHintView = (ImageView) findViewById(R.id.iv_pay_hint);
		// mode 9: bright eye
		if(mMode == 9) {
			// For bright eye, the hint is moved to the top-right corner of the auto/manual tabs
			// and shows a new tag until the feature is marked used; after that it is hidden.
			// switchMode marks it used on entering manual mode.
			if (AppConfig.getInstance().isFeatureUsedAfterUpdate("editor_brighteye_new")) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) payHintView.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_TOP, R.id.ll_manualauto_layout);	
				lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ll_manualauto_layout);
				lp.rightMargin = 0;
				payHintView.setLayoutParams(lp);
				payHintView.setImageResource(R.drawable.edit_tag_new);
			} else {
				payHintView.setVisibility(View.GONE);
			}
		}
		
		autoTab = (TextView) findViewById(R.id.tv_auto);
		autoTab.setOnClickListener(this);
		manualTab = (TextView) findViewById(R.id.tv_manual);
		manualTab.setOnClickListener(this);
		// Skipped when no edit bitmap is loaded yet; applyBeautyEffect creates the editor later.
		if (mEngine.getEditBitmap()!=null ) {
			manualEditor = new ManualBeautyEditor(
					getContext(), mMode, this, mEngine.getEditBitmap().getBitmap(), beautyListener);
		}
		// setProgress(50) below changes the value from 0, so SeekBar fires onProgressChanged,
		// which calls feature.setIntensity; a subclass must set feature in initViews.
		initViews();
		seekBar = (SeekBar)findViewById(R.id.editor_trim_seek);
		if (CommonUtil.isRtlLayout()) {
            seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
		seekBar.setOnSeekBarChangeListener(this);
		// A 0–100 range lets the progress serve directly as both the intensity and the percent
		// label.
		seekBar.setMax(100);
		seekBar.setMinimumHeight(10);
		seekBar.setProgress(50);
		
		initButtons();

		if (mApplyEffect) {
			applyBeautyEffect();
		}
		
		switchMode(EDIT_AUTO);
	}

	/**
	 * Creates the manual editor if construction had none, then passes the engine's edit bitmap and
	 * the current feature to the makeup engine and redraws the display.
	 */
	protected void applyBeautyEffect() {
        if (null == manualEditor) {
            manualEditor = new ManualBeautyEditor(getContext(), mMode, this,
                    mEngine.getEditBitmap().getBitmap(), beautyListener);
            // Re-selects auto mode so the newly created editor is hidden.
            switchMode(EDIT_AUTO);
        }

		effectBitmap = mEngine.getEditBitmap().getBitmap();
		mEngine.getMaekupEngine().setFeature(feature);			
		mEngine.getMaekupEngine().makeEffect(effectBitmap);
	    mDispView.invalidate();
	}

	@Override
	public boolean isModified() {
		// Intensity 0 counts as unmodified; any value above it counts as a change.
		return feature.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only records the value and shows the label; rendering waits for onStopTrackingTouch, so
		// a drag renders once rather than on every step.
		this.progress = progress + "";
		feature.setIntensity(progress);
		mPercentTxt.setVisibility(View.VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mEngine.getMaekupEngine().setFeature(feature);			
		mEngine.getMaekupEngine().makeEffect(effectBitmap);
	    mDispView.invalidate();  
	    // Message 28673 is posted to the handler 500 ms after the render.
	    mHandler.sendEmptyMessageDelayed(28673, 500);
	}
	
	@Override
	protected void save() {
		// Builds an analytics label, for example "auto_smooth" for mMode 14 in auto mode, or
		// "manual_whiteteeth" for any mMode other than 14, 9 and 6.
		final String current = mCurrentMode == EDIT_AUTO ? "auto" : "manual"; 
		final String mode =  mMode == 14 ? current + "_smooth" 
					: mMode == 9 ? current + "_eyebright" 
					: mMode == 6 ? current + "_tone" 
					: current + "_whiteteeth";
		OnEventKeys.onEventWithArgs(mContext, "edit_beauty_mode_save_click", "mode", mode);
		// Auto mode saves through the base class and records the slider value on the engine.
		if (mCurrentMode == EDIT_AUTO) {
			super.save();
			mEngine.mSaveSmoothProgress = progress;
		} else if (null != manualEditor) {
			// Captured before any dialog so the purchase callback uses the state at the moment of
			// the save.
			final boolean modified = manualEditor.isModified();
			// Manual saves go straight through in debug builds, for VIP ads users, or for bright
			// eye; otherwise the purchase dialog is shown, and the save runs only if it reports
			// unlocked.
			if (CommonUtil.DEBUG || com.melnetor.selfie.AppConfig.getInstance().isVipAds() || mMode == 9) {
				saveOnManual(modified);
			} else {
                if (null != beautyListener) {
                    beautyListener.showPurchaseUnlockDialog(false, new OnBoolResultListener() {
                        public void onResultAttached(boolean unlocked) {
                            if (unlocked) saveOnManual(modified);
                        }
                    });
                }
			}
		}
	}
	
	/**
	 * Calls onSave, then asks the manual editor for its result bitmap through a callback. If the
	 * editor was modified, the result replaces the engine's image, the engine's edit bitmap is
	 * added to history, and message 12291 (arg1 0, arg2 -1) is sent; otherwise 12294 is sent. A
	 * null handler at callback time drops the result.
	 */
	private void saveOnManual(final boolean modified) {
		onSave();
		if (mEngine != null) {
			manualEditor.onSave(new OnResultListener<Bitmap>() {
				public void onResultAttached(final Bitmap bitmap) {
					if (mHandler != null) {
						if (modified) {
							if (mEngine != null) {
								// A null result still adds history and sends the message, using
								// the engine's existing bitmap.
								if (bitmap != null)
									mEngine.loadImage(bitmap);
								EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
								Message msg = Message.obtain(mHandler, 12291, 0, -1);
								mHandler.sendMessage(msg);
							}								
						} else {
							mHandler.sendEmptyMessage(12294);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onExit() {}

	/**
	 * Dismissing only a showing dialog, and any exception from dismiss is ignored.
	 */
	private void dismissConfirmSwitchDlg() {
        if (null != mConfirmSwitchDlg && mConfirmSwitchDlg.isShowing()) {
        	try {
				mConfirmSwitchDlg.dismiss();
			} catch (Exception e) {}
        }
    }
	
	/**
	 * Going to auto while the manual editor holds changes and a listener exists shows a dialog,
	 * and only its confirm button switches; otherwise the switch is immediate. Manual mode
	 * switches at once, hiding the display view, the seek bar and the compare view, and showing
	 * the manual editor.
	 */
	public void switchMode(int mode) {
		final String current = mode == EDIT_AUTO ? "auto" : "manual"; 
		final String modeStr = mMode == 14 ? current + "_smooth" 
					: mMode == 9 ? current + "_eyebright" 
					: current + "_whiteteeth";
		OnEventKeys.onEventWithArgs(mContext, "edit_beauty_mode_click", "mode", modeStr);
		
		if (mode == EDIT_AUTO) {
		    if (null != manualEditor && manualEditor.isModified() && null != beautyListener) {

		        OnEventKeys.onEventWithoutArgs(mContext, "edit_beauty_manual2auto_dlg_show");
		                
		        mConfirmSwitchDlg = NoticeDialog.showNormalAlterDialog(
                        beautyListener.getActivity(), 
                        mContext.getResources().getString(R.string.str_editbeauty_manual2auto_lint), 
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                autoModeSelect();
                                dismissConfirmSwitchDlg();
                                OnEventKeys.onEventWithoutArgs(mContext, "edit_beauty_manual2auto_dlg_sure_click");
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissConfirmSwitchDlg();
                            }
                        });
            } else {
                autoModeSelect();
            }
		} else {
		    // mCurrentMode changes only here and in autoModeSelect, so cancelling the dialog
		    // leaves the mode as it was.
		    mCurrentMode = mode;
			manualTab.setBackgroundResource(R.drawable.editbeauty_automanual_select);
			autoTab.setBackgroundDrawable(null);
			autoTab.setSelected(false);
			manualTab.setSelected(true);
			mDispView.setVisibility(View.INVISIBLE);
			seekBar.setVisibility(View.GONE);
			mCompareView.setVisibility(View.GONE);
			if (null != manualEditor) {
				// The editor receives the compare view while it is hidden; setOriginal shows it
				// again in manual mode.
				manualEditor.setCompareView(mCompareView);
				manualEditor.visible(true);
			}
            if(mMode == 9) {
                AppConfig.getInstance().useFeature("editor_brighteye_new");
                payHintView.setVisibility(View.GONE);
            }
		}
	}
	
	/**
	 * Restores the auto layout: compare view, refreshed display view and seek bar visible, auto
	 * tab selected, and manual editor hidden.
	 */
	private void autoModeSelect() {
        mCurrentMode = EDIT_AUTO;
        mCompareView.setVisibility(View.VISIBLE);
        autoTab.setBackgroundResource(R.drawable.editbeauty_automanual_select);
        manualTab.setBackgroundDrawable(null);
        autoTab.setSelected(true);
        manualTab.setSelected(false);
        mDispView.setVisibility(View.VISIBLE);
        mDispView.refresh();
        seekBar.setVisibility(View.VISIBLE);
        if (null != manualEditor) {
            manualEditor.visible(false);
        }
	}
	
	@Override
	public void onClick(View v) {
		// Any view other than the auto tab selects manual mode.
		switchMode((v.getId() == R.id.tv_auto) ? EDIT_AUTO : EDIT_MANUAL);
	}

	@Override
	protected void setOriginal(boolean original) {
		// Auto mode uses the base compare behaviour; manual mode swaps the compare button image
		// and has the manual editor show or hide the original.
		if (mCurrentMode == EDIT_AUTO) {
			super.setOriginal(original);
		} else {
			mCompareView.setVisibility(View.VISIBLE);
			mCompareView.setBackgroundResource(original ? R.drawable.but_original_pressed : R.drawable.but_original_normal);
			if (null != manualEditor) {
				manualEditor.showOriginal(original);
			}
		}
	}

    @Override
    public void onResume() {
    	// Here, in onPause and in onDestory, the manual editor is notified before the base class.
    	if (null != manualEditor) {
			manualEditor.onResume();
		}
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	if (null != manualEditor) {
			manualEditor.onPause();
		}
    	super.onPause();
    }
    

	@Override
	public void onDestory() {
		if (null != manualEditor) {
			manualEditor.onDestory();
		}
		super.onDestory();
	}

}
