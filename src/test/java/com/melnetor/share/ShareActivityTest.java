/*
 * Writes a small picture file to shared storage, opens the share page with the intent the "share"
 * route builds, and drives two of its buttons. open resets settings, attaches the picture as data
 * and extras, creates the activity, and runs the main looper for 3 seconds so delayed set-up
 * finishes. One test presses continue and checks the result and the saved preferences. The other
 * installs the com.whatsapp package, clicks its item in the share list and checks the send intent.
 */
package com.melnetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cydelor.share.ui.widget.ShareOverlayView;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import best.sweet.selfie.R;

/**
 * The share page (route "share") as the editor opens it, and sharing the saved picture to one app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Each call writes the same four fixed bytes to DCIM/Camera/IMG_1.jpg, creating the folders if
     * needed, so both tests use one path.
     */
    private static File savedPicture(Context context) throws Exception {
        // The saved picture lies in DCIM/Camera of the shared storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File picture = new File(folder, "IMG_1.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        out.close();
        return picture;
    }

    private static ActivityController<ShareActivity> open(File picture) {
        // The app's settings live in the application the app runs in (MainApplication sets it).
        com.melnetor.selfie.FreshConfig.reset();
        // The data URI and the shareImagePath extra name the same file; the caller value 2 is the
        // one the continue test's expectations are written against.
        Intent intent = Router.getInstance().build("share").getIntent(RuntimeEnvironment.getApplication())
                .setData(Uri.fromFile(picture))
                .putExtra("shareImagePath", picture.getAbsolutePath())
                .putExtra("shareActivityCallFromGallery", 2);
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        // Three seconds of looper time let posted and delayed work run before the tests touch any
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        return controller;
    }

    @Test
    public void continueFromTheEditorReturnsToTheGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picture = savedPicture(context);
        ShareActivity activity = open(picture).get();

        // ll_left is the continue button; it must finish the page with RESULT_OK and a toback
        // extra naming MainActivity.
        activity.findViewById(R.id.ll_left).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("com.melnetor.selfie.MainActivity", shadowOf(activity).getResultIntent().getStringExtra("toback"));
        // The page also records in config_pref a from_type of 13 and the picture's absolute path.
        android.content.SharedPreferences prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        assertEquals(13, prefs.getInt("from_type", -1));
        assertEquals(picture.getAbsolutePath(), prefs.getString("path", null));
    }

    @Test
    public void sharingToWhatsAppSendsThePictureThroughTheFileProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        File picture = savedPicture(context);
        ShareActivity activity = open(picture).get();
        RecyclerView items = (RecyclerView) activity.findViewById(R.id.shar_re);
        ShareOverlayView overlay = (ShareOverlayView) activity.findViewById(R.id.share_overlay_view);
        // Finds the adapter position of the share item whose id is 65557. The loop keeps the last
        // match and leaves -1 if there is none.
        int whatsappPosition = -1;
        for (int i = 0; i < overlay.shareRecyclerItemAdater.getItemCount(); i++) {
            if (overlay.shareRecyclerItemAdater.getShareItems()[i].getId() == 65557) {
                whatsappPosition = i;
            }
        }
        // Scrolling alone does not create item views off screen; measure and a 2000 by 300 layout
        // make the RecyclerView bind the holder that findViewHolderForAdapterPosition returns.
        items.scrollToPosition(whatsappPosition);
        items.measure(0, 0);
        items.layout(0, 0, 2000, 300);

        items.findViewHolderForAdapterPosition(whatsappPosition).itemView.performClick();

        // The send intent goes straight to com.whatsapp with an image type, fixed text and a
        // content URI from the app's FileProvider authority. It grants read permission so the
        // receiving app can open the file.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertEquals("#SweetSelfie", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("best.sweet.selfie.provider", stream.getAuthority());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
