/*
 * Draws a texture into one quarter of clip space, chosen by a cell number that is stored before
 * each draw; the vertex positions are rebuilt from that cell whenever the vertex attributes are
 * set.
 */
package com.melnetor.filter;

import com.melnetor.gles.Program;
import com.melnetor.gles.Texture;

/**
 * Draws a whole picture into one quarter of the target, for the four-grid stickers: cell 0 is the
 * top-left quarter, then top-right, bottom-left and bottom-right.
 */
public class TransFourProgram extends Program {

    private int mCell = 0;

    public TransFourProgram() {
        super(FilterFactory.PASS_VERTEX, FilterFactory.PASS_FRAGMENT);
    }

    public void setImageTexture(Texture texture) {
        setUniformTexture("texture", texture);
    }

    @Override
    protected void setVetextAttribs() {
        // Picture rows run from y = -1 (top) to 1, as in every pass of the engine.
        float left = (mCell % 2) - 1f;
        // Integer division picks the row, e.g. cell 3 gives left 0 and top 0, the quarter spanning
        // 0 to 1 on both axes; cells past 3 give a top of 1 or more, outside the -1 to 1 range.
        float top = (mCell / 2) - 1f;
        setVetextAttribPointer("aPosition", new float[]{left, top, left + 1, top, left, top + 1, left + 1, top + 1});
        setVetextAttribPointer("aTextureCoord", TEXTURE_COOD);
    }

    public void draw(int cell) {
        mCell = cell;
        draw();
    }
}
