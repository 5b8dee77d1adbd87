/*
 * A LinearLayout base for the frame option strips, holding the single listener that subclasses
 * notify with the Frame the user picks.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.widget.LinearLayout;

import com.melnetor.frame.Frame;

public class BaseFrameEditorList extends LinearLayout {
	/**
	 * Null until set; subclasses check it before reacting to clicks.
	 */
	protected OnFrameChooseListener frameChooseListener;

	public BaseFrameEditorList(Context context) {
		super(context);
	}
	
	public void setOnFrameChooseListener(OnFrameChooseListener frameChooseListener){
		this.frameChooseListener = frameChooseListener;
	}
	

	public interface OnFrameChooseListener{
		void onFrameChooseListener(Frame frame);
	}
}
