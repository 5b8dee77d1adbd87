package com.melnetor.selfie.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import best.sweet.selfie.host.AppHost;

/**
 * Route names lead to their screens with the extras the callers chain, through the app's own
 * callers of the Router.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /** The home-screen shortcut opens the home screen ("main") asking for the gallery, and goes. */
    @Test
    public void shortcutRoutesToMainWithGalleryFlag() {
        Activity shortcut = AppHost.start(AppHost.intent("com.melnetor.gallery.ShortCutEmptyActivity", null, null));

        Intent started = shadowOf(shortcut).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.MainActivity", started.getComponent().getClassName());
        assertEquals(shortcut.getPackageName(), started.getComponent().getPackageName());
        assertTrue(started.getBooleanExtra("is_from_shortcut", false));
        assertTrue(shortcut.isFinishing());
    }
}
