/*
 * Draws one texture through the engine's pass-through shaders and feeds it the screen-oriented
 * texture coordinates below, so the picture comes out upright on screen.
 */
package com.melnetor.filter;

import com.melnetor.gles.Program;
import com.melnetor.gles.Texture;

/**
 * Draws the engine's result onto the screen. The engine keeps a picture's top row at texture row
 * 0, while the screen's row 0 is at the bottom, so the picture is turned over on the way.
 */
public class RenderProgram extends Program {

    /**
     * Holds one (u, v) pair per vertex, with v set to 1 for the first two vertices and 0 for the
     * last two.
     */
    private static final float[] SCREEN_TEXTURE_COOD = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    public RenderProgram() {
        super(FilterFactory.PASS_VERTEX, FilterFactory.PASS_FRAGMENT);
    }

    public void setImageTexture(Texture texture) {
        setUniformTexture("texture", texture);
    }

    @Override
    protected void setVetextAttribs() {
        setVetextAttribPointer("aPosition", VERTEXT_COOD);
        setVetextAttribPointer("aTextureCoord", SCREEN_TEXTURE_COOD);
    }
}
