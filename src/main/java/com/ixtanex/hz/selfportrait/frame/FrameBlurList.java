/*
 * Builds a row of blur-style buttons, one per Frame from FrameFactory.createBlurFrameList, each
 * centred in its own equally weighted RelativeLayout cell. Each ImageView's id is its list index.
 * That id picks the normal icon, the pressed icon and the Frame, so the two drawable arrays and
 * the frame list are read in the same order. A click, handled only when a listener is set, resets
 * every icon, marks the clicked one, notifies the listener and records the frame name in
 * FrameState.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;

import java.util.ArrayList;
import java.util.List;

public class FrameBlurList extends BaseFrameEditorList {
	private int[] mBlurDrawableArray = { 
			R.drawable.frame_mohu_selector, 
			R.drawable.frame_wave_selector,
			R.drawable.frame_fangge_selector, 
			R.drawable.frame_dot_selector,
			R.drawable.frame_maoboli_selector
	};

	/**
	 * Highlight icons, matched by index to mBlurDrawableArray and to the frame list.
	 */
	private int[] mBlurSelectedDrawableArray = { 
			R.drawable.frame_blur_pressed, 
			R.drawable.wave_pressed, 
			R.drawable.fangge_pressed, 
			R.drawable.yuan_pressed,
			R.drawable.maoboli_pressed
	};

	private List<ImageView> mImageViewList;
	private List<Frame> mBlurFrameList;

	public FrameBlurList(Context context) {
		super(context);
		init();
	}

	private void init() {
		mBlurFrameList = FrameFactory.createBlurFrameList(getContext());

		mImageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < mBlurFrameList.size(); i++) {
			RelativeLayout rl = new RelativeLayout(getContext());
			// A width of 0 with weight 1 gives each cell an equal share of the strip's width.
			rl.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			ImageView imageView = new ImageView(getContext());
			// The id doubles as the index used by the click handler and by clearImageSelected.
			imageView.setId(i);
			imageView.setImageResource(mBlurDrawableArray[i]);
			imageView.setOnClickListener(mOnClickListener);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
	
			rl.addView(imageView, lp);
			mImageViewList.add(imageView);
			addView(rl);
		}
	}

	private void clearImageSelected() {
		for (ImageView iv : mImageViewList) {
			iv.setImageResource(mBlurDrawableArray[iv.getId()]);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (frameChooseListener != null) {
				clearImageSelected();
				int id = view.getId();
				mImageViewList.get(id)
						.setImageResource(mBlurSelectedDrawableArray[id]);
				frameChooseListener.onFrameChooseListener(mBlurFrameList.get(id));
				FrameState.blurNameString = mBlurFrameList.get(id).getName();
			}
		}
	};
	
	/**
	 * Highlights the item at index without notifying the listener or touching FrameState; for
	 * example, setCurrentFrame(0) marks the first blur icon.
	 */
	public void setCurrentFrame(int index) {
		clearImageSelected();
		mImageViewList.get(index).setImageResource(mBlurSelectedDrawableArray[index]);
	}

}
