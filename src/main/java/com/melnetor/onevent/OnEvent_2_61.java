package com.melnetor.onevent;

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
            case 4:
                return "filter";
            case 5:
            case 9:
                return "collage";
            case 7:
                return "sticker";
            case 12:
                return "font";
            case 14:
                return "graffiti";
            case 16:
                return "makeup";
            case 17:
                return "particle";
            default:
                return "";
        }
    }

    /**
     * The same names for a shop package's category id.
     */
    public static String getCategoryStringById(int categoryId) {
        return getCategoryString(categoryId);
    }

    public static void resetCollageTab() {
        COLLAGE_TAB_NUMBER = null;
    }
}
