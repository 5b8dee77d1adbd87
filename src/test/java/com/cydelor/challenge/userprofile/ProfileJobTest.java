/*
 * Drives the profile editor and profile screen end to end in Robolectric through
 * ChallengeTestHost. Each test starts the app, optionally with a server config in JSON, signs in a
 * seeded account where it needs one, opens screens with AppHost.start and polls asynchronous work
 * with waitFor. The first test saves a name, reads it back from the server as the signed-in user
 * and waits for it on the profile screen. The other tests check that the editor closes with no
 * account, and that the birthday picker and the server's age refusal both hold.
 * ChallengeTestHost.settle runs after every test.
 */
package com.cydelor.challenge.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cydelor.challenge.ChallengeTestHost;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.login.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;

import best.sweet.selfie.host.AppHost;

/**
 * Fixes the screen at 360 x 640 dp, so every test lays out its views at the same size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileJobTest {

    @After
    public void settle() {
        ChallengeTestHost.settle();
    }

    @Test
    public void aProfileEditReachesTheServerAndShowsOnMyProfile() {
        ChallengeTestHost.startApp(null);
        // The returned account is kept so that callAs can later query the server as this same
        // user.
        UserInfo me = ChallengeTestHost.signIn("seed-ava");

        ProfileEditActivity edit = AppHost.start(new Intent(ChallengeTestHost.app(), ProfileEditActivity.class));
        ChallengeTestHost.assertDrawn(edit.findViewById(R.id.et_name), edit.findViewById(R.id.tv_work));
        ((EditText) edit.findViewById(R.id.et_name)).setText("Ava Lee");
        // the work picker lists the app's jobs
        edit.findViewById(R.id.tv_work).performClick();
        // The click starts the selector for a result, and its intent carries an ActivityBundleInfo
        // under PARAM_KEY_ACTIVITY_INFO. Taking it from the shadow's queue means a later
        // getNextStartedActivityForResult call will not see it again.
        EditAndListSelectorActivity.ActivityBundleInfo work = (EditAndListSelectorActivity.ActivityBundleInfo) shadowOf(edit)
                .getNextStartedActivityForResult().intent.getSerializableExtra(BaseActivity.PARAM_KEY_ACTIVITY_INFO);
        assertFalse(work.dataList.isEmpty());
        // Backing out of the editor is what saves it, so the test waits for the activity to finish
        // before it checks for RESULT_OK.
        edit.onBackPressed();
        ChallengeTestHost.waitFor("save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        String onServer = ChallengeTestHost.callAs(me, "GET", "snsUserApi/index", new HashMap<>());
        // The whole server response is the failure message, so a mismatch shows what the server
        // actually stored.
        assertTrue(onServer, onServer.contains("\"userName\":\"Ava Lee\""));

        CurrentUserProfileActivity profile = AppHost.start(new Intent(ChallengeTestHost.app(), CurrentUserProfileActivity.class));
        TextView name = profile.findViewById(R.id.tv_profile_user_name);
        // the first visit fetches the profile from the server behind its loading dialog
        Dialog loading = ShadowDialog.getLatestDialog();
        ChallengeTestHost.waitFor("profile", () -> !loading.isShowing() && "Ava Lee".contentEquals(name.getText()));

        // later visits ask for the gallery thumbnails
        CurrentUserProfileActivity again = AppHost.start(new Intent(ChallengeTestHost.app(), CurrentUserProfileActivity.class));
        ChallengeTestHost.waitFor("the gallery", () -> again.findViewById(R.id.rl_gallery).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void theProfileEditorWithNoAccountClosesInsteadOfCrashing() {
        ChallengeTestHost.startApp(null);
        ProfileEditActivity edit = AppHost.start(new Intent(ChallengeTestHost.app(), ProfileEditActivity.class));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void theAgeGateStopsBirthdaysUnderThirteenAndShowsTheServersRefusal() {
        // The server is started with minAge 40, while the picker's cap below is the client's own
        // cap of 13 years, so the two limits are tested separately.
        ChallengeTestHost.startApp("{\"minAge\":40}");
        ChallengeTestHost.signIn("seed-ava");
        ProfileEditActivity edit = AppHost.start(new Intent(ChallengeTestHost.app(), ProfileEditActivity.class));

        ChallengeTestHost.assertDrawn(edit.findViewById(R.id.tv_birthday));
        edit.findViewById(R.id.tv_birthday).performClick();
        NumberPicker year = edit.findViewById(R.id.year);
        ChallengeTestHost.assertDrawn(year);
        // The newest year the picker offers is the current year minus 13.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 13, year.getMaxValue());

        ((EditText) edit.findViewById(R.id.et_name)).setText("Ava B");
        // Backing out saves. Under minAge 40 this save is expected to be refused, so the editor
        // must stay open.
        edit.onBackPressed();
        String refusal = edit.getString(R.string.edit_age_error);
        ChallengeTestHost.waitFor("the age refusal", () -> {
            // Every shown dialog is searched, not only the latest. Dialogs without
            // alter_dialog_main_text give null and are skipped, and the text must equal the
            // edit_age_error string exactly.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.alter_dialog_main_text);
                if (dialog.isShowing() && text != null && refusal.contentEquals(text.getText())) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(!edit.isFinishing());
    }
}
