/*
 * Holds only string constants for statistics events, on top of OnEventBase: event ids, parameter
 * keys and the values sent with them.
 */
package com.melnetor.gallery.stat;

import com.cydelor.common.utils.stat.OnEventBase;

public class OnEvent extends OnEventBase {
    /**
     * Grouped with the "from" key and the source values below it, which name where the gallery was
     * shown from.
     */
    public static final String EVENT_GALLERYSHOW_ONRSUME = "gallery_show_onresume";
    public static final String KEY_EVENT_RESUNLOCKDLG_SHOW = "from";
    public static final String VALUE_EVENT_GALLERYSHOW_HOMEPAGE = "homepage";
    public static final String VALUE_EVENT_GALLERYSHOW_CAMERA = "camera";
    public static final String VALUE_EVENT_GALLERYSHOW_SHARE = "share";
    public static final String VALUE_EVENT_GALLERYSHOW_SHOP = "shop";
    public static final String VALUE_EVENT_GALLERYSHOW_THIRDPART = "thirdpart";
    public static final String VALUE_EVENT_GALLERYSHOW_PHOTOBOOTHCAMERA = "photoboothv2";

    public static final String EVENT_ID_GALLERY_ONRESUME = "gallery_onresume";
    public static final String EVENT_ID_ENTER_EDIT_VALUE_EDIT = "edit";

    public static final String EVENT_GALLERY_CAMERABTN_CLICK = "gallery_camerabtn_click";
    public static final String EVENT_GALLERY_BROWSEBTN_CLICK = "gallery_browsebtn_click";

    /**
     * An item-click id; its "type" key is grouped with the image and expand values.
     */
    public static final String EVENT_KEY_GALLERYPAGE_ITEM_CLICK = "gallery_item_click";
    public static final String KEY_GALLERY_ITEM_CLICKTYPE = "type";
    public static final String VALUE_GALLERY_ITEM_CLICKTYPE_IMAGE = "image";
    public static final String VALUE_GALLERY_ITEM_CLICKTYPE_EXPAND = "expand";
    
    /**
     * The folder-click id's string says "file", so reports list it under that text.
     */
    public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_BACK_CLICK = "edit_selectpage_back_click";
    public static final String EVENT_ID_HOMEEDIT_GALLERYPAGE_FOLDER_CLICK = "edit_selectpage_file_click";

    public static final String EVENT_GALLERY_BACKPRESSED = "gallery_backpressed";

    /**
     * The share, edit and delete click ids spell "browseImage" with a capital I, so any matching
     * on these strings must respect case.
     */
    public static final String BROWSE_SHARE_CLICK_KEY = "browseImage_share_click";
    public static final String BROWSE_EDITOR_CLICK_KEY = "browseImage_edit_click";
    public static final String BROWSE_DELETE_CLICK_KEY = "browseImage_delete_click";
}
