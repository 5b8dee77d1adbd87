/*
 * Finds the cell's photo, video, camera and browse views once, so the adapter can show or hide
 * them when binding.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.gallery.R;

/**
 * One square photo or video cell; its adapter binds it.
 */
public class PhotoViewHolder extends BaseViewHolder {
    public PhotoView photoView;
    public View mVideoLayout;
    public View mRlCameraLayout;
    public View ivBrowse;
    public TextView mTvDuration;

    public PhotoViewHolder(View itemView, int width, Activity activity) {
        super(itemView);
        photoView = (PhotoView) itemView.findViewById(R.id.photoview);
        mVideoLayout = itemView.findViewById(R.id.video_layout);
        mRlCameraLayout = itemView.findViewById(R.id.rl_layout_go_to_camera);
        ivBrowse = itemView.findViewById(R.id.iv_browse);
        mTvDuration = (TextView) itemView.findViewById(R.id.tv_duration);
        // Both sides are set to the given width, so cells form a square grid.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = width;
        params.height = width;
        itemView.setLayoutParams(params);
    }
}
