/*
 * Stores a share target as it is shown: an id, plus icon and name as resource ids (the adapter
 * passes R.drawable and R.string values).
 */
package com.cydelor.share.module;

/**
 * One share target of the share page: its id (the ids ShareUtil dispatches on), icon and name.
 */
public class ShareItem {
    private final int mId;
    private final int mIcon;
    private final int mName;

    public ShareItem(int id, int icon, int name) {
        mId = id;
        mIcon = icon;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getName() {
        return mName;
    }
}
