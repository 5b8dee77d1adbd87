/*
 * A serializable tag holding a name, an ordering id and a selection flag.
 */
package com.cydelor.challenge.userprofile;

import java.io.Serializable;

public class BaseTagItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 标签名
     */
    public String name;
    /**
     * 自定义的顺序id，后加系列
     */
    public int id;

    /**
     * 是否被选中
     */
    public boolean isSelected;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        BaseTagItem tagItem = (BaseTagItem) obj;
        return name.toLowerCase().equals(tagItem.name.toLowerCase());
    }
}
