/*
 * Builds a collage from the first three-cell template that CollageFactory returns, fills its cells
 * with three solid-colour bitmaps, and lays it out in a 600 by 400 view. It then checks the square
 * image region, each cell's rectangle, and the colour that createBitmap draws inside each cell.
 * Measure and layout must run before any region is read.
 */
package com.melnetor.collage;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import com.cydelor.assets.TemplateCollage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * A bundled three-cell template, read through its decryption, laid out in a collage view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    /**
     * A solid 60 by 40 bitmap, so any pixel a cell shows from it has that one colour, whatever
     * part of the bitmap the cell crops.
     */
    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void laysTheTemplatesCellsOutInTheViewAndDrawsEachPictureInItsCell() {
        // getTemplates(3) returns templates with three cells, and the first one must be titled
        // grid3.
        List<TemplateCollage> templates = CollageFactory.getInstance(RuntimeEnvironment.getApplication()).getTemplates(3);
        assertEquals("grid3", templates.get(0).getTitle());

        Collage collage = new Collage(RuntimeEnvironment.getApplication());
        collage.setTemplate(templates.get(0));
        collage.setImages(Arrays.asList(filled(Color.RED), filled(Color.GREEN), filled(Color.BLUE)));
        // Exact measure specs and a layout at 600 by 400 give the view the size that its regions
        // are worked out from.
        collage.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        collage.layout(0, 0, 600, 400);

        // a square collage, centred: one cell across the top, two below
        assertEquals(3, collage.getCellsCount());
        // The square side is min(600, 400) = 400, centred horizontally at (600 - 400) / 2 = 100.
        // The region therefore spans x 100 to 500, and the cells split it into a top half and two
        // bottom quarters.
        assertEquals(new RectF(100, 0, 500, 400), collage.getImageRegion());
        assertEquals(new RectF(100, 0, 500, 200), collage.getCell(0).getRegion());
        assertEquals(new RectF(100, 200, 300, 400), collage.getCell(1).getRegion());
        assertEquals(new RectF(300, 200, 500, 400), collage.getCell(2).getRegion());

        // The picture has the region's 400 by 400 size, so picture x = view x - 100. The point
        // (200,100) maps to view (300,100) in cell 0, (100,300) maps to (200,300) in cell 1, and
        // (300,300) maps to (400,300) in cell 2.
        Bitmap picture = collage.createBitmap();
        assertEquals(400, picture.getWidth());
        assertEquals(Color.RED, picture.getPixel(200, 100));
        assertEquals(Color.GREEN, picture.getPixel(100, 300));
        assertEquals(Color.BLUE, picture.getPixel(300, 300));
    }
}
