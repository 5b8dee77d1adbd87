/*
 * Lists album folders in a RecyclerView, each row showing a square cover thumbnail, the folder
 * name and its item count. Tapping a row remembers its position as the highlighted one and posts
 * that folder's BucketInfo on the default EventBus, leaving the response to subscribers. Cover
 * images are loaded through Glide with a direct bitmap decode as a fallback.
 */
package com.melnetor.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.SimpleViewHolder> {

	private Context mContext = null;
	private List<BucketInfo> mDataImageList = new ArrayList<BucketInfo>();
	private int mPhotoItemWidth = 0;
	private Drawable mDrawableHolder = null;
	/**
	 * Index of the highlighted folder. Row 0 starts highlighted, and the pressed state follows
	 * this value whenever rows are next bound.
	 */
	private int mCurrentPosition = 0;

	public PhotoFolderAdapter(Context context, List<BucketInfo> dataList, int itemWidth) {
		super();
		this.mContext = context;
		this.mDataImageList = dataList;
		this.mPhotoItemWidth = itemWidth;
		this.mDrawableHolder = context.getResources().getDrawable(R.drawable.gallery_image_loding_cover2);
	}

    /**
     * Swaps in the new list reference and redraws all rows.
     */
    public void updateData(List<BucketInfo> infoList) {
        this.mDataImageList = infoList;
        notifyDataSetChanged();
    }

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_photofolder_item_view, parent, false);
		return new SimpleViewHolder(view, mPhotoItemWidth);

	}

	@Override
	public void onBindViewHolder(SimpleViewHolder holder, final int position) {
		Log.v("onBindViewHolder", "" + position);
		holder.mIvImage.setVisibility(View.VISIBLE);
		final BucketInfo info = mDataImageList.get(position);
		
		holder.itemView.setPressed(position == mCurrentPosition);
		
		final String thumbPath = info.thumb_data;
		holder.mTvFolderName.setText(info.bucket_display_name);
		holder.mTvPhotoNum.setText(info.count + "");
		// Covers are requested at 120 by 120 px, center-cropped, with the placeholder drawable
		// loaded once in the constructor.
		Glide.with(mContext).load(Uri.fromFile(new File(thumbPath))).apply(new RequestOptions().override(120, 120).centerCrop().placeholder(mDrawableHolder)
				.dontAnimate()).listener(new RequestListener<Drawable>(){
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model,
							Target<Drawable> target, boolean isFirstResource) {
						// On a Glide failure the file is decoded straight from its path at the
						// same 120 by 120 size. Returning false leaves Glide's own failure
						// handling in place.
						Bitmap bitmap = BitmapUtils.getBitmap(thumbPath, 120, 120);
						holder.mIvImage.setImageBitmap(bitmap);
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model,
							Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						return false;
					}}).into(holder.mIvImage);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
		    @Override
            public void onClick(View v) {
		        // The position captured at bind time is stored and the BucketInfo itself is posted
		        // as the event object.
		        mCurrentPosition = position;
		        EventBus.getDefault().post(info);
            }
		});
	}

	@Override
	public int getItemCount() {
		return mDataImageList.size();
	}

	/**
	 * Returning the position gives every row its own view type, so RecyclerView reuses a holder
	 * only for the same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	public static class SimpleViewHolder extends RecyclerView.ViewHolder {
		public ImageView mIvImage = null;
		public TextView mTvFolderName = null;
		public TextView mTvPhotoNum = null;

		/**
		 * Sizes the cover image to a square of itemWidth on each side.
		 */
		public SimpleViewHolder(View view, int itemWidth) {
			super(view);
			mIvImage = (ImageView) view.findViewById(R.id.iv_data);
			mTvFolderName = (TextView) view.findViewById(R.id.tv_foldername);
			mTvPhotoNum = (TextView) view.findViewById(R.id.tv_photonum);
			ViewGroup.LayoutParams params = mIvImage.getLayoutParams();
			params.height = itemWidth;
            params.width = itemWidth;
			mIvImage.setLayoutParams(params);
		}
	}
}
