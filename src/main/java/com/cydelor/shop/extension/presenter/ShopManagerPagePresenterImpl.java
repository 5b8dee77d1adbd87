/*
 * Supplies the shop manager page from cached data only. For each category, a background thread
 * reads the stored JSON string, parses it with BasePresenter, keeps the packages that
 * getTransShopList accepts, and passes the list to the view registered through registeListener. No
 * network request is made here, so the lists reflect whatever was last stored under those keys.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.base.ResourceInfo;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopManagerPagePresenterImpl extends BasePresenter {
    private static final String TAG = "ShopManagerPagePresenterImpl";
    protected IShopViews.IShopManagerPageView shopManagerPageView = null;
    /**
     * Per-category flag used by ensureResourceValideData so that each category's list is delivered
     * only once.
     */
    protected Map<Integer, Boolean> categoryLoadedFlags = new HashMap<>();

    public ShopManagerPagePresenterImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void registeListener(Object view) {
        if (view instanceof IShopViews.IShopManagerPageView) {
            shopManagerPageView = (IShopViews.IShopManagerPageView) view;
        }
    }

    public void initialize() {
        requestReources(4);
        requestReources(7);
        requestReources(9);
        requestReources(16);
    }

    public void requestReources(int category) {
        requestReourcesWithStringResponse(category);
    }

    public void requestReourcesWithStringResponse(final int category) {
        // The view callback runs on this new thread, not the main thread, so the view has to
        // switch to the main thread before touching UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String respString = null;
                List<ShopResourcePackageV2> shopList = null;
                String spKey = null;
                // Only four categories have a cache key. Any other category leaves spKey null,
                // which TextUtils.isEmpty treats as empty, and the view then receives a null list.
                if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
                    spKey = "sp_key_shop_page_filter_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
                    spKey = "sp_key_shop_page_sticker_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                    spKey = "sp_key_shop_page_collageex_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
                    spKey = "sp_key_shop_page_makeup_2018_3_11";
                }

                if (!TextUtils.isEmpty(spKey)) {
                    respString = (String) SharedPreferencesUtil.get(activity.getApplicationContext() , spKey , "");
                    shopList = getShopResourcePackageV2(respString);
                    // An empty cached string makes the parse return null, and getTransShopList
                    // then returns null too.
                    shopList = getTransShopList(category, shopList);
                }
                if (shopManagerPageView != null) {
                    shopManagerPageView.onShopResourceInfoAttached(shopList, category);
                }
            }
        },"ShopManagerPagePresenterImpl").start();
    }


    @Override
    public List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> packageV2s) {
        // Keeps only packages with status 2 and a non-empty index image. Packages found in assets
        // are dropped except in the filter category. Every package, kept or skipped, still gets
        // the category set.
        List<ShopResourcePackageV2> shopList = null;
        if (packageV2s == null) {
            return shopList;
        } else {
            shopList = new ArrayList<ShopResourcePackageV2>();
        }

        for (ShopResourcePackageV2 resourcePackage : packageV2s) {
            resourcePackage.setCategory(category);
            if (category != ResourceInfo.SHOP_RESOURCE_CATE_FILTER && ResourceUtil.isResourceInAssert(activity.getApplicationContext() , resourcePackage)) {//如果在assert中本地已经下载则去掉该数据
                continue;
            }

            int status = shopResourceManager.getShopResourceStatus(activity.getApplicationContext(), resourcePackage);
            if (status == 2) {
                //如果indexImg为空，则去掉响应的数据
                if (TextUtils.isEmpty(resourcePackage.getIndexImgUrl())) {
                    continue;
                }
                shopList.add(resourcePackage);
            }
        }

        return shopList;
    }

    private void ensureResourceValideData(int category, ShopResourceResponseV2 shopResponse) {
        // The first call for a category delivers the filtered list and sets the flag, and later
        // calls send null for that category. A null response or a missing view returns before the
        // flag changes.
        Boolean isLoaded = categoryLoadedFlags.get(category);
        if(isLoaded == null){
            isLoaded = false;
        }
        if (shopResponse == null || shopManagerPageView == null) {
            return;
        } else if (isLoaded.booleanValue()) {
            shopManagerPageView.onShopResourceInfoAttached(null, category);
            return;
        }

        shopManagerPageView.onShopResourceInfoAttached(getTransShopList(category, shopResponse.getShoplist()), category);
        categoryLoadedFlags.put(category, true);
    }
}
