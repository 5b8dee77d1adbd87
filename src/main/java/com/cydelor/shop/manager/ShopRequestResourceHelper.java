/*
 * Loads one category's shop packages for display, caching the server JSON in preferences and
 * refreshing it at most once per day of month. A request runs on a new thread that picks the
 * category's cache key and may send placeholder packages first. It then fetches and stores fresh
 * JSON when needed and parses and reorders the list. It computes the category's NEW-tag state and
 * finally hands the list to the listener. All listener callbacks therefore run on that worker
 * thread, not the caller's.
 */
package com.cydelor.shop.manager;

import static com.cydelor.shop.model.Constant.SP_KEY_SHOP_PAGE_COLLAGEEX;
import static com.cydelor.shop.model.Constant.SP_KEY_SHOP_PAGE_FILTER;
import static com.cydelor.shop.model.Constant.SP_KEY_SHOP_PAGE_MAKEUP;
import static com.cydelor.shop.model.Constant.SP_KEY_SHOP_PAGE_STICKER;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.model.ResourceCategory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能说明：商店主页预览帮助类
 */
public class ShopRequestResourceHelper {

    protected ShopResourceManager shopResourceManager = null;
    protected ApiManager apiManager = ApiManager.getInstance();
    protected Context context = null;

    private onResourceListener mListener;

    /**
     * Keeps the application context so the helper can outlive the caller's screen, and builds the
     * resource manager from it.
     */
    public ShopRequestResourceHelper(Context context) {
        this.context = context.getApplicationContext();
        shopResourceManager = new ShopResourceManager(this.context);
    }

    /**
     * 预览页请求资源
     */
    public void requestReourcesWithStringResponse(final Context context, final int category, final onResourceListener onResourceListener) {
        // The listener lives in a shared field that run() reads when it finishes, so a second
        // request started before the first ends sends both results to the newer listener.
        this.mListener = onResourceListener;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<ShopResourcePackageV2> shopResourcePackageV2List = null;
                String spKey = null;
                // Only filter, sticker, collage-ex and makeup have cache keys. Any other category,
                // such as collage (5), skips loading and reports a null list.
                if (category == ResourceCategory.SHOP_RESOURCE_CATE_FILTER) {
                    spKey = SP_KEY_SHOP_PAGE_FILTER;
                } else if (category == ResourceCategory.SHOP_RESOURCE_CATE_STICKER) {
                    spKey = SP_KEY_SHOP_PAGE_STICKER;
                } else if (category == ResourceCategory.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                    spKey = SP_KEY_SHOP_PAGE_COLLAGEEX;
                } else if (category == ResourceCategory.SHOP_RESOURCE_CATE_MAKEUP) {
                    spKey = SP_KEY_SHOP_PAGE_MAKEUP;
                }
                if (!TextUtils.isEmpty(spKey)) {
                    String jsonString = (String) SharedPreferencesUtil.get(context, spKey, "");

                    // With nothing cached, four placeholder packages are sent through
                    // onShopResourceInfoAttached so the view has something to show before the
                    // network result.
                    if (TextUtils.isEmpty(jsonString)) {
                        getDefaultConfigByCategory(category);
                    }

                    // isNeedUpdateData runs first and records today's day on every call, even when
                    // the cache is empty and the fetch would happen anyway.
                    if (isNeedUpdateData(context, spKey) || TextUtils.isEmpty(jsonString)) {
                        //每天请求一次
                        try {
                            jsonString = apiManager.getShopResourceV2WithStringResponse(context, category, 1);
                            // An empty response leaves the cached JSON in place. On an exception
                            // jsonString keeps the cached value, which may itself be empty.
                            if (!TextUtils.isEmpty(jsonString)) {
                                SharedPreferencesUtil.put(context, spKey, jsonString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        shopResourcePackageV2List = getTransShopList(category, getShopResourcePackageV2(jsonString));
                    } catch (ClassCastException classCastException) {
                        classCastException.printStackTrace();
                    }
                }
                // The NEW-tag callback always fires before onResourceListLoaded, including when
                // the list is null.
                categoryNewTagLogic(context, category, shopResourcePackageV2List);
                if (mListener != null) {
                    mListener.onResourceListLoaded(category, shopResourcePackageV2List);
                }
            }
        }, "ShopRequestResourceHelper");
        thread.start();
    }

    /**
     * Returns null for empty input or when the parse yields no response object, so callers must
     * handle null as well as an empty list.
     */
    public List<ShopResourcePackageV2> getShopResourcePackageV2(String jsonStr) {
        List<ShopResourcePackageV2> shopResourcePackageV2List = null;

        if (!TextUtils.isEmpty(jsonStr)) {
            ShopResourceResponseV2 shopResourceResponseV2 = JsonUtils.parseObject(jsonStr, ShopResourceResponseV2.class);
            if (shopResourceResponseV2 != null) {
                shopResourcePackageV2List = shopResourceResponseV2.getShoplist();
            }
        }
        return shopResourcePackageV2List;
    }

