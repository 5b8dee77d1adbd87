/*
 * Shows a crop screen: a CropImageView is placed behind the panels and shows the engine's edit
 * bitmap, while the ratio buttons fix its aspect ratio and set a minimum crop size. Confirm reads
 * the crop rect and shows a toast if the rect is below the minimum. Otherwise it crops the bitmap
 * from EditorHistory, adds the result to history, resets the makeup engine, loads the crop and
 * sends message 12291 to the handler. Cancel sends 12294. The display view stays gone while
 * cropping and is shown again by the leave animation.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.ixtanex.hz.selfportrait.editor.crop.CropImageView;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.cydelor.editor.util.ImageUtil;

/**
 * Crop image
 */
public class EditorViewCrop extends EditorViewBase implements View.OnClickListener {
	private CropImageView mCropImageView = null;
	private View          mSelectedView = null;
	/**
	 * Minimum crop rect size for the current ratio, checked on confirm; the 200 defaults match the
	 * free ratio selected at start.
	 */
	private int           mMinCropWidth = 200;
	private int           mMinCropHeight = 200;

	public EditorViewCrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	public EditorViewCrop(Context context, EditEngine editEngine, boolean applyEffect) {
		// mode 5: crop
		super(context, editEngine, applyEffect, 5);
		initControl();
	}

	private void initControl() {
		inflate(getContext(), R.layout.editor_panel_crop_bottom, mBottomPanel);

		// Comparing is not offered while cropping.
		mCompareView.setVisibility(View.GONE);
		mSelectedView = findViewById(R.id.btn_crop_free);
		// initButtons below sets new listeners on cancel and confirm, replacing these, so onClick
		// never receives them.
		findViewById(R.id.editor_button_cancel).setOnClickListener(this);
		findViewById(R.id.editor_button_confirm).setOnClickListener(this);
		findViewById(R.id.btn_crop_1_1).setOnClickListener(this);
        findViewById(R.id.btn_crop_free).setOnClickListener(this);
        findViewById(R.id.btn_crop_3_4).setOnClickListener(this);
        findViewById(R.id.btn_crop_4_3).setOnClickListener(this);
        findViewById(R.id.btn_crop_16_9).setOnClickListener(this);
        findViewById(R.id.btn_crop_9_16).setOnClickListener(this);
        
 		mCropImageView = new CropImageView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		// Index 0 draws the crop view beneath the panels, and the ABOVE rule keeps it clear of the
		// bottom panel.
		addView(mCropImageView, 0, lp);
		initButtons();
		mDispView.setVisibility(GONE);
		// Without applyEffect the crop view stays empty until showCropPanel calls setCropView.
		if (mApplyEffect) {
			setCropView();
            OnEventKeys.onEventWithArgs(mContext, "editpage_item_action_click", "crop", "free");
        }
	}

	private void setCropView() {
		mCropImageView.setImageBitmap(mEngine.getEditBitmap().getBitmap());
		mCropImageView.setGuidelines(2);
		mCropImageView.setFixedAspectRatio(false);
		// Marks the free-ratio button as selected, matching the unfixed aspect ratio set above.
		mSelectedView.setSelected(true);
		mCropImageView.getParent().requestLayout();
	}

