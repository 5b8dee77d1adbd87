package com.ixtanex.hz.selfportrait.editor.engine2;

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
}
