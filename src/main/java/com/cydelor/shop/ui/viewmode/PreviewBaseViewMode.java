/*
 * Builds the preview page for one shop resource package, with a title, a back button and a bottom
 * bar that either downloads the package or uses it. The constructor inflates the views and then
 * asks ShopResourceManager for the package status: status 1 starts a download at once, and status
 * 2 sets the bar to use or download. startDownload turns the bar into a progress state, may open
 * an ad dialog, and hands the manager a listener. On success that listener records and broadcasts
 * the resource; on failure or cancel it resets the bar through resetDownloadState. A tap on a
 * downloaded package is passed on to the activity when the activity implements
 * ShopResourceJumpListener.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.melnetor.ads.IAdCondition;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.onevent.OnEvent_2_42;
import com.melnetor.onevent.OnEvent_2_51;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.Downloader;
import com.melnetor.util.LocalizedString;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.ad.AdSdk;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.common.utils.bitmap.DiskLruCache;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;
import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class PreviewBaseViewMode extends BaseViewMode implements IAdCondition,
        ShopResourceJumpListener {


    private static final String TAG = "PreviewBaseViewMode";

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes for the preview disk cache.
     */
    private static final int DISK_CACHE_SIZE = 20 * 1024 * 1024;// 20M

    private static final String DISK_CACHE_SUBDIR = "shop_preview_model";

    protected Dialog loadingDialog = null;
    protected DiskLruCache diskCache = null;

    protected Downloader downloader = new Downloader();

    /**
     * Decides whether a tap on the bottom bar uses the package or downloads it; set from
     * isReousrceDownloaded, so true only when the manager reports status 2.
     */
    public boolean mBooleanResourceDownloaded = false;

    protected RelativeLayout mainLayout = null;
    protected RelativeLayout bottomLayout = null;
    protected TextView describeText = null;
    protected PreviewBottomProgressView downloadProgressView = null;
    protected ImageView useImage = null;
    protected LinearLayout useLayout = null;
    protected ImageView backButton = null;
    protected TextView titleText = null;
    protected ShopResourcePackageV2 resourcePackage = null;
    protected ShopResourceJumpListener jumpListener = null;
    protected ShopResourceManager resourceManager = null;

    public PreviewBaseViewMode(Activity activity, ShopResourcePackageV2 initData) {
        super(activity);
        if (activity instanceof ShopResourceJumpListener) {
            jumpListener = (ShopResourceJumpListener) activity;
        }
        diskCache = DiskLruCache.openCache(activity,
                DiskLruCache.getDiskCacheDir(activity, DISK_CACHE_SUBDIR),
                DISK_CACHE_SIZE);
        // Must be set before initControl, which reads the package title.
        resourcePackage = initData;
        // useClickListener is an instance field initializer, so it already exists when initControl
        // attaches it.
        initControl();
        // Created after initControl and before updateResourceState, which needs both the views and
        // this manager.
        resourceManager = new ShopResourceManager(
                this.activity.getApplicationContext());
        updateResourceState();
    }

    /**
     * Status 1 starts a download right away with action 1, so no ad dialog opens. Status 2
     * re-queries through isReousrceDownloaded, which reports 2 as downloaded. Any other status
     * leaves the bar as inflated.
     */
    protected void updateResourceState() {
        int status = resourceManager.getShopResourceStatus(activity,
                resourcePackage);
        switch (status) {
            case 1:
                startDownload(status);
                break;
            case 2:
                mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
                exchangeBottomLayout(mBooleanResourceDownloaded);
                break;

        }
    }

    @Override
    public void resume() {
        super.resume();
        // mDialogAds is static, so this also clears a dialog opened by another view mode. Once
        // canLoadAd returns false, the dialog's cancel-download option is switched off, the dialog
        // is dismissed if visible and the shared reference is dropped.
        if (mDialogAds != null && !canLoadAd()) {
            mDialogAds.enableCancelDownload(false);
            if (mDialogAds.isShowing())
                mDialogAds.dismiss();
            mDialogAds = null;
        }
    }

    private void initControl() {
        rootView = LayoutInflater.from(activity).inflate(
                R.layout.view_mode_preview_base, null);
        mainLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_preview_base_main);
        bottomLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_preview_base_bottom);
        describeText = (TextView) rootView
                .findViewById(R.id.tv_preview_base_describe);
        downloadProgressView = (PreviewBottomProgressView) rootView
                .findViewById(R.id.progress_preview_bottom_downloading);
        backButton =  (ImageView) rootView.findViewById(R.id.iv_preview_base_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_preview_base_title);
        useImage = (ImageView) rootView.findViewById(R.id.use_image);
        useLayout = (LinearLayout) rootView.findViewById(R.id.preview_use_ll);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // The round ripple background is applied only from API 21 (Lollipop) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }
        titleText.setText(resourcePackage.getTitle());
        useLayout.setOnClickListener(useClickListener);
    }

    @Override
    public boolean canLoadAd() {
        // Ads may load and show only while AppConfig's isVipAds returns false; canLoadAd and
        // canShowAd check the same flag.
        return !AppConfig.getInstance().isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return !AppConfig.getInstance().isVipAds();
    }

    /**
     * Empty: nothing is unlocked here and the listener is not called.
     */
    @Override
    public void unLockResource(ShopResourcePackageV2 packageV2, OnBoolResultListener listener) {
    }

    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 packageV2) {
        // No package is gated unless a subclass overrides this.
        return false;
    }

    /**
     * Builds event data with the category name, the package's title (collage) or event name (other
     * categories) keyed by that name, and the source page. A downloaded package is reported as a
     * use and forwarded to onUseResource; otherwise a download click is reported and
     * startDownload(0) runs.
     */
    protected View.OnClickListener useClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Map<String, String> eventData = new HashMap<String, String>();
            String materialName = OnEvent_2_61
                    .getCategoryStringById(resourcePackage.getCategory());
            String fromPage = "";
            if (null != activity) {
                // getStringExtra returns null when the extra is missing; TextUtils.isEmpty below
                // treats null and empty alike, giving shopnormal.
                fromPage = activity.getIntent().getStringExtra("frompage");
            }
            eventData.put("category", materialName);
            if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                eventData.put(materialName, resourcePackage.getTitle());
            } else {
                eventData.put(materialName, resourcePackage.getEventname());
            }
            eventData.put(
                    "from", TextUtils.isEmpty(fromPage) ? "shopnormal"
                            : fromPage
            );
            if (mBooleanResourceDownloaded) {
                OnEvent_2_61.onEventWithArgs(activity,
                        "shop_detail_use_click", eventData);
                onUseResource(resourcePackage);
            } else {
                // Stickers also send a separate event carrying their id.
                if (resourcePackage.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
                    OnEvent_2_51.onEventWithArgs(
                            activity,
                            "shop_sticker_detail_download",
                            "sticker_id", resourcePackage.getId() + "");
                }
                OnEvent_2_61.onEventWithArgs(activity,
                        "shop_detail_download_click", eventData);
                reportResourceEvent(resourcePackage,
                        "shop_resource_download");
                // 0: started by the user, may show the download ad dialog
                startDownload(0);
            }

        }
    };

    @Override
    public void onUseResource(ShopResourcePackageV2 item) {
        if (jumpListener != null) {
            jumpListener.onUseResource(item);
        }
    }

    /**
     * Called with 0 from the bottom bar and with status 1 from updateResourceState; only 0 can
     * open the ad dialog.
     */
    protected void startDownload(int action) {
        this.describeText.setText(R.string.preview_bottom_downloading);
        // Color.alpha(0) is 0, so the bar's background becomes fully transparent while
        // downloading.
        this.useLayout.setBackgroundColor(Color.alpha(0));
        // Replaces the use listener with a no-op until exchangeBottomLayout puts useClickListener
        // back after success, failure or cancel.
        useLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ignore clicks while downloading
            }
        });
        this.downloadProgressView.reset();

        // Ads need both canLoadAd and AdSdk not reporting isAdOff for 312.
        boolean enableAd = canLoadAd() && !AdSdk.getInstance().isAdOff(312);
        // A new dialog opens only for a user download with ads enabled when no shared dialog is
        // showing; a dialog that is already showing is kept.
        if (action == 0 &&
                enableAd && (mDialogAds == null ||
                !mDialogAds.isShowing())) {
            mDialogAds = new ResourceDownloadAdDialog(activity, resourcePackage, this);
            mDialogAds.show();
            if (CommonUtil.DEBUG)
                Log.e("dana", "PreviewBaseViewMode mDialogAds.show()");
        }
        // The inline progress bar shows only when no ad dialog exists; when one does, the manager
        // also gets the dialog's own listener. The listener below captures blProgress.
        boolean blProgress = mDialogAds == null;
        downloadProgressView.setVisibility(blProgress ? View.VISIBLE : View.GONE);

        // The manager gets enableAd, the dialog's listener or null, and this view's own listener.
        resourceManager.downloadResourcePackage(resourcePackage, enableAd,
                mDialogAds != null ? mDialogAds.getResourceDownloadListener() : null,
                new ResourceDownloadListener() {

                    @Override
                    public void onDownloadSucceed() {
                        // Re-queries the manager rather than assuming success, so the bar matches
                        // the status it now reports.
                        mBooleanResourceDownloaded = isReousrceDownloaded(resourcePackage);
                        // Category 4 records its joined filter paths and is skipped when none are
                        // found; category 9 records its title and other categories record their
                        // event name.
                        if (resourcePackage.getCategory() == 4) {
                            String paths = getFilterPaths(resourcePackage);
                            if (!TextUtils.isEmpty(paths)) {
                                ResourceOrder.add(resourcePackage.getShoptype(),
                                        resourcePackage.getCategory(), paths);
                            }
                        } else {
                            ResourceOrder.add(resourcePackage.getShoptype(),
                                    resourcePackage.getCategory(), resourcePackage.getCategory() == 9 ?
                                    resourcePackage.getTitle() :
                                            resourcePackage.getEventname());
                        }
                        exchangeBottomLayout(mBooleanResourceDownloaded);
                        if (resourcePackage != null) {
                            reportResourceEvent(resourcePackage,
                                    "shop_material_download_success");
                            if (CommonUtil.DEBUG)
                                Log.e("dana", "previewbaseviewmode downloadResource onDownloadSucceed");
                            // Broadcasts the package's ResourceInfo with action 1, named from the
                            // localized description for category 9 or from the event name
                            // otherwise.
                            ResourceInfo info = resourcePackage.getResourceInfo().setAction(1).setResourceName(resourcePackage.getCategory()
                                    == 9 ?
                                    new LocalizedString(resourcePackage.getDescription()).getString() :
                                    resourcePackage.getEventname());
                            EventBus.getDefault().post(info);
                        }
                    }

                    @Override
                    public void onDownloadFailed(String result) {
                        resetDownloadState();
                        // A result of exactly Cancelled resets the bar without the failure toast.
                        if (!result.equals("Cancelled")) // cancel download
                            ToastUtil.showShortToast(activity, R.string.download_fail);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // Re-applied on each progress call, using the visibility decided when the
                        // download started.
                        downloadProgressView.setVisibility(blProgress ? View.VISIBLE : View.GONE);
                        downloadProgressView.updateProgress(progress);
                    }

                    @Override
                    public void onDownloadCanceled() {
                        resetDownloadState();
                    }
                });

    }

    /**
     * Looks up the filter category from the asset path when the package is bundled in assets, else
     * from its local download path, and joins each filter path with a trailing semicolon: paths a
     * and b give a;b;. No category gives null and no filters give an empty string, and the success
     * callback skips recording in both cases.
     */
    protected String getFilterPaths(ShopResourcePackageV2 packageInfo) {
        FilterCategory filterCategory = FilterFactory.getCategoryByPath(ResourceUtil.isResourceInAssert(activity, packageInfo)
                ? ResourceUtil.getAssetsPath(packageInfo)
                : ResourceUtil.getResourceLocalPath(packageInfo));
        if (filterCategory == null) {
            return null;
        }
        ArrayList<Filter> filters = filterCategory.getFilters();
        StringBuffer sb = new StringBuffer();
        if (filters != null && filters.size() > 0) {
            for (Filter f : filters) {
                sb.append(f.getPath()).append(";");
            }
        }
        return sb.toString();
    }

    protected void resetDownloadState() {
        // On the main thread the reset runs directly, otherwise it is posted to the activity's UI
        // thread; off the main thread with no activity, nothing happens.
        if (Util.isOnMainThread()) {
            mBooleanResourceDownloaded = false;
            exchangeBottomLayout(mBooleanResourceDownloaded);
        } else if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBooleanResourceDownloaded = false;
                    exchangeBottomLayout(mBooleanResourceDownloaded);
                }
            });
        }
    }

    /**
     * Sends eventKey with the package id under its category name (filter, sticker, makeup,
     * collage, or none for others), plus a category entry and a from value. from is the frompage
     * extra if non-empty, else shop when the intent has a fromshoporrecommend extra, else
     * recommend_m.
     */
    protected void reportResourceEvent(ShopResourcePackageV2 item, String eventKey) {
        if (item != null) {
            Map<String, String> eventData = new HashMap<String, String>();
            String categoryName = "none";
            String id = "none";
            // id stays none if reading it throws.
            try {
                id = String.valueOf(item.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (item.getCategory()) {
                case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                    categoryName = "filter";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                    categoryName = "sticker";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                    categoryName = "makeup";
                    break;
                case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                    categoryName = "collage";
                    break;
            }
            String fromPage = activity.getIntent().getStringExtra("frompage");
            eventData.put(categoryName, id);
            eventData.put("category", categoryName);
            String fromValue = TextUtils.isEmpty(fromPage) ? activity.getIntent().hasExtra("fromshoporrecommend") ? "shop" : "recommend_m" : fromPage;
            eventData.put("from", fromValue);
            OnEvent_2_42.onEventWithArgs(activity.getApplicationContext(), eventKey, eventData);
        }
    }

    /**
     * Maps status 2 to true, and 1 or any other status to false.
     */
    public boolean isReousrceDownloaded(ShopResourcePackageV2 item) {
        boolean mResourceDownloaded = false;
        int status = resourceManager.getShopResourceStatus(activity, item);
        switch (status) {
            case 1: {
                mResourceDownloaded = false;
            }
            break;
            case 2: {
                mResourceDownloaded = true;
            }
            break;
        }
        return mResourceDownloaded;
    }

    /**
     * Restores useClickListener, which startDownload replaced, and hides the progress bar. true
     * shows the use icon with the use text and background; false shows the download text and
     * unlock background.
     */
    public void exchangeBottomLayout(boolean stat) {


        useLayout.setOnClickListener(useClickListener);
        this.downloadProgressView.setVisibility(View.GONE);
        useImage.setVisibility(stat ? View.VISIBLE : View.GONE);
        if (stat) {
            useLayout
                    .setBackgroundResource(R.drawable.filter_delete_bk);

            this.describeText.setText(R.string.preview_bottom_use_it);
        } else {
            this.describeText.setText(R.string.preview_bottom_download);
            useLayout
                    .setBackgroundResource(R.drawable.preview_unlock_bottom_selector);
        }
    }

    /**
     * Off the main thread the dialog is created in a posted Runnable, so loadingDialog is assigned
     * only once that Runnable runs.
     */
    protected void showLoadingDialog() {
        if (Util.isOnMainThread()) {
            loadingDialog = NoticeDialog.showLoadingDlg(activity);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = NoticeDialog.showLoadingDlg(activity);
                }
            });
        }
    }

    private void dismissLoadingDlg() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                // An IllegalArgumentException from dismiss is swallowed, so hiding does not throw
                // from here.
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    protected void hideLoadingDialog() {
        if (Util.isOnMainThread()) {
            dismissLoadingDlg();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDlg();
                }
            });
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
