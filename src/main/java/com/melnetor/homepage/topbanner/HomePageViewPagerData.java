/*
 * Decides which top banners the ViewPager shows and keeps them across launches. The constructor
 * first shows the list saved in SharedPreferences, filtered by the social flag, or a single
 * built-in default when nothing usable is saved. It then fetches remote config, where up to three
 * slots, each with a jump and a thumb value, become banner items. Remote items replace what is on
 * screen only when the default was showing. Otherwise they are only saved and appear on the next
 * launch. The class also relays adapter clicks to an outer OperationClickCallBack.
 */
package com.melnetor.homepage.topbanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.melnetor.homepage.OperationClickCallBack;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class HomePageViewPagerData implements OperationClickCallBack{

    public interface OnDataResultListeren{
        void onResultData(int bannerCount);
    }

    private ViewPager mViewPager;
    private Context mContext;
    private OnDataResultListeren mListeren;
    private OperationClickCallBack mCallBack;
    /**
     * These are the items on screen. The adapter holds its own copy, so any change here reaches
     * the pager only through updateUI.
     */
    private List<HomePageItem> homePageItemList = new ArrayList<HomePageItem>();
    /**
     * These are the remote slots from the latest fetch, unfiltered, and they are what gets
     * persisted. Filtering is applied again when the list is loaded.
     */
    private List<HomePageItem> saveItemList = new ArrayList<HomePageItem>();
    private boolean mIsSocial = false;
    /**
     * This is true when the built-in default was inserted because no usable saved banner existed.
     * It decides whether remote results replace the list on screen.
     */
    private boolean mIsFirstLoad = false;

    public HomePageViewPagerData(ViewPager mViewPager,boolean isSocial, OnDataResultListeren listeren) {
        this.mViewPager = mViewPager;
        this.mContext = mViewPager.getContext();
        mIsSocial = isSocial;
        this.mListeren = listeren;
        // The default or saved list is shown first, so the pager has content while the
        // asynchronous remote fetch runs.
        loadDefaultData();
        loadOperationDataFromRemoteConfig();
    }

    public OperationClickCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(OperationClickCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void loadDefaultData() {
        initDefaultData();
        updateUI();
    }

    /**
     * This sentinel image URL marks the built-in default item. The adapter and TopBannerLayout
     * compare against it to choose the bundled drawable and the "top_default" event mode.
     */
    public static final String DEFAULT_THUMB_URL = "local/drawnable/home_banner_top_default_bg";
    private void initDefaultData() {
        List<HomePageItem> savedBannerList = getSavedBannerList(mContext);
        if (savedBannerList != null) {
            for (int i = 0; i < savedBannerList.size(); i++) {
                HomePageItem item = savedBannerList.get(i);
                // Items whose feature is hidden for the current social mode are skipped. If all of
                // them are skipped, the default below is used.
                if (getOpenSocialBanner(item.getFeature())) {
                    homePageItemList.add(item);
                }
            }
        }
        mIsFirstLoad = false;
        // The fallback is always a single non-ad item that opens the shop activity and has a light
        // pink background color.
        if (homePageItemList.size() == 0) {
            HomePageItem item = new HomePageItem();
            item.setFeature("com.melnetor.shop.ShopActivity");
            item.setAdType(false);
            item.setImgUrl(DEFAULT_THUMB_URL);
            item.setColor("#fdeeee");
            homePageItemList.add(item);
            mIsFirstLoad = true;
        }
    }

    private void updateUI() {
        // The first call creates the adapter and registers this object as its click relay. Later
        // calls hand the list to the existing adapter, which copies it and rebuilds its pages.
        if (mViewPager.getAdapter() == null) {
            HomePageViewPagerAdapter homePageViewPagerAdapter = new HomePageViewPagerAdapter(homePageItemList, mViewPager.getContext());
            homePageViewPagerAdapter.setClickCallBack(this);
            mViewPager.setAdapter( homePageViewPagerAdapter);
        } else {
            ((HomePageViewPagerAdapter)mViewPager.getAdapter()).notifyDataSetChanged(homePageItemList);
        }

        // This holds only after a remote fetch has replaced the default with two or more items. In
        // that case a show event is recorded for the first page, which the page-change listener
        // does not report for the initial page.
        if (mIsFirstLoad && homePageItemList.size() > 1) {
            OnEvent_2_61.onEventWithArgs(mContext, "home_bk_activity_ex_show", "banner_mode", "top_0");
        }

        if (mListeren != null) {
            // The count tells TopBannerLayout how many indicator dots to show.
            mListeren.onResultData(homePageItemList.size());
        }
    }

    private void loadOperationDataFromRemoteConfig() {
        final FirebaseRemoteConfigUtil remoteConfig = FirebaseRemoteConfigUtil.getInstance();
        remoteConfig.getRemoteConfigData(AppConfig.getInstance().appContext, new FirebaseRemoteConfigUtil.RemoteConfigFetchCallBack() {
            @Override
            public void fetchCallBackResult(boolean result) {
                // A failed fetch changes nothing, so the saved or default list stays on screen.
                if (result) {
                    if (mIsFirstLoad) {
                        // Only the default placeholder is cleared. A saved list that is already on
                        // screen stays for this session.
                        homePageItemList.clear();
                    }
                    saveItemList.clear();
                    HomePageItem item1 = new HomePageItem();
                    String jumpUrl1 = remoteConfig.getConfig("ss_top_banner_operation_1_jump");
                    String thumbUrl1 = remoteConfig.getConfig("ss_top_banner_operation_1_thumb");
                    // A slot counts only when both its jump value and its thumb value are
                    // non-empty. An empty color is allowed, and TopBannerLayout then uses its
                    // default background color.
                    if (!TextUtils.isEmpty(jumpUrl1) && !TextUtils.isEmpty(thumbUrl1)) {
                        item1.setAdType(false);
                        item1.setImgUrl(thumbUrl1);
                        item1.setColor(remoteConfig.getConfig("ss_top_banner_operation_1_color"));
                        item1.setFeature(jumpUrl1);
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(jumpUrl1)) {
                                homePageItemList.add(item1);
                            }
                        }
                        // The item is saved even if the social filter hid it, so a later launch
                        // with the other social setting can still show it.
                        saveItemList.add(item1);
                    }

                    // Slot 2 follows the same rules as slot 1.
                    HomePageItem item2 = new HomePageItem();
                    String jumpUrl2 = remoteConfig.getConfig("ss_top_banner_operation_2_jump");
                    String thumbUrl2 = remoteConfig.getConfig("ss_top_banner_operation_2_thumb");
                    if (!TextUtils.isEmpty(jumpUrl2) && !TextUtils.isEmpty(thumbUrl2)) {
                        item2.setAdType(false);
                        item2.setImgUrl(thumbUrl2);
                        item2.setColor(remoteConfig.getConfig("ss_top_banner_operation_2_color"));
                        item2.setFeature(jumpUrl2);
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(jumpUrl2)) {
                                homePageItemList.add(item2);
                            }
                        }
                        saveItemList.add(item2);
                    }

                    // Slot 3 follows the same rules. Because there are only three slots, a saved
                    // list never holds more than three items.
                    HomePageItem item3 = new HomePageItem();
                    String jumpUrl3 = remoteConfig.getConfig("ss_top_banner_operation_3_jump");
                    String thumbUrl3 = remoteConfig.getConfig("ss_top_banner_operation_3_thumb");
                    if (!TextUtils.isEmpty(jumpUrl3) && !TextUtils.isEmpty(thumbUrl3)) {
                        item3.setAdType(false);
                        item3.setImgUrl(thumbUrl3);
                        item3.setColor(remoteConfig.getConfig("ss_top_banner_operation_3_color"));
                        item3.setFeature(jumpUrl3);
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(jumpUrl3)) {
                                homePageItemList.add(item3);
                            }
                        }
                        saveItemList.add(item3);
                    }

                    // On first load, if every slot was invalid or filtered out, the built-in
                    // default is shown again and no save happens.
                    if (homePageItemList.size() > 0) {
                        if (mIsFirstLoad) {
                            updateUI();
                        }
                        // The list is saved to JSON on a worker thread, and the preferences
                        // editor's apply() commits asynchronously.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveBannerList(mContext, saveItemList);
                            }
                        }).start();
                    } else if (mIsFirstLoad) {
                        // This clears nothing further, because homePageItemList is already empty
                        // here. It re-adds the default and refreshes the pager.
                        loadDefaultData();
                    }
                }
            }
        });
    }

    /**
     * Returns whether a feature may be shown. In social mode only the beauty contest
     * HomePageActivity is hidden. Otherwise any feature starting with "router@" is hidden, so
     * "router@x" gives false with isSocial false. A null or empty feature is always allowed.
     */
    private boolean getOpenSocialBanner(String feature) {
        boolean bRet;
        if (mIsSocial) {
            if (TextUtils.isEmpty(feature) || !feature.equals("com.melnetor.beautycontest.HomePageActivity")) {
                bRet = true;
            } else {
                bRet = false;
            }
        } else {
            if (TextUtils.isEmpty(feature) || !feature.startsWith("router@")) {
                bRet = true;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * This returns the live list. TopBannerLayout reads it for colors, the item count and event
     * strings.
     */
    public List<HomePageItem> getHomePageItemList() {
        return homePageItemList;
    }

    public void saveBannerList(Context context,List<HomePageItem> itemList) {
        // The whole list is stored as one JSON string under a single key, so each save replaces
        // the previous list.
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_banner", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        String s = JsonUtils.listToJsonString(itemList);
        edit.putString("sp_key_top_banner_list", s);
        edit.apply();
    }

    public List<HomePageItem> getSavedBannerList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_name_banner", Context.MODE_PRIVATE);
        String topbanner_list = sharedPreferences.getString("sp_key_top_banner_list", "");
        List<HomePageItem> homePageItems = null;
        // The method returns null when nothing was ever saved. Callers treat that the same as an
        // empty list.
        if (!TextUtils.isEmpty(topbanner_list)) {
            homePageItems = JsonUtils.parseList(topbanner_list, HomePageItem.class);
        }
        return homePageItems;
    }

    @Override
    public void onClickCallBack(String featureData, String source) {
        // A click is dropped when no outer callback has been set.
        if (mCallBack != null) {
            mCallBack.onClickCallBack(featureData,source);
        }
    }
}
