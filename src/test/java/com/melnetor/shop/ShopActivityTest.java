/*
 * Runs two paths through the shop against the local BackendServer. The first opens the shop by the
 * "shop" route on category 7 and clicks the first sticker cell. It then feeds a hand-built preview
 * result back to the shop and expects a ResourceInfo use event on the default EventBus. The second
 * opens the shop with the push flag and opens a filter package from category 4 in a real
 * PreviewActivity, downloading and using it there. It passes the preview's own result back to the
 * shop, which must answer with the camera set to the package's first filter.
 */
package com.melnetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import best.sweet.selfie.host.BackendServer;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ResourceInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.CameraConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop (route "shop") opened from the editor's sticker panel on the sticker category: it lists
 * the server's stickers, opens a package's preview, and hands the package chosen there to the editor.
 * Opened from the home screen on all categories, a filter package downloaded and used in its preview
 * goes back as the camera with the package's first filter chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    public static class Used {
        final List<ResourceInfo> infos = new ArrayList<>();

        @Subscribe
        public void onResource(ResourceInfo info) {
            infos.add(info);
        }
    }

    @Test
    public void handsTheChosenStickerPackageToTheEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResourceUtil.init(context);
        BackendServer.reset();
        Used used = new Used();
        // Registered before the shop opens so no event is missed, and unregistered at the end of
        // the test.
        EventBus.getDefault().register(used);
        // putExtra is called on the route builder before getIntent, so the category is carried on
        // the built intent.
        Intent intent = Router.getInstance().build("shop").putExtra("packageCategoryId", 7).getIntent(context);
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        final ShopActivity shop = controller.get();
        // Opened on category 7 the header reads Stickers, and the first cell of that list is
        // package 201, Cute cats.
        assertEquals("Stickers", ((TextView) shop.findViewById(R.id.tv_download_title)).getText().toString());
        RecyclerView list = ShopScreens.cells(ShopScreens.list(shop, 7), 2);
        View cats = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cute cats", ((TextView) cats.findViewById(R.id.tv_txtName)).getText().toString());

        cats.performClick();
        // The shop opens the preview for a result, passing the category, the package id and the
        // package object under mShopResourcePackageV2; the test keeps that object to send back.
        Intent preview = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.selfie.shopdetail.preview", preview.getAction());
        assertEquals(7, preview.getIntExtra("packageCategoryId", -1));
        assertEquals(201, preview.getIntExtra("packageId", -1));
        ShopResourcePackageV2 chosen = (ShopResourcePackageV2) preview.getSerializableExtra("mShopResourcePackageV2");

        // Instead of running a real preview, the test hands the shop the result a preview gives
        // when a package is chosen for use: the use flag, the package and its category.
        shadowOf(shop).receiveResult(preview, Activity.RESULT_OK, new Intent()
                .putExtra("key_use_shop_resource_ornot", true)
                .putExtra("key_use_shop_resource_package", chosen)
                .putExtra("packageCategoryId", 7));

        // The shop must finish, post exactly one use event for sticker_cats, and record that a
        // shop resource is in use.
        assertTrue(shop.isFinishing());
        assertEquals(1, used.infos.size());
        assertEquals(ResourceInfo.ACTION_RESOURCE_USE, used.infos.get(0).getAction());
        assertEquals("sticker_cats", used.infos.get(0).getResourceName());
        assertTrue(AppConfig.getInstance().isUseFilterResFromShop());
        EventBus.getDefault().unregister(used);
        // Runs the rest of the lifecycle so the activity is torn down after the checks.
        controller.pause().stop().destroy();
    }

    @Test
    public void opensTheCameraOnTheFirstFilterOfAUsedFilterPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResourceUtil.init(context);
        BackendServer.reset();
        // Opened by class with only the push flag and no category, the shop is expected to offer
        // category 4, whose first cell is the filter package clicked below.
        Intent intent = new Intent(context, ShopActivity.class).putExtra("extra_key_shop_from_push", true);
        final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        ShopScreens.cells(ShopScreens.list(shop, 4), 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(shop).getNextStartedActivityForResult().intent;
        // The real preview is built from a copy of the intent the shop started, so the package
        // reaches it exactly as the shop sent it.
        final PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent(opened)).setup().get();
        final TextView button = (TextView) preview.findViewById(R.id.tv_preview_base_describe);
        preview.findViewById(R.id.preview_use_ll).performClick();
        ShopScreens.idleUntil(() -> "Use it".equals(button.getText().toString()));
        preview.findViewById(R.id.preview_use_ll).performClick();

        // The preview's own result code and intent go back to the shop as the answer to its
        // request.
        shadowOf(shop).receiveResult(opened, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(shop.isFinishing());
        Intent camera = shadowOf(shop).getResultIntent();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("shopNewFilterEn", false));
        // The last filter index counts the favorites first. An index below the favorite count
        // picks a favorite; otherwise the favorite count is subtracted and the index is used in
        // the full list. For example, with 2 favorites, index 5 picks the filter at 3.
        int index = CameraConfig.getInstance(context).getLastFilterIndex();
        List<Filter> favorites = FilterFactory.getFavoriteFilters();
        Filter last = index < favorites.size() ? favorites.get(index) : FilterFactory.getFilters().get(index - favorites.size());
        // The chosen filter's path must end in filter_pastel/pastel_1, the package's first filter.
        assertTrue(last.getPath(), last.getPath().endsWith("filter_pastel/pastel_1"));
    }
}
