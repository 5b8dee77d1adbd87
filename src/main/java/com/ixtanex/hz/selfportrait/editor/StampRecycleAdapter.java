/*
 * Shows the stamps of one category in a RecyclerView, one image cell per stamp, and reports taps
 * by position to an OnRecyclerViewItemClickListener. Time stamps take their thumbnails from
 * TimeCtrlManager and other stamps from the stamp itself. A missing thumbnail gets a placeholder
 * while StampResManager downloads it. updateStampCategory swaps in another category's stamps and
 * redraws the whole list.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine2.TimeCtrlManager;
import com.cydelor.shop.stamp.StampResManager;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;
import com.cydelor.stamp.TimeStamp;

import java.util.List;

public class StampRecycleAdapter extends RecyclerView.Adapter<StampRecycleAdapter.StampViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater = null;

    private StampCategory mCate = null;
    private List<Stamp> mStamps = null;

    private StampResManager mStampResManager = StampResManager.getInstance();
    /**
     * Lock shared by the thumbnail download callbacks of this adapter instance.
     */
    Object syncLock = new Object();

    public StampRecycleAdapter(Context context, StampCategory cate) {
        mContext = context;
        mCate = cate;
        mInflater = LayoutInflater.from(context);
        // If getStamps throws, for example on a null category, mStamps stays null and getItemCount
        // reports 0.
        try {
            mStamps = mCate.getStamps();
        } catch (Exception e) {
        }
    }

    public void updateStampCategory(StampCategory cate) {
        mCate = cate;
        try {
            // If this throws, the previous category's stamp list is kept even though mCate already
            // points to the new category.
            mStamps = mCate.getStamps();
        } catch (Exception e) {
        }
        // The view is refreshed even when the category yields no stamp list.
        notifyDataSetChanged();
    }

    @Override
    public StampViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = mInflater.inflate(R.layout.editor_face_stamp_item, null);
        StampViewHolder holder = new StampViewHolder(v);
        return holder;
    }

    private OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(StampViewHolder stickerViewHolder, final int position) {
        Log.e("tp_thread", "position = " + position);

        final ImageView imageView = stickerViewHolder.stampImage;
        // The tag holds the stamp this view shows now; the download callback compares against it
        // by identity.
        imageView.setTag(mStamps.get(position));
        final Stamp stamp = mStamps.get(position);
        if (stamp != null) {
            Bitmap bitmap = null;
            if (stamp instanceof TimeStamp) {
                bitmap = TimeCtrlManager.getInstance().getThumbBitmap(mContext,(TimeStamp) stamp);
            } else {
                bitmap = mStamps.get(position).getThumbnail();
            }

            if (bitmap == null) {
                try {
                    // Errors while setting the placeholder, including OutOfMemoryError, are
                    // swallowed so that binding still goes on to start the download.
                    imageView.setImageResource(R.drawable.sticker_default_thumb);
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }

                mStampResManager.downloadStampThumb(mCate, mStamps.get(position), new StampResManager.OnThumbDownloadCallback() {
                    public void onThumbDownloadCallback(boolean isSuccess) {
                        if (isSuccess) {
                            // The callback reads the stamp bound at bind time when the download
                            // completes, then fades it in over 250 ms if the view still shows
                            // that stamp. syncLock serialises these callbacks within this adapter.
                            synchronized (syncLock) {
                                // fade the downloaded thumbnail in
                                if (imageView.getTag() == stamp) {
                                    Bitmap thumb = stamp.getThumbnail();
                                    imageView.setImageBitmap(thumb);
                                    AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                                    anim.setDuration(250);
                                    imageView.startAnimation(anim);
                                }
                            }
                        }
                    }
                });
            } else {
                imageView.setImageBitmap(bitmap);
            }
            // The click listener is installed only for non-null stamps, and it reports the
            // position captured at this bind.
            stickerViewHolder.filterFrame.setTag(stamp);
            stickerViewHolder.filterFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int id) {
        // Ids are positions, so they change whenever the stamp list changes.
        return id;
    }

    @Override
    public int getItemCount() {
        return mStamps == null ? 0 : mStamps.size();
    }

    public static class StampViewHolder extends RecyclerView.ViewHolder {
        ImageView stampImage = null;
        FrameLayout filterFrame;

        public StampViewHolder(View v) {
            super(v);
            stampImage = (ImageView) v.findViewById(R.id.stamp_image);
            filterFrame = (FrameLayout) v.findViewById(R.id.filter_frame_fl);
        }
    }
}
