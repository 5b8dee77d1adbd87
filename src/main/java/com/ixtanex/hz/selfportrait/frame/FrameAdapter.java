/*
 * Feeds a RecyclerView with frame thumbnails and tracks one selected position; the thumbnails are
 * built once in the constructor from FrameListFactory.getFrameList. Each bound row shows its
 * thumbnail and shows the selection cover only on the selected row. Tapping a different row moves
 * the selection, rebinds every row, then reports that row's Frame to the item listener.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.base.OnItemListener;
import com.melnetor.faceeditor.R;

import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter{

	private Context			mContext		= null;
	private List<FrameInfo> mFrameList		= null;

	/**
	 * Index of the highlighted row; it starts at 0, so the first frame shows as selected before
	 * any tap.
	 */
	private int			   mCurrentPosition	= 0;

	private OnItemListener mOnItemClickListener;

	public FrameAdapter(Context context) {
		mContext = context;
		mFrameList = FrameListFactory.getFrameList(mContext);
	}

	public void setOnItemClickListener(OnItemListener listener) {
		mOnItemClickListener = listener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.editor_recyclerview_frame_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		ViewHolder holder = (ViewHolder)h;
		final FrameInfo frameInfo = mFrameList.get(position);
		holder.imageView.setImageResource(frameInfo.getThumbId());
		holder.selectCover.setVisibility(mCurrentPosition == position ? View.VISIBLE
				: View.INVISIBLE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the row that is already selected are ignored, so the listener fires only
				// on a change.
				if (mCurrentPosition != position) {
					mCurrentPosition = position;
					// A full rebind is needed because both the old and the new row must update
					// their cover visibility.
					notifyDataSetChanged();
					
					if (mOnItemClickListener != null) {
						// The first argument is passed as null; only the position and the Frame
						// are supplied.
						mOnItemClickListener.onItemClick(null,
								position, frameInfo.getFrame());
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mFrameList == null ? 0 : mFrameList.size();
	}
	
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View selectCover;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView)v.findViewById(R.id.imageview);
            imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            selectCover = v.findViewById(R.id.select_cover);
        }
    }

    
}
