/*
 * Checks that starting the app under Robolectric leaves its parts ready. The shared config holds
 * the application and the "main" route resolves to the main activity. The push handler is
 * registered and the push module receives the context. A queued stats event is logged once an
 * activity resumes.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.cydelor.common.push.pushCore.FireBaseAction;
import com.cydelor.common.push.pushCore.IPushDataHandler;
import com.cydelor.common.push.pushCore.PushManager;
import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.selfie.helper.PushHandler;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (the manifest's MainApplication, run whole by the host): the config, routes,
 * push handler and push module are set up, and screens report to the stats backends named in the
 * manifest, with the events queued for the next resume.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void theStartSetsUpTheAppsParts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app, AppConfig.getInstance().appContext);
        assertEquals("com.melnetor.selfie.MainActivity",
                Router.getInstance().build("main").getIntent(app).getComponent().getClassName());
        boolean pushHandler = false;
        for (IPushDataHandler handler : FireBaseAction.getInstance().getHandlers()) {
            pushHandler |= handler instanceof PushHandler;
        }
        assertTrue(pushHandler);
        // The push module takes the context later than the rest, so this polls for at most 100 ×
        // 20 ms, about two seconds, before the assertion below fails.
        for (int i = 0; i < 100 && PushManager.mContext != app; i++) {
            Thread.sleep(20);
        }
        assertSame(app, PushManager.mContext);
        assertEquals("com.melnetor.selfie.MainActivity", PushManager.mMainActivityFullName);

        // The event is only queued here; building an activity through create, start and resume is
        // what gets it logged under the "StatOnEvent" tag.
        OnEventChangedOnCreate2OnResume.onEvent("start_test_event");
        Robolectric.buildActivity(Activity.class).setup();
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatOnEvent")) {
            sent |= item.msg.contains("start_test_event");
        }
        assertTrue(sent);
    }
}
