/*
 * Tests ShopResourceManager against BackendServer's listings and package files. Each test looks a
 * package up in its category's listing and starts a download with a Recorder as listener. It then
 * runs the main looper until every recorder has ended, and checks the files on disk and the
 * manager's status code. The asserts show three codes: 0 when the package is not on the device
 * (also after a failed download), 1 while it downloads, and 2 once it has succeeded.
 */
package com.cydelor.shop.extension.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import best.sweet.selfie.host.BackendServer;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.manager.ShopRequestResourceHelper;
import com.melnetor.base.ResourceDownloadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop service other screens call: a package's state on the device and its download from the
 * shop server into the folder ResourceUtil names.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopResourceManagerTest {
    private Context context;

    /** Hears one download; done when it succeeded or failed. */
    static class Recorder extends ResourceDownloadListener {
        /**
         * Every progress value in the order it arrived; after a successful download the last one
         * is 100.
         */
        final List<Integer> progress = new ArrayList<>();
        boolean succeeded;
        String failure;
        /**
         * Returned from ensureCancelDownload, so a test that sets it before starting makes the
         * download end with BaseDownloadResourceTask.CANCELLED as its failure.
         */
        boolean cancel;

        @Override
        public void onDownloading(int p) {
            progress.add(p);
        }

        @Override
        public void onDownloadSucceed() {
            succeeded = true;
        }

        @Override
        public void onDownloadFailed(String reason) {
            failure = reason;
        }

        @Override
        public boolean ensureCancelDownload() {
            return cancel;
        }

        /**
         * A non-null reason counts as a failure even if it is empty; while both fields are unset
         * the download is still running.
         */
        boolean done() {
            return succeeded || failure != null;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        com.melnetor.selfie.FreshConfig.reset();
        ResourceUtil.init(context);
        BackendServer.reset();
    }

    /** The shop's package of that id, as the server lists its category. */
    static ShopResourcePackageV2 listed(Context context, int category, int id) throws Exception {
        // Only page 1 of the category's listing is read, so the package must be on that page or
        // the lookup throws.
        String json = ApiManager.getInstance().getShopResourceV2WithStringResponse(context, category, 1);
        for (ShopResourcePackageV2 pkg : new ShopRequestResourceHelper(context).getShopResourcePackageV2(json)) {
            if (pkg.getId() == id) {
                // The parsed package is given the category it was listed under before it is
                // returned.
                pkg.setCategory(category);
                return pkg;
            }
        }
        throw new AssertionError("package " + id + " not listed");
    }

    /**
     * Makes up to 200 rounds 50 ms apart, about ten seconds. Each round first runs the main
     * looper's pending tasks, so callbacks posted there are delivered before the recorders are
     * checked.
     */
    static void waitFor(Recorder... recorders) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (Recorder r : recorders) {
                all &= r.done();
            }
            if (all) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("download did not end");
    }

    @Test
    public void downloadsAStickerPackageIntoItsFolder() throws Exception {
        ShopResourcePackageV2 cats = listed(context, 7, 201);
        ShopResourceManager manager = new ShopResourceManager(context);
        // 0 means the package is not on the device yet.
        assertEquals(0, manager.getShopResourceStatus(context, cats));
        Recorder recorder = new Recorder();

        manager.downloadResourcePackage(cats, false, recorder);
        waitFor(recorder);

        assertTrue(recorder.failure, recorder.succeeded);
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        // Category 7 with package 201 lands in .CandySelfie/stamp_sticker_cats under the app's
        // files folder, and ResourceUtil must report that same path.
        File folder = new File(context.getFilesDir(), ".CandySelfie/stamp_sticker_cats");
        assertEquals(folder.getPath(), ResourceUtil.getResourceLocalPath(cats));
        assertTrue(new File(folder, "config.json").isFile());
        assertTrue(new File(folder, "cat_1/stamp.png").length() > 0);
        assertEquals(2, manager.getShopResourceStatus(context, cats));
    }

    @Test
    public void aPackageBeingDownloadedIsFetchedOnceForEveryListener() throws Exception {
        ShopResourcePackageV2 font = listed(context, 12, 1201);
        ShopResourceManager manager = new ShopResourceManager(context);
        Recorder first = new Recorder();
        Recorder second = new Recorder();

        manager.downloadResourcePackage(font, false, first);
        // The status is already 1 before the looper has run, so the second request below finds the
        // package mid-download.
        assertEquals(1, manager.getShopResourceStatus(context, font));
        // The same package is requested again while it is still downloading, and both listeners
        // must hear the success.
        manager.downloadResourcePackage(font, false, second);
        waitFor(first, second);

        assertTrue(first.succeeded && second.succeeded);
        assertTrue(new File(ResourceUtil.getResourceLocalPath(font), "typeface.ttf").length() > 0);
        assertEquals(2, manager.getShopResourceStatus(context, font));
    }

    @Test
    public void aCancelledOrMissingPackageLeavesNothingBehind() throws Exception {
        ShopResourcePackageV2 stars = listed(context, 17, 1701);
        ShopResourceManager manager = new ShopResourceManager(context);
        Recorder cancelled = new Recorder();
        cancelled.cancel = true;
        manager.downloadResourcePackage(stars, false, cancelled);
        waitFor(cancelled);
        // The listener's cancel answer turns into the CANCELLED reason rather than a success.
        assertEquals(BaseDownloadResourceTask.CANCELLED, cancelled.failure);

        // The fake server has no file at this URL, so the second try fails with "HTTP 404".
        stars.setPackageUrl("http://cdn.example/shop/package/9999.zip");
        Recorder missing = new Recorder();
        manager.downloadResourcePackage(stars, false, missing);
        waitFor(missing);
        assertEquals("HTTP 404", missing.failure);

        // After both the cancelled and the failed download, no folder is left for the package and
        // its status is back to 0.
        assertFalse(new File(ResourceUtil.getResourceLocalPath(stars)).exists());
        assertEquals(0, manager.getShopResourceStatus(context, stars));
    }
}
