/*
 * Writes a solid-colour JPEG under DCIM, opens the makeup screen through the Router's "makeup"
 * route with the extras the gallery adds, and walks it: confirm the no-face dialog, run the face
 * point screen to get a face, wait for the seek bar to enable, then save or pick templates.
 * startApp installs TestMediaStore and resets BackendServer before each test, so saves land in a
 * table the test can count and the shop answers afresh. nextStarted and markTheFace poll with
 * TestMediaStore.idleUntil because the work they wait for is posted from other threads.
 * assertColor compares with a tolerance because every picture passes through JPEG.
 */
package com.melnetor.selfie.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.shop.extension.model.ResourceUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.MKFacePointActivity;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.gallery.TestMediaStore;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.makeup.res.LocalTemplate;
import com.melnetor.selfie.makeup.res.YunTemplate;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import best.sweet.selfie.R;
import best.sweet.selfie.host.AppHost;
import best.sweet.selfie.host.BackendServer;

/**
 * The makeup screen as the gallery opens it (from the makeup camera) on a picture that the test
 * makes: the engine's stand-in finds no face, so the face is marked by hand; the templates are the
 * shop's recommended one and the three in the assets; the saved picture carries the watermark and
 * goes to the share page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MakeupActivityTest {
    /**
     * The one colour picture() fills with; saved pixels away from the watermark are checked
     * against it.
     */
    private static final int PHOTO = 0xFF3366CC;

    private Application mApp;

    @Before
    public void startApp() {
        mApp = RuntimeEnvironment.getApplication();
        // Installed before the activity starts so the save's media store insert goes to the test
        // table.
        TestMediaStore.install();
        com.melnetor.selfie.FreshConfig.reset();
        ResourceUtil.init(mApp);
        BackendServer.reset();
    }

    private File picture() throws Exception {
        // The same path each call, so a new picture overwrites the last; mkdirs creates the Test
        // folder under DCIM.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Test/face.jpg");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at 95 is lossy, which is why every colour check goes through assertColor.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** As the gallery's pick from the makeup camera opens it. */
    private MakeupActivity openFromGallery() throws Exception {
        File file = picture();
        // The route's intent is built on the application context and started through AppHost,
        // which returns the running activity.
        Intent intent = Router.getInstance().build("makeup")
                .setData(Uri.fromFile(file))
                .putExtra("path", file.getPath())
                .putExtra("share_from_activity", 2)
                .getIntent(mApp);
        return AppHost.start(intent);
    }

    private static ShadowActivity.IntentForResult nextStarted(final Activity activity) throws Exception {
        // A one-element array lets the lambda keep what it pops, since captured locals must be
        // effectively final; the condition pops and tests in one step so the popped intent is
        // never lost.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestMediaStore.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Confirms the no-face dialog, marks the face where the marks start and hands it back. */
    private FaceInfo markTheFace(MakeupActivity activity) throws Exception {
        // Waits for the dialog to be showing, not merely created.
        TestMediaStore.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        ShadowActivity.IntentForResult mark = nextStarted(activity);
        assertEquals(MKFacePointActivity.class.getName(), mark.intent.getComponent().getClassName());
        assertEquals(MakeupActivity.MAKEUP_REQUEST_CODE_FACE, mark.requestCode);
        // The face point screen works on the static CommonUtil.mCropBmp; a width of 600 shows it
        // holds the picture at full width.
        assertEquals(600, CommonUtil.mCropBmp.getWidth());

        // The face point screen is really started from the captured intent, and its result is
        // handed back with receiveResult, as the platform would deliver it.
        MKFacePointActivity marking = AppHost.start(mark.intent);
        marking.findViewById(R.id.face_point_confirm).performClick();
        Intent marked = shadowOf(marking).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(marking).getResultCode());
        shadowOf(activity).receiveResult(mark.intent, Activity.RESULT_OK, marked);
        return marked.getParcelableExtra("mk_face_info");
    }

    private static List<String> templateNames(MakeupActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads the private mAllTemplate list and keeps each entry's English name in list order.
        for (LocalTemplate t : ReflectionHelpers.<List<LocalTemplate>>getField(activity, "mAllTemplate")) {
            names.add(t.getENName());
        }
        return names;
    }

    @Test
    public void theMadeUpPictureIsSavedWithItsWatermarkAndShared() throws Exception {
        final MakeupActivity activity = openFromGallery();
        FaceInfo face = markTheFace(activity);
        // the eyes and the mouth where the marks start on a 600 x 800 picture
        assertEquals(new Rect(156, 206, 444, 597), face.face);
        // The seek bar turns enabled only once the templates are loaded and the face is in.
        TestMediaStore.idleUntil(() -> activity.findViewById(R.id.makeup_seek).isEnabled());
        assertEquals("[Rose, Natural, Peach, Rosy]", templateNames(activity).toString());
        // With no choice made, the template kept in AppConfig is the asset natural, the second
        // entry, not the shop's first.
        assertEquals("makeup_v2/natural", AppConfig.getInstance().getMakeUpItemIndex());

        activity.findViewById(R.id.iv_makeup_save).performClick();
        ShadowActivity.IntentForResult share = nextStarted(activity);
        assertEquals("com.melnetor.share.ShareActivity", share.intent.getComponent().getClassName());
        assertEquals(MakeupActivity.REQUEST_CODE_SHARE, share.requestCode);
        // The save goes to the share page for a result, with 6 as the source.
        assertEquals(6, share.intent.getIntExtra("share_from_activity", 0));
        String path = share.intent.getStringExtra("shareImagePath");
        // The file lands in DCIM/Camera, and exactly one media store row names it, so the picture
        // was saved once and the Uri passed on is under the external images table.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                new File(path).getParentFile());
        assertEquals(1, TestMediaStore.rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path));
        assertTrue(share.intent.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        // The save keeps the picture's 600 x 800 size.
        assertEquals(600, saved.getWidth());
        assertEquals(800, saved.getHeight());
        assertColor(PHOTO, saved.getPixel(300, 400));
        // the watermark (a quarter of 600 wide, 15 from the edges) in the bottom-right corner
        int mark = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.watermark_logo).getPixel(32, 32);
        // With the watermark 150 wide and 15 from the right and bottom edges, its middle lies 15 +
        // 75 in from each: x 510, y 710.
        assertColor(mark, saved.getPixel(600 - 15 - 75, 800 - 15 - 75));
    }

    @Test
    public void aTemplateForSaleSavesOnlyOnceBought() throws Exception {
        // Lists natural, which the previous test shows is the template chosen at start, among the
        // paid resources under type 16, so the save meets a template for sale.
        ResourceOrder.addIntoPurchaseOrShareList(ResourceInfo.SHOP_RESOURCE_TYPE_PAY, 16, "natural");
        final MakeupActivity activity = openFromGallery();
        markTheFace(activity);
        TestMediaStore.idleUntil(() -> activity.findViewById(R.id.makeup_seek).isEnabled());

        activity.findViewById(R.id.iv_makeup_save).performClick();
        // Lets the save's posted work run so the purchase dialog can appear.
        AppHost.idle();
        // the purchase dialog, and nothing saved or shared (the store answers unpaid)
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_purchase));
        // Nothing started for a result means no share page, and the Camera folder is either
        // missing (listFiles gives null) or empty.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void withoutWatermarkTheSavedPictureHasNoneAndATapOnItIsHarmless() throws Exception {
        // Index 0 turns the watermark off before the screen opens.
        AppConfig.getInstance().setWaterMarkIndex(0);
        final MakeupActivity activity = openFromGallery();
        markTheFace(activity);
        TestMediaStore.idleUntil(() -> activity.findViewById(R.id.makeup_seek).isEnabled());
        // A tap on the display between marking and saving; the test only needs the save to go on
        // afterwards.
        tap(activity.findViewById(R.id.iv_display), 180, 200);

        activity.findViewById(R.id.iv_makeup_save).performClick();
        String path = nextStarted(activity).intent.getStringExtra("shareImagePath");
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(path));
        // The spot where the watermark's middle would be keeps the photo's colour.
        assertColor(PHOTO, saved.getPixel(600 - 15 - 75, 800 - 15 - 75));
    }

    @Test
    public void aShopTemplateIsDownloadedWhenPickedAndThenUsed() throws Exception {
        final MakeupActivity activity = openFromGallery();
        markTheFace(activity);
        TestMediaStore.idleUntil(() -> activity.findViewById(R.id.makeup_seek).isEnabled());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_makeup);
        // Position 0 is the shop's entry, Rose; clicking it starts its download.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        final String folder = ResourceUtil.DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + "makeup_rose";
        // The chosen item becomes the download folder only after the download finishes and the
        // template is picked, so this wait covers both.
        TestMediaStore.idleUntil(() -> folder.equals(AppConfig.getInstance().getMakeUpItemIndex()));
        // the shop's entry is now the downloaded template, in its place
        assertEquals("[Rose, Natural, Peach, Rosy]", templateNames(activity).toString());
        LocalTemplate first = ReflectionHelpers.<List<LocalTemplate>>getField(activity, "mAllTemplate").get(0);
        // The shop entry was replaced in place by a plain LocalTemplate reading from the download
        // folder, and the download list records it under type 16.
        assertFalse(first instanceof YunTemplate);
        assertEquals(folder, first.getResPath());
        assertTrue(ResourceOrder.containsInDownloadList(16, "makeup_rose"));
    }

    @Test
    public void aMirroredFrontCameraShotStaysMirroredWhenCropped() throws Exception {
        // a tall shot (cropped to the makeup's ratio), red on the left half and blue on the right
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Test/tall.jpg");
        file.getParentFile().mkdirs();
        // 456 x 800 with x 0 to 227 red and x 228 to 455 blue, as the clip covers the right half.
        Bitmap bitmap = Bitmap.createBitmap(456, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(228, 0, 456, 800);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Opened as from the camera with mirror and crop both set.
        final MakeupActivity activity = AppHost.start(Router.getInstance().build("makeup")
                .setData(Uri.fromFile(file))
                .putExtra("path", file.getPath())
                .putExtra(MakeupActivity.KEY_FROM_ACTIVITY, MakeupActivity.FROM_CAMERA_ACTIVITY)
                .putExtra(MakeupActivity.INTENT_EXTRA_MIRROR, true)
                .putExtra("crop", true)
                .getIntent(mApp));
        // The no-face dialog shows only after loading, so mOriBmp is set by then.
        TestMediaStore.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // shown as the front camera's preview was: the right half on the left
        Bitmap shown = ReflectionHelpers.getField(activity, "mOriBmp");
        // Blue at x 10 means the shown picture is flipped left to right against the file, whose
        // left half is red.
        assertColor(Color.BLUE, shown.getPixel(10, shown.getHeight() / 2));
    }

    private static void tap(View view, float x, float y) {
        // One pointer at (x, y): down and up share a down time, the up 50 ms later, with no meta
        // state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /**
     * Each of red, green and blue must be within 11 either way and alpha is ignored; an expected
     * channel of 100 accepts 89 to 111.
     */
    private static void assertColor(int expected, int actual) {
        // JPEG moves a solid colour by a few steps
        assertTrue(String.format("#%08X is not near #%08X", actual, expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
