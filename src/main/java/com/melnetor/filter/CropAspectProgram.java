/*
 * Draws a texture as a four-vertex strip and crops it to a target aspect by pulling texture
 * coordinates inward. setImageTexture records the image's short-side to long-side ratio, and
 * setAspect records the target. Each draw rebuilds the coordinates from these two values. If
 * either size is zero or the aspect is unset, the coordinates are not reassigned.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.Program;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.gles.Texture;
import com.melnetor.util.CommonUtil;

public class CropAspectProgram extends Program {

	/**
	 * Zero means no target has been set, and setVetextCoord does nothing while it stays zero.
	 */
	private float mAspect = 0;
	private int mImgH = 0;
	private int mImgW = 0;
    boolean is169Ratio = false;
    
    private static final String VERTEX_SHADER =     
        "attribute vec4 aPosition;"     
      + "attribute vec2 aTextureCoord;"   
      + "varying vec2 vTextureCoord;"     
      + "void main() {"     
      + "    gl_Position = aPosition;"   
      + "    vTextureCoord = aTextureCoord;" 
      + "}";
    
    private static final String FRAGMENT_SHADER =   
         "precision mediump float;"        
         +"varying vec2 vTextureCoord;"    
         +"uniform sampler2D texture;"     
         +"\tvoid main() {"   
         +"    vec4 color = texture2D(texture, vTextureCoord);" 
         +"  gl_FragColor = color;"  
         +"}";
    
	public CropAspectProgram(){
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}
	
	public void setImageTexture(Texture tex){
		setUniformTexture("texture", tex);
		if(tex != null){
			mImgH = tex.getHeight();
			mImgW = tex.getWidth();
		}
		// A null texture keeps the previous dimensions. Zero dimensions leave mPictureApsect at
		// its previous value, which starts at 0.75.
		if(mImgH == 0 || mImgW == 0){
			return;
		}
		// The ratio is always short side over long side, so it never exceeds 1. For example,
		// 1080x1920 gives 0.5625.
		if(mImgH > mImgW){
			mPictureApsect = mImgW * 1.0f / mImgH;
		}else{
			mPictureApsect = mImgH * 1.0f / mImgW;
		}
	}
	
    /**
     * Set the target aspect ratio the picture is cropped to in GPU
     * 
     * @param aspect
     */
    public void setAspect(float aspect){
    	this.is169Ratio = CommonUtil.is169Ratio(aspect);
		mAspect = aspect;
	}
    private float mPictureApsect = 0.75f;
    private void setVetextCoord(){
    	if(mImgH == 0 || mImgW == 0 || mAspect == 0){
    		return;
    	}
    	// Works on copies so the base coordinate arrays stay unchanged between draws.
    	float[] vertex = new float[8];
    	System.arraycopy(VERTEXT_COOD, 0, vertex, 0, VERTEXT_COOD.length);
    	float[] texture = new float[8];
    	System.arraycopy(TEXTURE_COOD, 0, texture, 0, TEXTURE_COOD.length);
    	// Ratios within 0.01 of each other are treated as equal, and the full texture is used.
    	if(Math.abs(mAspect - mPictureApsect) > 0.01){
    		if(mAspect > mPictureApsect){
    			// The target is wider than the picture, so the crop runs along the long side. For
    			// example, picture 0.5625 and target 0.75 give y = (1 - 0.75) / 2 = 0.125. A
    			// portrait picture shifts the odd-index components; a landscape picture shifts the
    			// even ones.
    			float y = (1 - (mPictureApsect / mAspect)) / 2;
    			if(mImgH > mImgW){
	    			texture[1] += y;
	    			texture[3] += y;
	    			texture[5] -= y;
	    			texture[7] -= y;
    			}else{
	    			texture[0] += y;
	    			texture[2] -= y;
	    			texture[4] += y;
	    			texture[6] -= y;
    			}
    		}else{
    			// The target is narrower than the picture, so the crop runs along the short side.
    			// For example, picture 0.75 and target 0.5625 give y = 0.125.
    			float y = (1 - (mAspect/ mPictureApsect)) / 2;
    			if(mImgH > mImgW){
	    			texture[0] += y;
	    			texture[2] -= y;
	    			texture[4] += y;
	    			texture[6] -= y;
    			}else{
	    			texture[1] += y;
	    			texture[3] += y;
	    			texture[5] -= y;
	    			texture[7] -= y;
    			}
    		}
    	}
    	setVetextAttribPointer("aPosition", vertex);
    	setVetextAttribPointer("aTextureCoord", texture);
    }
    
	@Override
	public void draw(){	
		setVetextCoord();
		GLES20.glUseProgram(mProgram);
		ShaderUtil.checkGlError("Program.draw1");
		// Clears to transparent black so areas outside the strip are not left over from an earlier
		// frame.
		GLES20.glClearColor(0f, 0f, 0f, 0f);  
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);  
		ShaderUtil.checkGlError("Program.draw2");
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		ShaderUtil.checkGlError("Program.draw");
		setVetextAttribs();
	}
}
