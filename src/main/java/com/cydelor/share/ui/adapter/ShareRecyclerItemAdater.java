/*
 * Shows a fixed array of share targets in a RecyclerView. The MIME type given at construction
 * chooses between the full picture list and the shorter video list. Each bound row shows the
 * item's icon and name, and a click passes the view and the ShareItem to the listener.
 */
package com.cydelor.share.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;

/**
 * The share page's row of share targets. A video (mime type video/*) offers the apps that take
 * videos; a picture offers them all.
 */
public class ShareRecyclerItemAdater extends RecyclerView.Adapter<ShareRecyclerItemAdater.ShareItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, ShareItem shareItem);
    }

    /**
     * The array order is the display order. VIDEO_ITEMS picks entries by index from this array, so
     * reordering it changes the video list too.
     */
    private static final ShareItem[] PICTURE_ITEMS = {
            new ShareItem(65544, R.drawable.share_item_facebook, R.string.share_item_facebook),
            new ShareItem(65554, R.drawable.share_item_instagram, R.string.share_item_instagram),
            new ShareItem(65557, R.drawable.share_item_whatsapp, R.string.share_item_whatsapp),
            new ShareItem(65556, R.drawable.share_item_messenger, R.string.share_item_messenger),
            new ShareItem(65545, R.drawable.share_item_twitter, R.string.share_item_twitter),
            new ShareItem(65558, R.drawable.share_item_snapchat, R.string.share_item_snapchat),
            new ShareItem(65555, R.drawable.share_item_pinterest, R.string.share_item_pinterest),
            new ShareItem(65559, R.drawable.share_item_line, R.string.share_item_line),
            new ShareItem(65561, R.drawable.share_item_vk, R.string.share_item_vk),
            new ShareItem(65560, R.drawable.share_item_ok, R.string.share_item_ok),
            new ShareItem(65552, R.drawable.share_item_more, R.string.share_item_more),
    };

    /**
     * These are the same objects as PICTURE_ITEMS entries 0 to 4 and 10: the first five targets
     * and the last ("more"). If PICTURE_ITEMS changes, these indexes must be updated to match.
     */
    private static final ShareItem[] VIDEO_ITEMS = {
            PICTURE_ITEMS[0], PICTURE_ITEMS[1], PICTURE_ITEMS[2], PICTURE_ITEMS[3], PICTURE_ITEMS[4],
            PICTURE_ITEMS[10],
    };

    private final LayoutInflater mInflater;
    private final OnItemClickListener mListener;
    private final ShareItem[] mItems;

    public ShareRecyclerItemAdater(Context context, OnItemClickListener listener, String mimeType) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        // For example, "video/mp4" gives the 6 video items, while "image/jpeg" or a null type
        // gives all 11.
        mItems = mimeType != null && mimeType.startsWith("video/") ? VIDEO_ITEMS : PICTURE_ITEMS;
    }

    /**
     * This returns the shared static array itself, so writing to it changes every adapter
     * instance.
     */
    public ShareItem[] getShareItems() {
        return mItems;
    }

    @Override
    public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ShareItemViewHolder(mInflater.inflate(R.layout.share_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareItemViewHolder holder, int position) {
        final ShareItem item = mItems[position];
        holder.imageView.setImageResource(item.getIcon());
        holder.textView.setText(item.getName());
        // A new listener is set on every bind, so a recycled holder always reports the item at its
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; clicks then do nothing.
                if (mListener != null) {
                    mListener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.length;
    }

    public static class ShareItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            // share_item_view must contain both of these ids, or the fields stay null and binding
            // throws.
            imageView = (ImageView) itemView.findViewById(R.id.iv_share_item);
            textView = (TextView) itemView.findViewById(R.id.tv_share_item);
        }
    }
}
