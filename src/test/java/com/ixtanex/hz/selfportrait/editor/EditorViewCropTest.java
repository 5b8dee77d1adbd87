/*
 * Opens tool 5, picks the 1:1 crop and confirms. The 400x300 picture becomes a 300x300 step, with
 * RED at its top-left and YELLOW at its bottom-right, and the editor returns to the main screen.
 */
package com.ixtanex.hz.selfportrait.editor;

import com.melnetor.faceeditor.R;
import com.melnetor.selfie.editor.advance.EditorHarness;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorViewCropTest extends EditorHarness {
    @Test
    public void aSquareCropOfThePictureBecomesTheNextStep() {
        open(0);
        tool(5);
        click(R.id.btn_crop_1_1);
        confirm();
        assertEquals(1, EditorHistory.getInstance().getIndex());
        assertEquals(300, step().getWidth());
        assertEquals(300, step().getHeight());
        assertEquals(RED, colorAt(step(), 10, 10));
        assertEquals(YELLOW, colorAt(step(), 290, 290));
        assertTrue(screen() instanceof EditorViewMain);
    }
}
