/*
 * Opens the frame tool and clicks the item at position 5 in the frame list, then confirms. The
 * 400x300 picture is set on a 400x400 square. The corner at (5,5) shows the frame's white, while
 * the two other points land in the picture's RED and YELLOW parts.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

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
public class EditorViewFrameTest extends EditorHarness {
    @Test
    public void aColourFrameSetsThePictureOnASquareOfThatColour() {
        open(0);
        tool(16);
        // On the first visit the list scrolls to its end and back, to show what it holds.
        idle(5000);
        RecyclerView frames = (RecyclerView) screen().findViewById(R.id.frame_recyclerview);
        // The holder at position 5 only exists once that item has been scrolled into view and laid
        // out, which the short idle allows.
        frames.scrollToPosition(5);
        idle(200);
        frames.findViewHolderForAdapterPosition(5).itemView.performClick();
        confirm();
        assertEquals(400, step().getWidth());
        assertEquals(400, step().getHeight());
        // The square has 100 more rows than the picture, and (5,5) falls in that frame area.
        assertEquals(Color.WHITE, colorAt(step(), 5, 5));
        assertEquals(RED, colorAt(step(), 30, 80));
        assertEquals(YELLOW, colorAt(step(), 370, 320));
    }
}
