/*
 * Opens the graffiti tool and picks the second brush, then strokes across one row of the canvas
 * and confirms. Every pixel in one mosaic cell must then be the same colour. The cell is placed
 * where the picture's parts meet.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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
public class EditorViewGraffitiTest extends EditorHarness {
    @Test
    public void theMosaicBrushPaintsCellsOfTheAverageColour() {
        open(0);
        tool(22);
        RecyclerView brushes = (RecyclerView) screen().findViewById(R.id.graffiti_recyclerview);
        brushes.getChildAt(1).performClick();
        View canvas = screen().findViewById(R.id.graffitiview);
        // Maps picture coordinates, from a 400-wide picture, to the canvas's view pixels.
        float scale = canvas.getWidth() / 400f;
        // A mosaic cell is 8 dp. At a density of 2 that is 16 pixels.
        int cell = Math.round(8 * context.getResources().getDisplayMetrics().density);
        // Scales the picture point (205,155) and rounds it down to a multiple of cell, giving the
        // cell's top-left. With a canvas 800 wide and cell 16, x is 410 rounded to 400 and y is
        // 310 rounded to 304.
        int cx = (int) (205 * scale) / cell * cell, cy = (int) (155 * scale) / cell * cell;
        // The stroke runs along the middle row of that cell: 304 + 8 = 312 in the example.
        float y = cy + cell / 2f;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves 60 ms apart carry the stroke from x 10 to width − 10, across the whole row.
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, MotionEvent.ACTION_MOVE, 10 + i * (canvas.getWidth() - 20) / 10f, y, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, canvas.getWidth() - 10, y, 0));
        confirm();
        Bitmap result = step();
        // The step comes out at the canvas's width, so the cell coordinates in view pixels apply
        // to it directly.
        assertEquals(canvas.getWidth(), result.getWidth());
        int first = result.getPixel(cx, cy);
        for (int dy = 0; dy < cell; dy++) {
            for (int dx = 0; dx < cell; dx++) {
                assertEquals(first, result.getPixel(cx + dx, cy + dy));
            }
        }
        // The cell across the four parts is their blend, none of the four colours.
        int c = colorAt(result, cx, cy);
        assertTrue(Math.abs(android.graphics.Color.red(first) - android.graphics.Color.red(c)) > 40
                || Math.abs(android.graphics.Color.green(first) - android.graphics.Color.green(c)) > 40
                || Math.abs(android.graphics.Color.blue(first) - android.graphics.Color.blue(c)) > 40);
    }
}
