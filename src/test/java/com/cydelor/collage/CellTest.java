/*
 * Draws a Cell into a white 100 x 100 bitmap and samples pixels. This checks how a 200 x 100
 * half-red, half-blue picture is placed to cover the cell, how far a drag may shift it, and that
 * drawSelect frames a selected cell.
 */
package com.cydelor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A collage cell: its picture covers the cell, a drag may move it but never uncover the cell, and a
 * selected cell is framed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellTest {

    /** Left half red, right half blue, twice as wide as high. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        Canvas right = new Canvas(bitmap);
        // Clipping to the right half makes the second fill blue only for x from 100 to 200.
        right.clipRect(100, 0, 200, 100);
        right.drawColor(Color.BLUE);
        return bitmap;
    }

    private static Bitmap draw(Cell cell) {
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A white background means any part of the cell left uncovered would read white.
        out.eraseColor(Color.WHITE);
        cell.draw(new Canvas(out));
        return out;
    }

    @Test
    public void coversItsRegionKeepsItCoveredWhenDraggedAndFramesItWhenSelected() {
        Cell cell = new Cell();
        cell.setImage(picture());
        cell.setRegion(new RectF(0, 0, 100, 100));

        // scaled to cover the square and centred: the middle half of the picture shows
        assertEquals(Color.RED, draw(cell).getPixel(2, 50));
        assertEquals(Color.BLUE, draw(cell).getPixel(97, 50));

        cell.onDown(50, 50);
        cell.onDrag(-45, 0, false);
        // Dragging by −45 puts the picture at −95, so view x 50 is picture x 145, which is blue.
        // The right edge is now at 105.
        assertEquals(Color.BLUE, draw(cell).getPixel(50, 50));

        // the picture's right edge is 5 px past the cell: a further drag of 20 is refused
        cell.onDrag(-20, 0, false);
        assertEquals(Color.BLUE, draw(cell).getPixel(97, 50));
        cell.onUp(false);

        // a tap selects the cell: a frame along its edges, the picture still inside it
        cell.onSingleTapUp();
        Bitmap selected = draw(cell);
        // A frame width of 4 paints along the edges. Pixel (50, 1) lies in the frame, while the
        // centre still shows the picture.
        cell.drawSelect(new Canvas(selected), 4);
        assertEquals(Color.BLUE, selected.getPixel(50, 50));
        assertNotEquals(Color.BLUE, selected.getPixel(50, 1));
    }
}
