/*
 * Starts TextEditBlurActivity with text under extra_text_string and checks that the edit box shows
 * it. It then replaces the text and checks that the sure button finishes with RESULT_OK and the
 * new text under the same extra.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextEditBlurActivityTest {
    @After
    public void tearDown() {
        // The history is one shared instance, so the step this test adds is removed after it.
        EditorHistory.getInstance().clear();
    }

    @Test
    public void theEnteredTextGoesBackUnderTheSameExtra() {
        // The history holds a 40 by 30 step before the activity is built.
        EditorHistory.getInstance().addHistory(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEditBlurActivity.class)
                .putExtra("extra_text_string", "old");
        TextEditBlurActivity activity = Robolectric.buildActivity(TextEditBlurActivity.class, intent).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.edittext);
        assertEquals("old", text.getText().toString());
        text.setText("new text");
        // The sure button, not a back press, is what sets the result checked below.
        activity.findViewById(R.id.btn_crop_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("new text", shadowOf(activity).getResultIntent().getStringExtra("extra_text_string"));
    }
}
