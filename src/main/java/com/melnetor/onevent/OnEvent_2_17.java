/*
 * Event ids, keys and values for the collage flow, from the home collage button through the
 * gallery picker and collage editor to the share page. Two onEvent overloads and onEventMainAct
 * forward them to StatApi.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

import java.util.Map;

public class OnEvent_2_17 {

    private static final String TAG = OnEvent_2_17.class.getName();

    /**
     * Shares the "home_" prefix with the home ids in OnEvent_2_15 and OnEvent_2_16.
     */
    public final static String EVENT_ID_MAINACT_CLICK_COLLAGE = "home_collage_click";
    //点击拼图时图标并进入gallery选择界面 返回
    public final static String EVENT_ID_GALLERY_FRAGMENT_CLICK_BACK = "collage_selectpage_back_click";
    //点击拼图时图标并进入gallery选择界面 选择图片夹
    public final static String EVENT_ID_GALLERY_FRAGMENT_CLICK_FOLDER = "collage_selectpage_file_click";
    //点击拼图时图标并进入gallery选择界面 点击开始拼图
    public final static String EVENT_ID_GALLERY_FRAGMENT_CLICK_COLLAGE = "collage_selectpage_start_click";
    //拼图页 返回键
    public final static String EVENT_ID_COLLAGE_FRAGMENT_CLICK_BACK = "collage_editpage_back_click";
    //拼图页 分享
    public final static String EVENT_ID_COLLAGE_FRAGMENT_CLICK_SHARE = "collage_editpage_share_click";
    //拼图页 保存
    public final static String EVENT_ID_COLLAGE_FRAGMENT_CLICK_SAVE = "collage_editpage_save_click";

    //分享页 返回键
    public final static String EVENT_ID_COLLAGE_SHAREPAGE_BACK_CLICK = "collage_sharepage_back_click";
    //分享页 重新拼图按钮
    public final static String EVENT_ID_COLLAGE_SHAREPAGE_RECOLLAGE_CLICK = "collage_sharepage_recollage_click";
    //分享页 banner item点击
    public final static String EVENT_ID_COLLAGE_SHAREPAGE_BANNERITEM = "collage_sharepage_banneritem";
    //分享页 banner item点击
    public final static String EVENT_KEY_BANNERITEM = "banneritem";
    /**
     * Values for EVENT_KEY_BANNERITEM; they start with a capital letter, unlike most values in
     * this package, and must keep that exact case.
     */
    public final static String EVENT_VALUE_BANNERITEM_SHOP = "Shop";
    public final static String EVENT_VALUE_BANNERITEM_ACTIVITY = "Activity";
    public final static String EVENT_VALUE_BANNERITEM_AD = "Ad";
    //分享页 invite item点击
    public final static String EVENT_ID_COLLAGE_INVATE = "collage_sharepage_invite";
    //分享页 invite item点击
    public final static String EVENT_KEY_INVATEITEM = "Inviteitem";
    /**
     * Invite item values, also capitalized, for the "Inviteitem" key, whose own text starts
     * uppercase while "banneritem" does not.
     */
    public final static String EVENT_VALUE_INVATEITEM_FACEBOOK = "Facebook";
    public final static String EVENT_VALUE_INVATEITEM_INSTAGRAM = "Instagram";
    //分享页 shareitem点击
    public final static String EVENT_ID_COLLAGE_SHAREPAGE_SHAREITEM = "collage_sharepage_shareitem";
    //分享页 shareitem点击
    public final static String EVENT_KEY_SHAREITEM = "Shareitem";
    //分享页 bottombar返回按钮
    public final static String EVENT_ID_COLLAGE_BOTTOMBACK = "collage_sharepage_bottomback";
    //分享页 rate按钮
    public final static String EVENT_ID_COLLAGE_SHAREPAGE_RATE = "collage_sharepage_rate";

    /**
     * Same effect as the single-argument onEvent below.
     */
    public static void onEventMainAct(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventID) {
        StatApi.onEvent(context, eventID);
    }

    /**
     * Sends a caller-built map; this class has no single key and value helper, so callers build
     * even one-entry maps themselves.
     */
    public static void onEvent(Context context, String eventID, Map<String, String> args) {
        StatApi.onEvent(context, eventID, args);
    }
}
