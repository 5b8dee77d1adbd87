/*
 * GL program that draws an image texture with a bitmap watermark composited over it. The fragment
 * shader maps each image coordinate through a 3×3 matrix to find the watermark coordinate, then
 * blends the watermark color over the image color. setImageTexture, setWarterMark and
 * setWaterMarkMatrix supply the inputs. draw binds the watermark only once one has been loaded.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.melnetor.gles.Program;
import com.melnetor.gles.Texture;

public class WaterMarkProgram extends Program {
    
    private Texture mTexWaterMark = null;
    /**
     * Reused buffer for the matrix values, so setWaterMarkMatrix allocates nothing per call.
     */
    private float mMatTmp[] = new float[9];
    
    public WaterMarkProgram() {
        super("attribute vec4 aPosition;"+
                "attribute vec2 aTextureCoord;"+
                "varying vec2 vTextureCoord;"+
                "void main() {"+
                "    gl_Position = aPosition;"+
                "    vTextureCoord = aTextureCoord;"+
                "}",
                WARTERMARK_FRAGNEBT);
    }
    
    public void setImageTexture(Texture tex) {
        this.setUniformTexture("texture", tex);
    }
    
    /**
     * The texture is created on first use and reloaded from each later bitmap.
     */
    public void setWarterMark(Bitmap bmp) {
        if (mTexWaterMark == null) {
            mTexWaterMark = new Texture();
        }
        mTexWaterMark.load(bmp);
    }
    
    public void setWaterMarkMatrix(Matrix matrix) {
        matrix.getValues(mMatTmp);
        this.setUniformMatrix3fv("matWaterMark", mMatTmp);
    }
    
    @Override
    public void draw() {
        if (mTexWaterMark != null) {
            this.setUniformTexture("warterMark", mTexWaterMark);
        }
        super.draw();
    }
    
    @Override
    public void recycle() {
        // The base program is recycled first. The texture is then set to null, so draw skips it
        // and a later setWarterMark creates a new one.
        super.recycle();
        if (mTexWaterMark != null) {
            mTexWaterMark.recycle();
            mTexWaterMark = null;
        }
    }
    
    /**
     * The mark coordinate is the row vector (x, y, 1) times matWaterMark, keeping x and y. The
     * blend markColor + color*(1 - markColor.a) is the premultiplied-alpha over operation. For
     * example, with a mark alpha of 0.25 the image keeps 75% of its color under the mark.
     */
    private static final String WARTERMARK_FRAGNEBT = 
            "precision mediump float;"+
            "varying vec2 vTextureCoord;"+
            "uniform sampler2D texture;"+
            "\tuniform sampler2D warterMark; "+
            "uniform mat3 matWaterMark;"+
            "void main() {"+
            "   vec2 markCood = (vec3(vTextureCoord, 1.0)*matWaterMark).xy;"+
            "   vec4 markColor = texture2D(warterMark, markCood);"+
            "   vec4 color = texture2D(texture, vTextureCoord);"+
            "   color = markColor + color*(1.0-markColor.a);"+
            "   gl_FragColor = color;"+
            "}";

}