    /**
     * Stamps each package with the category and drops those without an index image. Outside the
     * filter category, it also drops packages already bundled in assets. Packages whose status is
     * 2 move to the end, and each group keeps its server order: statuses [2,0,2,1] for a,b,c,d
     * give b,d,a,c.
     */
    public List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> shopResourcePackageV2List) throws ClassCastException {
        if (null == shopResourcePackageV2List) {
            return null;
        }
        List<ShopResourcePackageV2> list = new ArrayList<>();
        List<ShopResourcePackageV2> listFree = new ArrayList<>();
        for (ShopResourcePackageV2 v2 : shopResourcePackageV2List) {
            v2.setCategory(category);

            //如果服务器下发的资源包里有的图片为空字符串或者其本地已经存在，过滤掉
            if (!TextUtils.isEmpty(v2.getIndexImgUrl()) &&
                    (category == ResourceCategory.SHOP_RESOURCE_CATE_FILTER || !ResourceUtil.isResourceInAssert(context, v2))) {
                //状态为2的资源包放到最后
                if (2 != shopResourceManager.getShopResourceStatus(context, v2)) {
                    list.add(v2);
                } else {
                    if (!TextUtils.isEmpty(v2.getIndexImgUrl())) {
                        listFree.add(v2);
                    }
                }
            }
        }
        list.addAll(listFree);
        return list;
    }

    /**
     * Compares only the day of the month ("dd"), so the result depends on whether the day matches
     * the one stored under spKey. A first call (stored -1) returns true and stores the day. Later
     * calls that day return false. A call on the 5th after a last call on the 5th of an earlier
     * month also returns false.
     */
    public boolean isNeedUpdateData(Context context, String spKey) {
        boolean result = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        SimpleDateFormat df = new SimpleDateFormat("dd");
        Date date = new Date(System.currentTimeMillis());
        //当前日期的天数
        int currentDays = Integer.valueOf(df.format(date));
        //上一次保存的天数
        int lastDays = sp.getInt(spKey, -1);
        if (currentDays != lastDays) {
            editor.putInt(spKey, currentDays);
            editor.apply();
            result = true;
        }
        return result;
    }

    /**
     * 首页各模块是否有NEW标签
     */
    private void categoryNewTagLogic(Context context, int category, List<ShopResourcePackageV2> shopResourcePackageV2List) {
        //通过专题名称作为判断依据
        String currentSpValue = generateSpValue(shopResourcePackageV2List);
        //对应分类的newTag的标识字段
        String tagKey = "spkey_shop_newtag_" + category;
        boolean isNewTagEnable = false;
        if (!TextUtils.isEmpty(currentSpValue)) {
            String lastSpValue = (String) SharedPreferencesUtil.get(context, tagKey, "");
            isNewTagEnable = !currentSpValue.equals(lastSpValue);

            if (isNewTagEnable) {
                SharedPreferencesUtil.put(context, tagKey, currentSpValue);
                SharedPreferencesUtil.put(context, tagKey + "_enable", isNewTagEnable);
            } else {
                isNewTagEnable = (Boolean) SharedPreferencesUtil.get(context, tagKey + "_enable", false);
            }
        }

        if (mListener != null) {
            mListener.onShopCategoryNewTagInfoAttached(category, isNewTagEnable, tagKey, currentSpValue);
        }
    }

    /**
     * Concatenates the titles of packages flagged as new with no separator, so titles "A" and "B"
     * give "AB". A null list or no new items gives "".
     */
    private String generateSpValue(List<ShopResourcePackageV2> shopResourcePackageV2List) {
        String spValue = "";
        if (shopResourcePackageV2List != null) {
            for (ShopResourcePackageV2 item : shopResourcePackageV2List) {
                spValue += item.isNewTag() ? item.getTitle() : "";
            }
        }
        return spValue;
    }

    /**
     * Builds exactly four default-initialised packages and sends them to the listener without
     * storing them.
     */
    private void getDefaultConfigByCategory(int category) {
        List<ShopResourcePackageV2> list = new ArrayList<>(4);
        for (int i = 0; i < 4; i++) {
            ShopResourcePackageV2 pkg = new ShopResourcePackageV2();
            pkg.setCategory(category);
            pkg.initDefaultValues();
            list.add(pkg);
        }
        if (mListener != null) {
            mListener.onShopResourceInfoAttached(list, category);
        }
    }
}
