/*
 * Defines the contract for one kind of gallery list item: a subclass supplies its photo data, view
 * type, position and view holder, and may override the span size.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.viewholder.BaseViewHolder;

public abstract class AbstractTypeItem {
    public abstract PhotoInfo createPhotoInfo();
    public abstract int getViewType();
    /**
     * Defaults to a span of 3 unless a subclass overrides it.
     */
    public int getSpanSize() {
        return 3;
    }
    public abstract BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewType);
    public abstract int getPosition();
}
