/*
 * Test helper for Robolectric runs. It finds the manifest's launcher Activity, builds explicit
 * Intents, drives an Activity through its lifecycle while draining the main looper, waits on the
 * app's start-up thread pool, and renders the window as an indented view list or as a PNG.
 * Everything is static over the Robolectric application, so a Robolectric test environment must be
 * running. A typical order is intent, start, awaitStart, idle, and then viewTree or screenshot.
 */
package best.sweet.selfie.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The host's part of a run: Robolectric has made the manifest's Application and called its onCreate;
 * this starts an Activity the way Android does, lets the main looper run, and shows the screen as a
 * view tree and as a PNG.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Context context() {
        // The Application that Robolectric built from the manifest; every lookup below goes
        // through it.
        return RuntimeEnvironment.getApplication();
    }

    /** The Activity that the manifest declares for MAIN / LAUNCHER. */
    public static String launcherActivity() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(main, 0);
        // When several Activities declare MAIN/LAUNCHER, the first match wins; when none do, the
        // result is null.
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    /** An explicit Intent for an Activity of the manifest, with an optional data Uri and string extras. */
    public static Intent intent(String activity, String data, Map<String, String> extras) {
        Intent intent = new Intent().setClassName(context(), activity);
        // The launcher also gets MAIN and LAUNCHER, so it sees the same Intent as a launch from
        // the home screen.
        if (activity.equals(launcherActivity())) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Empty data is treated like null, so callers can pass "" to mean no data.
        if (data != null && !data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        // NEW_TASK matches a start made from a context that is not an Activity.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Creates, starts and resumes the Activity that the Intent names, then runs the main looper. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        Class<T> type;
        try {
            // The Intent must be explicit; a null component throws NullPointerException here.
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // As on a device, a screen that finishes in onCreate is neither started nor resumed.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            // postCreate(null) passes no saved state, as for a fresh launch.
            controller.start().postCreate(null).resume().visible();
        }
        // Runs the work posted to the main thread, such as handler callbacks from onResume, before
        // the Activity is handed back.
        idle();
        return controller.get();
    }

    /** Waits until the work that the app's start hands to its thread pool (filters, push, stats) is done. */
    public static void awaitStart() {
        // The pool is a private field read by reflection, so renaming that field breaks this
        // helper at run time.
        java.util.concurrent.ThreadPoolExecutor pool = org.robolectric.util.ReflectionHelpers.getField(
                com.cydelor.common.push.network.CacheThreadPool.getInstance(), "cachePool");
        // idle over ten checks in a row: a task handed to an idle thread counts only once that thread runs
        for (int i = 0, idle = 0; i < 1000 && idle < 10; i++) {
            // Each check sleeps 10 ms and there are at most 1000 checks, so the wait ends after
            // about ten seconds even if the pool stays busy.
            idle = pool.getActiveCount() > 0 ? 0 : idle + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once.
                return;
            }
        }
    }

    public static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One line a view: class, id name, text and visibility, indented by depth. */
    public static String viewTree(Activity activity) {
        StringBuilder out = new StringBuilder();
        // Starts at the decor view, so the window frames that wrap the content layout are listed
        // too.
        tree(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void tree(View view, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // Ids with no resource entry, such as ones generated at run time, throw here, so
                // the raw number is printed instead.
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        int v = view.getVisibility();
        // For example, a shown Button with id ok and text OK reads: android.widget.Button #ok "OK"
        // visible.
        out.append(v == View.VISIBLE ? " visible" : v == View.INVISIBLE ? " invisible" : " gone").append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** Draws the Activity's window into a PNG (needs Robolectric's NATIVE graphics mode). */
    public static File screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // A window that was never laid out has size 0, so the display size is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : dm.widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : dm.heightPixels;
        // Measuring and laying out with EXACTLY specs gives the tree that size before it is drawn.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a relative name such as "shot.png" a parent, so its folder can be
        // made.
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
