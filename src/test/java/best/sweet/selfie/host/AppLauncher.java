/*
 * Runs one screen of the app from the command line inside Robolectric. It starts the stub backend,
 * builds the launch Intent from system properties, lets the main looper run for the requested
 * time, then prints the Activity's class and view tree and writes a screenshot. The server is
 * started before the Activity because the screen may call it as soon as it opens.
 */
package best.sweet.selfie.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app as Android would and shows its first screen. Run it with
 * {@code mvn -q test -Dtest=AppLauncher [-Dactivity=<class>] [-Ddata=<uri>] [-Dextras=k=v,k2=v2] [-Didle=<ms>] [-Dpng=<file>]}.
 * Without -Dactivity it opens the manifest's launcher Activity; -Didle=<ms> lets the screen run that long first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The app's servers first: the replacement backend of stubs/server.
        BackendServer.start();
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            name = AppHost.launcherActivity();
        }
        Map<String, String> extras = new LinkedHashMap<>();
        // Each pair splits at its first '=', so "q=a=b" gives key q and value "a=b". An empty
        // property, a pair without '=' or a pair starting with '=' adds nothing.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                extras.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = AppHost.start(AppHost.intent(name, System.getProperty("data"), extras));
        // Each 50 ms round sleeps in real time and moves the looper clock by the same step. So
        // -Didle=120 runs three rounds, 150 ms in all, and without the property no round runs.
        for (long t = 0; t < Long.getLong("idle", 0L); t += 50) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.print(AppHost.viewTree(activity));
        File png = AppHost.screenshot(activity, new File(System.getProperty("png", "target/screen.png")));
        System.out.println("== screen: " + png.getAbsolutePath());
    }
}
