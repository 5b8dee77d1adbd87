/*
 * Starts the settings screen through AppHost, with the local backend running and the settings
 * reset, then clicks its views and checks what each one writes or starts. The first test walks one
 * switch, the subscription entry and the privacy entry, then opens the privacy page from the very
 * intent the settings screen produced. The second test sends feedback through a dialog and waits
 * for the confirming toast.
 */
package com.melnetor.selfie.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.FreshConfig;
import com.melnetor.selfie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import best.sweet.selfie.host.AppHost;
import best.sweet.selfie.host.BackendServer;

/**
 * The settings screen: its switches write the settings that the home screen and the camera read,
 * its entries open the subscription and the privacy page, and a feedback message reaches the
 * app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Rebuilt for each test by setUp, after the server and the settings are ready.
     */
    private SettingActivity mSettings;

    @Before
    public void setUp() {
        // The server is started before the screen so the feedback request has a backend to reach,
        // and FreshConfig.reset clears saved settings so the home switch reads true at first, as
        // the first test assumes.
        BackendServer.start();
        FreshConfig.reset();
        mSettings = AppHost.start(AppHost.intent(SettingActivity.class.getName(), null, null));
    }

    @Test
    public void switchesAndEntriesDoWhatTheySay() {
        // After the reset the value is true; one click on the checkbox must store false.
        assertTrue(AppConfig.getInstance().getSettingHomeOpenValue());
        mSettings.findViewById(R.id.cb_setting_home_open).performClick();
        assertFalse(AppConfig.getInstance().getSettingHomeOpenValue());

        mSettings.findViewById(R.id.tv_setting_subscribe).performClick();
        Intent subscribe = shadowOf(mSettings).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity", subscribe.getComponent().getClassName());
        assertEquals("setting", subscribe.getStringExtra("from"));

        mSettings.findViewById(R.id.tv_setting_privacy).performClick();
        Intent privacy = shadowOf(mSettings).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.setting.SettingWebActivity", privacy.getComponent().getClassName());
        // The privacy entry passes the URL under "http" and the page title under "text"; the page
        // then shows that title in web_txt.
        assertEquals(SettingActivity.PRIVACY_POLICY_URL, privacy.getStringExtra("http"));
        assertEquals(mSettings.getString(R.string.about_privacy), privacy.getStringExtra("text"));

        // Starting the page from the intent the settings screen built checks that its extras are
        // enough to open the page without it finishing at once.
        SettingWebActivity page = AppHost.start(privacy);
        assertFalse(page.isFinishing());
        assertEquals(mSettings.getString(R.string.about_privacy),
                ((TextView) page.findViewById(R.id.web_txt)).getText().toString());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        mSettings.findViewById(R.id.tv_setting_feedback).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("The stickers are great");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The answer arrives asynchronously, so the test polls: up to 100 rounds of a 50 ms sleep
        // plus 50 ms of main looper time, about 5 s at most, stopping as soon as any toast
        // appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Only the sent-confirmation text passes; any other toast also ends the loop, but then
        // fails here.
        assertEquals(mSettings.getString(R.string.setting_feedback_sent), ShadowToast.getTextOfLatestToast());
    }
}
