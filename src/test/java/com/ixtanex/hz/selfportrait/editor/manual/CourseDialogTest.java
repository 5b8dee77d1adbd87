/*
 * Shows CourseDialog on a bare activity and presses play. It then steps the main looper's clock
 * until the play button shows again, noting along the way whether the compare dot appeared.
 */
package com.ixtanex.hz.selfportrait.editor.manual;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.melnetor.faceeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teeth tutorial plays the whitening, the brush and the two compares, then offers play again. */
@RunWith(RobolectricTestRunner.class)
public class CourseDialogTest {
    /**
     * Runs what the main looper has due within that many milliseconds of its clock, with no real
     * waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theTeethTutorialReplaysItsStepsAndEndsReadyToPlayAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDialog dialog = new CourseDialog(activity, 17);
        dialog.show();
        View play = dialog.findViewById(R.id.iv_play);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        idle(1000);
        assertTrue(dialog.findViewById(R.id.editor_beauty_manual_whiteteeth).isSelected());
        boolean compared = false;
        // At most 400 steps of 100 ms, or 40 seconds of looper time, ending as soon as play is
        // visible again.
        for (int i = 0; i < 400 && play.getVisibility() != View.VISIBLE; i++) {
            idle(100);
            // Sampled at each step; |= keeps the flag true once the dot has been seen.
            compared |= dialog.findViewById(R.id.iv_course_compare_whitedot).getVisibility() == View.VISIBLE;
        }
        assertTrue(compared);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(dialog.isShowing());
    }
}
