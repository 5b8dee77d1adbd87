/*
 * Opens tool 6, answers the face step and confirms without moving the slider. This still adds a
 * history step, and mSaveWhiteProgress keeps its starting value of "50".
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
public class EditorViewFaceSliderTest extends EditorHarness {
    @Test
    public void aFaceSliderAtItsStartingStrengthAddsAStepAndKeepsTheStrength() {
        open(6);
        answerFace(6);
        confirm();
        assertEquals(1, EditorHistory.getInstance().getIndex());
        assertEquals("50", saved("mSaveWhiteProgress"));
    }
}
