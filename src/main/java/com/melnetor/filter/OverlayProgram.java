/*
 * Draws an overlay frame given as one semi-planar YUV byte array. setOvlery uploads the w×h
 * luminance plane and, from offset w*h, the half-size interleaved chroma plane as two textures.
 * draw binds these as texY and texVU before the inherited draw.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.Texture;

public class OverlayProgram extends FilterProgram {
    
    private Texture mTexY = null;
    private Texture mTexUV = null;
    

    public OverlayProgram() {
        super(FilterFactory.getOverlayFilter());
        mTexY = new Texture();
        mTexUV = new Texture();
    }
    
    public void setOvlery(byte[] data, int w, int h) {
        mTexY.load(data, 0, w, h, GLES20.GL_LUMINANCE);
        mTexUV.load(data, w*h, w/2, h/2, GLES20.GL_LUMINANCE_ALPHA);
    }
    
    @Override
    public void draw() {
        this.setUniformTexture("texY", mTexY);
        this.setUniformTexture("texVU", mTexUV);
        super.draw();
    }
    
    @Override
    public void recycle() {
        mTexY.recycle();
        mTexUV.recycle();
        super.recycle();
    }

}
