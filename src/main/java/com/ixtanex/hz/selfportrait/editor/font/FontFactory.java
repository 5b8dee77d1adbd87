/*
 * Builds the list of selectable fonts. Downloaded fonts named by the resource order come first,
 * excluding any that match a bundled one, and the bundled asset folders follow. The asset folder
 * names are listed once and kept in a static field for later calls.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.base.ResourceOrder;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontFactory {
    public static final String PATH = "font";
    public static final String THUMB = "thumb.png";
    public static final String TTF = "typeface.ttf";

    /**
     * Stays null until a listing succeeds. An `IOException` leaves it null, so the next call
     * retries.
     */
    private static String[] itemsInAssets = null;

    private static void loadFromAssets(){
        if(itemsInAssets == null){
            try {
                // The listing uses the application context from `AppConfig` rather than the
                // caller's context.
                itemsInAssets = AppConfig.getInstance().appContext.getResources().getAssets().list(PATH);
            } catch (IOException e) {
            }
        }
    }

    public static List<FontItem> getListItems(Context context) {
        loadFromAssets();
        List<FontItem> items = new ArrayList<FontItem>();
        // With no asset listing, even downloaded fonts are left out and an empty list is returned.
        if (itemsInAssets == null) return items;

        // 来自配置文档的字体
        String[] names = ResourceOrder.getSequenceResourceUnique(12);
        if (names != null && names.length != 0) {
            for (String name : names) {
                // Names that match a bundled folder are skipped here because the asset loop below
                // adds them.
                if (!containsInAssets(name)) {
                    items.add(getItemByName(context,false,name));
                }
            }
        }

        // 来自assets的字体
        if (itemsInAssets.length > 0) {
            for (String name :itemsInAssets){
                items.add(getItemByName(context,true,name));
            }
        }

        return items;
    }

    /**
     * The download path is joined to the name without adding a separator, while the asset path
     * gets one.
     */
    public static FontItem getItemByName(Context context,boolean fromAssets,String name) {
        return fromAssets ? new AssertFontItem(context,"font" + File.separator + name ,name)
                : new DownloadedFontItem(context, ResourceUtil.DOWNLOAD_FILE_PATH_FONT + name, name);
    }

    /**
     * Matching is by suffix, so "pack_abc" counts as the bundled "abc". This assumes
     * `itemsInAssets` is non-null, which `getListItems` checks before calling it.
     */
    private static boolean containsInAssets(String fontPack) {
        for (int i = 0; i < itemsInAssets.length; i++) {
            if (fontPack.endsWith(itemsInAssets[i])) {
                return true;
            }
        }

        return false;
    }

    public static boolean isDownloadedItem(FontItem item) {
        // An empty path gives false. Bundled items report relative "font/..." paths.
        return TextUtils.isEmpty(item.getPath()) ? false : item.getPath().startsWith(ResourceUtil.DOWNLOAD_FILE_PATH_FONT);
    }

}
