/*
 * Drives the shop home page. initialize shows cached banners, refreshes them from ApiManager when
 * needed, then requests packages for categories 4, 7, 9 and 16 through ShopRequestResourceHelper.
 * That helper's listener callbacks are forwarded to the view registered with registeListener.
 * registeListener must come before initialize for the view to receive anything. initialize must
 * come before any requestReources call, because it creates mResourceHelper. categoryLoadedFlags,
 * mDefaultCategory and forceRefresh together decide whether a loaded list is forwarded every time
 * or only once per category.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.base.ResourceInfo;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopHomePageBannerResourceResponse;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.manager.ShopRequestResourceHelper;
import com.cydelor.shop.manager.onResourceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a specific shop presenter implementation
 */
public class ShopHomePagePresenterImpl extends BasePresenter {
    protected IShopViews.IShopHomePageView shopHomePageView = null;
    /**
     * Records, per category, whether a non-empty list has already been forwarded. Entries are only
     * ever set to true.
     */
    Map<Integer, Boolean> categoryLoadedFlags = new HashMap<>(4);//key is category，value is loaded flag
    private ShopRequestResourceHelper mResourceHelper;
    /**
     * The constructor always overwrites this initial 4 with its category argument.
     */
    private int mDefaultCategory = 4; //默认跳转的Category
    /**
     * When true, every category goes through the once-only path otherwise used just for
     * mDefaultCategory.
     */
    boolean forceRefresh = false;

    public ShopHomePagePresenterImpl(Activity activity,int category) {
        super(activity);
        mDefaultCategory = category;
    }

