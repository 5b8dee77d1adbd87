/*
 * Builds TimeCtrlTransWidget through its Builder from a config asset, a display rect, the
 * picture's rect and the text. It checks where the widget lands by mapping a rect of the display's
 * own size through the display's matrix, which gives the box it covers on screen. The second test
 * also draws the widget with its border and finds the first painted pixel along the box's middle
 * row.
 */
package com.ixtanex.hz.selfportrait.editor.engine2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.cydelor.common.ui.editor.BackGroundWithColorTextDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A time stamp built from its config file, as the stamp tool builds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeCtrlTransWidgetTest {
    @Test
    public void theConfigMakesTheTimeTextOnAColourCentredInTheRect() {
        // Its centre is (160, 160), which the mapped box must match within 1 px.
        RectF rect = new RectF(0, 40, 320, 280);
        TimeCtrlTransWidget widget = new TimeCtrlTransWidget.Builder(RuntimeEnvironment.getApplication())
                .config("stamps/times/0/config.json")
                .setDisplayRect(rect, 4, false)
                .setImageDispRect(rect)
                .setText("09:05")
                .create();
        assertTrue(widget.getDisplay() instanceof BackGroundWithColorTextDisplay);
        assertEquals("09:05", widget.getText().toString());
        RectF shown = new RectF(0, 0, widget.getDisplay().getOriginalWidth(), widget.getDisplay().getOriginalHeight());
        widget.getDisplay().getDisplayMatrix().mapRect(shown);
        assertEquals(rect.centerX(), shown.centerX(), 1f);
        assertEquals(rect.centerY(), shown.centerY(), 1f);
    }

    @Test
    public void theBorderOfAWeekdayStampHugsItsText() {
        // built as TimeCtrlManager builds the weekday stamp, with its fixed 30dp text
        RectF rect = new RectF(0, 0, 320, 320);
        TimeCtrlTransWidget widget = new TimeCtrlTransWidget.Builder(RuntimeEnvironment.getApplication())
                .config("stamps/times/3/config.json")
                .setShowBorderEnable(true)
                .setDisplayRect(rect, 4, false)
                .setImageDispRect(rect)
                .setPaintSize(30)
                .setText("MONDAY")
                .create();
        RectF shown = new RectF(0, 0, widget.getDisplay().getOriginalWidth(), widget.getDisplay().getOriginalHeight());
        widget.getDisplay().getDisplayMatrix().mapRect(shown);
        // A new ARGB_8888 bitmap is fully transparent, so the first pixel with alpha above zero is
        // the left edge of what was drawn.
        Bitmap screen = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        widget.showCtrl(false, true);
        widget.draw(new Canvas(screen));
        int left = 0;
        // The scan has no bound: on a row with nothing drawn, left would reach 320, where getPixel
        // throws.
        while (Color.alpha(screen.getPixel(left, (int) shown.centerY())) == 0) {
            left++;
        }
        // Within 2 px of the box's left edge, so the border starts where the text's box does.
        assertEquals(shown.left, left, 2f);
    }
}
