/*
 * Sticker category reply carrying the thumb list on top of rc and message. toString gives the list
 * size or "null".
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.StickInfo;

import java.util.List;

public class StickCategoryResourceResponse extends BaseResponseV1 {
    List<StickInfo> thumb = null;

    public List<StickInfo> getThumb() {
        return thumb;
    }

    @Override
    public String toString() {
        return super.toString() + ", thumb.size = "+ (thumb==null? "null" : thumb.size());
    }
}
