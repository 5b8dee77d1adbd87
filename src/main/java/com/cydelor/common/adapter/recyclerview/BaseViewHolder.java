/*
 * Subclasses implement both methods; GridRecyclerViewAdapter passes the same position to each,
 * plus the item and its view type to bindData.
 */
package com.cydelor.common.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder that binds itself: bindView for the position, then bindData with the item.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(int position);

    public abstract void bindData(int position, T data, int viewType);
}
