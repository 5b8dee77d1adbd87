/*
 * Same paged shape as the first version, but with second-version packages. BasePresenter parses
 * cached or fetched JSON into this class and reads only shoplist from it.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public class ShopResourceResponseV2 extends BaseResponseV1 {

    /**
     * Stays null when the reply carries no list, and getShopResourcePackageV2 then returns null.
     */
    List<ShopResourcePackageV2> shoplist = null;
    int pageindex;
    int pagesize;
    int totalnum;

    public List<ShopResourcePackageV2> getShoplist() {
        return shoplist;
    }

    public int getPageindex() {
        return pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public int getTotalnum() {
        return totalnum;
    }

    @Override
    public String toString() {
        return super.toString() + ", pageIndex = " + pageindex  + ", pagesize = " + pagesize + ", totalnum = " + totalnum + ", shoplist.size = " + (shoplist == null ? "null" : shoplist.size());
    }
}
