/*
 * The base cell type of the gallery grid. Its default bind does nothing, so holders that show
 * their own entry replace it.
 */
package com.melnetor.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnetor.gallery.data.PhotoInfo;

/**
 * A cell of the gallery grid. Cells that show their entry themselves override onBindViewHolder;
 * photo cells are bound by their adapter.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBindViewHolder(PhotoInfo info, int position) {
    }
}
