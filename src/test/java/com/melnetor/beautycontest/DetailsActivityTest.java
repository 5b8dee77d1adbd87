/*
 * Each test resets the fake server, opens pages through the Router's routes, and waits for lists
 * by idling the main looper. works() lays the grid out so its cells exist to click, and each
 * click's started Intent is then built into the next activity by hand. The owner tests sign in as
 * "seed-ava", while the stale test writes an outdated user record in place of a sign-in.
 */
package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import best.sweet.selfie.R;
import best.sweet.selfie.host.BackendServer;

import com.melnetor.point.ui.PointExchangeActiivtyTest;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * A contest work's detail as the contest's pages open it: from the home page ("bcthomepage") a
 * stranger's work, which the user reports; from a user's own work list ("personalworklist") the
 * user's work, which the owner deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /** The grid's cells once it shows that many works from the server. */
    private static RecyclerView works(final Activity activity, int count) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper between checks.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_bct_works);
        for (int i = 0; i < 200 && grid.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getAdapter().getItemCount());
        // Measured and laid out at 1080 by 1600 so that getChildAt returns cells; unlaid-out, the
        // grid has no child views.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        return grid;
    }

    @Test
    public void showsAStrangersWorkAndReportsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.reset();
        Intent route = Router.getInstance().build("bcthomepage").getIntent(context);
        assertEquals(HomePageActivity.class.getName(), route.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(HomePageActivity.class, route).setup().get();
        works(home, 2).getChildAt(1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        DetailsActivity detail = Robolectric.buildActivity(DetailsActivity.class, opened).setup().get();

        assertEquals("Ben", ((TextView) detail.findViewById(R.id.tv_head_name)).getText().toString());
        assertEquals("Likes: 4", ((TextView) detail.findViewById(R.id.tv_likes)).getText().toString());
        detail.findViewById(R.id.iv_title_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.cydelor.R.id.alter_dialog_confirm).performClick();
        // Waits up to about 5 s for the toast.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Thanks, the work was reported", ShadowToast.getTextOfLatestToast());
    }

    /** Ava's work list as her profile link opens it, and the Intent of her one work's detail, opened from it. */
    private static Intent ownWork(PersonalWorkActivity[] list) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent route = Router.getInstance().build("personalworklist").putExtra("name", "Ava").putExtra("gender", 2)
                .putExtra("head", "").putExtra("uid", "9001").getIntent(context);
        // Written into the array so the caller also gets the list activity.
        list[0] = Robolectric.buildActivity(PersonalWorkActivity.class, route).setup().get();
        assertEquals("Ava", ((TextView) list[0].findViewById(R.id.tv_bct_title)).getText().toString());
        works(list[0], 1).getChildAt(0).performClick();
        // The detail is started for a result, which the delete test later hands back to this list.
        return shadowOf(list[0]).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theOwnerDeletesAWorkAndItLeavesTheList() throws Exception {
        BackendServer.reset();
        PointExchangeActiivtyTest.signIn(RuntimeEnvironment.getApplication(), "seed-ava");
        PersonalWorkActivity[] list = new PersonalWorkActivity[1];
        Intent opened = ownWork(list);
        DetailsActivity detail = Robolectric.buildActivity(DetailsActivity.class, new Intent(opened)).setup().get();
        assertEquals("Likes: 12", ((TextView) detail.findViewById(R.id.personal_tv_likes)).getText().toString());

        detail.findViewById(R.id.iv_title_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.cydelor.R.id.alter_dialog_confirm).performClick();
        assertTrue(detail.isFinishing());
        // Robolectric does not return results by itself; receiveResult hands the detail's result
        // to the list.
        shadowOf(list[0]).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, ((RecyclerView) list[0].findViewById(R.id.rv_bct_works)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list[0].findViewById(R.id.tv_bct_empty).getVisibility());

        Map<String, String> report = new HashMap<>();
        report.put("type", "1");
        report.put("pid", "5001");
        report.put("reason", "");
        String answer = "";
        // Retries up to 100 times at 50 ms, until the server's answer contains 404.
        for (int i = 0; i < 100 && !answer.contains("404"); i++) {
            Thread.sleep(50);
            answer = BackendServer.call("POST", "http://api.example/beautyContest/report", report, null);
        }
        assertTrue(answer, answer.contains("\"code\":404"));
    }

    /** The result as finish() hands it to the work list. */
    public static class ResultAtFinish extends DetailsActivity {
        Intent resultAtFinish;

        @Override
        public void finish() {
            // Read before super.finish(), at the moment the result is set for the list.
            resultAtFinish = shadowOf(this).getResultIntent();
            super.finish();
        }
    }

    @Test
    public void leavingTheOwnersWorkThroughTheAvatarHandsBackTheDeletedList() throws Exception {
        BackendServer.reset();
        PointExchangeActiivtyTest.signIn(RuntimeEnvironment.getApplication(), "seed-ava");
        Intent opened = ownWork(new PersonalWorkActivity[1]);
        ResultAtFinish detail = Robolectric.buildActivity(ResultAtFinish.class, new Intent(opened)).setup().get();

        detail.findViewById(R.id.head_image).performClick();

        assertTrue(detail.isFinishing());
        // Tapping the avatar finishes the detail with the DELETE_LIST extra in its result.
        assertTrue(detail.resultAtFinish != null && detail.resultAtFinish.hasExtra(DetailsActivity.DELETE_LIST));
    }

    @Test
    public void aStaleSignInSendsTheOwnerToTheLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.reset();
        // commit() writes synchronously, so the stale token is in place before the list opens.
        context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE).edit()
                .putString("sp_key_user_info", "{\"uid\":\"9001\",\"token\":\"stale\"}").commit();
        Intent opened = ownWork(new PersonalWorkActivity[1]);
        DetailsActivity detail = Robolectric.buildActivity(DetailsActivity.class, opened).setup().get();
        detail.findViewById(R.id.iv_title_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.cydelor.R.id.alter_dialog_confirm).performClick();
        // Waits up to about 5 s for the detail to start an activity for a result.
        for (int i = 0; i < 100 && shadowOf(detail).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The started screen is the one the "login" route resolves to, carrying config "login/a".
        assertEquals(Router.getInstance().build("login").getIntent(context).getComponent(), login.getComponent());
        assertEquals("login/a", login.getStringExtra("config"));
    }
}
