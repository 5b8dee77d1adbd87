/*
 * Builds the manager screen from the shop's own layout. The title changes, the manager entry is
 * hidden, the banner is turned off and the category pager is set up in manager mode. A presenter
 * then loads the downloaded packages and calls onShopResourceInfoAttached, which passes them to
 * the matching category list on the main thread. Tab clicks come back to onItemClick, which
 * switches the pager.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopManagerPagePresenterImpl;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.List;

/**
 * The shop manager: the shop's layout without banner, each category listing the downloaded
 * packages (list type 258), which can be deleted.
 */
public class ShopManagerViewMode extends BaseViewMode implements IShopViews.IShopManagerPageView,
        ShopCategoryLayout.OnItemClickListener {
    /**
     * Presenter callbacks are posted here, so view updates always run on the main thread, whatever
     * thread the presenter calls from.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ShopCategoryLayout mShopCategoryLayout;

    public ShopManagerViewMode(final Activity activity, FragmentManager fragmentManager) {
        super(activity);
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_shop, null);
        ((TextView) rootView.findViewById(R.id.tv_download_title)).setText(R.string.shop_manager_title);
        rootView.findViewById(R.id.iv_manager).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_manager_label).setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_download_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mShopCategoryLayout = (ShopCategoryLayout) rootView.findViewById(R.id.shop_category_layout);
        mShopCategoryLayout.enableBanner(false);
        // The fragments must exist before the presenter starts, because updateDate drops packages
        // while there are no fragments yet.
        mShopCategoryLayout.initFragmentViewPager(fragmentManager, 258);
        mShopCategoryLayout.setOnItemClickListener(this);

        // The presenter is created and started last, so the packages it delivers find the lists
        // already built.
        ShopManagerPagePresenterImpl presenter = new ShopManagerPagePresenterImpl(activity);
        presenter.registeListener(this);
        presenter.initialize();
    }

    @Override
    public void onShopResourceInfoAttached(final List<ShopResourcePackageV2> packages, final int category) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mShopCategoryLayout.updateDate(packages, category);
            }
        });
    }

    @Override
    public void onItemClick(ShopCategoryLayout.CategoryItem item, int position) {
        // Because this view is the layout's listener, a tab click does not move the pager by
        // itself. Switching by category through setCurrentItem also keeps the tab highlight in
        // step.
        mShopCategoryLayout.setCurrentItem(item.category);
    }

    @Override
    public void postCurrentCategory(int current) {
    }

    @Override
    public void destroy() {
        super.destroy();
        // Lets the layout release its banner.
        mShopCategoryLayout.onDestroy();
    }
}
