/*
 * Keeps its own copy of the templates, the selected position and the positions being downloaded.
 * onBindViewHolder draws every entry from these three. A shop template's thumbnail comes from its
 * URL through Glide; a local one's comes from getThumbnail. updateData and setSelectIndex redraw
 * everything, while download marks change only on an entry's next bind.
 */
package com.melnetor.selfie.makeup.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.melnetor.selfie.R;
import com.melnetor.selfie.makeup.res.LocalTemplate;
import com.melnetor.selfie.makeup.res.YunTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The makeup template strip: the templates on the device with their thumbnails, the shop's ones
 * with their thumbnails from the network and a download mark (or the download's progress). A tap
 * hands the entry's view, template and position to the listener.
 */
public class MakeupRecyclerAdapter extends RecyclerView.Adapter<MakeupRecyclerAdapter.Holder> {

    public interface OnItemSelectedListener {
        void onItemSelected(MakeListItemView view, LocalTemplate template, int position);
    }

    private final Context mContext;
    private final OnItemSelectedListener mListener;
    private final List<LocalTemplate> mTemplates = new ArrayList<LocalTemplate>();
    /**
     * Holds positions, not templates: after updateData, a mark stays with its index, whatever
     * template then sits there.
     */
    private final Set<Integer> mDownloading = new HashSet<Integer>();
    /**
     * -1 matches no position, so no cover shows until something is selected.
     */
    private int mSelectIndex = -1;

    public MakeupRecyclerAdapter(Context context, OnItemSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Shows the templates of the list as it is now (the adapter keeps its own copy).
     */
    public void updateData(List<LocalTemplate> templates) {
        mTemplates.clear();
        mTemplates.addAll(templates);
        notifyDataSetChanged();
    }

    public void setSelectIndex(int index) {
        mSelectIndex = index;
        notifyDataSetChanged();
    }

    public void addDownLoadIndex(int position) {
        // No notify here; the change shows on the entry's next bind.
        mDownloading.add(position);
    }

    public void removeDownLoadIndex(int position) {
        // The int is boxed, so this removes that value from the set.
        mDownloading.remove(position);
    }

    @Override
    public int getItemCount() {
        return mTemplates.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        MakeListItemView view = new MakeListItemView(mContext);
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.makeup_item_size);
        // Fixed width from the dimension, and the strip's full height.
        view.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final MakeListItemView view = (MakeListItemView) holder.itemView;
        LocalTemplate template = mTemplates.get(position);
        boolean downloading = mDownloading.contains(position);
        if (template instanceof YunTemplate) {
            // Glide ties the load to the view, so a later load or clear on the recycled view
            // replaces this one.
            Glide.with(mContext).load(((YunTemplate) template).getThumbUrl()).into(view.getThumbView());
            view.setDownIconVisible(downloading ? View.GONE : View.VISIBLE);
        } else {
            // Cancels any network load from the view's earlier use before the local thumbnail is
            // set, so the URL's image cannot land over it later.
            Glide.with(mContext).clear(view.getThumbView());
            view.setMakeupThumb(template.getThumbnail());
            view.setDownIconVisible(View.GONE);
        }
        view.setProgressDownloadVisible(downloading ? View.VISIBLE : View.GONE);
        view.setMakeUpName(template.getName());
        view.setSelCoverVisible(position == mSelectIndex ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than captured at bind, because the entry's index may
                // have changed since. The bounds check drops NO_POSITION (-1) for an entry being
                // removed.
                int at = holder.getAdapterPosition();
                if (at >= 0 && at < mTemplates.size() && mListener != null) {
                    mListener.onItemSelected(view, mTemplates.get(at), at);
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
