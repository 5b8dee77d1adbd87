/*
 * Holds one shop package's server fields plus two local flags: defaultType for placeholder cells
 * and the non-serialized showTargetMask for highlighting. Getters decode the title and turn
 * tipType, isRecommended and shoptype into yes/no answers by comparing them with ResourceInfo
 * constants. getResourceInfo copies the fields into a ResourceInfo, and equals with hashCode let
 * lists and maps match packages by id and category.
 */
package com.cydelor.shop.extension.model.info;

import com.cydelor.shop.ServerLocalizedString;
import com.melnetor.base.ResourceInfo;
import com.melnetor.util.LocalizedString;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * One shop package as the shop server lists it (Gson reads the fields by name). The fields mirror
 * {@link ResourceInfo}; getResourceInfo() turns the package into one.
 */
public class ShopResourcePackageV2 implements Serializable {

    /**
     * With category, identifies the package in equals, hashCode and ShopResourceManager's download
     * key.
     */
    private int id;
    private int category;
    private String title;
    private String eventname;
    private String description;
    /**
     * Compared with ResourceInfo's share and pay constants by isResourceLocked and
     * isResourceConsumption.
     */
    private int shoptype;
    /**
     * Compared with the new and hot tag constants by isNewTag and isHotTag.
     */
    private int tipType;
    private int shopTipType;
    private int isRecommended;
    private String productId;
    /**
     * Has no getter or setter here; getResourceInfo is the only place it is passed on.
     */
    private int status;
    private String indexImgUrl;
    private String imgurl;
    private String thumburl;
    private String detailImgUrl;
    private String packageurl;

    /**
     * A placeholder shown before the list arrives; it has no package behind it.
     */
    private boolean defaultType = false;
    /**
     * Marks the package the shop was opened for, so its cell stands out.
     */
    private transient boolean showTargetMask = false;

    /**
     * Every field starts at its default; Gson, initDefaultValues or the setters fill them.
     */
    public ShopResourcePackageV2() {
    }

    /**
     * Makes this package a placeholder: empty texts and no URLs.
     */
    public void initDefaultValues() {
        // The three texts are set to non-null values so a placeholder cell can show them without
        // null checks.
        defaultType = true;
        title = "";
        eventname = "";
        description = "";
    }

    public boolean isDefaultType() {
        return defaultType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * The title for the current locale; the server sends it URL-encoded, plain or as localized
     * JSON.
     */
    public String getTitle() {
        // URL escapes are removed first so the localized JSON form can be parsed; LocalizedString
        // then picks the text for the current locale. A null title stays null.
        return title == null ? null : new LocalizedString(decodeTitle(title)).getString();
    }

    public String getENTitle() {
        // Same decoding, but ServerLocalizedString picks the English text whatever the device
        // locale is.
        return title == null ? null : new ServerLocalizedString(decodeTitle(title)).getString(Locale.ENGLISH);
    }

    private static String decodeTitle(String raw) {
        try {
            // The one-argument URLDecoder.decode turns %XX escapes and + into characters using the
            // platform default charset.
            return URLDecoder.decode(raw);
        } catch (IllegalArgumentException e) {
            // A malformed escape, such as a lone % or a % followed by non-hex characters, throws
            // IllegalArgumentException; the raw text is then used unchanged.
            return raw;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventname() {
        return eventname;
    }

    public void setEventName(String eventname) {
        this.eventname = eventname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getShoptype() {
        return shoptype;
    }

    public void setShopType(int shoptype) {
        this.shoptype = shoptype;
    }

    public int getTipType() {
        return tipType;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }

    public int getShopTipType() {
        return shopTipType;
    }

    public void setShopTipType(int shopTipType) {
        this.shopTipType = shopTipType;
    }

    public int getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommend(int isRecommended) {
        this.isRecommended = isRecommended;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getIndexImgUrl() {
        return indexImgUrl;
    }

    public void setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgUrl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumbUrl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public void setPackageUrl(String packageurl) {
        this.packageurl = packageurl;
    }

    public boolean isNewTag() {
        // Both tags read the single tipType field, so a package is never new and hot at once.
        return tipType == ResourceInfo.SHOP_RESOURCE_TAG_NEW;
    }

    public boolean isHotTag() {
        return tipType == ResourceInfo.SHOP_RESOURCE_TAG_HOT;
    }

    public boolean isRecommended() {
        return isRecommended == ResourceInfo.SHOP_RESOURCE_TYPE_RECOMMEND;
    }

    public boolean isResourceLocked() {
        // A share-type package counts as locked, a pay-type one as consumption; any other shoptype
        // is neither.
        return shoptype == ResourceInfo.SHOP_RESOURCE_TYPE_SHARE;
    }

    public boolean isResourceConsumption() {
        return shoptype == ResourceInfo.SHOP_RESOURCE_TYPE_PAY;
    }

    public boolean isShowTargetMask() {
        return showTargetMask;
    }

    public void setShowTargetMask(boolean showTargetMask) {
        this.showTargetMask = showTargetMask;
    }

    /**
     * The package as a ResourceInfo, with every shop field copied.
     */
    public ResourceInfo getResourceInfo() {
        // id, shoptype, tipType, isRecommended and category go through the constructor, the rest
        // through setters; title is copied raw, not as the decoded getTitle result.
        ResourceInfo info = new ResourceInfo(id, shoptype, tipType, isRecommended, category);
        info.title = title;
        info.setProductId(productId);
        info.setEventname(eventname);
        info.setDescription(description);
        info.setShopTipType(shopTipType);
        info.setIndexImgUrl(indexImgUrl);
        info.setImgurl(imgurl);
        info.setThumburl(thumburl);
        info.setPackageurl(packageurl);
        info.setDetailImgUrl(detailImgUrl);
        info.setStatus(status);
        return info;
    }

    /**
     * Two packages are the same when their category and id are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShopResourcePackageV2)) {
            return false;
        }
        ShopResourcePackageV2 other = (ShopResourcePackageV2) o;
        // defaultType takes part as well, so a placeholder never equals a real package with the
        // same id and category.
        return id == other.id && category == other.category && defaultType == other.defaultType;
    }

    @Override
    public int hashCode() {
        // Equal packages always share this value because defaultType is left out of it; example:
        // id 12 and category 3 give 12 * 31 + 3 = 375.
        return id * 31 + category;
    }
}
