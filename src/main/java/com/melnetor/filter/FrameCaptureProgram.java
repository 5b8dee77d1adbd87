/*
 * Filter program on the empty filter that binds only vertex position and texture coordinate
 * attributes.
 */
package com.melnetor.filter;

public class FrameCaptureProgram extends FilterProgram {
	public FrameCaptureProgram() {
		super(FilterFactory.getEmptyFilter());
	}

	@Override
	protected void setVetextAttribs() {
		setVetextAttribPointer("aPosition", VERTEXT_COOD);
		setVetextAttribPointer("aTextureCoord", TEXTURE_COOD);
	}

	@Override
	public void recycle() {
		super.recycle();
	}
	
}
