/*
 * Paged shop resource reply of the first version, adding a package list and paging numbers to the
 * base rc and message. The fields are package-private with getters only, so they can be set only
 * from this package or reflectively.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV1;

import java.util.List;

/**
 * This is a version one shop resource response model
 */
public class ShopResourceResponseV1 extends BaseResponseV1 {
    List<ShopResourcePackageV1> shoplist = null;
    int pageindex;
    int pagesize;
    int totalnum;

    public List<ShopResourcePackageV1> getShoplist() {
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
        // Logs the list size rather than its contents, and prints "null" when no list was set.
        return super.toString() + ", pageIndex = " + pageindex + ", pagesize = " + pagesize + ", totalnum = " + totalnum + ", shoplist.size = " + (shoplist == null ? "null" : shoplist.size());
    }
}
