/*
 * Checks that confirming the one-key beautify tool at its level-5 button adds exactly one history
 * step, saves the chosen level under mSaveOneKeyBeautify and returns to the main editor screen.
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
public class EditorViewOneKeyBeautifyTest extends EditorHarness {
    @Test
    public void theChosenLevelIsAppliedAndSavedAsAStep() {
        open(24);
        answerFace(24);
        click(R.id.editor_onekey_level_5);
        confirm();
        assertEquals(1, EditorHistory.getInstance().getIndex());
        // The level-5 button is saved as "4", one below the number in its id.
        assertEquals("4", saved("mSaveOneKeyBeautify"));
        assertTrue(screen() instanceof EditorViewMain);
    }
}
