/*
 * Backs the filter strip with two lists read as one: positions below the filter count are filters,
 * and the rest are shop recommendations. The filter list is rebuilt from FilterFactory whenever
 * the favourites or packs change, and the highlight index is kept in step with it; every change
 * ends in notifyDataSetChanged. Touch-down positions feed the long-press favourite action, and
 * clicks go through onItemClick to the listener. Recommendations arrive after a delay through
 * onShopResourceInfoAttached.
 */
package com.melnetor.filter.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import best.sweet.selfie.R;

/**
 * The filter strip's items: the favourite filters, then all filters (a filter's index is its
 * place in that order), then filter packs the shop recommends and the user has not downloaded.
 * A tap picks a filter, asks to share first for a share-locked one, or downloads a pack; a long
 * press adds the pressed filter to the favourites. Register it on EventBus to have the list
 * reloaded when a filter pack is downloaded.
 */
public class FilterRecyclerAdapter extends RecyclerView.Adapter<FilterRecyclerAdapter.Holder> implements IRecommendResource {

    public interface OnFilterSelectedListener {
        void onFilterSelectedListener(int index, Filter filter);

        void onFavoriteAdded();

        void requestRecommendResource(IRecommendResource recommendResource);

        void downloadResourcePage(ResourceInfo resourceInfo, ResourceDownloadListener listener);

        void showShareUnlockDialog(ResourceInfo resourceInfo, OnBoolResultListener listener);
    }

    private final Activity mActivity;
    private final OnFilterSelectedListener mListener;
    /**
     * English names of the filters that get the new badge.
     */
    private final Set<String> mNewFilterNames = new HashSet<String>();
    /**
     * Favourites followed by all filters, so a favourite appears twice; list positions and filter
     * indices are the same numbers.
     */
    private final List<Filter> mFilters = new ArrayList<Filter>();
    private final List<ResourceInfo> mRecommends = new ArrayList<ResourceInfo>();
    /**
     * Position of the highlighted filter; addFavorite shifts it so it stays on the same filter.
     */
    private int mCurrentIndex = 0;
    /**
     * Position under the last touch-down, or -1 before any; the long-press action reads it.
     */
    private int mPressedPosition = -1;