    @Override
    public List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> packageV2s) {
        // Null input returns null. Otherwise the result keeps input order with status-2 packages
        // moved after all others, so A(0), B(2), C(1) becomes A, C, B.
        List<ShopResourcePackageV2> shopList = null;
        if (packageV2s == null) {
            return shopList;
        } else {
            shopList = new ArrayList<ShopResourcePackageV2>();
        }

        //判断商店资源的状态，如果Category == 滤镜则不去判断该资源是否在assert文件中
        List<ShopResourcePackageV2> downloadedSubList = new ArrayList<>();
        for (ShopResourcePackageV2 resourcePackage : packageV2s) {
            // Category is written into every input package, including those skipped below, so the
            // caller's list is modified.
            resourcePackage.setCategory(category);
            //如果indexImg为空，则去掉响应的数据
            if (TextUtils.isEmpty(resourcePackage.getIndexImgUrl())) {
                continue;
            }

            // Filter-category packages are kept even when ResourceUtil finds them in assets, while
            // other categories drop them.
            if (category != ResourceInfo.SHOP_RESOURCE_CATE_FILTER && ResourceUtil.isResourceInAssert(activity.getApplicationContext() , resourcePackage)){//如果在assert中本地已经下载则去掉该数据，Category == 滤镜不去判断该资源
                continue;
            }

            int status = shopResourceManager.getShopResourceStatus(activity.getApplicationContext(), resourcePackage);
            if (status == 2) {
                if (!TextUtils.isEmpty(resourcePackage.getIndexImgUrl())) {
                    downloadedSubList.add(resourcePackage);
                }
            } else {
                shopList.add(resourcePackage);
            }
        }
        shopList.addAll(downloadedSubList);
        return shopList;
    }

    @Override
    public void registeListener(Object view) {
        // Views of another type are ignored, and any earlier view stays registered.
        if (view instanceof IShopViews.IShopHomePageView) {
            shopHomePageView = (IShopViews.IShopHomePageView)view;
        }
    }


    public void initialize() {
        //获取banner 数据
        ShopHomePageBannerResourceResponse bannerData = SharedPreferencesUtil.getObject(activity.getApplicationContext() , "sp_key_shop_page_banner_2018_3_11", ShopHomePageBannerResourceResponse.class);
        // The cached banners reach the view before any fetch, so the view may receive banners
        // twice.
        if (bannerData != null && shopHomePageView != null) {
            shopHomePageView.onShopResourceBannerInfoAttached(bannerData.getData());
        }

        // A fetch runs when there is no cache, the cached list is empty, or a new day has begun.
        // isNeedUpdateData is evaluated last, so with no cache its day stamp is not written. A
        // cached response with a null list is refetched only once the day changes.
        if (bannerData == null || (bannerData.getData() != null && bannerData.getData().isEmpty()) || ShopHomePagePresenterImpl.this.isNeedUpdateData("sp_key_shop_page_banner_2018_3_11")) {
            apiManager.getShopHomePageBannerResource(new ApiManager.FirebaseDataResultListeren() {
                @Override
                public void onDataResult(List<ShopHomePageBanner> bannerData) {
                    // Banners are cached only while a view is registered. A null or empty result
                    // sends null to the view and leaves the cache as it was.
                    if (bannerData != null && bannerData.size() > 0) {
                        if (shopHomePageView != null) {
                            shopHomePageView.onShopResourceBannerInfoAttached(bannerData);
                            ShopHomePageBannerResourceResponse response = new ShopHomePageBannerResourceResponse();
                            response.setData(bannerData);
                            //保存到sharePerference里面，要做到每天拉取一次
                            SharedPreferencesUtil.putObject(activity.getApplicationContext(), "sp_key_shop_page_banner_2018_3_11", response);
                        }
                    } else {
                        if (shopHomePageView != null) {
                            shopHomePageView.onShopResourceBannerInfoAttached(null);
                        }
                    }
                }
            });
        }

        //Instance ShopRequestResourceHelper
        mResourceHelper = new ShopRequestResourceHelper(activity);

        //拉取需要的Category
        requestReources(4);
        // Each category gets its own request and its own listener instance.
        requestReources(7);
        requestReources(9);
        requestReources(16);
    }

    public void requestReources(int category,boolean isForce) {
        requestReources(category);
        // forceRefresh is assigned after the request call, so it only affects listener callbacks
        // that run after this line. It also stays set for later requests.
        forceRefresh = isForce;
    }

    public void requestReources(int category) {
        requestReourcesWithStringResponse(category);
    }

    public void requestReourcesWithStringResponse(final int category) {
        mResourceHelper.requestReourcesWithStringResponse(activity, category, new onResourceListener() {
            @Override
            protected void onResourceListLoaded(int category,List<ShopResourcePackageV2> shopResourcePackages) {
                //如果Category不是默认的Category,则不限制下载,否则设置的是每个Category下载一个并且针对默认的要限制下载
                if (shopHomePageView != null) {
                    // Example with mDefaultCategory 4 and forceRefresh false: every list for 7, 9
                    // or 16 is forwarded, even a null one. For 4, only the first non-empty list is
                    // forwarded and later ones are dropped.
                    if (!forceRefresh && mDefaultCategory != category) {
                        shopHomePageView.onShopResourceInfoAttached(shopResourcePackages, category);
                    } else if (shopResourcePackages != null && !shopResourcePackages.isEmpty()){
                        Boolean isLoaded = categoryLoadedFlags.get(category);
                        // A missing flag counts as not yet loaded.
                        if (isLoaded == null || !isLoaded.booleanValue()) {
                            shopHomePageView.onShopResourceInfoAttached(shopResourcePackages, category);
                            categoryLoadedFlags.put(category, true);
                        }
                    }
                }
            }

            @Override
            public void onShopResourceInfoAttached(List<ShopResourcePackageV2> shopResourcePackages, int category) {
                if (shopHomePageView != null) {
                    shopHomePageView.onShopResourceInfoAttached(shopResourcePackages, category);
                }
            }

            @Override
            public void onShopResourceBannerInfoAttached(List<ShopHomePageBanner> dataList) {
                if (shopHomePageView != null) {
                    shopHomePageView.onShopResourceBannerInfoAttached(dataList);
                }
            }

            @Override
            public void onShopCategoryNewTagInfoAttached(int category, boolean hasNewTag, String spKey, String newValue) {
                if (shopHomePageView != null) {
                    shopHomePageView.onShopCategoryNewTagInfoAttached(category, hasNewTag, spKey, newValue);
                }
            }
        });
    }

    /**
     * Shows the new tag when the concatenated titles of new-tagged packages are non-empty and
     * differ from the value saved under this category's key. For example, titles A and B give AB,
     * so a saved value of A shows the tag. Nothing is saved here; the key and new value are passed
     * to the view.
     */
    private void categoryNewTagLogic(int category, List<ShopResourcePackageV2> shopResourcePackages) {
        //带新标签的资源标题与上次保存的不同时显示，不同category的shared key不同
        String newValue = generateSpValue(shopResourcePackages);
        String spKey = "spkey_shop_newtag_" + category;
        boolean showNewTag = false;
        if (!TextUtils.isEmpty(newValue)) {
            String lastSavedValue = (String) SharedPreferencesUtil.get(activity.getApplicationContext() , spKey, "");
            showNewTag = ! newValue.equals(lastSavedValue);
        }

        if (shopHomePageView != null) {
            shopHomePageView.onShopCategoryNewTagInfoAttached(category, showNewTag, spKey, newValue);
        }
    }

    private String generateSpValue(List<ShopResourcePackageV2> shopResourcePackages) {
        // Titles are joined with no separator, so titles A and BC produce the same value as AB and
        // C.
        String newValue = "";
        if (shopResourcePackages != null) {
            for (ShopResourcePackageV2 shopResourcePackageV2 : shopResourcePackages) {
                if (shopResourcePackageV2.isNewTag()) {
                    newValue += shopResourcePackageV2.getTitle();
                }
            }
        }
        return newValue;
    }

    /**添加默认的配置*/
    private void getDefaultConfigByCategory(int category) {
        // Builds four packages filled by initDefaultValues for the category and hands them to the
        // view as that category's list.
        List<ShopResourcePackageV2> shopResourcePackageV2s = new ArrayList<>(4);
        for (int i = 0 ; i < 4 ; i++) {
            ShopResourcePackageV2 shopResourcePackageV2 = new ShopResourcePackageV2();
            shopResourcePackageV2.setCategory(category);
            shopResourcePackageV2.initDefaultValues();
            shopResourcePackageV2s.add(shopResourcePackageV2);
        }
        if (shopHomePageView != null) {

            shopHomePageView.onShopResourceInfoAttached(shopResourcePackageV2s , category);
        }
    }
}
