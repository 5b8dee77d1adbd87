/*
 * Starts the preview by its action with only category 7, package 201, a push source and the push
 * flag, so the package itself has to be loaded from the local BackendServer. The test waits for
 * the title and clicks the button to download. It then waits for the button to read Use it, checks
 * the files and the download list, and clicks again to get the result.
 */
package com.melnetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import best.sweet.selfie.host.BackendServer;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.melnetor.base.ResourceOrder;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A package's preview as a home-screen link opens it (category and id only, from a push): the package
 * comes from the server, downloads into its folder, and "Use it" answers with the sticker editor.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void downloadsThePackageAndHandsItBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        com.melnetor.selfie.FreshConfig.reset();
        ResourceUtil.init(context);
        BackendServer.reset();
        Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview").setPackage(context.getPackageName())
                .putExtra("packageCategoryId", 7).putExtra("packageId", 201).putExtra("frompage", "push").putExtra("extra_key_shop_from_push", true);
        final PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The title view is looked up until it exists, because the package data comes from the
        // server after the activity is set up.
        ShopScreens.idleUntil(() -> preview.findViewById(R.id.tv_preview_base_title) != null);
        assertEquals("Cute cats", ((TextView) preview.findViewById(R.id.tv_preview_base_title)).getText().toString());
        final TextView button = (TextView) preview.findViewById(R.id.tv_preview_base_describe);
        assertEquals("Download", button.getText().toString());

        preview.findViewById(R.id.preview_use_ll).performClick();
        // A dialog shows while the download runs, and the button text turns to Use it when the
        // download is done.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShopScreens.idleUntil(() -> "Use it".equals(button.getText().toString()));

        // The package lands in .CandySelfie/stamp_sticker_cats under the app's files folder, with
        // its config.json, and sticker_cats joins the download list of category 7.
        File folder = new File(context.getFilesDir(), ".CandySelfie/stamp_sticker_cats");
        assertTrue(new File(folder, "config.json").isFile());
        assertTrue(ResourceOrder.containsInDownloadList(7, "sticker_cats"));
        // The second click, now on Use it, finishes the preview with RESULT_OK. Its result intent
        // targets the gallery route and carries go_to_sticker, the sticker name and the category.
        preview.findViewById(R.id.preview_use_ll).performClick();

        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Router.getInstance().build("gallery").getIntent(context).getComponent(), result.getComponent());
        assertTrue(result.getBooleanExtra("go_to_sticker", false));
        assertEquals("sticker_cats", result.getStringExtra("sticker_type"));
        assertEquals(7, result.getIntExtra("packageCategoryId", -1));
    }
}
