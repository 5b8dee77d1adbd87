/*
 * Uploads an NV21 frame as a full-size luminance texture and a half-size interleaved chroma
 * texture, bound in draw as sTexY and sTexVU. After recycle, setFrame does nothing.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.Texture;

public class YUVFilterProgram extends FilterProgram {

	private Texture mTexY = null;
	private Texture mTexUV = null;

	public YUVFilterProgram() {
		super(FilterFactory.getNV21Filter());
		mTexY = new Texture();
		mTexUV = new Texture();
	}

	public void setFrame(byte[] data, int w, int h) {
		if (mTexY == null || mTexUV == null) {
			return;
		}
		// Chroma starts after h rows of w rounded up to a multiple of 4. For example, w 638 gives
		// rows of 640.
		int yLineSize = ((w + 3) / 4) * 4;
		mTexY.load(data, 0, w, h, GLES20.GL_LUMINANCE);
		mTexUV.load(data, yLineSize * h, w / 2, h / 2,
				GLES20.GL_LUMINANCE_ALPHA);
	}

	@Override
	public void draw() {
		setUniformTexture("sTexY", mTexY);
		setUniformTexture("sTexVU", mTexUV);
		super.draw();
	}

	@Override
	public void recycle() {
		if (mTexY != null) {
			mTexY.recycle();
			mTexY = null;
		}
		if (mTexUV != null) {
			mTexUV.recycle();
			mTexUV = null;
		}
		super.recycle();
	}

}
