/*
 * Holds one home-page banner as received: category and shopId, which are public, pick the package
 * it opens, and the two URLs give its icon and detail picture.
 */
package com.cydelor.shop.extension.model.info;

import java.io.Serializable;

/**
 * A banner of the shop's home page: the package it opens (category and id) and its pictures.
 */
public class ShopHomePageBanner implements Serializable {
    public int category;
    public int shopId;
    private String actIcon;
    private String detailImgUrl;

    public int getCategory() {
        return category;
    }

    public int getShopId() {
        return shopId;
    }

    public String getActIcon() {
        return actIcon;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }
}