	@Override
	protected void showCropPanel() {
		setCropView();
		mBottomPanel.setVisibility(View.VISIBLE);
		mDispView.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		String ratio = null;
		// Each ratio button moves the selection to itself, fixes the aspect ratio and sets a
		// minimum whose shorter side is 200 and whose longer side scales by the ratio: 3:4 gives
		// 200 by 266 (200×4/3 = 266.7, truncated), and 16:9 gives 355 by 200 (200×16/9 = 355.6).
		if (v.getId() == R.id.btn_crop_1_1) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			// 10:10 is the same 1:1 ratio.
			mCropImageView.setAspectRatio(10, 10);
			mMinCropWidth = 200;
			mMinCropHeight = 200;
			ratio = "1:1";
		} 
		else if (v.getId() == R.id.btn_crop_free) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(false);
			mMinCropWidth = 200;
			mMinCropHeight = 200;
			ratio = "free";
		}
		else if (v.getId() == R.id.btn_crop_3_4) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(3, 4);
			mMinCropWidth = 200;
			mMinCropHeight = 266;
			ratio = "3:4";
		}
		else if (v.getId() == R.id.btn_crop_4_3) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(4, 3);
			mMinCropWidth = 266;
			mMinCropHeight = 200;
			ratio = "4:3";
		}
		else if (v.getId() == R.id.btn_crop_16_9) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(16, 9);
			mMinCropWidth = 355;
			mMinCropHeight = 200;
			ratio = "16:9";
		}
		else if (v.getId() == R.id.btn_crop_9_16) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(9, 16);
			mMinCropWidth = 200;
			mMinCropHeight = 355;
			ratio = "9:16";
		}
		
		// ratio stays null for any view other than the ratio buttons, so no event is logged.
		if (!TextUtils.isEmpty(ratio)) {
            OnEventKeys.onEventWithArgs(mContext, "editpage_item_action_click", "crop", ratio);
        }
		
	}

	@Override
	protected void initButtons() {
		findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(12294);
			}
		});
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
		}
		findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RectF rect = mCropImageView.getTransformRectF();
				// Example: with 16:9 selected, a 400×225 rect passes, while a 300×169 rect fails
				// because 300 < 355.
				if (rect.width() < mMinCropWidth || rect.height() < mMinCropHeight) {
					Toast.makeText(mContext, getResources().getText(R.string.adv_editor_crop_rect_0), Toast.LENGTH_SHORT).show();
				} else {
					// Crops the bitmap returned by EditorHistory.original(false), not the engine's
					// current edit bitmap; a null crop leaves everything unchanged and the panel
					// open.
					Bitmap cropBitmap = ImageUtil.crop(EditorHistory.getInstance().original(false), rect);
					if (cropBitmap != null) {
						EditorHistory.getInstance().addHistory(cropBitmap);
						// Reset before the crop is loaded, so earlier makeup state does not carry
						// over to the new image.
						mEngine.resetMakeupEngine();
						mEngine.loadImage(cropBitmap);
						Message msg = Message.obtain(mHandler, 12291, 0, -1);
						mHandler.sendMessage(msg);
					}
				}
			}
		});
	}

	@Override
	public void startEnterAnimation() {
		// Posted so the panels have been laid out and their heights are usable as animation
		// offsets.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				// Top panel slides down from one panel height above its place, and the bottom
				// panel slides up from below, both over 300 ms.
				TranslateAnimation upAnim = new TranslateAnimation(0, 0, -mTopPanel.getHeight(), 0);
				upAnim.setDuration(300);
				mTopPanel.startAnimation(upAnim);

				TranslateAnimation downAnim = new TranslateAnimation(0, 0, mBottomPanel.getHeight(), 0);
				downAnim.setDuration(300);
				mBottomPanel.startAnimation(downAnim);

				downAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// After the bottom panel's slide, the panel is made visible and
								// the display view is kept gone while the crop view is in use.
								mBottomPanel.setVisibility(View.VISIBLE);
								mDispView.setVisibility(GONE);

								Animation frontAnim = new AlphaAnimation(1, 0.99f);
								frontAnim.setDuration(600);
								mDispView.startAnimation(frontAnim);

							}
						});

					}
				});
			}
		});
	}

	@Override
	public void startLeaveAnimation(Animation.AnimationListener l) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Swaps the crop view for the display view before the panels slide out.
				mCropImageView.setVisibility(GONE);
				mDispView.setVisibility(View.VISIBLE);

				TranslateAnimation upAnim = new TranslateAnimation(0, 0, 0, -mTopPanel.getHeight());
				upAnim.setDuration(300);
				mTopPanel.startAnimation(upAnim);

				TranslateAnimation downAnim = new TranslateAnimation(0, 0, 0, mBottomPanel.getHeight());
				downAnim.setDuration(300);
				downAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
				mBottomPanel.startAnimation(downAnim);
				// A non-null caller listener replaces the empty listener set above, so the caller
				// learns when the slide ends.
				if(l!=null)
					downAnim.setAnimationListener(l);
			}
		});

	}
}
