/*
 * Catalogue of string constants used as stat event ids, parameter keys and parameter values.
 * Extending OnEventBase lets callers reach its static send helpers through this class name. The
 * strings go out verbatim, so changing one changes what the stat service receives. Nothing ties a
 * key to its allowed values; callers keep that pairing.
 */
package com.melnetor.onevent;

public class OnEventKeys extends OnEventBase {

    /****************************  Key Words **********************************/
    public final static String KEY_FROM = "from";
    //shopedit
    public final static String KEY_SHOPEDIT = "shopedit";
    //shopnormal
    public final static String KEY_SHOPNORMAL = "shopnormal";
    //shopbanner
    public final static String KEY_SHOPBANNER = "shopbanner";
    //push
    public final static String KEY_PUSH = "push";
    //center recommend icon
    public final static String KEY_HOMEPAGE_TOPBANNER = "top_banner";
    //center recommend bottom icon
    public final static String KEY_HOMEPAGE_BOTTOMBANNER = "bottom_banner";
    //recommend_m
    public final static String KEY_RECOMMEND = "recommend_m";
    //recommend_f
    public final static String KEY_RECOMMEND_F = "recommend_f";
    //setting homepage
    public final static String KEY_SETTINGHOMEPAGE = "setting_homepage";
    //shop
    public final static String KEY_SHOP = "shop";
    //local
    public final static String KEY_LOCAL = "local";
    //home page
    public final static String KEY_HOMEPAGE = "homepage";
    //module info for push page
    public final static String KEY_MODE = "mode";
    //imageEdit
    public final static String KEY_EDITS = "edits";
    //create a new collage
    public final static String KEY_COLLAGE = "collageex";
    //category info for shop module
    public final static String KEY_CATEGORY = "category";
    //model type key
    public final static String KEY_TYPE = "type";
    //stick name
    public final static String KEY_STICKER_NAME = "sticker_name";
    public final static String KEY_FREE = "free";
    //enlarge eye
    public final static String KEY_ENLARGEEYES = "enlargeeyes";
    //horizontal flip
    public final static String KEY_HORIZONALFLIP = "horizonalflip";
    //vertical flip
    public final static String KEY_VERTICALFLIP = "verticalflip";
    //None-clockwise
    public final static String KEY_NONOCLOCKWISE = "noneclockwise";
    //clockwise
    public final static String KEY_CLOCKWISE = "clockwise";
    //rotate
    public final static String KEY_ROTATE = "rotate";
    //eye circle
    public final static String KEY_EYECIRCLE = "eyecircle";
    //particle
    public final static String KEY_PARTICLE = "particle";
    /**
     * Main editing module names as plain lowercase strings; "sticker" is a separate value from
     * "use_sticker" and "sticker_name".
     */
    public final static String KEY_BEAUTY = "beauty";
    public final static String KEY_STICKER = "sticker";
    public final static String KEY_FILTER = "filter";
    public final static String KEY_FONT = "font";
    public final static String KEY_FRAME = "frame";


    /**
     * Beauty and edit tool names; KEY_RESHAPE holds "reshape", the same text as RESHAPE in the
     * values section, so a report cannot tell which constant produced it.
     */
    public final static String KEY_BRIGHTEYE = "brighteye";
    public final static String KEY_TEETHWHITE = "teethwhite";
    public final static String KEY_FACEWHITE = "facewhite";
    public final static String KEY_FACESOFT = "facesoft";
    public final static String KEY_FACETRIM = "facetrim";
    public final static String KEY_THINOFWING = "thinofwing";
    public final static String KEY_FLECKERREMOVE = "fleckerremove";
    public final static String KEY_RESHAPE = "reshape";
    public final static String KEY_ONEKEYBEAUTY = "onekeybeauty";
    public final static String KEY_CROP = "crop";
    public final static String KEY_GRAFFITI = "graffiti";
    /**
     * "use_sticker" differs from "sticker", so the two are counted as separate values.
     */
    public final static String KEY_USE_STICKER = "use_sticker";

    //frompage
    public final static String EXTRA_KEY_FROMPAGE = "frompage";
    public final static String EXTRA_KEY_FROMSHOPORRECOMMEND = "fromshoporrecommend";


    /****************************  Values **********************************/

    //value_ON
    public final static String VALUE_ON = "on";
    //value_off
    public final static String VALUE_OFF = "off";

    //mode vnalue
    public final static String AUTO = "auto";
    /**
     * Together with AUTO, these are the only mode values defined here.
     */
    public final static String MANUAL = "manual";
    public final static String COURSE = "course";

