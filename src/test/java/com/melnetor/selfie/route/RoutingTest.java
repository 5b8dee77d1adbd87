/*
 * Drives two of the app's own callers of the route table and checks the Intent each one starts.
 * One is the shortcut screen launched through AppHost; the other is a home banner action run on a
 * plain Activity. Each test reads the started intent from the Robolectric shadow of the screen
 * that made it, so no other screen is actually created.
 */
package com.melnetor.selfie.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.melnetor.selfie.mainpage.MainpageBackgroundAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
        // AppHost.start brings the shortcut screen up from an intent naming its class, so the
        // forwarding it does while starting can be read back below.
        Activity shortcut = AppHost.start(AppHost.intent("com.melnetor.gallery.ShortCutEmptyActivity", null, null));

        Intent started = shadowOf(shortcut).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.MainActivity", started.getComponent().getClassName());
        assertEquals(shortcut.getPackageName(), started.getComponent().getPackageName());
        assertTrue(started.getBooleanExtra("is_from_shortcut", false));
        // The shortcut screen is expected to finish once it has forwarded to the home screen.
        assertTrue(shortcut.isFinishing());
    }

    /**
     * A home banner link "editor@3" opens the gallery for editing in mode 3. "gallery" is listed by
     * two route tables; it leads to the gallery module's screen, which the app has.
     */
    @Test
    public void editorLinkRoutesToGalleryScreenWithMode() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Per the expectations below, "editor@3" leads to the gallery screen with
        // extra_switch_mode set to 3; "home" is the place the action is reported from.
        MainpageBackgroundAction.setAction(home, new ImageView(home), "editor@3", "home");

        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The banner opens the gallery for a result with request code 41, and the intent is pinned
        // to the best.sweet.selfie package so it resolves within the app.
        assertEquals(41, started.requestCode);
        assertEquals("com.melnetor.gallery.version2.GalleryActivityII",
                started.intent.getComponent().getClassName());
        assertEquals(3, started.intent.getIntExtra("extra_switch_mode", 0));
        assertEquals("best.sweet.selfie", started.intent.getPackage());
    }
}
