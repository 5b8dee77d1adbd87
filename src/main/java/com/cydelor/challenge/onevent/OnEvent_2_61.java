/*
 * Declares more string constants for the settings page, login flow, home-page limit and pay
 * dialogs, match dialog and profile page. They cover event identifiers, the keys switch, from and
 * type, and values for them. Nothing here reads or writes them. The only contract is the exact
 * text, which becomes part of each compiled caller.
 */
package com.cydelor.challenge.onevent;

public class OnEvent_2_61 {
    public static final String EVENT_ID_SETTING_SHOW = "social_settingpage_pv";
    public static final String EVENT_ID_SETTING_NEW_MATCH = "social_settingpage_match_setting";
    public static final String EVENT_ID_SETTING_MESSAGE = "social_settingpage_message_setting";

    /**
     * The close and open strings that follow are the values declared in this class for this key.
     */
    public static final String EVENT_KEY_SWITCH = "switch";

    public static final String EVENT_VALUE_CLOSE = "close";
    public static final String EVENT_VALUE_OPEN = "open";

    public static final String EVENT_ID_SOCIAL_BACK_CLICK = "social_homepage_back_click";

    public static final String EVENT_ID_LOGIN_FROM = "loginpage_from";

    /**
     * Same text as the from keys in OnEvent_2_0 and OnEvent_2_74, so code can use any of the
     * three.
     */
    public static final String EVENT_KEY_FROM = "from";

    public static final String EVENT_VALUE_SOCIAL = "social";

    public static final String EVENT_KEY_TYPE = "type";

    public static final String EVENT_ID_LOGIN_SUCCESS_TYPE = "login_regist_success_type";

    /**
     * Despite the EVENT_ID prefix, these two hold short login-type words. facebook equals
     * EVENT_VALUE_FACEBOOK in OnEvent_2_74, while gmail has no equal there, since that class uses
     * google.
     */
    public static final String EVENT_ID_TYPE_FACEBOOK = "facebook";

    public static final String EVENT_ID_TYPE_GMAIL = "gmail";

    public static final String EVENT_ID_SOCIAL_LIKE_SUCCESS = "social_homepage_like_success";

    public static final String EVENT_ID_SOCIAL_OUT_OF_LIKE_DIALOG_SHOW = "social_homepage_like_limit_dialog_pv";

    /**
     * Some ids in this class use the social_home_ prefix and shorten super like to splike, so a
     * text search for social_homepage or superlike will not find them.
     */
    public static final String EVENT_ID_SOCIAL_OUT_OF_SUPER_LIKE_DIALOG_SHOW = "social_home_splike_limit_dialog_pv";

    public static final String EVENT_ID_SOCIAL_REWIND_VALID_CLICK = "social_homepage_rewind_valid_click";

    public static final String EVENT_ID_SOCIAL_OUT_OF_REWIND_DIALOG_SHOW = "social_homepage_rewind_limit_dialog_pv";

    public static final String EVENT_ID_SOCIAL_SUPER_LIKE_PAY_CLICK = "social_home_splike_pay_click";

    public static final String EVENT_ID_SOCIAL_REWIND_PAY_CLICK = "social_home_rewind_pay_click";

    public static final String EVENT_ID_SOCIAL_MATCH_DIALOG_CNACEL_CLICK = "social_match_dialog_cancel_click";

    public static final String EVENT_ID_SOCIAL_MATCH_DIALOG_SHOW = "social_homepage_match_dialog_pv";

    public static final String EVENT_ID_SOCIAL_LOGIN_DIALOG_SHOW = "social_homepage_login_dialog_pv";

    public static final String EVENT_ID_SOCIAL_LOGIN_DIALOG_OK_CLICK = "social_homepage_login_dialog_ok_click";

    public static final String EVENT_ID_SOCIAL_EDIT_DIALOG_OK_CLICK = "social_homepage_edit_dialog_ok_click";

    public static final String EVENT_ID_SOCIAL_GO_CLICK = "social_homepage_guidance_go_click";

    public static final String EVENT_ID_SOCIAL_OTHER_PROFILE_SHOW = "social_homepage_other_profile_pv";

    public static final String EVENT_ID_PROFILE_EDIT_CLICK = "social_profilepage_edit_click";

    public static final String EVENT_ID_PROFILE_BACK_WITH_SUCCESS = "social_profilepage_back_with_success";

    public static final String EVENT_ID_PROFILE_BACK_WITH_FAIL = "social_profilepage_back_with_fail";

    /**
     * Unlike the rest of the class, this id has no social_ prefix.
     */
    public static final String EVENT_ID_PROFILE_PERSONPAGE_CLICK = "personpage_point_click";

}
