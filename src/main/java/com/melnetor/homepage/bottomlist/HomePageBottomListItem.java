/*
 * Plain holder for one bottom banner: an image URL or the default marker, and the open-feature
 * string handed to the click callback; it is also the shape serialized to and parsed from the
 * cache.
 */
package com.melnetor.homepage.bottomlist;

public class HomePageBottomListItem {
    private String imgUrl;
    private String openFeature;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getOpenFeature() {
        return openFeature;
    }

    public void setOpenFeature(String openFeature) {
        this.openFeature = openFeature;
    }

    @Override
    public String toString() {
        return "HomePageBottomListItem{" +
                "imgUrl='" + imgUrl + '\'' +
                ", openFeature='" + openFeature + '\'' +
                '}';
    }
}
