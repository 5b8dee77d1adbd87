/*
 * Hosts the resource shop screen. It builds a ShopViewMode that supplies the UI, preloads download
 * ads unless the VIP ads flag is set, and receives UnLockEvent posts on EventBus between onCreate
 * and onDestroy. A package picked for use comes in directly through onUseResource, or through a
 * preview screen that returns REQUEST_PREVIEW with the use flag set. Either way it reaches
 * jumpToUseResource, which posts a ResourceInfo or returns a result Intent aimed at the matching
 * screen, then finishes. Unlocking goes through ResourceUnlockUtil's share dialog, and clearing a
 * lock resets the cached lock state and deletes the stored resource order.
 */
package com.melnetor.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnetor.ads.IAdCondition;
import com.melnetor.ads.shop.ResourceDownloadAds;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.gallery.version2.GalleryActivityII;
import com.melnetor.onevent.OnEvent_2_42;
import com.melnetor.onevent.OnEvent_2_51;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.util.CameraConfig;
import com.melnetor.selfie.makeup.MKCameraActivity;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.update.UpdateUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.LocalizedString;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.adapter.UnLockEvent;
import com.cydelor.shop.ui.viewmode.ShopViewMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

@Activity(path = "shop")
public class ShopActivity extends BaseActivity implements IAdCondition, ShopResourceJumpListener {
    private static final String TAG = "ShopActivity";

    /**
     * Assigned in onCreate and destroyed in onDestroy; it supplies the root view and tells
     * jumpToUseResource whether the shop shows a single category.
     */
    private ShopViewMode mViewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time for Firebase Performance start tracing before the base class
        // runs; onStart and onResume record their own times the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.ShopActivity");
        super.onCreate(savedInstanceState);

        // Ads are preloaded only when the configuration's VIP ads flag is false, the same test
        // canShowAd uses.
        if (canLoadAd()) {
            ResourceDownloadAds.preLoad(this);
        }

