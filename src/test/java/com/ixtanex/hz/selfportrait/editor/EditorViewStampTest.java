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
public class EditorViewStampTest extends EditorHarness {
    @Test
    public void aStickerOfTheCategoryTheGalleryNamesIsStampedInTheMiddle() {
        open(0, "sticker_type", "Emojis");
        idle(2000);
        RecyclerView stamps = (RecyclerView) screen().findViewById(R.id.stamp_list);
        stamps.getChildAt(1).findViewById(R.id.filter_frame_fl).performClick();
        idle(200);
        confirm();
        assertEquals(1, EditorHistory.getInstance().getIndex());
        int p = step().getPixel(200, 150);
        assertEquals(70, Color.red(p), 20);
        assertEquals(160, Color.green(p), 20);
        assertEquals(240, Color.blue(p), 20);
        assertEquals(RED, colorAt(step(), 40, 40));
    }
}
