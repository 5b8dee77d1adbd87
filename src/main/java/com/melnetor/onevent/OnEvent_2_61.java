/*
 * Maps ResourceInfo category constants to the lowercase names that events are reported under. It
 * also keeps one static field for the collage tab's cell count, which stays shared by every caller
 * until resetCollageTab sets it back to null.
 */
package com.melnetor.onevent;

import com.melnetor.base.ResourceInfo;

/**
 * Event group 2_61 (shop and materials): the name a resource category is reported
 * under, and the collage tab last shown in the shop.
 */
public class OnEvent_2_61 extends OnEventBase {
    /**
     * Cell count of the collage tab shown in the shop, reported with the collage category; null
     * when none.
     */
    public static String COLLAGE_TAB_NUMBER = null;

    /**
     * The report name of a category of ResourceInfo (SHOP_RESOURCE_CATE_*); "" for any other.
     */
    public static String getCategoryString(int category) {
        switch (category) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                return "filter";
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE:
            // Both collage categories share one name, so reports do not tell them apart.
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                return "collage";
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                return "sticker";
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                return "font";
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                return "graffiti";
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                return "makeup";
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                return "particle";
            default:
                return "";
        }
    }

    /**
     * The same names for a shop package's category id.
     */
    public static String getCategoryStringById(int categoryId) {
        // Package ids and categories use one numbering here, so the id goes straight through the
        // same switch.
        return getCategoryString(categoryId);
    }

    public static void resetCollageTab() {
        COLLAGE_TAB_NUMBER = null;
    }
}
