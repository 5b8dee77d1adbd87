/*
 * Inflates four edit buttons (crop, rotate, horizontal flip and vertical flip) and turns each tap
 * into a Frame command for the listener, while updating the shared FrameState. Crop toggles
 * between a center_crop frame and a fit_center frame, marks it as crop-only and swaps its icon.
 * Rotate, x-turn and y-turn take entries 1, 2 and 3 of a freshly created edit frame list and set a
 * matching scale type. FrameListFactory calls setIsCurrentCrop each time it hands out this view,
 * so the crop toggle starts from the surface's current state.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;

public class FrameEditorList extends BaseFrameEditorList{
	private ImageView mCropImage;
	private ImageView mRotateImage;
	private ImageView mXTurnImage;
	private ImageView mYTurnImage;
	
	/**
	 * Local crop flag; each crop tap flips it and copies it into FrameState.isCrop.
	 */
	private boolean isCurrentCrop = false;

	public FrameEditorList(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		inflate(getContext(), R.layout.frame_edit_list, this);
		mCropImage = (ImageView) findViewById(R.id.iv_frame_edit_crop);
		mRotateImage = (ImageView) findViewById(R.id.iv_frame_edit_rotate);
		mXTurnImage = (ImageView) findViewById(R.id.iv_frame_edit_x_turn);
		mYTurnImage = (ImageView) findViewById(R.id.iv_frame_edit_y_turn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCropImage.setBackgroundResource(R.drawable.ripple_round_bg);
        	mRotateImage.setBackgroundResource(R.drawable.ripple_round_bg);
        	mXTurnImage.setBackgroundResource(R.drawable.ripple_round_bg);
        	mYTurnImage.setBackgroundResource(R.drawable.ripple_round_bg);
        }
		mCropImage.setOnClickListener(mClickListener);
		mRotateImage.setOnClickListener(mClickListener);
		mXTurnImage.setOnClickListener(mClickListener);
		mYTurnImage.setOnClickListener(mClickListener);
	}
	
	/**
	 * Syncs only the icon and the flag; it does not notify the listener or update FrameState.
	 */
	public void setIsCurrentCrop(boolean isCurrentCrop) {
		this.isCurrentCrop = isCurrentCrop;
		if (this.isCurrentCrop) {
			mCropImage.setImageResource(R.drawable.frame_incrop_selector);
		} else {
			mCropImage.setImageResource(R.drawable.frame_crop_selector);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Frame frame = null;
			if (frameChooseListener != null) {
				int id = view.getId();
				if (id == R.id.iv_frame_edit_crop) {
					frame = new Frame(getContext(),null);
					// The icon and the scale type describe the state being switched to: when
					// already cropped, a tap goes back to fit_center.
					if (isCurrentCrop) {
						mCropImage.setImageResource(R.drawable.frame_crop_selector);
						frame.setScaleType("fit_center");
					} else {
						mCropImage.setImageResource(R.drawable.frame_incrop_selector);
						frame.setScaleType("center_crop");
					}
					isCurrentCrop = !isCurrentCrop;
					frame.setAsOnlyForCrop();
					
					FrameState.isCrop = isCurrentCrop;
				} else if (id == R.id.iv_frame_edit_rotate) {
					// A new frame list is created on each tap, and index 1 is taken as the rotate
					// frame.
					frame = FrameFactory.createEditFrameList(getContext()).get(1);
					frame.setScaleType("front_rotate");
					
					// Steps through 0, 90, 180 and 270, then wraps: 270 + 90 gives 0.
					FrameState.rotate = (FrameState.rotate + 90) % 360;
				} else if (id == R.id.iv_frame_edit_x_turn) {
					frame = FrameFactory.createEditFrameList(getContext()).get(2);
					frame.setScaleType("front_x_turn");
					
					FrameState.isXTurn = !FrameState.isXTurn;
				} else if (id == R.id.iv_frame_edit_y_turn) {
					frame = FrameFactory.createEditFrameList(getContext()).get(3);
					frame.setScaleType("front_y_turn");
					
					FrameState.isYTurn = !FrameState.isYTurn;
				}
					
				// The frame stays null for any view id other than the four buttons, so nothing is
				// sent.
				if (frame != null) {
					frameChooseListener.onFrameChooseListener(frame);
				}
			}
		}
	};
	
}
