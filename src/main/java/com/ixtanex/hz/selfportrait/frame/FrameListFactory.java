/*
 * Hands out the frame option strips and builds the flat thumbnail list used by FrameAdapter. An
 * instance keeps one strip of each kind and reuses it on later calls. Each time, it resets the
 * strip's listener and layout params, and for the edit and blur strips also their visible state.
 * getFrameList pairs the blur thumbnails, then the colour thumbnails, with the frames FrameFactory
 * creates, in order.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.faceeditor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;
import com.melnetor.frame.view.FrameView;

import java.util.ArrayList;
import java.util.List;

public class FrameListFactory {

	public static final int TYPE_EDIT = 1;
	public static final int TYPE_COLOR = 2;
	public static final int TYPE_BLUR = 3;

	/**
	 * Must match the frames from FrameFactory.createBlurFrameList in order and count, or
	 * getFrameList leaves out all blur entries.
	 */
	private static int[] mBlurDrawableArray = { 
			R.drawable.frame_mohu_selector, 
			R.drawable.frame_wave_selector,
			R.drawable.frame_fangge_selector, 
			R.drawable.frame_dot_selector,
			R.drawable.frame_maoboli_selector};

	private static int[] mColorBackDrawableArray = { 
				R.drawable.frame_back_white, 
				R.drawable.frame_back_black,
				R.drawable.frame_back_blue, 
				R.drawable.frame_back_green,
				R.drawable.frame_back_grey, 
				R.drawable.frame_back_red, 
				R.drawable.frame_back_yellow};

	private FrameEditorList mEditView;
	private FrameColorList mColorView;
	private FrameBlurList mBlurView;

	public View createFramesView(Context context, int type,
			BaseFrameEditorList.OnFrameChooseListener frameChooseListener, FrameView frameView) {
		BaseFrameEditorList baseFrameView = null;
		switch (type) {
		case TYPE_EDIT:
			if (mEditView == null) {
				mEditView = new FrameEditorList(context);
			}
			// The crop icon is resynced from the surface on every call, since the cached strip may
			// hold an older state.
			mEditView.setIsCurrentCrop(frameView.asFrameSurface().isCrop());
			baseFrameView = mEditView;
			break;
		case TYPE_COLOR:
			if (mColorView == null) {
				mColorView = new FrameColorList(context);
			}
			baseFrameView = mColorView;
			break;
		case TYPE_BLUR:
			if (mBlurView == null) {
				mBlurView = new FrameBlurList(context);
			}
			// Reopening the blur strip highlights the first blur icon.
			mBlurView.setCurrentFrame(0);
			baseFrameView = mBlurView;
		default:
			break;
		}
		baseFrameView.setOnFrameChooseListener(frameChooseListener);
		baseFrameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT));
		return baseFrameView;
	}
	
	public static List<FrameInfo> getFrameList(Context context) {
		List<FrameInfo> list = new ArrayList<FrameInfo>();
		List<Frame> framelist = FrameFactory.createBlurFrameList(context);
		// A size mismatch skips the whole group instead of pairing only some items; for example, 5
		// blur frames with 5 icons give 5 rows, while 4 frames give none.
		if (framelist != null && framelist.size() == mBlurDrawableArray.length) {
			for (int i=0; i<mBlurDrawableArray.length; i++) {
				list.add(new FrameInfo(mBlurDrawableArray[i],framelist.get(i)));
			}
		}
		framelist = FrameFactory.createColorFrameList(context);
		if (framelist != null && framelist.size() == mColorBackDrawableArray.length) {
			for (int i=0; i<mColorBackDrawableArray.length; i++) {
				list.add(new FrameInfo(mColorBackDrawableArray[i],framelist.get(i)));
			}
		}
		return list;
	}

}
