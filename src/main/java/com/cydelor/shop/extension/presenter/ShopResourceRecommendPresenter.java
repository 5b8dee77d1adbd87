/*
 * Supplies recommended shop packages per category. A cached JSON string is read from shared
 * preferences, refreshed from ApiManager on a new day or when empty, parsed, filtered to
 * recommended packages, and handed to the registered recommend view. requestReources does this on
 * the caller's thread, and requestReourcesAsync does it on a new named thread. Both paths run the
 * same steps and share the same preference keys, so a refresh by one counts for the other on that
 * day.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melnetor.base.ResourceInfo;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.List;

public class ShopResourceRecommendPresenter extends BasePresenter{
    private static final String TAG = "ShopResourceRecommendPresenter";
    private IShopViews.IShopResourceRecommendView mIShopResourceRecommendView = null;
    public ShopResourceRecommendPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void registeListener(Object view) {
        if (view instanceof IShopViews.IShopResourceRecommendView) {
            mIShopResourceRecommendView = (IShopViews.IShopResourceRecommendView) view;
        }
    }

    @Override
    public List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> packageV2s) {
        // Null or empty input returns null. Otherwise only recommended packages whose status is
        // not 2 are kept, in input order, and only those get the category set. Example: A
        // recommended with status 0, B not recommended, and C recommended with status 2 give [A].
        List<ShopResourcePackageV2> reourcePackageV2List = null;
        if (packageV2s != null && !packageV2s.isEmpty()) {
            reourcePackageV2List = new ArrayList<>();
            for (ShopResourcePackageV2 resourcePackage : packageV2s) {
                if (!resourcePackage.isRecommended()) {
                    continue;
                }
                resourcePackage.setCategory(category);

                int status = shopResourceManager.getShopResourceStatus(activity, resourcePackage);
                if (status != 2) {
                    reourcePackageV2List.add(resourcePackage);
                }
            }
        }
        return reourcePackageV2List;
    }

    public void requestReources(int category) {
        requestRecommendReourcesWithStringResponse(category);
    }

    public void requestReourcesAsync(int category) {
        requestRecommendReourcesWithStringResponseAsync(category);
    }

    private void requestRecommendReourcesWithStringResponseAsync(final int category) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String respString = null;
                List<ShopResourcePackageV2> shopList = null;
                String spKey = null;
                // Seven categories have keys. Any other category leaves spKey null, skips all
                // loading, and sends a null list to the view.
                if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
                    spKey = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
                    spKey = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                    spKey = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
                    spKey = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
                    spKey = "sp_key_shop_page_font_RECOMMEND_2018_5_09";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
                    spKey = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";
                } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
                    spKey = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
                }

                if (!TextUtils.isEmpty(spKey)) {
                    respString = (String) SharedPreferencesUtil.get(activity.getApplicationContext() , spKey , "");

                    // isNeedUpdateData runs first and records today's day even if the fetch below
                    // fails. On the same day, a non-empty cache is then used without refetching,
                    // while an empty cache is still refetched on every call.
                    if (isNeedUpdateData(spKey) || TextUtils.isEmpty(respString)) {
                        try {
                            // A thrown exception keeps the cached string. An empty reply replaces
                            // it with the empty string, which is not saved and later parses to
                            // null.
                            respString = apiManager.getShopResourceV2WithStringResponseRecommend(activity.getApplicationContext() , category, 1);
                            if (!TextUtils.isEmpty(respString)) {
                                SharedPreferencesUtil.put(activity.getApplicationContext() , spKey , respString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    shopList = getShopResourcePackageV2(respString);
                    shopList = getTransShopList(category, shopList);
                }
                if (mIShopResourceRecommendView != null) {
                    // The view is called on this background thread.
                    mIShopResourceRecommendView.onShopResourceInfoAttached(shopList, category);
                }
            }
        },"ShopResourceRecommendPresenter").start();
    }

    /**
     * Same steps as the async variant but on the calling thread, so the caller waits for the
     * ApiManager call and the preference writes to finish.
     */
    private void requestRecommendReourcesWithStringResponse(final int category) {
        String respString = null;
        List<ShopResourcePackageV2> shopList = null;
        String spKey = null;
        if (category == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            spKey = "sp_key_shop_page_filter_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            spKey = "sp_key_shop_page_sticker_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
            spKey = "sp_key_shop_page_collageex_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
            spKey = "sp_key_shop_page_makeup_RECOMMEND_2018_3_11";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            spKey = "sp_key_shop_page_font_RECOMMEND_2018_5_09";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            spKey = "sp_key_shop_page_graffiti_RECOMMEND_2018_5_09";
        } else if (category == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
            spKey = "sp_key_shop_page_particle_RECOMMEND_2018_5_09";
        }

        if (!TextUtils.isEmpty(spKey)) {
            respString = (String) SharedPreferencesUtil.get(activity.getApplicationContext() , spKey , "");

            // Same refresh rule: a new day or an empty cache triggers a fetch, and the day stamp
            // is written before the fetch.
            if (isNeedUpdateData(spKey) || TextUtils.isEmpty(respString)) {
                try {
                    respString = apiManager.getShopResourceV2WithStringResponseRecommend(activity.getApplicationContext() , category, 1);
                    if (!TextUtils.isEmpty(respString)) {
                        SharedPreferencesUtil.put(activity.getApplicationContext() , spKey , respString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            shopList = getShopResourcePackageV2(respString);
            shopList = getTransShopList(category, shopList);
        }
        if (mIShopResourceRecommendView != null) {
            // The view is called before this method returns, even when the list is null.
            mIShopResourceRecommendView.onShopResourceInfoAttached(shopList, category);
        }
    }
}
