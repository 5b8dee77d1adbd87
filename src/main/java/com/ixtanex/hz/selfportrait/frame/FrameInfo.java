/*
 * Pairs a thumbnail drawable resource id with the Frame it shows, for use as one adapter row.
 */
package com.ixtanex.hz.selfportrait.frame;

import com.melnetor.frame.Frame;

public class FrameInfo {

	private int thumbId;

	private Frame mFrame;

	public FrameInfo(int id, Frame frame) {
		thumbId = id;
		mFrame = frame;
	}

	public int getThumbId() {
		return thumbId;
	}

	public Frame getFrame() {
		return mFrame;
	}

}
