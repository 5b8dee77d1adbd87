/*
 * Turns the picture from open(0) right, flips it left to right and confirms, then checks the
 * step's size and the colour in each quarter.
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
public class EditorViewRotateTest extends EditorHarness {
    @Test
    public void turnedRightAndFlippedLeftRight() {
        open(0);
        tool(20);
        click(R.id.btn_rotate_right);
        click(R.id.btn_rotate_mirrorx);
        confirm();
        // A quarter turn swaps the sides, so the 400 by 300 picture becomes 300 wide and 400 high.
        assertEquals(300, step().getWidth());
        assertEquals(400, step().getHeight());
        // Each sample lies 50 px in from one corner of the result, since 250 is 300 - 50 and 350
        // is 400 - 50.
        assertEquals(RED, colorAt(step(), 50, 50));
        assertEquals(GREEN, colorAt(step(), 250, 50));
        assertEquals(BLUE, colorAt(step(), 50, 350));
        assertEquals(YELLOW, colorAt(step(), 250, 350));
    }
}