    public FilterRecyclerAdapter(Activity activity, String newFilterNames, OnFilterSelectedListener listener,
                                 int recommendDelayMs, FilterListView listView) {
        mActivity = activity;
        mListener = listener;
        if (!TextUtils.isEmpty(newFilterNames)) {
            // Names are separated by semicolons, e.g. "a;b" adds a and b; a null or empty string
            // leaves the set empty.
            mNewFilterNames.addAll(Arrays.asList(newFilterNames.split(";")));
        }
        loadFilters();
        if (listView != null) {
            // The long-press callback carries no position, so the one recorded on the last
            // touch-down is used.
            listView.setOnItemLongClickListener(new FilterListView.OnFilterItemLongClickListener() {
                @Override
                public void onFilterItemLongClick() {
                    addFavorite(mPressedPosition);
                }
            });
            // The request runs only when a list view is given, and its answer comes back through
            // onShopResourceInfoAttached.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.requestRecommendResource(FilterRecyclerAdapter.this);
                    }
                }
            }, recommendDelayMs);
        }
    }

    private void loadFilters() {
        // Rebuilt in full each time, so positions match FilterFactory's current favourites and
        // filters.
        mFilters.clear();
        mFilters.addAll(FilterFactory.getFavoriteFilters());
        mFilters.addAll(FilterFactory.getFilters());
    }

    private void addFavorite(int position) {
        // Rejects -1, recommendation positions and anything past the end.
        if (position < 0 || position >= mFilters.size()) {
            return;
        }
        Filter filter = mFilters.get(position);
        // A filter already among the favourites, or the original filter, is never added.
        if (FilterFactory.getFavoriteFilters().contains(filter) || FilterFactory.isOriginalFilter(filter)) {
            return;
        }
        // The new favourite goes to the front, so after the reload it sits at position 0.
        FilterFactory.getFavoriteFilters().add(0, filter);
        FilterFactory.save();
        loadFilters();
        // Inserting at the front moves every filter one place down, so the highlight is moved with
        // its filter, e.g. from 3 to 4.
        mCurrentIndex++;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onFavoriteAdded();
        }
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * The list position showing the filter of that index, which is the index itself.
     */
    public int getFinalCurrentIndex(int index) {
        // Clamps to the filter range, e.g. with 10 filters 12 gives 9 and -2 gives 0; with no
        // filters the result is 0.
        return Math.max(0, Math.min(index, mFilters.size() - 1));
    }

    public int getFilterCount() {
        return mFilters.size();
    }

    public Filter getFilter(int index) {
        // Returns null outside the filter range, including at recommendation positions.
        return index >= 0 && index < mFilters.size() ? mFilters.get(index) : null;
    }

    public void setCurrentFilter(int index) {
        // Moves only the highlight; the listener is not called and the index is not checked.
        mCurrentIndex = index;
        notifyDataSetChanged();
    }

    public Filter getOriginalFilter() {
        for (Filter filter : mFilters) {
            if (FilterFactory.isOriginalFilter(filter)) {
                return filter;
            }
        }
        // With no original filter the first entry is used; the result is null only when the list
        // is empty.
        return mFilters.isEmpty() ? null : mFilters.get(0);
    }

    @Override
    public void onShopResourceInfoAttached(final List<ResourceInfo> resources, int totalCount) {
        // the shop's presenter answers on its own thread
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new list replaces the old one; a null list leaves no recommendations.
                mRecommends.clear();
                if (resources != null) {
                    mRecommends.addAll(resources);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A filter pack downloaded in the shop: its filters join the list and its recommendation goes.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo info) {
        // Only filter-category events change this list.
        if (info == null || info.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            return;
        }
        // Walks backwards so that remove(i) does not skip the entry after it; every recommendation
        // whose event name matches the pack's resource name is removed.
        for (int i = mRecommends.size() - 1; i >= 0; i--) {
            String name = mRecommends.get(i).getEventname();
            if (name != null && name.equals(info.getResourceName())) {
                mRecommends.remove(i);
            }
        }
        // Reloads so the list reflects FilterFactory after the download.
        loadFilters();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFilters.size() + mRecommends.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mActivity).inflate(R.layout.filter_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        if (position < mFilters.size()) {
            final Filter filter = mFilters.get(position);
            // A holder last used for a recommendation may still have a Glide load pending, which
            // would replace this thumbnail when it finishes.
            Glide.with(mActivity).clear(holder.thumb);
            holder.name.setText(filter.getName());
            holder.thumb.setImageBitmap(filter.getThumbnail());
            boolean locked = filter.getType() == Filter.FILTER_TYPE_SHARE_TO_UNLOCK;
            boolean isNew = mNewFilterNames.contains(filter.getEnglishName());
            holder.badge.setVisibility(locked || isNew ? View.VISIBLE : View.GONE);
            // A share-locked filter shows the lock even when it is also new.
            holder.badge.setImageResource(locked ? R.drawable.filter_item_lock : R.drawable.filter_item_new);
            holder.itemView.setBackgroundColor(position == mCurrentIndex ? Color.parseColor("#FF4081") : Color.TRANSPARENT);
        } else {
            // Recommendations follow the filters, e.g. with 20 filters position 22 is
            // mRecommends[2].
            ResourceInfo info = mRecommends.get(position - mFilters.size());
            holder.name.setText(info.getTitle());
            Glide.with(mActivity).load(info.getThumburl()).into(holder.thumb);
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setImageResource(R.drawable.filter_item_download);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // getAdapterPosition gives the holder's current place, which can differ from
                    // the bound position after the list has been rebuilt.
                    mPressedPosition = holder.getAdapterPosition();
                }
                // Returning false leaves the event to the click and long-press handling.
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    private void onItemClick(final int position) {
        // A holder no longer in the adapter reports -1, which stops here.
        if (position < 0 || mListener == null) {
            return;
        }
        if (position >= mFilters.size()) {
            final ResourceInfo info = mRecommends.get(position - mFilters.size());
            // Download progress and failure leave the list as it is; success is handed to the UI
            // thread.
            mListener.downloadResourcePage(info, new ResourceDownloadListener() {
                @Override
                public void onDownloading(int progress) {
                }

                @Override
                public void onDownloadSucceed() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reuses the download-event path to drop that recommendation and
                            // reload the filters, passing a filter-category ResourceInfo built
                            // from the pack's event name.
                            onShopResourceInfoEventAttached(new ResourceInfo(ResourceInfo.SHOP_RESOURCE_CATE_FILTER, info.getEventname()));
                        }
                    });
                }

                @Override
                public void onDownloadFailed(String reason) {
                }
            });
            return;
        }
        final Filter filter = mFilters.get(position);
        if (filter.getType() == Filter.FILTER_TYPE_SHARE_TO_UNLOCK) {
            // A share-locked filter is selected only once the dialog reports it unlocked, using
            // the position captured at click time.
            mListener.showShareUnlockDialog(new ResourceInfo(ResourceInfo.SHOP_RESOURCE_CATE_FILTER, filter.getEnglishName()),
                    new OnBoolResultListener() {
                        @Override
                        public void onResultAttached(boolean unlocked) {
                            if (unlocked) {
                                select(position, filter);
                            }
                        }
                    });
            return;
        }
        select(position, filter);
    }

    private void select(int position, Filter filter) {
        // The highlight moves before the listener hears of the choice.
        mCurrentIndex = position;
        notifyDataSetChanged();
        mListener.onFilterSelectedListener(position, filter);
    }

    /**
     * Holds the item's thumbnail, title and badge views, looked up once per inflated item.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final ImageView badge;

        Holder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.filter_item_thumb);
            name = (TextView) view.findViewById(R.id.filter_item_name);
            badge = (ImageView) view.findViewById(R.id.filter_item_badge);
        }
    }
}
