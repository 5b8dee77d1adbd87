/*
 * Starts the home screen past its launch page before each test. It then checks two sets of rules:
 * when pressing back to leave brings the rating dialog instead, and where a result that names the
 * home screen goes next. Rating cases store a launch count in the rating preferences and press
 * back twice. Result cases store a from_type and a path as the share screen would, then deliver an
 * OK result. A few tests start a second home screen to check what a start with a stored setting or
 * a shortcut extra does.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.melnetor.util.CommonConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import best.sweet.selfie.host.AppHost;
import best.sweet.selfie.host.BackendServer;

/**
 * The rules the home screen rests on: when leaving asks for a rating, and where a result that
 * names the home screen goes on (by the from_type that the share screen stored).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRulesTest {
    /**
     * The home screen started in setUp; a test that starts another replaces it, so the helpers act
     * on that one.
     */
    private MainActivity mHome;
    private ShadowActivity mShadow;

    @Before
    public void setUp() {
        BackendServer.start();
        FreshConfig.reset();
        mHome = AppHost.start(AppHost.intent(AppHost.launcherActivity(), null, null));
        // The launch page is skipped because a back press would otherwise close that page and
        // never reach the leave logic.
        mHome.findViewById(R.id.tv_ad_skip).performClick();
        mShadow = shadowOf(mHome);
    }

    private SharedPreferences likeApp(int launches) {
        // The counters of this version: without the version mark they are wiped as after an update.
        AppConfig config = AppConfig.getInstance();
        // Called before the count is written; calling it afterwards could wipe the count just
        // stored.
        config.isFirstLoadAfterUpdateLikeApp(AppConfig.LikeApp);
        SharedPreferences sp = mHome.getSharedPreferences(AppConfig.LikeApp, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so the activity sees the count without
        // waiting for the disk write.
        sp.edit().putInt(AppConfig.LaunchCount, launches).apply();
        return sp;
    }

    /** The rating dialog, if one was shown. */
    private static Dialog ratingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The rating dialog is recognised by its first star view, not by its class.
            if (dialog.findViewById(R.id.star1) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Two presses in a row fall inside the two-second window, so together they ask to leave.
     */
    private void pressBackTwice() {
        mHome.onBackPressed();
        mHome.onBackPressed();
        AppHost.idle();
    }

    @Test
    public void leavingTakesASecondPressWithinTwoSecondsAndNoRatingBeforeTwelveLaunches() {
        // Eleven launches is one below the twelve the rating needs.
        likeApp(11);
        mHome.onBackPressed();
        assertEquals(mHome.getString(R.string.home_exit_again), ShadowToast.getTextOfLatestToast());
        // 2100 ms lets the two-second window lapse, so the next press only shows the toast again
        // and the one after it leaves.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        mHome.onBackPressed();
        assertFalse(mHome.isFinishing());
        mHome.onBackPressed();
        assertTrue(mHome.isFinishing());
        assertNull(ratingDialog());
    }

    @Test
    public void twelveLaunchesBringTheRatingInsteadOfLeaving() {
        SharedPreferences sp = likeApp(12);
        // With twelve launches, two presses show the rating dialog and the activity stays open.
        pressBackTwice();
        assertFalse(mHome.isFinishing());
        assertTrue(ratingDialog().isShowing());
        // After the dialog shows, ratecount reads 2 and the launch count is back at 0.
        assertEquals(2, sp.getInt("ratecount", 1));
        assertEquals(0, sp.getInt(AppConfig.LaunchCount, -1));

        // Up to three stars lead to the feedback page, four or five to the store.
        Dialog rating = ratingDialog();
        // Two stars, then rate: the low-score page becomes visible and no activity is started.
        rating.findViewById(R.id.star2).performClick();
        rating.findViewById(R.id.tv_rate).performClick();
        assertEquals(View.VISIBLE, rating.findViewById(R.id.rl_123_page).getVisibility());
        assertNull(mShadow.getNextStartedActivity());
        // Changing to five stars on the same dialog and rating again opens the store page and
        // stores likeappOk as true.
        rating.findViewById(R.id.star5).performClick();
        rating.findViewById(R.id.tv_rate).performClick();
        assertEquals("market://details?id=best.sweet.selfie", mShadow.getNextStartedActivity().getDataString());
        assertTrue(sp.getBoolean("likeappOk", false));
    }

    @Test
    public void noRatingInTheCountriesThatTheServerExcludes() {
        // Thirty launches is past the threshold, so only the country rule can hold the dialog
        // back.
        likeApp(30);
        // The current country code and the server's excluded set both hold CN; with that match,
        // leaving goes ahead with no rating.
        mHome.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE).edit()
                .putString(CommonConfig.KEY_COUNTRY_CODE, "CN")
                .putStringSet(CommonConfig.KEY_COUNTRY_CODE_SET, Collections.singleton("CN")).apply();
        pressBackTwice();
        assertTrue(mHome.isFinishing());
        assertNull(ratingDialog());
    }

    @Test
    public void theEighthLaunchOffersTheSubscriptionAndThenLeavingAsksNoRating() {
        // A stored in-app time of 7 makes the next start the eighth, which starts the subscription
        // offer with from set to homepage.
        AppConfig.getInstance().setLogicInAppTime(7);
        MainActivity home = AppHost.start(AppHost.intent(AppHost.launcherActivity(), null, null));
        Intent offer = shadowOf(home).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity", offer.getComponent().getClassName());
        assertEquals("homepage", offer.getStringExtra("from"));

        // mHome is replaced so that likeApp and pressBackTwice act on the second home screen.
        mHome = home;
        home.findViewById(R.id.tv_ad_skip).performClick();
        // Thirty launches would otherwise bring the rating, so the finish shows that no rating is
        // asked after the offer.
        likeApp(30);
        pressBackTwice();
        assertTrue(home.isFinishing());
        assertNull(ratingDialog());
    }

    @Test
    public void aShortcutStartOpensTheGalleryAndClosesWithIt() {
        // The shortcut extra makes the start open the gallery for a result under
        // KEY_SHORT_CUT_TO_GALLERY.
        MainActivity home = AppHost.start(AppHost.intent(AppHost.launcherActivity(), null, null)
                .putExtra("is_from_shortcut", true));
        ShadowActivity shadow = shadowOf(home);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.KEY_SHORT_CUT_TO_GALLERY, gallery.requestCode);
        assertEquals("com.melnetor.gallery.version2.GalleryActivityII", gallery.intent.getComponent().getClassName());
        // An OK result under that request code finishes the home screen.
        shadow.callOnActivityResult(MainActivity.KEY_SHORT_CUT_TO_GALLERY, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void withTheHomePageSwitchedOffTheCameraOpensAtOnce() {
        // With the home-page setting off, a start goes straight on to the camera.
        AppConfig.getInstance().setPreferenceValue(AppConfig.SP_KEY_SETTING_HOME_OPEN, false);
        MainActivity home = AppHost.start(AppHost.intent(AppHost.launcherActivity(), null, null));
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.camera.CameraActivity", camera.getComponent().getClassName());
        // Started this way, the camera gets no from_home_to_camera extra, unlike a start from the
        // button or from a share result.
        assertFalse(camera.hasExtra("from_home_to_camera"));
    }

    /**
     * Stores a from_type and a photo path as the share screen leaves them, then delivers an OK
     * result naming the home screen under request code 1. It checks that the stored type was used
     * up (getType returns -1) and returns the next activity started for a result.
     */
    private ShadowActivity.IntentForResult backFromShare(int fromType) {
        AppConfig.getInstance().setPreferenceValue(AppConfig.FROM_TYPE, fromType);
        AppConfig.getInstance().setPreferenceValue("path", "/sdcard/DCIM/selfie.jpg");
        mShadow.callOnActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("toback", "com.melnetor.selfie.MainActivity"));
        assertEquals(-1, AppConfig.getInstance().getType());
        return mShadow.getNextStartedActivityForResult();
    }

    @Test
    public void resultsNamingTheHomeGoOnByTheirFromType() {
        // From_type 12 goes on to the editor under OPEN_EDITOR.
        ShadowActivity.IntentForResult editor = backFromShare(12);
        assertEquals(MainActivity.OPEN_EDITOR, editor.requestCode);
        assertEquals("com.melnetor.selfie.editor.advance.EditorActivity", editor.intent.getComponent().getClassName());
        assertEquals(Uri.parse("file:///sdcard/DCIM/selfie.jpg"), editor.intent.getData());

        // 13 goes to the gallery and 14 to the collage, each under its own request code.
        assertEquals(MainActivity.OPEN_GALLER, backFromShare(13).requestCode);
        assertEquals(MainActivity.OPEN_COLLAGE, backFromShare(14).requestCode);

        ShadowActivity.IntentForResult contest = backFromShare(18);
        assertEquals(MainActivity.OPEN_BEAUTYCONTEST, contest.requestCode);
        assertEquals("com.melnetor.beautycontest.HomePageActivity", contest.intent.getComponent().getClassName());

        // 19 goes to the camera, marked as coming from the home screen.
        ShadowActivity.IntentForResult camera = backFromShare(19);
        assertEquals("com.melnetor.selfie.camera.CameraActivity", camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("from_home_to_camera", false));

        // With no toback, a shareActivityReturnType of 4 goes on to the camera collage, and the
        // value 4 is passed along.
        mShadow.callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 4));
        ShadowActivity.IntentForResult collageCamera = mShadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.OPEN_CAMERACOLLAGE, collageCamera.requestCode);
        assertEquals(4, collageCamera.intent.getIntExtra("shareActivityReturnType", 0));

        // A result under request 71, the shop's request code, whose intent names the editor class
        // in another package and carries a category id. The home screen starts it again under
        // request 4098, with the package set to this app's.
        mShadow.callOnActivityResult(71, Activity.RESULT_OK, new Intent()
                .setClassName("other.app", "com.melnetor.selfie.editor.advance.EditorActivity")
                .putExtra("packageCategoryId", 7));
        ShadowActivity.IntentForResult fromShop = mShadow.getNextStartedActivityForResult();
        assertEquals(4098, fromShop.requestCode);
        assertEquals("best.sweet.selfie", fromShop.intent.getPackage());
    }
}
