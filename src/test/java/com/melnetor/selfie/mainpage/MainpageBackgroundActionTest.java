/*
 * Calls MainpageBackgroundAction.setAction with each form of action string the home screen hands
 * over and checks the intent that comes out. Every start is queued on the shadow activity and each
 * getNextStarted... call pops the oldest one, so the checks must follow the order of the calls.
 * setUp resets the config and initialises the Router before any test, which the "router@" form
 * needs.
 */
package com.melnetor.selfie.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FreshConfig;
import com.melnetor.selfie.route.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The home screen's link router: each form of link opens its target as the banners and the top
 * picture hand it over.
 */
@RunWith(RobolectricTestRunner.class)
public class MainpageBackgroundActionTest {
    private Activity mActivity;
    private ShadowActivity mShadow;

    @Before
    public void setUp() {
        // A plain set-up Activity is the starting point whose started intents the shadow records.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mShadow = shadowOf(mActivity);
        FreshConfig.reset();
        Router.init(mActivity.getApplicationContext());
    }

    @Test
    public void shopLinksOpenTheShopForAResultMarkedWithTheirPage() {
        // An intent URI naming another package's ShopActivity; the checks expect the started
        // component in the app's own package, started for result with request code 71, the push
        // flag set and the page passed on as "frompage".
        MainpageBackgroundAction.setAction(mActivity, null,
                "#Intent;component=other.app/com.melnetor.shop.ShopActivity;end", "top_banner");
        ShadowActivity.IntentForResult shop = mShadow.getNextStartedActivityForResult();
        assertEquals(71, shop.requestCode);
        assertEquals("best.sweet.selfie", shop.intent.getComponent().getPackageName());
        assertTrue(shop.intent.getBooleanExtra("extra_key_shop_from_push", false));
        assertEquals("top_banner", shop.intent.getStringExtra("frompage"));

        // A bare shop class name is handled the same way, with its own page name carried through.
        MainpageBackgroundAction.setAction(mActivity, null, "com.melnetor.shop.ShopActivity", "bottom_banner");
        shop = mShadow.getNextStartedActivityForResult();
        assertEquals(71, shop.requestCode);
        assertEquals("bottom_banner", shop.intent.getStringExtra("frompage"));
    }

    @Test
    public void classNamesWebLinksAndRoutesOpenTheirTargets() {
        // Other class names are started directly, not for a result, with FLAG_ACTIVITY_NEW_TASK
        // set.
        MainpageBackgroundAction.setAction(mActivity, null, "com.melnetor.share.WebShareActivity", "x");
        Intent byName = mShadow.getNextStartedActivity();
        assertEquals("com.melnetor.share.WebShareActivity", byName.getComponent().getClassName());
        assertTrue((byName.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Web links are opened as ACTION_VIEW on the link itself, whatever their host.
        MainpageBackgroundAction.setAction(mActivity, null, "https://play.google.com/store/apps/details?id=x", "x");
        Intent store = mShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());

        MainpageBackgroundAction.setAction(mActivity, null, "http://news.example/spring", "x");
        Intent page = mShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("news.example", page.getData().getHost());

        // A link whose path is valentine2019 opens the camera instead of a viewer.
        MainpageBackgroundAction.setAction(mActivity, null, "http://news.example/valentine2019", "x");
        Intent valentine = mShadow.getNextStartedActivity();
        assertEquals("com.melnetor.selfie.camera.CameraActivity", valentine.getComponent().getClassName());

        // "router@" followed by a route name starts that route's activity, here the shop.
        MainpageBackgroundAction.setAction(mActivity, null, "router@shop", "x");
        assertEquals("com.melnetor.shop.ShopActivity", mShadow.getNextStartedActivity().getComponent().getClassName());

        // "editor@" followed by a mode number opens the gallery for result with request code 41,
        // carrying the number as extra_switch_mode: "editor@3" gives 3.
        MainpageBackgroundAction.setAction(mActivity, null, "editor@3", "x");
        ShadowActivity.IntentForResult gallery = mShadow.getNextStartedActivityForResult();
        assertEquals(41, gallery.requestCode);
        assertEquals(3, gallery.intent.getIntExtra("extra_switch_mode", -1));
        assertEquals("com.melnetor.gallery.version2.GalleryActivityII", gallery.intent.getComponent().getClassName());
    }
}
