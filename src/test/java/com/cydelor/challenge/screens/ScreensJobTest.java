/*
 * Opens the smaller dating screens one at a time at a fixed w360dp-h640dp size and checks what
 * each one hands back. Depending on the screen, that is a value saved to the server or
 * preferences, a result code and extras, or the next activity started. Most tests start the app
 * and sign in first. Screens that read an info object get it through open, which puts it under
 * PARAM_KEY_ACTIVITY_INFO. Clicks are real performClick calls, and waitFor covers steps that
 * finish asynchronously, such as saves and list binding.
 */
package com.cydelor.challenge.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.WebViewActivity;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.challenge.help.TextActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.setting.NotificationSettingActivity;
import com.cydelor.challenge.setting.SettingActivity;
import com.cydelor.challenge.userprofile.BaseTagItem;
import com.cydelor.challenge.userprofile.EditAndListSelectorActivity;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HobbiesTagEditActivity;
import com.cydelor.challenge.userprofile.InterestsTagEditActivity;
import com.cydelor.login.model.Hobbies;
import android.support.v7.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Arrays;
import com.cydelor.challenge.userprofile.LoginProxyActivity;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import best.sweet.selfie.host.AppHost;

/**
 * The smaller screens of the dating module, each from its start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreensJobTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    /**
     * Starts the screen with its Serializable info under BaseActivity.PARAM_KEY_ACTIVITY_INFO; the
     * result is typed by the class passed in.
     */
    private static <T extends Activity> T open(Class<T> screen, java.io.Serializable info) {
        return AppHost.start(new Intent(ChallengeTestHost.app(), screen).putExtra(BaseActivity.PARAM_KEY_ACTIVITY_INFO, info));
    }

    @Test
    public void genderAndBirthdayAreSaved() {
        ChallengeTestHost.startApp(null);
        UserInfo me = ChallengeTestHost.signIn("seed-ava");
        GenderAndBirthdayEditActivity edit = AppHost.start(new Intent(ChallengeTestHost.app(), GenderAndBirthdayEditActivity.class));
        // Only iv_male and tv_continue are tapped below; the year is checked as drawn but left at
        // its default.
        ChallengeTestHost.assertDrawn(edit.findViewById(R.id.iv_male), edit.findViewById(R.id.year), edit.findViewById(R.id.tv_continue));

        edit.findViewById(R.id.iv_male).performClick();
        edit.findViewById(R.id.tv_continue).performClick();
        ChallengeTestHost.waitFor("the save", edit::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The server's copy, read back as the signed-in account, holds gender 1 after iv_male was
        // tapped.
        assertTrue(ChallengeTestHost.callAs(me, "GET", "snsUserApi/index", new HashMap<>()).contains("\"gender\":1"));
    }

    @Test
    public void theWorkPickerReturnsTheTypedWork() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        EditAndListSelectorActivity picker = open(EditAndListSelectorActivity.class, new EditAndListSelectorActivity.ActivityBundleInfo());

        ((EditText) picker.findViewById(R.id.et_add_tag)).setText("Florist");
        picker.findViewById(R.id.tv_save).performClick();

        // The save finishes synchronously, so isFinishing is checked without waiting.
        assertTrue(picker.isFinishing());
        // The typed text comes back as a BaseTagItem under "RESULT".
        assertEquals("Florist", ((BaseTagItem) shadowOf(picker).getResultIntent().getSerializableExtra("RESULT")).name);
    }

    @Test
    public void helpOpensAnAnswer() {
        ChallengeTestHost.startApp(null);
        HelpActivity help = open(HelpActivity.class, new HelpActivity.ActivityBundleInfo());

        // tv_how_to_use starts a TextActivity, which is then started itself to check that it stays
        // open.
        help.findViewById(R.id.tv_how_to_use).performClick();

        Intent answer = shadowOf(help).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), answer.getComponent().getClassName());
        TextActivity text = AppHost.start(answer);
        assertFalse(text.isFinishing());
    }

    @Test
    public void theWebPageLoadsItsUrlWithItsParameters() {
        ChallengeTestHost.startApp(null);
        WebViewActivity.ActivityBundleInfo info = new WebViewActivity.ActivityBundleInfo();
        info.url = "http://social.example/activity/sweetChatV1.7/index.html";
        info.paramMap.put("lang", "en");
        WebViewActivity page = open(WebViewActivity.class, info);

        WebView web = page.findViewById(R.id.setting_web);
        // paramMap entries are appended as a query string, so the single entry "lang"="en" turns
        // the page into "...index.html?lang=en".
        assertEquals(info.url + "?lang=en", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theMessageSwitchesAreSaved() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        // This screen takes a plain BaseActivityInfo instead of a screen-specific one.
        NotificationSettingActivity settings = open(NotificationSettingActivity.class, new com.cydelor.challenge.base.BaseActivityInfo());

        ((Switch) settings.findViewById(R.id.sw_new_message)).performClick();

        // One click on sw_new_message turns the message notification switch off, so the switch
        // starts on.
        assertFalse(PushManager.getMessageNotificationSwitch(ChallengeTestHost.app()));
    }

    @Test
    public void theLoginProxyOpensTheMatchScreenAfterALogin() {
        ChallengeTestHost.startApp(null);
        LoginProxyActivity proxy = AppHost.start(new Intent(ChallengeTestHost.app(), LoginProxyActivity.class));
        // As soon as it starts, the proxy asks LoginActivity for a result.
        Intent login = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Returning RESULT_OK stands for a finished login; the proxy then starts MatchActivity and
        // also finishes with RESULT_OK.
        shadowOf(proxy).receiveResult(login, Activity.RESULT_OK, new Intent());

        assertEquals(MatchActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).getResultCode());
    }

    @Test
    public void theMenuShowsMeAndOpensTheSettings() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        MatchActivity match = AppHost.start(new Intent(ChallengeTestHost.app(), MatchActivity.class));

        match.findViewById(R.id.iv_left_button).performClick();
        // The menu's name view may not exist until the menu opens, so it is null-checked before
        // its text is compared with the signed-in account's name.
        ChallengeTestHost.waitFor("the menu", () -> match.findViewById(R.id.tv_menu_name) != null
                && "Ava".contentEquals(((TextView) match.findViewById(R.id.tv_menu_name)).getText()));
        match.findViewById(R.id.tv_menu_setting).performClick();

        // Settings is started for a result, so it is read from the for-result queue.
        assertEquals(SettingActivity.class.getName(), shadowOf(match).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Waits until the row at the given adapter position is bound, then clicks its tv_hobbies view;
     * positions count from 0, and a row that never binds fails the wait.
     */
    private static void tapRow(Activity screen, int list, int position) {
        RecyclerView rows = screen.findViewById(list);
        ChallengeTestHost.waitFor("the rows", () -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_hobbies).performClick();
    }

    @Test
    public void aHobbyTagIsSelectedAndReturned() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        Hobbies music = new Hobbies();
        music.id = 2;
        music.category = "Music";
        Hobbies.Tags jazz = new Hobbies.Tags();
        jazz.tag = "Jazz";
        music.mTagsList.add(jazz);
        HobbiesTagEditActivity edit = AppHost.start(new Intent(ChallengeTestHost.app(), HobbiesTagEditActivity.class)
                .putExtra("hobbies", music));

        // Tapping row 1 marks the first and only tag, "Jazz", as selected in the Hobbies returned
        // under the same "hobbies" key.
        tapRow(edit, R.id.rv_hobbies_list, 1);
        edit.findViewById(R.id.tv_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(((Hobbies) shadowOf(edit).getResultIntent().getParcelableExtra("hobbies")).mTagsList.get(0).selected);
    }

    @Test
    public void anInterestTagIsToggledAndReturned() {
        ChallengeTestHost.startApp(null);
        ChallengeTestHost.signIn("seed-ava");
        InterestsTagEditActivity edit = AppHost.start(new Intent(ChallengeTestHost.app(), InterestsTagEditActivity.class)
                .putStringArrayListExtra("interest_list", new ArrayList<>(Arrays.asList("Music", "Travel")))
                .putIntegerArrayListExtra("interest_status_list", new ArrayList<>(Arrays.asList(0, 0))));

        // Both statuses start at 0; tapping row 1 leaves the first returned status no longer 0.
        tapRow(edit, R.id.rv_interests_list, 1);
        edit.findViewById(R.id.tv_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The names come back unchanged and in the same order; only the status list differs.
        assertEquals(Arrays.asList("Music", "Travel"), shadowOf(edit).getResultIntent().getStringArrayListExtra("interest_list"));
        assertFalse(shadowOf(edit).getResultIntent().getIntegerArrayListExtra("interest_status_list").get(0) == 0);
    }
}
