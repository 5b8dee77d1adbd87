/*
 * Holds one camera frame's data, timestamp, rotation, size and format, tied to the FrameManager it
 * was created with. populate fills a frame in place. release reports the frame to its manager and
 * resets every field to its default. freeze returns a copy with its own byte array.
 */
package com.lanrovo.camerabase.base;

public class CameraFrame {

	public enum FrameFormat {
		OPENGL_TEXTURE,
		NV21_BYTEARRAY
	}

	private byte[] mData = null;
	private long mTime = -1;
	private int mRotation = 0;
	private Size mSize = null;
	private FrameFormat mFormat = FrameFormat.NV21_BYTEARRAY;

	FrameManager frameManager;

	CameraFrame(FrameManager frameManager) {
		this.frameManager = frameManager;
	}

	void populate(byte[] data, long time, int rotation, Size size, FrameFormat format) {
		mData = data;
		mTime = time;
		mRotation = rotation;
		mSize = size;
		mFormat = format;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CameraFrame)) {
			return false;
		}
		// Equality depends on the timestamp alone, so two frames stamped 1000 are equal even when
		// their data differ.
		return ((CameraFrame)obj).mTime == mTime;
	}

	/**
	 * Needs data to be present, since a released frame has null data and copying it would throw;
	 * the copy shares the same manager, so releasing it also reports to that manager.
	 */
	public CameraFrame freeze() {
		byte[] data = new byte[this.mData.length];
		System.arraycopy(this.mData, 0, data, 0, this.mData.length);

		CameraFrame frame = new CameraFrame(this.frameManager);
		frame.populate(data, mTime, mRotation, mSize, mFormat);

		return frame;
	}

	// 释放frame
	public void release() {
		// After detach the manager is null, so release then only resets the fields.
		if (frameManager != null) {
			frameManager.onFrameReleased(this);
		}

		mData = null;
		mRotation = 0;
		mTime = -1;
		mSize = null;
		mFormat = FrameFormat.NV21_BYTEARRAY;
	}

	// 释放frame管理器
	void detach() {
		frameManager = null;
	}

	// 获取frame的数据
	public byte[] getData() {
		return mData;
	}

	// 获取时间戳
	public long getTime() {
		return mTime;
	}

	// 获取旋转角
	public int getRotation() {
		return mRotation;
	}

	// 获取size
	public Size getSize() {
		return mSize;
	}

	public FrameFormat getFormat() {
		return mFormat;
	}

}
