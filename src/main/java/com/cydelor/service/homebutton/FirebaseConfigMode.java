/*
 * String constants for Firebase Remote Config keys behind home-page buttons, banners, operation
 * lists, the shop carousel and the share page, plus short status codes. HomeButtonManager passes
 * some of these keys to FirebaseRemoteConfigUtil.getConfig and copies the returned strings into
 * HomeButtonInfo fields. Each key here must match the remote key exactly, or the lookup misses the
 * configured value. Changing a key string changes which remote parameter is read, not just a local
 * name.
 */
package com.cydelor.service.homebutton;

public class FirebaseConfigMode {

    /**
     * Thumbnail keys for the camera, editor, makeup, collage and shop buttons; HomeButtonManager
     * stores these under home statuses 5, 7, 90, 6 and 996.
     */
    public static final String CAMERA_BTN_THUMB = "ss_camera_btn_thumb_271";
    public static final String EDITOR_BTN_THUMB = "ss_editor_btn_thumb_271";
    public static final String MAKEUP_BTN_THUMB = "ss_makeup_btn_thumb_271";
    public static final String COLLAGE_BTN_THUMB = "ss_collage_btn_thumb_271";
    public static final String SHOP_BTN_THUMB = "ss_shop_btn_thumb_271";
    /**
     * Shop button label, read into mText of the 996 entry.
     */
    public static final String SHOP_BTN_NAME = "ss_shop_btn_name";
    /**
     * Recommend button thumb, name and link feed mThumbUrl, mText and mDestUrl of the 995 entry.
     */
    public static final String RECOMMEND_BTN_THUMB = "ss_home_recommend_btn_thumb_271";
    public static final String RECOMMEND_BTN_NAME = "ss_home_recommend_btn_name";
    public static final String RECOMMEND_BTN_LINK = "ss_home_recommend_btn_link";
    /**
     * Home banner keys: one image and one link target.
     */
    public static final String HOME_BANNER_BTN_THUMB = "ss_home_bannera_btn_thumb";
    public static final String HOME_BANNER_BTN_LINK = "ss_home_bannera_btn_link";
    /**
     * Share-page recommend button image, label and link, followed by a separate copy tag key.
     */
    public static final String SHARE_PRO_BTN_THUMB = "ss_share_recommend_btn_thumb";
    public static final String SHARE_PRO_BTN_NAME = "ss_share_recommend_btn_name";
    public static final String SHARE_PRO_BTN_LINK = "ss_share_recommend_btn_link";
    public static final String SHARE_PAGE_COPY_TAG = "ss_share_page_copy_tag";
    /**
     * Valentine status keys are read into mType of the 989 and 988 entries rather than into an
     * image field.
     */
    public static final String VALENTINE_HOME_BTN_STATUS = "ss_valentine_homepage_btn_status";
    public static final String VALENTINE_CAMERA_BTN_STATUS = "ss_valentine_camerapage_btn_status";

    /**
     * Three top-banner slots, each with a thumb, a jump target and a color key; the number in each
     * name is the slot index.
     */
    public static final String TOP_BANNER_OPERATION_1_THUMB = "ss_top_banner_operation_1_thumb";
    public static final String TOP_BANNER_OPERATION_1_JUMP = "ss_top_banner_operation_1_jump";
    public static final String TOP_BANNER_OPERATION_1_COLOR = "ss_top_banner_operation_1_color";
    public static final String TOP_BANNER_OPERATION_2_THUMB = "ss_top_banner_operation_2_thumb";
    public static final String TOP_BANNER_OPERATION_2_JUMP = "ss_top_banner_operation_2_jump";
    public static final String TOP_BANNER_OPERATION_2_COLOR = "ss_top_banner_operation_2_color";
    public static final String TOP_BANNER_OPERATION_3_THUMB = "ss_top_banner_operation_3_thumb";
    public static final String TOP_BANNER_OPERATION_3_JUMP = "ss_top_banner_operation_3_jump";
    public static final String TOP_BANNER_OPERATION_3_COLOR = "ss_top_banner_operation_3_color";

    /**
     * Key for the main-page Europe permission dialog setting.
     */
    public static final String MAINPAGE_EUROPE_PERMISSION_DLG = "ss_mainpage_europe_permission";

