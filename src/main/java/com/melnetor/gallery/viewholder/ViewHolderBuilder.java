/*
 * Finds the first plug-in in the static Gallery.iTypeItemList whose view type matches the request
 * and lets it create the cell. The list is searched in its own order on every call, and nothing is
 * cached between calls.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.version2.AbstractTypeItem;

/**
 * Builds the cell of an item type that a plug-in (Gallery.iTypeItemList) adds to the grid.
 */
public class ViewHolderBuilder {

    /**
     * The holder of the first plug-in of that view type, or null when none has it.
     */
    public static BaseViewHolder builder(Activity activity, ViewGroup parent, int viewType) {
        for (AbstractTypeItem item : Gallery.iTypeItemList) {
            if (item.getViewType() == viewType) {
                return item.createViewHolder(activity, parent, viewType);
            }
        }
        return null;
    }
}
