/*
 * Starts the shortcut activity and checks the one intent it starts: the home screen class with the
 * go-to-gallery flag set. It also checks that the shortcut activity finishes straight away.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher shortcut: it opens the home screen, asking it to open the gallery, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutEmptyActivityTest {

    @Test
    public void opensTheHomeScreenForTheGalleryAndCloses() {
        ShortCutEmptyActivity activity = Robolectric.buildActivity(ShortCutEmptyActivity.class).setup().get();

        // The first activity started after setup, which is the home screen.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.MainActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(ShortCutEmptyActivity.KEY_GO_TO_GALLERY, false));
        assertTrue(activity.isFinishing());
    }
}
