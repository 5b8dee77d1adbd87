/*
 * Builds the home page's bottom banner list and feeds it to a BottomListView. The constructor
 * first fills bottomListItemList from the SharedPreferences cache, or with one built-in item when
 * nothing is cached, and posts it to the view; it then asks FirebaseRemoteConfigUtil for up to six
 * jump/thumb pairs. Every complete pair fetched is written back to the cache on a background
 * thread, but the displayed list is replaced only on a first load, so fresh remote data otherwise
 * appears on the next construction. bottomListItemList is the same object the adapter shows, and
 * item clicks come back through itemClick to the view's callback.
 */
package com.melnetor.homepage.bottomlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnetor.selfie.AppConfig;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomListData implements HomePageBottomListAdapter.ItemClickCallBack {
    private BottomListView bottomListView;
    /**
     * Marker value, not a network URL: the adapter compares against it to show the bundled
     * drawable and to tag analytics as "bottom_default".
     */
    public static final String DEFAULT_BOTOOM_THUMB = "drawable/home_banner_bottom_default_bg";
    private List<HomePageBottomListItem> bottomListItemList = new ArrayList();//在线数据，自定义默认显示数据 放到list
    private List<HomePageBottomListItem> saveListItemList = new ArrayList();//保存到sp中的在线集合
    /**
     * Selects the rule used by getOpenSocialBanner; set once by the constructor.
     */
    private boolean mIsSocial = false;
    /**
     * True only when the cache held nothing; then fetched items replace the built-in default on
     * screen.
     */
    private boolean mIsFirstLoad = false;

    public BottomListData(BottomListView view, boolean isSocial) {
        this.bottomListView = view;
        this.mIsSocial = isSocial;
        // Runs before the fetch so the list is filled and its adapter post queued before the
        // remote callback can touch either.
        loadDefaultData();
        getBottomListFromRemoteConfig();
    }

    private void loadDefaultData() {
        initDefaultData();
        updateUi();
    }

    /**
     * 从sp缓存中取数据，没有缓存数据要自定义默认数据
     */
    private void initDefaultData() {
        List<HomePageBottomListItem> savedBannerList = getSavedBannerList(AppConfig.getInstance().appContext);
        if (savedBannerList != null && savedBannerList.size() > 0) {
            for (int i = 0; i < savedBannerList.size(); i++) {
                HomePageBottomListItem homePageBottomListItem = savedBannerList.get(i);
                // Cached entries pass through the same filter here, since the cache stores items
                // unfiltered.
                if (getOpenSocialBanner(homePageBottomListItem.getOpenFeature())) {
                    this.bottomListItemList.add(homePageBottomListItem);
                }
            }
        } else {
            // Marks a first run so the remote callback may discard the placeholder added below.
            mIsFirstLoad = true;
            //没有缓存时显示一个默认banner入口
            HomePageBottomListItem item = new HomePageBottomListItem();
            item.setImgUrl(DEFAULT_BOTOOM_THUMB);
            // The built-in item opens "editor@7", which passes the filter in both modes.
            item.setOpenFeature("editor@7");
            bottomListItemList.add(item);
        }
    }

    private void getBottomListFromRemoteConfig() {
        FirebaseRemoteConfigUtil utilinstance = FirebaseRemoteConfigUtil.getInstance();
        utilinstance.getRemoteConfigData(AppConfig.getInstance().appContext, new FirebaseRemoteConfigUtil.RemoteConfigFetchCallBack() {
            @Override
            public void fetchCallBackResult(boolean result) {
                // A failed fetch leaves both the displayed list and the cache untouched.
                if (result) {
                    if (mIsFirstLoad) {//第一次获取在线，清除默认
                        // Otherwise the cached items stay on screen and this fetch only refreshes
                        // the cache.
                        bottomListItemList.clear();
                    }
                    // Emptied so the cache written below reflects only this fetch.
                    saveListItemList.clear();
                    HomePageBottomListItem homePageBottomListItem = new HomePageBottomListItem();
                    String uri = utilinstance.getConfig("ss_operation_button_list_1_jump");
                    String imgUrl = utilinstance.getConfig("ss_operation_bottom_list_1_thumb");
                    // A slot counts only when both its jump and thumb values are non-empty; e.g. a
                    // jump with no thumb skips slot 1 entirely.
                    if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(imgUrl)) {
                        homePageBottomListItem.setImgUrl(imgUrl);
                        homePageBottomListItem.setOpenFeature(uri);
                        // Only a first load adds to the displayed list, and only items passing the
                        // filter; the cache gets the item regardless.
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(uri)) {
                                bottomListItemList.add(homePageBottomListItem);
                            }
                        }
                        saveListItemList.add(homePageBottomListItem);
                    }

                    // Slots 2 to 6 repeat slot 1's steps with their own config keys, so list order
                    // follows slot number.
                    HomePageBottomListItem homePageBottomListItem2 = new HomePageBottomListItem();
                    String uri2 = utilinstance.getConfig("ss_operation_button_list_2_jump");
                    String imgUrl2 = utilinstance.getConfig("ss_operation_bottom_list_2_thumb");
                    if (!TextUtils.isEmpty(uri2) && !TextUtils.isEmpty(imgUrl2)) {
                        homePageBottomListItem2.setImgUrl(imgUrl2);
                        homePageBottomListItem2.setOpenFeature(uri2);
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(uri2)) {
                                bottomListItemList.add(homePageBottomListItem2);
                            }
                        }
                        saveListItemList.add(homePageBottomListItem2);
                    }
                    HomePageBottomListItem homePageBottomListItem3 = new HomePageBottomListItem();
                    String uri3 = utilinstance.getConfig("ss_operation_button_list_3_jump");
                    String imgUrl3 = utilinstance.getConfig("ss_operation_bottom_list_3_thumb");
                    if (!TextUtils.isEmpty(uri3) && !TextUtils.isEmpty(imgUrl3)) {
                        homePageBottomListItem3.setImgUrl(imgUrl3);
                        homePageBottomListItem3.setOpenFeature(uri3);
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(uri3)) {
                                bottomListItemList.add(homePageBottomListItem3);
                            }
                        }
                        saveListItemList.add(homePageBottomListItem3);
                    }
                    HomePageBottomListItem homePageBottomListItem4 = new HomePageBottomListItem();
                    String uri4 = utilinstance.getConfig("ss_operation_button_list_4_jump");
                    String imgUrl4 = utilinstance.getConfig("ss_operation_bottom_list_4_thumb");
                    if (!TextUtils.isEmpty(uri4) && !TextUtils.isEmpty(imgUrl4)) {
                        homePageBottomListItem4.setImgUrl(imgUrl4);
                        homePageBottomListItem4.setOpenFeature(uri4);
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(uri4)) {
                                bottomListItemList.add(homePageBottomListItem4);
                            }
                        }
                        saveListItemList.add(homePageBottomListItem4);
                    }
                    HomePageBottomListItem homePageBottomListItem5 = new HomePageBottomListItem();
                    String uri5 = utilinstance.getConfig("ss_operation_button_list_5_jump");
                    String imgUrl5 = utilinstance.getConfig("ss_operation_bottom_list_5_thumb");
                    if (!TextUtils.isEmpty(uri5) && !TextUtils.isEmpty(imgUrl5)) {
                        homePageBottomListItem5.setImgUrl(imgUrl5);
                        homePageBottomListItem5.setOpenFeature(uri5);
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(uri5)) {
                                bottomListItemList.add(homePageBottomListItem5);
                            }
                        }
                        saveListItemList.add(homePageBottomListItem5);
                    }
                    HomePageBottomListItem homePageBottomListItem6 = new HomePageBottomListItem();
                    String uri6 = utilinstance.getConfig("ss_operation_button_list_6_jump");
                    String imgUrl6 = utilinstance.getConfig("ss_operation_bottom_list_6_thumb");
                    if (!TextUtils.isEmpty(uri6) && !TextUtils.isEmpty(imgUrl6)) {
                        homePageBottomListItem6.setImgUrl(imgUrl6);
                        homePageBottomListItem6.setOpenFeature(uri6);
                        if (mIsFirstLoad) {
                            if (getOpenSocialBanner(uri6)) {
                                bottomListItemList.add(homePageBottomListItem6);
                            }
                        }
                        saveListItemList.add(homePageBottomListItem6);
                    }

                    // After a first load this checks the freshly fetched items; otherwise it still
                    // sees the filtered cached items left in place.
                    if (bottomListItemList.size() > 0) {
                        if (mIsFirstLoad) {
                            // Only a first load needs a refresh, because only then did the
                            // displayed list change.
                            updateUi();
                        }
                        // The preference write runs off the callback's thread and is handed
                        // saveListItemList itself.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveBannerList(AppConfig.getInstance().appContext, saveListItemList);
                            }
                        }).start();

                    } else {
                        //在线参数没有，需要显示自定义默认数据
                        HomePageBottomListItem item = new HomePageBottomListItem();
                        // The default goes back into the list, with no updateUi post and no cache
                        // write.
                        item.setImgUrl(DEFAULT_BOTOOM_THUMB);
                        item.setOpenFeature("editor@7");
                        bottomListItemList.add(item);
                    }
                }
            }
        });
    }

    /***
     * 首页不支持跳转到社交页
     * @param openFeature
     * @return true:支持  false:不支持
     */
    private boolean getOpenSocialBanner(String openFeature) {
        // An empty or null feature is always allowed; in social mode only one exact activity class
        // name is refused, otherwise any feature starting with "router@" is. E.g. non-social with
        // "router@a" gives false, with "editor@7" true.
        boolean isOpenSocialBanner = false;
        if (mIsSocial) {
            if (TextUtils.isEmpty(openFeature)) {
                isOpenSocialBanner = true;
            } else {
                if (!openFeature.equals("com.melnetor.beautycontest.HomePageActivity")) {
                    isOpenSocialBanner = true;
                }
            }
        } else {
            if (TextUtils.isEmpty(openFeature)) {
                isOpenSocialBanner = true;
            } else {
                //不支持router 跳转
                if (!openFeature.startsWith("router@")) {
                    isOpenSocialBanner = true;
                }
            }
        }
        return isOpenSocialBanner;
    }

    private void updateUi() {
        // Posted to the view's queue so adapter work runs on the UI thread whichever thread calls
        // this.
        bottomListView.post(new Runnable() {
            @Override
            public void run() {
                if (bottomListView.getAdapter() == null) {
                    // The first call wraps the shared list itself, so later edits to
                    // bottomListItemList show after notifyDataSetChanged.
                    HomePageBottomListAdapter adapter = new HomePageBottomListAdapter(bottomListItemList, bottomListView.getContext(), BottomListData.this);
                    bottomListView.setAdapter(adapter);
                } else {
                    HomePageBottomListAdapter adapter = (HomePageBottomListAdapter) bottomListView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void itemClick(int position) {
        // Positions outside the current list, e.g. after the list shrank, are ignored.
        if ((position >= 0 && position < bottomListItemList.size())) {
            // Passes the item's open feature with source "bottom_banner" to the callback set on
            // the view.
            bottomListView.getCallBack().onClickCallBack(bottomListItemList.get(position).getOpenFeature(), "bottom_banner");
        }
    }

    public void saveBannerList(Context context, List<HomePageBottomListItem> data) {
        // Stored as one JSON string under "sp_key_bottom_banner_list" in the private
        // "sp_name_banner" file; apply() updates memory at once and writes to disk asynchronously.
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sp_name_banner", Context.MODE_PRIVATE).edit();
        editor.putString("sp_key_bottom_banner_list", JsonUtils.listToJsonString(data));
        editor.apply();
    }

    public List<HomePageBottomListItem> getSavedBannerList(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences("sp_name_banner", Context.MODE_PRIVATE);
        final String element = pref.getString("sp_key_bottom_banner_list", "");
        // Returns null rather than an empty list when nothing is cached; initDefaultData treats
        // null and empty alike.
        if (TextUtils.isEmpty(element)) {
            return null;
        }
        return JsonUtils.parseList(element, HomePageBottomListItem.class);
    }
}
