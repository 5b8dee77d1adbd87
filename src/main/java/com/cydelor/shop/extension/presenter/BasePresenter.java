/*
 * Shared base for the shop presenters: it keeps the activity, a ShopResourceManager built from the
 * activity's application context and the ApiManager singleton, and leaves filtering
 * (getTransShopList) and view binding (registeListener) to subclasses. Subclasses turn a cached or
 * fetched JSON string into packages with getShopResourcePackageV2 and then filter them with
 * getTransShopList. They use isNeedUpdateData to decide on a daily refresh.
 */
package com.cydelor.shop.extension.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This is base shop presenter for all presenter implementation
 */
public abstract class BasePresenter {
    protected ShopResourceManager shopResourceManager = null;
    protected ApiManager apiManager = ApiManager.getInstance();
    protected Activity activity = null;
    protected Dialog dialog = null;
    public BasePresenter(Activity activity) {
        this.activity = activity;
        this.shopResourceManager = new ShopResourceManager(activity.getApplicationContext());
    }

    public abstract List<ShopResourcePackageV2> getTransShopList(int category, List<ShopResourcePackageV2> packageV2s);
    public abstract void registeListener(Object view);

    /**
     * 判斷是否是新的一天
     */
    public boolean isNeedUpdateData(String spKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date date = new Date(System.currentTimeMillis());
        // Only the day of the month is stored and compared. For example, with 11 stored and today
        // the 12th, the method returns true and stores 12. A second call on the same day then
        // returns false, because the check itself records the day.
        int currentDay = Integer.valueOf(sdf.format(date));
        int lastDay = prefs.getInt(spKey, -1);
        if (currentDay != lastDay) {
            editor.putInt(spKey, currentDay);
            editor.apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析得到商店資源包
     */
    public List<ShopResourcePackageV2> getShopResourcePackageV2(String jsonStringResponse) {
        List<ShopResourcePackageV2> shopList = null;
        // Null or empty input returns null without parsing, and so does a reply whose parse yields
        // null.
        if (!TextUtils.isEmpty(jsonStringResponse) && jsonStringResponse != null) {
            ShopResourceResponseV2 shopResponse = JsonUtils.parseObject(
                    jsonStringResponse,
                    ShopResourceResponseV2.class);
            if (shopResponse != null) {
                shopList = shopResponse.getShoplist();
            }
        }
        return shopList;
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void showLoading() {
    }

    public void hideLoading() {
    }
}
