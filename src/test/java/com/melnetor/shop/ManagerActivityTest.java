/*
 * Robolectric tests of the shop's manager screen, which is opened through its implicit intent
 * action. Both tests first call downloadCuteCats. That method resets the app config and the
 * backend server and initialises ResourceUtil. It then requests category 7, waits for package 201,
 * downloads that package and waits for the download to succeed. Each test then shows category 7 in
 * the manager and finds the package's cell. It clicks that cell's delete icon and checks that the
 * local folder is removed. The second test recreates the activity before deleting, so the
 * fragments restored by the fragment manager must still show the list and handle the delete.
 */
package com.melnetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import best.sweet.selfie.host.BackendServer;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.manager.ShopRequestResourceHelper;
import com.cydelor.shop.manager.onResourceListener;
import com.cydelor.shop.ui.fragment.ResourcePackageListFragment;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;
import com.melnetor.base.ResourceDownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/**
 * The shop manager (action android.intent.action.selfie.shop.manager, as the shop's manager icon
 * starts it) lists the downloaded packages and deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {

    /** The shop home has listed the stickers (and cached the list) and "Cute cats" (201) was downloaded. */
    private static ShopResourcePackageV2 downloadCuteCats(Context context) throws Exception {
        // The resets run before any request, so each test sees the same config and server state.
        // ResourceUtil must be initialised before getResourceLocalPath is used later.
        com.melnetor.selfie.FreshConfig.reset();
        ResourceUtil.init(context);
        BackendServer.reset();
        // One-element arrays let the anonymous listeners write results that the test reads after
        // waiting.
        final ShopResourcePackageV2[] cats = new ShopResourcePackageV2[1];
        new ShopRequestResourceHelper(context).requestReourcesWithStringResponse(context, 7, new onResourceListener() {
            @Override
            protected void onResourceListLoaded(int category, List<ShopResourcePackageV2> packages) {
                for (ShopResourcePackageV2 pkg : packages) {
                    if (pkg.getId() == 201) {
                        // If several packages had id 201, the last one would be kept. If none has
                        // it, cats[0] stays null and the wait below keeps going.
                        cats[0] = pkg;
                    }
                }
            }
        });
        // The download needs the package object, so the test must wait here until the list
        // callback has found package 201.
        ShopScreens.idleUntil(() -> cats[0] != null);
        final boolean[] downloaded = new boolean[1];
        new ShopResourceManager(context).downloadResourcePackage(cats[0], false, new ResourceDownloadListener() {
            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadSucceed() {
                downloaded[0] = true;
            }

            @Override
            public void onDownloadFailed(String reason) {
            }
        });
        // Only onDownloadSucceed sets the flag, so a failed download leaves this wait unsatisfied.
        ShopScreens.idleUntil(() -> downloaded[0]);
        return cats[0];
    }

    @Test
    public void deletesADownloadedSticker() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        ShopResourcePackageV2 cats = downloadCuteCats(context);
        // The path is computed while the package is still downloaded, so the same folder can be
        // checked after the delete.
        File folder = new File(ResourceUtil.getResourceLocalPath(cats));
        assertTrue(folder.isDirectory());

        // setPackage limits intent resolution to this app's own manager activity.
        Intent intent = new Intent("android.intent.action.selfie.shop.manager").setPackage(context.getPackageName());
        final ManagerActivity activity = Robolectric.buildActivity(ManagerActivity.class, intent).setup().get();
        ShopCategoryLayout categories = (ShopCategoryLayout) activity.findViewById(R.id.shop_category_layout);
        // Category 7 is the same id that was requested above, so the manager shows the sticker
        // page that holds "Cute cats".
        categories.setCurrentItem(7);
        ResourcePackageListFragment stickers = ShopScreens.list(activity, 7);
        RecyclerView list = ShopScreens.cells(stickers, 1);
        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cute cats", ((TextView) cell.findViewById(R.id.tv_txtName)).getText().toString());

        cell.findViewById(R.id.iv_delete).performClick();

        // After one click, the folder is gone, the list is empty and its empty-state view is
        // visible. The manager also reports status 0 for the package.
        assertFalse(folder.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, stickers.getView().findViewById(R.id.root_none_alter).getVisibility());
        assertEquals(0, new ShopResourceManager(context).getShopResourceStatus(context, cats));
    }

    @Test
    public void keepsTheManagerListWhenRotated() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        ShopResourcePackageV2 cats = downloadCuteCats(context);

        Intent intent = new Intent("android.intent.action.selfie.shop.manager").setPackage(context.getPackageName());
        ActivityController<ManagerActivity> controller = Robolectric.buildActivity(ManagerActivity.class, intent).setup();
        ((ShopCategoryLayout) controller.get().findViewById(R.id.shop_category_layout)).setCurrentItem(7);
        // recreate destroys and rebuilds the activity, as a rotation does, so the list fragments
        // come back from saved state.
        controller.recreate();

        // The page the user sees after the rotation is still the manager's sticker list.
        ResourcePackageListFragment shown = null;
        // Several list fragments can be attached at once, so only those visible to the user count.
        // If more than one is visible, the last one wins.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResourcePackageListFragment && fragment.getUserVisibleHint()) {
                shown = (ResourcePackageListFragment) fragment;
            }
        }
        // The manager's "no stickers" text on that page shows it is still the manager's sticker
        // list and not another page.
        assertEquals(context.getString(R.string.shop_manager_none_sticker),
                ((TextView) shown.getView().findViewById(R.id.tv_none_alter)).getText().toString());
        View cell = ShopScreens.cells(shown, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cute cats", ((TextView) cell.findViewById(R.id.tv_txtName)).getText().toString());

        cell.findViewById(R.id.iv_delete).performClick();

        // The delete still removes the files when the restored fragment handles the click.
        assertFalse(new File(ResourceUtil.getResourceLocalPath(cats)).exists());
    }
}
