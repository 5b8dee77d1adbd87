/*
 * Checks how ShareUtil shares a single file from a bare activity. A file Uri must leave the app as
 * a content Uri from the best.sweet.selfie.provider authority, with a read grant. This holds for
 * the target inside a chooser and for a video sent to the com.facebook.orca package. An empty file
 * starts nothing and shows a toast. The helpers write a 4-byte file and check the stream extra.
 */
package com.cydelor.share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The rules of sharing one file: the file must exist, and a file Uri leaves the app only through
 * the app's file provider, also inside a chooser and for a video to Messenger.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Facebook SDK is initialised before any ShareUtil call.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // The file provider keeps its roots for the process; each test has other folders.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static map, so it has to be cleared by reflection.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static File file(String name) throws Exception {
        // The files live under DCIM/Camera on external storage. The folder is created if it is
        // missing.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        // Four bytes make the file non-empty, unlike the empty file in the last test.
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        return file;
    }

    private static void assertProviderStream(Intent intent) {
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("best.sweet.selfie.provider", stream.getAuthority());
        // Without the read grant flag, the receiving app could not open the content Uri.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theChooserSendsThePictureThroughTheFileProvider() throws Exception {
        File picture = file("IMG_2.jpg");

        // The 65552 passed here is the same value the empty-file test uses for a picture.
        new ShareUtil(picture.getAbsolutePath(), Uri.fromFile(picture), ShareUtil.MIMETYPE_PIC).OnShareItemClick(activity, 65552);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertProviderStream(target);
    }

    @Test
    public void aVideoGoesToMessengerAsAVideo() throws Exception {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        ComponentName share = new ComponentName("com.facebook.orca", "com.facebook.orca.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
        File video = file("VID_1.mp4");

        new ShareUtil(video.getAbsolutePath(), Uri.fromFile(video), ShareUtil.MIMETYPE_VIDEO).OnShareItemClick(activity, 65556);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertProviderStream(sent);
    }

    @Test
    public void anEmptyFileIsNotShared() throws Exception {
        File empty = new File(activity.getCacheDir(), "empty.jpg");
        // A zero-length file in the cache dir is the case that must not be shared.
        empty.createNewFile();

        new ShareUtil(empty.getAbsolutePath(), Uri.fromFile(empty), ShareUtil.MIMETYPE_PIC).OnShareItemClick(activity, 65552);

        // No activity is started, and the toast text is the only sign of the refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("The picture could not be loaded", ShadowToast.getTextOfLatestToast());
    }
}
