/*
 * Wraps the adjust filter from FilterFactory in a program and forwards each setter's float to a
 * shader uniform of the given name.
 */
package com.melnetor.filter;

public class AdjustFilterProgram extends FilterProgram {
	
	public AdjustFilterProgram(){
		super(FilterFactory.getAdjustFilter());
	}
	
	public void setBrightness(float val){
		setUniform1f("bright", val);
	}
	
	public void setBlur(float val){
		setUniform1f("blur", val);
	}
	
	public void setVignette(float val){
		setUniform1f("vignette", val);
	}
}
