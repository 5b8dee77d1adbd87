/*
 * Each row holds its own RecyclerView laid out as a grid of three columns and fed by a
 * PhotoAdapter. bindViewWithData creates that adapter the first time and afterwards hands it the
 * new row.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.adapter.LayoutAdapter;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

import java.util.List;

/**
 * One row of up to three cells of the older gallery list, shown by a PhotoAdapter.
 */
public class PhotoParentLayoutViewHolder extends RecyclerView.ViewHolder {
    private final RecyclerView mRvPhotos;
    private PhotoAdapter mPhotoAdapter;

    public PhotoParentLayoutViewHolder(Context context, View itemView, Activity activity) {
        super(itemView);
        mRvPhotos = (RecyclerView) itemView.findViewById(R.id.rv_photos);
        // Three columns, so a row of up to three entries fits on one line.
        mRvPhotos.setLayoutManager(new GridLayoutManager(context, 3));
    }

    public void bindViewWithData(LayoutAdapter adapter, Activity activity, int itemWidth,
                                 List<PhotoInfo> row, IStyleController controller) {
        // The first bind creates the adapter with the controller and cell width. When the row is
        // bound again, only the entries change through updateImg, so the controller and width from
        // the first bind stay.
        if (mPhotoAdapter == null) {
            mPhotoAdapter = new PhotoAdapter(activity, controller, itemWidth, row);
            mRvPhotos.setAdapter(mPhotoAdapter);
        } else {
            mPhotoAdapter.updateImg(row);
        }
    }
}