    //upload resoure type
    public final static String PICKER = "picker";
    /**
     * Lowercase page and tool names sent exactly as written; "camerapage" and
     * "camerapage_previewfps" are unrelated strings to the stat service.
     */
    public final static String CAMERAPAGE = "camerapage";
    public final static String PREEDITPAGE = "preeditpage";
    public final static String EDITORPAGE = "editorpage";
    public final static String COLLAGEPAGE = "collagepage";
    public final static String PIC = "pic";
    public final static String REFINE = "refine";
    public final static String PALETTE = "palette";

    /**
     * Tool values, each a single lowercase word; RESHAPE repeats the text of KEY_RESHAPE.
     */
    public final static String SMOOTH = "smooth";
    public final static String TONES = "tones";
    public final static String SMOOTHER = "smoother";
    public final static String RESHAPE = "reshape";
    public final static String ERASER = "eraser";
    public final static String MOVE = "move";
    public final static String VIDEO = "video";


    // fps
    public final static String CAMERA_FPS = "camera_fps";
    /**
     * The constant name is spelled CAMREAPAGE, but its string reads "camerapage_previewfps", so
     * searching by name and by value gives different results.
     */
    public final static String CAMREAPAGE_PREVIEWFPS = "camerapage_previewfps";
    /**
     * Aspect ratio values written with a colon, so "4:3" and "3:4" are distinct reported values.
     */
    public final static String KEY_4_3 = "4:3";
    public final static String KEY_3_4 = "3:4";
    public final static String KEY_16_9 = "16:9";
    public final static String KEY_9_16 = "9:16";
    public final static String KEY_1_1 = "1:1";
    public final static String CAMERA_PREVIEW_SIZE = "camera_preview_size";

    public final static String SCREEN_WIDTH_HEIGHT = "screen_width_height";

    //camera model
    public final static String CAMERA_MODE = "camera_mode_click";

    /**
     * Show, click and save ids for edit page resources, sharing the "editpage_resource_" prefix.
     */
    public final static String EDITPAGE_RESOURCE_SHOW = "editpage_resource_show";
    public final static String EDITPAGE_RESOURCE_CLICK = "editpage_resource_click";
    public final static String EDITPAGE_RESOURCE_SAVE = "editpage_resource_save";

    /**
     * The id text speaks of a default subscribe cancel, while the constant name says download;
     * only the text reaches the stat service.
     */
    public final static String SHOPPAGE_ADDLG_CANCEL_DOWNLOAD = "shop_addlg_default_subscribe_cancel";

    //shop事件
    public final static String SHOPPAGE_RESOURCE_SHOW = "shop_resource_show";
    /**
     * Pairs with SHOPPAGE_RESOURCE_SHOW under the "shop_resource_" prefix.
     */
    public final static String SHOPPAGE_RESOURCE_DOWNLOAD = "shop_resource_download";
    //编辑页选项点击事件
    public final static String EDITPAGE_OPTION_CLICK = "editpage_item_action_click";
    //滤镜页下载入口点击事件
    public final static String FILTER_STOREENTRY_CLICK = "filterlist_storeentry_click";
    //美型模块点击事件
    public final static String EDIT_BEAUTY_MODE_CLICK = "edit_beauty_mode_click";
    //美型模块保存按钮点击事件
    public final static String EDIT_BEAUTY_MODE_SAVE_CLICK = "edit_beauty_mode_save_click";
    /**
     * Manual counterpart of EDIT_BEAUTY_MODE_CLICK; the two ids differ only by "manual" inside the
     * text.
     */
    public final static String EDIT_BEAUTYMANUAL_MODE_CLICK = "edit_beautymanual_mode_click";
    //手动转自动对话框显示
    public final static String MANUAL2AUTO_DLG_SHOW = "edit_beauty_manual2auto_dlg_show";
    //手动转自动对话框确认点击
    public final static String MANUAL2AUTO_DLG_SURE_CLICK = "edit_beauty_manual2auto_dlg_sure_click";
    //预览页贴纸点击
    public final static String PREVIEW_STICKER_CLICK = "preview_stickers_click";
    //预览页贴纸详情点击
    public final static String PREVIEW_STICKER_DETAIL_CLICK = "preview_sticker_detail_click";
    /**
     * Unlike the other ids here, this one keeps mixed case, "savePhotoSticker", which is sent
     * exactly as written.
     */
    public final static String PREEDIT_SAVEPHOTOSTICKER_CLICK = "preedit_savePhotoSticker_click";

}
