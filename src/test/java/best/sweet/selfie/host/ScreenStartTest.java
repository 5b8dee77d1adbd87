/*
 * Checks that the editor's text screen, started through AppHost from a class name and a string
 * extra, fills its input from that extra. On confirm it must finish with RESULT_OK and the edited
 * text under the same key.
 */
package best.sweet.selfie.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.melnetor.faceeditor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A screen of the app started the way the launcher starts one (manifest entry, Intent with string
 * extras) shows its layout's views: the editor's text entry screen, over the photo being edited.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenStartTest {

    @After
    public void clearHistory() {
        // EditorHistory is a singleton, so the bitmap a test pushes would otherwise remain for the
        // next test.
        EditorHistory.getInstance().clear();
    }

    @Test
    public void textEntryScreenShowsAndReturnsTheText() {
        // Puts a blank 40x30 bitmap in the history before the start, as the photo the screen is
        // shown over.
        EditorHistory.getInstance().addHistory(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Activity screen = AppHost.start(AppHost.intent("com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity",
                null, Collections.singletonMap("extra_text_string", "Hello")));

        assertFalse(screen.isFinishing());
        EditText text = (EditText) screen.findViewById(R.id.edittext);
        assertEquals("Hello", text.getText().toString());

        text.setText("Hello there");
        // The expected result is the input's current text, so the edit made just above is what
        // must come back, not the extra the screen started with.
        screen.findViewById(R.id.btn_crop_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Hello there", shadowOf(screen).getResultIntent().getStringExtra("extra_text_string"));
    }
}
