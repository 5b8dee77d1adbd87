/*
 * Holds one list from WatermarkFactory and a current index. Binding draws each square item and
 * paints the highlight. A click moves the index, rebinds every item and then tells the listener
 * the chosen Watermark and its position. The host can also push an index in, which rebinds without
 * notifying.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import best.sweet.selfie.R;

/**
 * The watermarks to choose from, in WatermarkFactory's order, the chosen one highlighted; the
 * first item is "no watermark".
 */
public class WatermarkRecyclerAdapter extends RecyclerView.Adapter<WatermarkRecyclerAdapter.Holder> {

    public interface OnWatermarkSelectedListener {
        void onWatermarkSelected(Watermark watermark, int position);
    }

    private final Context mContext;
    private final List<Watermark> mWatermarks = WatermarkFactory.createWatermarkList();
    private OnWatermarkSelectedListener mListener;
    /**
     * Starts on position 0, the no-watermark entry, until the host sets another index.
     */
    private int mCurrentIndex = 0;

    public WatermarkRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setOnWatermarkSelectedListener(OnWatermarkSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
        // Rebinding every item is what moves the highlight; an index outside the list leaves all
        // items unhighlighted.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mWatermarks.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.watermark_item_size);
        ImageView view = new ImageView(mContext);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Watermark mark = mWatermarks.get(position);
        ImageView view = (ImageView) holder.itemView;
        // Position 0's Watermark has no image, so a fixed icon stands in for it.
        if (position == 0) {
            view.setImageResource(R.drawable.watermark_none);
        } else {
            view.setImageBitmap(mark.getImage(mContext.getResources()));
        }
        view.setBackgroundColor(position == mCurrentIndex ? Color.parseColor("#FF4081") : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is reused, so the position is read at click time; it is -1
                // (NO_POSITION) while the adapter cannot place the item, and such clicks are
                // dropped.
                int at = holder.getAdapterPosition();
                if (at < 0) {
                    return;
                }
                // The highlight changes before the listener runs, so the listener already sees the
                // new selection applied.
                setCurrentIndex(at);
                if (mListener != null) {
                    mListener.onWatermarkSelected(mWatermarks.get(at), at);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
