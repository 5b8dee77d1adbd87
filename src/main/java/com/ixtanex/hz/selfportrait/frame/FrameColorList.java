/*
 * Builds a row of equally wide colour-background buttons, one per Frame from
 * FrameFactory.createColorFrameList, and uses each ImageView's list index as its id. A click,
 * handled only when a listener is set, hands the Frame at that index to the listener and stores
 * its name in FrameState.blurNameString. No selected state is drawn.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;

import java.util.List;

public class FrameColorList extends BaseFrameEditorList {

	private int[] mColorBackDrawableArray = { 
				R.drawable.frame_back_white, 
				R.drawable.frame_back_black,
				R.drawable.frame_back_blue, 
				R.drawable.frame_back_green,
				R.drawable.frame_back_grey, 
				R.drawable.frame_back_red, 
				R.drawable.frame_back_yellow
	};

	private List<Frame> mColorFrameList;

	public FrameColorList(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The frames are created with the application context, while the views use the view's own
		// context.
		mColorFrameList = FrameFactory.createColorFrameList(getContext().getApplicationContext());
		for (int i = 0; i < mColorFrameList.size(); i++) {
			RelativeLayout rl = new RelativeLayout(getContext());
			rl.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			ImageView imageView = new ImageView(getContext());
			imageView.setId(i);
			imageView.setImageResource(mColorBackDrawableArray[i]);
			imageView.setOnClickListener(mOnClickListener);
			// The ripple background is set only on API 21 (Lollipop) and later; older devices keep
			// the plain icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				imageView.setBackgroundResource(R.drawable.ripple_round_bg);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(imageView, lp);
			addView(rl);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (frameChooseListener != null) {
				frameChooseListener.onFrameChooseListener(mColorFrameList.get(view.getId()));
				// This writes the same FrameState field as the blur strip, so the name of the last
				// chosen colour or blur wins.
				FrameState.blurNameString = mColorFrameList.get(view.getId()).getName();
			}
		}
	};

}
