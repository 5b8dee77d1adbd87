/*
 * GL program that draws an image texture with a watermark texture blended over it, sampling the
 * watermark through a 3x3 placement matrix. Callers set the bitmap and the matrix once and the
 * image texture for each frame, then call draw, which binds the watermark texture before drawing.
 */
package com.melnetor.camerautil;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.melnetor.gles.Program;
import com.melnetor.gles.Texture;

public class WaterMarkProgram extends Program {
	private static final String WARTERMARK_VT = "attribute vec4 aPosition;"
			+"attribute vec2 aTextureCoord;"
			+"varying vec2 vTextureCoord;"
			+"void main() {"
			 + "    gl_Position = aPosition;"
			 + "    vTextureCoord = aTextureCoord;"
			 +"}";
	/**
	 * Each fragment maps its coordinate as (u, v, 1) through the matrix to find the watermark
	 * sample, then lays that colour over the image, weighting the image by one minus the
	 * watermark's alpha; alpha 1 shows only the watermark, and alpha 0 with zero colour shows only
	 * the image.
	 */
	private static final String WARTERMARK_FRAGNEBT = "precision mediump float;"
			+"varying vec2 vTextureCoord;"
			+"uniform sampler2D texture;"
			+"\tuniform sampler2D warterMark; "
			+ "uniform mat3 matWaterMark;"
			+"void main() {"
			 + "   vec2 markCood = (vec3(vTextureCoord, 1.0)*matWaterMark).xy;"
			 + "   vec4 markColor = texture2D(warterMark, markCood);"
			 + "   vec4 color = texture2D(texture, vTextureCoord);"
			 + "   color = markColor + color*(1.0-markColor.a);"
			 + "   gl_FragColor = color;"
			 +"}";
	private float[] mMatTmp = new float[9];
	private Texture mTexWaterMark = null;
	
	public WaterMarkProgram(){
		super(WARTERMARK_VT, WARTERMARK_FRAGNEBT);
	}
	public void setImageTexture(Texture tex){
		this.setUniformTexture("texture", tex);
	}
	
	/**
	 * Reuses one texture object and reloads it with each new bitmap.
	 */
	public void setWarterMark(Bitmap bitmap){
		if(mTexWaterMark == null){
			mTexWaterMark = new Texture();
		}
		mTexWaterMark.load(bitmap);
	}
	
	public void setWaterMarkMatrix(Matrix mat) {
		 // Android's Matrix writes its nine values row by row into the reused buffer.
		 mat.getValues(mMatTmp);
	    this.setUniformMatrix3fv("matWaterMark", mMatTmp);
	}
	
	@Override
	public void draw(){
		if(mTexWaterMark != null){
			this.setUniformTexture("warterMark", mTexWaterMark);
		}
		super.draw();
	}
	
	@Override
	public void recycle(){
		super.recycle();
		if(mTexWaterMark != null){
			mTexWaterMark.recycle();
			mTexWaterMark = null;
		}
	}
}
