/*
 * Holds one top banner entry: image URL, background color and a feature string that is passed to
 * the click callback. It can also hold ad-only title, info and icon fields. Each ad-only accessor
 * throws IllegalStateException unless isAdType is true, so setAdType(true) must be called before
 * any of them is set or read. The shown loaders build only non-ad items and use just the image,
 * color and feature fields.
 */
package com.melnetor.homepage.topbanner;

public class HomePageItem {
    private boolean isAdType; // 标识是不是广告类型
    private String imgUrl;  // 顶部Banner图片的url
    private String adTitle; // 广告标题，广告才有用到这个字段
    private String adInfo;  //广告说明，广告才有用到这个字段
    private String adIconUrl; //广告icon的url，广告才有用到这个字段
    private String color;  //Banner背景颜色
    private String feature;  //Banner的跳转路径

    public boolean isAdType() {
        return isAdType;
    }

    /**
     * Turning the flag off later keeps any stored ad values but makes their getters and setters
     * throw.
     */
    public void setAdType(boolean adType) {
        isAdType = adType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAdTitle() {
        // The same guard appears in all six ad accessors. Calling one on a non-ad item is treated
        // as a programming error, not as an empty value.
        if (!isAdType) {
            throw new IllegalStateException("This is not ad!");
        }
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        if (!isAdType) {
            throw new IllegalStateException("This is not ad!");
        }
        this.adTitle = adTitle;
    }

    public String getAdInfo() {
        if (!isAdType) {
            throw new IllegalStateException("This is not ad!");
        }
        return adInfo;
    }

    public void setAdInfo(String adInfo) {
        if (!isAdType) {
            throw new IllegalStateException("This is not ad!");
        }
        this.adInfo = adInfo;
    }

    public String getAdIconUrl() {
        if (!isAdType) {
            throw new IllegalStateException("This is not ad!");
        }
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        if (!isAdType) {
            throw new IllegalStateException("This is not ad!");
        }
        this.adIconUrl = adIconUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    @Override
    public String toString() {
        // This method reads the fields directly, so it works for non-ad items without hitting the
        // ad-only guards.
        return "HomePageItem{" +
                "isAdType=" + isAdType +
                ", imgUrl='" + imgUrl + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adInfo='" + adInfo + '\'' +
                ", adIconUrl='" + adIconUrl + '\'' +
                ", color='" + color + '\'' +
                ", feature='" + feature + '\'' +
                '}';
    }
}