    /**
     * Jump targets for six operation button list slots, numbered 1 to 6.
     */
    public static final String OPERATION_BUTTON_LIST_1_JUMP = "ss_operation_button_list_1_jump";
    public static final String OPERATION_BUTTON_LIST_2_JUMP = "ss_operation_button_list_2_jump";
    public static final String OPERATION_BUTTON_LIST_3_JUMP = "ss_operation_button_list_3_jump";
    public static final String OPERATION_BUTTON_LIST_4_JUMP = "ss_operation_button_list_4_jump";
    public static final String OPERATION_BUTTON_LIST_5_JUMP = "ss_operation_button_list_5_jump";
    public static final String OPERATION_BUTTON_LIST_6_JUMP = "ss_operation_button_list_6_jump";

    /**
     * Thumbs for six bottom operation list slots, numbered like the jump keys above.
     */
    public static final String OPERATION_BOTTOM_LIST_1_THUMB = "ss_operation_bottom_list_1_thumb";
    public static final String OPERATION_BOTTOM_LIST_2_THUMB = "ss_operation_bottom_list_2_thumb";
    public static final String OPERATION_BOTTOM_LIST_3_THUMB = "ss_operation_bottom_list_3_thumb";
    public static final String OPERATION_BOTTOM_LIST_4_THUMB = "ss_operation_bottom_list_4_thumb";
    public static final String OPERATION_BOTTOM_LIST_5_THUMB = "ss_operation_bottom_list_5_thumb";
    public static final String OPERATION_BOTTOM_LIST_6_THUMB = "ss_operation_bottom_list_6_thumb";

    /**
     * Three shop carousel banners, each keyed by an id and a thumb.
     */
    public static final String SHOP_CAROUSEL_BANNER_1_ID = "ss_shop_banner_carousel_1_id";
    public static final String SHOP_CAROUSEL_BANNER_1_THUMB = "ss_shop_banner_carousel_1_thumb";
    public static final String SHOP_CAROUSEL_BANNER_2_ID = "ss_shop_banner_carousel_2_id";
    public static final String SHOP_CAROUSEL_BANNER_2_THUMB = "ss_shop_banner_carousel_2_thumb";
    public static final String SHOP_CAROUSEL_BANNER_3_ID = "ss_shop_banner_carousel_3_id";
    public static final String SHOP_CAROUSEL_BANNER_3_THUMB = "ss_shop_banner_carousel_3_thumb";

    /**
     * Status values kept as strings; OFF and OPEN hold the same text as the mType values 0 and 1
     * that HomeButtonManager assigns.
     */
    public static final String OPEN = "1";
    public static final String HIDE = "2";
    public static final String OFF = "0";
    public static final String OTHERACTION = "3";
    /**
     * Holds the same text as OPEN.
     */
    public static final String SWIPE_OPEN_STATUS = "1";
    /**
     * Switcher keys for the preview size and the main-page top ad.
     */
    public static final String SWITCHER_KEY_PREVIEWSIZE = "ss_previewszie_switcher";
    public static final String FIREBASE_SWITCHER_KEY_MAINTOPAD = "ss_mainpagetopad_switcher_271";

    //////////////////////////////////////////////////////////////////////////
    /**
     * 社交挑战配置项
     */

    public static final String SOCIALCHALLENGE_BTN_THUMB = "ss_socialchallenge_btn_thumb275";
    /**
     * Social challenge name, link and status are used for the homesocialchallenge entry only when
     * the saved server entry 991 is not of type 1; the status value becomes mType.
     */
    public static final String SOCIALCHALLENGE_BTN_NAME = "ss_socialchallenge_btn_name275";
    public static final String SOCIALCHALLENGE_BTN_LINK = "ss_socialchallenge_btn_link275";
    public static final String SOCIALCHALLENGE_BTN_STATUS = "ss_socialchallenge_btn_status275";
    ////////////主界面礼包盒  配置信息

    public static final String CONFIG_HOMEPAGE_GIFTBOX_THUMB = "ss_homepagegiftbox_btn_thumb275";
    /**
     * Gift box name and status are read, together with the thumb key above, into the homegiftbox
     * entry; the status goes to mType.
     */
    public static final String CONFIG_HOMEPAGE_GIFTBOX_BTN_NAME = "ss_homepagegiftbox_btn_name275";
    public static final String CONFIG_HOMEPAGE_GIFTBOX_BTN_STATUS = "ss_homepagegiftbox_btn_status275";
}
