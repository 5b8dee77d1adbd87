/*
 * Builds a 400 x 300 four-colour PNG before each test, opens EditorActivity on it with an intent
 * shaped like the gallery's, and gives subclasses helpers that tap tools and buttons, answer the
 * face request and read back pictures. The shared state is context, picture, controller and
 * activity: makePicture sets the first two, open sets the others, and close tears the controller
 * down. open must run before screen, tool, click, confirm, answerFace and saved. Every acting
 * helper then idles the main looper so posted work runs before the test asserts anything.
 */
package com.melnetor.selfie.editor.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.hz.selfportrait.editor.EditorViewBase;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor as the gallery does (a file Uri of a 400x300 picture split at x 205, y 155 into
 * red, blue (top) and green, yellow (bottom) parts) and drives its screens.
 */
public abstract class EditorHarness {
    /**
     * The four part colours; colorAt also weighs white and black against them.
     */
    public static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN, YELLOW = Color.YELLOW;

    protected Context context;
    protected File picture;
    protected ActivityController<EditorActivity> controller;
    protected EditorActivity activity;

    @Before
    public void makePicture() throws IOException {
        // The history is one process-wide instance, so clearing it first keeps an earlier test's
        // steps from satisfying the index wait in open.
        EditorHistory.getInstance().clear();
        context = RuntimeEnvironment.getApplication();
        // MainApplication's start work that the editor relies on, with the settings (the purchase
        // state) of this run's application rather than an earlier test's.
        com.melnetor.selfie.FreshConfig.reset();
        // the save's tap debounce runs on this test's clock, which starts where the last test's did
        org.robolectric.util.ReflectionHelpers.setStaticField(com.melnetor.util.ClickUtil.class, "sLastClickTime", 0L);
        // These start-up calls must run before the activity is built, since open creates the
        // editor straight away.
        com.cydelor.shop.extension.model.ResourceUtil.init(context);
        com.melnetor.util.ScreenSizeUtil.initScreenSize(context);
        best.sweet.selfie.host.AppHost.awaitStart();
        com.melnetor.filter.FilterFactory.init(context);
        // Grants both storage permissions so the editor may read the picture file and write its
        // saves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {RED, BLUE, GREEN, YELLOW};
        // Each row is left, top, right, bottom in the order of colors; right and bottom edges are
        // exclusive, so pixel (204, 154) is red and (205, 155) is yellow.
        int[][] parts = {{0, 0, 205, 155}, {205, 0, 400, 155}, {0, 155, 205, 300}, {205, 155, 400, 300}};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(parts[i][0], parts[i][1], parts[i][2], parts[i][3], paint);
        }
        // PNG is lossless (the 100 is ignored for it), so the colours read back exactly as drawn.
        picture = new File(context.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void close() {
        // The controller is null when a test never called open; the lifecycle is run down in its
        // usual order.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Cleared again so the next test, in any class, starts with an empty history.
        EditorHistory.getInstance().clear();
    }

    /** The editor on the picture, on the main screen (mode 0) or opened on a tool, with string extras. */
    protected EditorActivity open(int mode, String... extras) {
        Intent intent = new Intent(context, EditorActivity.class)
                .setData(Uri.fromFile(picture))
                .putExtra("shareActivityCallFromGallery", 2);
        // Mode 0 is the main screen, so no switch extra is put.
        if (mode != 0) {
            intent.putExtra("extra_switch_mode", mode);
        }
        // Extras are taken as key/value pairs; a trailing odd key is dropped, e.g. {"a", "b", "c"}
        // puts only a=b.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        activity = controller.get();
        // The index reaches 0 once the load thread has added the first step to the cleared
        // history.
        waitFor(() -> EditorHistory.getInstance().getIndex() == 0);
        idle(500);
        return activity;
    }

    protected static void idle(long millis) {
        // idleFor advances the paused main looper's clock and runs what falls due, with no real
        // time passing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Up to 3000 rounds, each sleeping 10 ms of real time for background threads and advancing
        // the looper 10 ms for posted work, so at most about 30 s; an interrupt stops early and
        // the assertion below decides.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            idle(10);
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** The engine's fields the tools set for the save statistics. */
    protected String saved(String field) {
        // Reads the activity's private mEngine and then the named field on it; the generic result
        // is cast to String on return, so a field of another type throws here.
        return org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(activity, "mEngine"), field);
    }

    /**
     * A face tool asks for the face first: the test confirms the no-face dialog and answers the
     * face point screen with a face, as that screen does.
     */
    protected void answerFace(int mode) {
        // the load thread posts the face check after it adds the first step
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(com.melnetor.selfie.R.id.alter_dialog_confirm).performClick();
        // The confirm click started the face point screen; this pops that request so the result
        // can be answered against it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The face box spans x 100 to 300 and y 50 to 250, so it crosses both splits and covers
        // all four parts; the point array is empty and target_mode names the tool to go on to.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("face_info", new com.ixtanex.hz.selfportrait.detect.FaceInfo(
                        new android.graphics.Rect(100, 50, 300, 250), new float[0]))
                .putExtra("target_mode", mode));
        idle(1500);
    }

    protected EditorViewBase screen() {
        return activity.mEditorView;
    }

    /** Taps the tool's entry in the main screen's menu and waits for its screen. */
    protected EditorViewBase tool(int mode) {
        // Menu entries are tagged with their mode; findViewWithTag compares with equals, so the
        // boxed int matches an Integer tag, and no match gives null and a failure on the click.
        View item = ((ViewGroup) screen().findViewById(com.melnetor.faceeditor.R.id.editor_main_tools)).findViewWithTag(mode);
        item.performClick();
        idle(1500);
        // Read again after idling because the tool's screen replaces mEditorView.
        return screen();
    }

    protected void click(int id) {
        screen().findViewById(id).performClick();
        idle(1500);
    }

    protected void confirm() {
        click(com.melnetor.faceeditor.R.id.editor_button_confirm);
    }

    /** The picture of the current step of the history. */
    protected static Bitmap step() {
        return EditorHistory.getInstance().original(false);
    }

    /** The colour nearest to the pixel, among the four of the picture. */
    protected static int colorAt(Bitmap bitmap, int x, int y) {
        // Picks the candidate with the smallest squared RGB distance, ignoring alpha; e.g. (250,
        // 10, 10) is 225 from red and far more from the rest, so red wins, and on ties the earlier
        // candidate stays because of the strict <.
        int p = bitmap.getPixel(x, y);
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int c : new int[]{RED, BLUE, GREEN, YELLOW, Color.WHITE, Color.BLACK}) {
            double d = Math.pow(Color.red(p) - Color.red(c), 2) + Math.pow(Color.green(p) - Color.green(c), 2)
                    + Math.pow(Color.blue(p) - Color.blue(c), 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }
}