        // Must come before setContentView, because the view mode builds the root view; it gets the
        // support fragment manager for its pages.
        mViewMode = new ShopViewMode(this, getSupportFragmentManager());
        setContentView(mViewMode.getRootView());
        // Paired with the unregister call in onDestroy. Until then onClearLockAttached receives
        // UnLockEvent events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.ShopActivity");
        super.onResume();
        // setLayoutDirection exists from API 17, so on older releases the window direction is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View decorView = getWindow().getDecorView();
            if (CommonUtil.isRtlLayout()) {
            }
            // The shop layout is always laid out left-to-right
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // An analytics event is sent on every resume, not only the first.
        OnEvent_2_42.onEventWithoutArgs(getApplicationContext(), "shop_onresume");
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.ShopActivity");
        super.onStart();
    }

    private Dialog mPackageSaleWarningDialog = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OnEvent_2_61.resetCollageTab();
        // Tears down the view mode created in onCreate.
        mViewMode.destroy();
        if (mPackageSaleWarningDialog != null) {
            if (!mPackageSaleWarningDialog.isShowing()) {
                mPackageSaleWarningDialog.dismiss();
            }
            mPackageSaleWarningDialog = null;
        }
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("requestCode", "shop：" + requestCode + "#" + resultCode);
        switch (requestCode) {
        // A preview screen returns here. Only an OK result with data whose use flag is true passes
        // its serialized package to jumpToUseResource; anything else leaves the shop open.
        case ResourceAdapter.REQUEST_PREVIEW:
            // Any exception from reading or casting the extras, or from the jump itself, is caught
            // and ignored.
            try {
                if (resultCode == RESULT_OK && data != null) {
                    boolean jump = data.getBooleanExtra("key_use_shop_resource_ornot", false);
                    if (jump) {
                        ShopResourcePackageV2 packageInfo = (ShopResourcePackageV2) data.getSerializableExtra("key_use_shop_resource_package");
                        jumpToUseResource(packageInfo);
                    }
                }
            } catch (Exception e) {
            }
            break;
        // Other request codes go to the base class.
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }


    @Override
    public void onUseResource(ShopResourcePackageV2 packageInfo) {
        jumpToUseResource(packageInfo);
    }

    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 packageInfo) {
        return false;
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 packageInfo, OnBoolResultListener listener) {
        // A null package is ignored; otherwise the share-unlock dialog opens under the "shop" tag
        // and receives the caller's listener.
        if (packageInfo != null) {
            new ResourceUnlockUtil("shop").showShareUnlockDialog(true, this, packageInfo.getResourceInfo(), listener);
        }
    }

    @Override
    public boolean canLoadAd() {
        return !mConfig.isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return !mConfig.isVipAds();
    }

    /**
     * Runs for every UnLockEvent posted while the activity is registered.
     */
    @Subscribe
    public void onClearLockAttached(UnLockEvent clearLock) {
        if (clearLock != null) {
            ShopResourcePackageV2 packageInfo = clearLock.getShopResourcePackageV2();
            if (packageInfo != null) {
                //需要清除之前相关的点击标记和缓存的点击状态
                ResourceUnlockUtil.clearResourceLockStatus(packageInfo.getResourceInfo());
                int packageCategoryId = packageInfo.getCategory();
                // Category 4 keeps its order record. Other categories delete it by shop type,
                // category and a name, which is the title for category 9 and the event name
                // otherwise.
                if (packageCategoryId != 4) {
                    ResourceOrder.delete(packageInfo.getShoptype(), packageCategoryId, packageCategoryId == 9 ? packageInfo.getTitle() : packageInfo.getEventname());
                }
            }
        }
    }


    /**
     * Does nothing for a null package. In single-category mode the package's ResourceInfo gets
     * action 2 and a name: the localized description for extended collages, the event name
     * otherwise. The shop-filter flag is set in the config and the ResourceInfo is posted on
     * EventBus. Otherwise a result Intent carrying packageCategoryId is built for the package's
     * category and returned with RESULT_OK. Both paths finish the activity.
     */
    public void jumpToUseResource(ShopResourcePackageV2 packageInfo) {
        if (packageInfo != null) {
            if (mViewMode.isShowSingleCategory()) {
                int packageCategoryId = packageInfo.getCategory();
                ResourceInfo resourceInfo = packageInfo.getResourceInfo().setAction(2).setResourceName(packageCategoryId == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? new LocalizedString(packageInfo.getDescription()).getString() : packageInfo.getEventname());
                mConfig.setUseFilterResFromShop(true);
                EventBus.getDefault().post(resourceInfo);
            } else {
                Intent intent = new Intent();
                intent.putExtra("packageCategoryId", packageInfo.getCategory());
                switch (packageInfo.getCategory()) {
                case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                    // Filter packages bundled in assets are read from their assets path, others
                    // from their downloaded local path. If no category is found there, the intent
                    // keeps only packageCategoryId and has no target class.
                    FilterCategory filterCategory = FilterFactory.getCategoryByPath(ResourceUtil.isResourceInAssert(this, packageInfo) ? ResourceUtil.getAssetsPath(packageInfo) : ResourceUtil.getResourceLocalPath(packageInfo));
                    if (filterCategory == null) {
                        break;
                    }
                    List<Filter> filters = filterCategory.getFilters();
                    Filter filter = null;
                    // The first filter of the category is stored in CameraConfig as the last
                    // filter index before the camera is targeted.
                    if (filters != null) {
                        filter = filters.get(0);
                    }
                    CameraConfig config = CameraConfig.getInstance(getApplicationContext());
                    if (filter != null) {
                        config.setLastFilterIndex(FilterFactory.getFilterIndex(filter));
                        UpdateUtil.isFirstUpdate(getApplicationContext(), UpdateUtil.FILTERLIST);
                    }
                    intent.setClass(this, CameraActivity.class);
                    intent.putExtra("shopNewFilterEn", true);
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                    OnEvent_2_51.onEventWithArgs(this, "shop_sticker_detail_use", "sticker_id", "" + packageInfo.getId());
                    intent.setClass(this, GalleryActivityII.class);
                    intent.putExtra("go_to_sticker", true);
                    String stickerType = packageInfo.getEventname();
                    intent.putExtra("sticker_type", stickerType);
                    // The extras built so far are copied onto the intent the router builds for the
                    // "gallery" path, which replaces the plain intent.
                    intent = Router.getInstance().build("gallery").putExtras(intent).getIntent(this);
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                    OnEvent_2_51.onEventWithArgs(this, "shop_photobooth_use", "photobooth_id", "" + packageInfo.getId());
                    intent.setClass(this, MKCameraActivity.class);
                    intent.putExtra("makeup_resfolder_name", packageInfo.getEventname());
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                    intent.setClass(this, GalleryCollageActivity.class);
                    // The localized description serves three uses: the limit label, the source of
                    // the collage cell count, and the event id.
                    String entry = new LocalizedString(packageInfo.getDescription()).getString();
                    intent.putExtra("the_number_of_collage_limit_desc", entry);
                    intent.putExtra("the_number_of_collage_limit", TemplateCollageCategory.getCellCountFromTitle(entry));
                    OnEvent_2_51.onEventWithArgs(this, "shop_collage_use", "shop_collage_id", entry);
                    break;
                // Other categories return an intent with packageCategoryId only and no target
                // class.
                default:
                    break;
                }
                // The result goes back to whichever activity started the shop for a result.
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }
}
