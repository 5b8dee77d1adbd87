/*
 * Starts the launcher's home screen against the test backend, with the settings renewed, and
 * checks each of its jobs from the outside. Most tests skip the launch page and then click a view
 * or a dialog button, and read the next started activity or dialog from Robolectric's shadows.
 * Background work such as the update check, the subscription sync and the country list is awaited
 * by polling with short sleeps. Remote configuration values are fed through system properties, and
 * each test that sets one clears it and reloads the configuration afterwards.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydelor.billing.InAppBillingManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.util.CommonConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import best.sweet.selfie.host.AppHost;
import best.sweet.selfie.host.BackendServer;

/**
 * The home screen as the launcher starts it: each of its jobs, from the buttons and banners to
 * the update prompt, the permission notices, the subscription sync and the ads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Before
    public void setUp() {
        // Each test gets a running backend and new settings singletons, so stored counters and
        // flags start empty.
        BackendServer.start();
        FreshConfig.reset();
    }

    /**
     * Starts the launcher activity as the launcher does, with the launch page still showing.
     */
    private static MainActivity start() {
        return AppHost.start(AppHost.intent(AppHost.launcherActivity(), null, null));
    }

    /** Starts the home screen and skips the launch page. */
    private static MainActivity launch() {
        MainActivity home = start();
        // The skip button can be absent, as it is once the subscription has removed the ads, so it
        // is clicked only when found.
        View skip = home.findViewById(R.id.tv_ad_skip);
        if (skip != null) {
            skip.performClick();
        }
        return home;
    }

    /**
     * Only dialogs still showing count, because getShownDialogs also keeps dialogs that were shown
     * earlier and since dismissed.
     */
    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing was started; otherwise it takes the next started activity off the
     * queue and returns its class name.
     */
    private static String started(ShadowActivity shadow) {
        Intent next = shadow.getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A finger pulled down from (x, y) by dy pixels and lifted; the animations run out. */
    private static void pull(MainActivity home, float x, float y, float dy) {
        // Ten moves, 10 ms apart, spread dy evenly; for example, dy 600 moves 60 px at a time down
        // to y + 600. The up event at t + 120 ends the gesture, and 500 ms of looper time lets the
        // animations finish.
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void theCameraOpensByItsButtonAndByPullingThePageDown() {
        MainActivity home = launch();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.main_btn_camera_pressed).performClick();
        Intent camera = shadow.getNextStartedActivity();
        assertEquals("com.melnetor.selfie.camera.CameraActivity", camera.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, camera.getAction());
        // The camera button marks the start as coming from the home screen.
        assertTrue(camera.getBooleanExtra("from_home_to_camera", false));

        // A touch on the title bar that hardly moves is no pull: nothing opens.
        pull(home, 360, 56, 1);
        assertNull(started(shadow));
        // A pull over more than a third of the screen goes on into the camera.
        pull(home, 360, 56, 600);
        camera = shadow.getNextStartedActivity();
        assertEquals("com.melnetor.selfie.camera.CameraActivity", camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("from_home_to_camera", false));
    }

    @Test
    public void theSettingsButtonOpensTheSettings() {
        MainActivity home = launch();
        home.findViewById(R.id.iv_mainact_setting).performClick();
        assertEquals("com.melnetor.selfie.setting.SettingActivity", started(shadowOf(home)));
    }

    @Test
    public void theAvatarOpensTheSignInAndThenTheUserCentre() {
        MainActivity home = launch();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.iv_home_page_user).performClick();
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        // The sign-in screen opens for a result under request code 8, and the result below is
        // delivered under the same code.
        assertEquals(8, login.requestCode);
        assertEquals("com.cydelor.challenge.login.LoginActivity", login.intent.getComponent().getClassName());
        assertEquals("login/a", login.intent.getStringExtra("config"));

        // The sign-in screen stores the user and answers OK: the user centre follows.
        home.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE).edit()
                .putString("sp_key_user_info", "{\"uid\":\"u1\",\"token\":\"t1\"}").commit();
        shadow.callOnActivityResult(8, MainActivity.RESULT_OK, null);
        assertEquals("com.cydelor.challenge.userprofile.CurrentUserProfileActivity", started(shadow));
    }

    @Test
    public void eachHomeButtonOpensItsScreen() {
        MainActivity home = launch();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.main_btn_edit).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.OPEN_GALLER, gallery.requestCode);
        assertEquals("com.melnetor.gallery.version2.GalleryActivityII", gallery.intent.getComponent().getClassName());

        home.findViewById(R.id.main_btn_collage).performClick();
        ShadowActivity.IntentForResult collage = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.OPEN_COLLAGE, collage.requestCode);
        assertEquals("com.melnetor.selfie.GalleryCollageActivity", collage.intent.getComponent().getClassName());

        home.findViewById(R.id.main_btn_makeup).performClick();
        ShadowActivity.IntentForResult makeup = shadow.getNextStartedActivityForResult();
        assertEquals("com.melnetor.gallery.version2.GalleryActivityII", makeup.intent.getComponent().getClassName());
        // Makeup goes through the gallery, with the fromMKCamera extra set.
        assertTrue(makeup.intent.getBooleanExtra("fromMKCamera", false));

        home.findViewById(R.id.main_btn_shop).performClick();
        ShadowActivity.IntentForResult shop = shadow.getNextStartedActivityForResult();
        // The shop opens under request code 71.
        assertEquals(71, shop.requestCode);
        assertEquals("com.melnetor.shop.ShopActivity", shop.intent.getComponent().getClassName());

        home.findViewById(R.id.main_btn_social).performClick();
        assertEquals("com.cydelor.challenge.vote.MatchActivity", started(shadow));
    }

    @Test
    public void theTopPictureAndTheBottomListOpenTheirLinks() {
        MainActivity home = launch();
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.layout_ad_default_img).performClick();
        ShadowActivity.IntentForResult shop = shadow.getNextStartedActivityForResult();
        assertEquals(71, shop.requestCode);
        assertEquals("com.melnetor.shop.ShopActivity", shop.intent.getComponent().getClassName());
        // Without ads, the default top picture opens the shop, with frompage set to top_banner.
        assertEquals("top_banner", shop.intent.getStringExtra("frompage"));

        home.findViewById(R.id.iv_home_page_bottom_list).performClick();
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.OPEN_GALLER, editor.requestCode);
        assertEquals("com.melnetor.gallery.version2.GalleryActivityII", editor.intent.getComponent().getClassName());
        // The default bottom list entry opens the gallery with switch mode 7.
        assertEquals(7, editor.intent.getIntExtra("extra_switch_mode", -1));
    }

    @Test
    public void anEmptySavedBottomListGivesWayToTheFetchedOne() {
        // an earlier start saved a fetch without any slot; this one brings a slot
        AppConfig.getInstance().appContext.getSharedPreferences("sp_name_banner", Context.MODE_PRIVATE).edit()
                .putString("sp_key_bottom_banner_list", "[]").commit();
        // Values are passed to the remote configuration as system properties with the library's
        // prefix; slot 1 jumps to editor@3, which is expected below to arrive as extra_switch_mode
        // 3.
        System.setProperty(FirebaseRemoteConfig.PROPERTY_PREFIX + "ss_operation_button_list_1_jump", "editor@3");
        System.setProperty(FirebaseRemoteConfig.PROPERTY_PREFIX + "ss_operation_bottom_list_1_thumb",
                "drawable/home_banner_bottom_default_bg");
        try {
            MainActivity home = launch();
            home.findViewById(R.id.iv_home_page_bottom_list).performClick();
            ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
            assertEquals("com.melnetor.gallery.version2.GalleryActivityII", editor.intent.getComponent().getClassName());
            assertEquals(3, editor.intent.getIntExtra("extra_switch_mode", -1));
        } finally {
            // The properties are cleared, and a fetch with no cache time followed by activation
            // reloads the configuration, so later tests do not see this slot.
            System.clearProperty(FirebaseRemoteConfig.PROPERTY_PREFIX + "ss_operation_button_list_1_jump");
            System.clearProperty(FirebaseRemoteConfig.PROPERTY_PREFIX + "ss_operation_bottom_list_1_thumb");
            FirebaseRemoteConfig.getInstance().fetch(0);
            FirebaseRemoteConfig.getInstance().activateFetched();
        }
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedOnTheNextStart() throws Exception {
        MainActivity first = launch();
        // The first start saves the server's update answer in CheckUpdateServer in the files
        // directory; the test waits up to five seconds for it and expects no prompt on this start.
        File cache = new File(first.getFilesDir(), "CheckUpdateServer");
        for (int i = 0; i < 100 && !cache.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cache.exists());
        assertNull(shownDialogWith(R.id.tv_version_compare));

        // A second start offers the newer version; its dialog is polled for because it shows only
        // after background work, and its text must name 99.0.0.
        MainActivity second = launch();
        Dialog update = null;
        for (int i = 0; i < 100 && update == null; i++) {
            Thread.sleep(50);
            AppHost.idle();
            update = shownDialogWith(R.id.tv_version_compare);
        }
        assertNotNull(update);
        String versions = ((TextView) update.findViewById(R.id.tv_version_compare)).getText().toString();
        assertTrue(versions, versions.contains("99.0.0"));
        // Confirming closes the dialog and opens the app's store page.
        update.findViewById(R.id.alter_dialog_confirm).performClick();
        assertFalse(update.isShowing());
        assertEquals("market://details?id=best.sweet.selfie", shadowOf(second).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePermissionNoticesAskForThePermissions() {
        MainActivity home = launch();
        // The first dialog with a confirm button shown at start is the permission notice;
        // confirming it requests permissions that include the camera.
        Dialog guide = shownDialogWith(R.id.alter_dialog_confirm);
        assertNotNull(guide);
        guide.findViewById(R.id.alter_dialog_confirm).performClick();
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        // The European notice, switched on by the remote configuration, shows once on the next start.
        System.setProperty(FirebaseRemoteConfig.PROPERTY_PREFIX + "ss_mainpage_europe_permission", "1");
        try {
            launch();
            MainActivity next = launch();
            Dialog europe = shownDialogWith(R.id.alter_dialog_main_text);
            assertNotNull(europe);
            // Cancel opens the policy page in the settings web screen, and confirm then closes the
            // notice.
            europe.findViewById(R.id.alter_dialog_cancel).performClick();
            Intent policy = shadowOf(next).getNextStartedActivity();
            assertEquals("com.melnetor.selfie.setting.SettingWebActivity", policy.getComponent().getClassName());
            assertTrue(policy.getStringExtra("http").endsWith("/policy.other.html"));
            europe.findViewById(R.id.alter_dialog_confirm).performClick();
            assertFalse(europe.isShowing());
            // Once confirmed, a further start shows the notice no more.
            launch();
            assertNull(shownDialogWith(R.id.alter_dialog_main_text));
        } finally {
            System.clearProperty(FirebaseRemoteConfig.PROPERTY_PREFIX + "ss_mainpage_europe_permission");
            // Clearing the property and reloading the configuration switches the notice off again
            // for later tests.
            FirebaseRemoteConfig.getInstance().fetch(0);
            FirebaseRemoteConfig.getInstance().activateFetched();
        }
    }

    @Test
    public void adsAreAskedForAndTheHomeKeepsItsOwnPictureWhenNoneCome() {
        // Started without skipping, so the launch page can be checked.
        MainActivity home = start();
        View launchPage = home.findViewById(R.id.tv_ad_skip);
        assertTrue(launchPage.isShown());
        // Ad requests under ids 310 and 279 are made at start. Since no ad arrives, the default
        // picture stays visible and the pager stays gone.
        assertTrue(NativeAdsFactory.contains(310));
        assertTrue(NativeAdsFactory.contains(279));
        assertEquals(View.VISIBLE, home.findViewById(R.id.top_banner_ad_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_ad_default_img).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_vp).getVisibility());

        // A back press closes the launch page first, and leaves the home screen open.
        home.onBackPressed();
        assertFalse(launchPage.isShown());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aSubscriptionFoundBySyncTakesTheAdsAway() throws Exception {
        AppConfig config = AppConfig.getInstance();
        // The last sync time is set 31 days back, 31 * 24 * 3600 * 1000 = 2,678,400,000 ms, so
        // this start syncs the subscription. The L suffix keeps the product in a long, because it
        // is larger than the largest int.
        config.setPreferenceValue("sp_key_homepage_syncsubinfo", System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        // A fake vip_month purchase is what the sync finds.
        InAppBillingManager.addPurchaseForTest("vip_month");
        try {
            launch();
            for (int i = 0; i < 100 && !config.isVipAds(); i++) {
                Thread.sleep(20);
                AppHost.idle();
            }
            assertTrue(config.isVipAds());
        } finally {
            // Cleared in finally so that no later test sees the purchase.
            InAppBillingManager.clearPurchasesForTest();
        }
        // The next start reads the stored VIP flag: it has no launch page and no top banner ad,
        // and it shows the pager instead.
        MainActivity home = start();
        assertNull(home.findViewById(R.id.tv_ad_skip));
        assertEquals(View.GONE, home.findViewById(R.id.top_banner_ad_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_vp).getVisibility());
    }

    @Test
    public void theCountryServiceFillsTheCountriesWithoutRating() throws Exception {
        MainActivity home = launch();
        CommonConfig config = CommonConfig.getInstance(home);
        // The country service fills the excluded set in the background, so the set is polled for
        // up to five seconds.
        for (int i = 0; i < 100 && config.getCountryCodeSet().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(new HashSet<>(Arrays.asList("CN", "RU")), config.getCountryCodeSet());
        // The device's own country code is stored as US, apart from the excluded set.
        assertEquals("US", config.getCountryCode());
    }
}
