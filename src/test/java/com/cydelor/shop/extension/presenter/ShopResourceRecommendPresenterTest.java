/*
 * Drives ShopResourceRecommendPresenter with a Panel view that records the event names of the
 * packages it receives. The presenter is asked for category 14 twice: once on a fresh setup, and
 * once after an empty config.json has been put in the package's folder. The second answer must
 * leave that package out.
 */
package com.cydelor.shop.extension.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import best.sweet.selfie.host.BackendServer;

import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.view.IShopViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The recommended packages the editor's panels offer: the server's recommended ones, without
 * those already downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopResourceRecommendPresenterTest {

    /**
     * Each callback replaces the names, so an assert always sees the presenter's latest answer.
     */
    static class Panel implements IShopViews.IShopResourceRecommendView {
        List<String> names;

        @Override
        public void onShopResourceInfoAttached(List<ShopResourcePackageV2> packages, int category) {
            names = new ArrayList<>();
            for (ShopResourcePackageV2 pkg : packages) {
                names.add(pkg.getEventname());
            }
        }
    }

    @Test
    public void offersTheRecommendedPackagesNotYetDownloaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.melnetor.selfie.FreshConfig.reset();
        ResourceUtil.init(activity);
        BackendServer.reset();
        ShopResourceRecommendPresenter presenter = new ShopResourceRecommendPresenter(activity);
        Panel panel = new Panel();
        presenter.registeListener(panel);

        // No looper is run before the assert, so the presenter delivers its answer to the panel
        // before requestReources returns.
        presenter.requestReources(14);
        assertEquals("[graffiti_neon]", panel.names.toString());

        // An empty config.json at files/graffiti/graffiti_neon is enough for graffiti_neon to
        // count as downloaded.
        File config = new File(activity.getFilesDir(), "graffiti/graffiti_neon/config.json");
        config.getParentFile().mkdirs();
        new FileOutputStream(config).close();
        presenter.requestReources(14);
        assertEquals("[]", panel.names.toString());
    }
}
