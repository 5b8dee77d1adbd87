/*
 * Pairs a type tag with an item value, plus an optional extra value attached later through chained
 * addExtraData. Two items are equal when their type and item are equal; the extra data plays no
 * part in that.
 */
package com.melnetor.base;

import android.support.annotation.NonNull;

/**
 * 单一类型的Item管理
 *
 * @param TYPE item 类型
 * @param ITEM item 里面的数据 例子如android.util.Pair<TYPE,Resourceinfo >
 * @param DATA item 的追加数据
 */

public class BaseItem<TYPE, ITEM, DATA> {

    private TYPE mType = null;
    private ITEM mItem = null;
    private DATA mExtraData = null;

    /**
     * Both values are marked non-null because equals calls equals on them directly.
     */
    public BaseItem(@NonNull TYPE T, @NonNull ITEM entry) {
        mType = T;
        mItem = entry;
    }

    /**
     * 获取item 里面的数据
     */
    public ITEM getItem() {
        return mItem;
    }

    /**
     * 获取item的类型
     */
    public TYPE getType() {
        return mType;
    }

    /**
     * 加数据
     */
    public BaseItem addExtraData(DATA extraData) {
        mExtraData = extraData;
        return this;
    }

    /**
     * 获取追加的数据
     */
    public DATA getExtraData() {
        return mExtraData;
    }

    @Override
    public boolean equals(Object obj) {
        BaseItem t = (BaseItem) obj;
        if (mType.equals(t.mType) && mItem.equals(t.mItem)) {
            return true;
        }

        return false;
    }

}
