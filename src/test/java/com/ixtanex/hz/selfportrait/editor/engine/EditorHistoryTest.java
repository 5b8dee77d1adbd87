/*
 * Takes the shared EditorHistory through one session: three steps, an undo, and a new step that
 * cuts off the undone one. It then undoes back to the first step and checks that a step does not
 * hand back the bitmap object it was given.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Undo and redo over the steps of a session. */
@RunWith(RobolectricTestRunner.class)
public class EditorHistoryTest {
    /**
     * Runs both before and after each test, since the history is one shared instance.
     */
    @Before
    @After
    public void clearHistory() {
        EditorHistory.getInstance().clear();
    }

    @Test
    public void aStepAddedAfterUndoDropsTheStepsThatWereUndone() {
        EditorHistory history = EditorHistory.getInstance();
        Bitmap loaded = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        history.addHistory(loaded);
        history.addHistory(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        history.addHistory(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        // previous() steps back from the 3-wide step and returns the 2-wide one, leaving a step to
        // redo.
        assertEquals(2, history.previous().getWidth());
        assertTrue(history.hasNext());
        history.addHistory(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
        assertFalse(history.hasNext());
        // The index counts from zero over the steps 4, 2 and 5 wide; the 3-wide step is gone.
        assertEquals(2, history.getIndex());
        assertEquals(2, history.previous().getWidth());
        assertEquals(4, history.previous().getWidth());
        assertFalse(history.hasPrevious());
        assertNotSame("a step keeps its own copy", loaded, history.original(true));
    }
}
