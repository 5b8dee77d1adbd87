/*
 * Holds the caller's list itself rather than a copy, so edits to that list show after the usual
 * notify calls. Binding is left to the holder, and then a click listener is set that looks up the
 * position at tap time.
 */
package com.cydelor.common.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter for a grid over a list: subclasses make the holders, which bind themselves; a tap on a
 * cell goes to the OnItemClickListener with its position.
 */
public abstract class GridRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mData;
    private OnItemClickListener mOnItemClickListener;

    public GridRecyclerViewAdapter(Context context, List<T> data, RecyclerView recyclerView) {
        mContext = context;
        mData = data;
    }

    /**
     * Receives the parent's context and must return a holder with its own item view.
     */
    public abstract BaseViewHolder createViewHolderByViewType(Context context, int viewType);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Every cell takes one span.
     */
    public GridLayoutManager.SpanSizeLookup getDefautSpanSizeLookup() {
        // With a span count of 3, each row holds three cells.
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        };
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderByViewType(parent.getContext(), viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.bindView(position);
        // The view type comes from getItemViewType, which subclasses may override.
        holder.bindData(position, mData.get(position), getItemViewType(position));
        // A new listener is set on every bind, replacing the one from the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so moves since binding are reflected; NO_POSITION (-1), for
                // example for an item being removed, is ignored.
                int current = holder.getAdapterPosition();
                if (mOnItemClickListener != null && current != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, current);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
