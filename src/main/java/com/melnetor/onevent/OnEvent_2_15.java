/*
 * Holds event ids, keys and values for the Olympic, home screen and daily star features, plus
 * three static senders that forward to StatApi. Several strings equal those in OlympicOnEvent,
 * such as "olympic_click", "olympic_share001", "olympic_share_click" and "share_channel". Events
 * sent from either class therefore land under the same ids.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

import java.util.HashMap;

public class OnEvent_2_15 {
    private static final String TAG = "OnEvent_2_15";

    /**
     * Same text as the enter event id in OlympicOnEvent.
     */
    public final static String EVENT_ID_OLYMPIC_CLICK = "olympic_click";
    public final static String EVENT_ID_OLYMPIC_GENDER = "olympic_gender";
    public final static String EVENT_ID_OLYMPIC_CAPTURE_ONCREATE = "olympic_capture_oncreate";
    public final static String EVENT_ID_OLYMPIC_HOME_ONCREATE = "olympic_home_oncreate";
    public final static String EVENT_ID_OLYMPIC_RESULT_ONCREATE = "olympic_result_oncreate";
    public final static String EVENT_KEY_SHARE = "share_channel";
    /**
     * Share channel values for EVENT_KEY_SHARE; they are lowercase, while OnEvent_2_17 uses
     * capitalized values such as "Facebook", so the two sets are counted separately.
     */
    public final static String EVENT_VALUE_SHARE_FACEBOOK = "facebook";
    public final static String EVENT_VALUE_SHARE_WECHAT = "wechat";
    public final static String EVENT_VALUE_SHARE_WHATSAPP = "whatsapp";
    public final static String EVENT_VALUE_SHARE_INSTAGRAM = "instagram";
    public final static String EVENT_VALUE_SHARE_MORE = "more";
    public final static String EVENT_ID_OLYMPIC_SHARE001 = "olympic_share001";
    public final static String EVENT_KEY_GENDER = "gender";
    public final static String EVENT_VALUE_OLYMPIC_GENDER_MALE = "male";
    public final static String EVENT_VALUE_OLYMPIC_GENDER_FEMALE = "female";
    public final static String EVENT_ID_OLYMPIC_SHARE_CLICK = "olympic_share_click";


    public final static String EVENT_ID_MAINACT_ONCREATE = "home_oncreate";
    public final static String EVENT_ID_MAINACT_CLICK_SETTING = "home_setting_click";
    public final static String EVENT_ID_MAINACT_CLICK_EDIT = "home_edit_click";
    public final static String EVENT_ID_MAINACT_CLICK_CAMERA = "home_camera_click";
    public final static String EVENT_ID_MAINACT_CLICK_ACTION = "home_action_click";
    public final static String EVENT_ID_MAINACT_ONDESTROY = "home_ondestroy";

    public final static String EVENT_ID_DAILY_CAPTURE_CLICK = "dailystar_capture_click";
    /**
     * The constant name keeps the DAILYSATR spelling, but its string reads "dailystar_share",
     * matching the other daily star ids.
     */
    public final static String EVENT_ID_DAILYSATR_SHARE = "dailystar_share";
    public final static String EVENT_ID_DAILYSTAR_RESULT_BACK = "dailystar_result_back";

    public final static String EVENT_ID_DAILY_ENTER_CLICK = "dailystar_enter_click";

    /**
     * Sends the id with no parameters, the same call as onEventWithoutArgs below.
     */
    public static void onEventMainAct(Context context, String eventId) {
        StatApi.onEvent(context, eventId);
    }

    public static void onEventWithoutArgs(Context context, String eventID) {
        StatApi.onEvent(context, eventID);
    }

    /**
     * Wraps a single key and value in a new map, as OnEventBase does.
     */
    public static void onEventWithArgs(Context context, String eventID, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        StatApi.onEvent(context, eventID, map);
    }

    //礼包交易点击
    public final static String EVENT_ID_GIFTBOX_TRAD_CLICK = "giftbox_trad_click";
}
