/*
 * Changes two settings on SettingActivity, leaves with back, and then checks that both were kept
 * locally in ConfigManager and on the server. The screen first loads the server's setting behind a
 * loading dialog. The test makes its edits only after that load, so the loaded values are in place
 * before the clicks change them.
 */
package com.cydelor.challenge.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Switch;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import best.sweet.selfie.host.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingJobTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    @Test
    public void aChangedSettingIsSavedAndSent() {
        ChallengeTestHost.startApp(null);
        UserInfo me = ChallengeTestHost.signIn("seed-ava");
        SettingActivity setting = AppHost.start(new Intent(ChallengeTestHost.app(), SettingActivity.class)
                .putExtra(BaseActivity.PARAM_KEY_ACTIVITY_INFO, new BaseActivityInfo()));
        Switch hideMe = setting.findViewById(R.id.sw_setting_not_recommended);
        // the screen shows its loading dialog until the server's setting is in
        Dialog loading = ShadowDialog.getLatestDialog();
        ChallengeTestHost.waitFor("the setting", () -> !loading.isShowing() && !hideMe.isChecked()
                && ConfigManager.getUserSetting(setting).maxAge > 0);

        ChallengeTestHost.assertDrawn(hideMe, setting.findViewById(R.id.tv_gender));
        // Marked as pressed, as a finger would leave it, before the click toggles it on.
        hideMe.setPressed(true);
        hideMe.performClick();
        setting.findViewById(R.id.tv_gender).performClick();
        // The gender picker is now the newest dialog; choosing rl_female shows up on the server as
        // showMeGender 2.
        android.view.View female = ShadowDialog.getLatestDialog().findViewById(R.id.rl_female);
        ChallengeTestHost.assertDrawn(female);
        female.performClick();
        // Back starts the update, and the wait ends when the screen finishes.
        setting.onBackPressed();
        ChallengeTestHost.waitFor("the update", setting::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The caller gets RESULT_OK with "refresh" set to true.
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("refresh", false));
        assertTrue(ConfigManager.getUserSetting(setting).hideMe);
        Map<String, String> query = new HashMap<>();
        query.put("settingFlag", "1");
        // The server's copy is read as the same signed-in account.
        String onServer = ChallengeTestHost.callAs(me, "GET", "snsActApi/getSetting", query);
        assertTrue(onServer, onServer.contains("\"hideMe\":true"));
        assertTrue(onServer, onServer.contains("\"showMeGender\":2"));
    }
}
