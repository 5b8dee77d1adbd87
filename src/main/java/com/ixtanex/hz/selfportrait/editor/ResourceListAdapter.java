/*
 * Backs a RecyclerView whose rows are the device resources from loadItems, followed by shop
 * entries not yet on the device. reload re-reads the device list and drops shop entries whose name
 * now matches a device item, so a downloaded resource moves into the device part. Selection,
 * downloads and shop events find rows by resource name through getName. Every change to the lists
 * runs on the main thread before notifyDataSetChanged.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.faceeditor.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a tool's resources (fonts, brushes, particles): the ones on the device, then the
 * shop's recommended ones of the same category, which download on a tap through the host's
 * ResourceListener. Registered with EventBus while the tool is shown: a shop event of the category
 * reloads the list (action 1) or selects the resource (action 2).
 */
public abstract class ResourceListAdapter<T> extends RecyclerView.Adapter<ResourceListAdapter.Holder> {
    protected final Context mContext;
    /**
     * Device rows, at positions 0 to size - 1 of the list.
     */
    protected List<T> mItems = new ArrayList<T>();
    /**
     * Shop rows, shown after the device rows; position p maps to index p - mItems.size().
     */
    private List<ResourceInfo> mShopItems = new ArrayList<ResourceInfo>();
    /**
     * Position in the combined list. Only device rows are selected, either by a tap or by name
     * after a download or a shop event.
     */
    protected int mCurrentPosition = 0;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected ResourceListAdapter(Context context) {
        mContext = context;
    }

    /** The shop category: 12 fonts, 14 brushes, 17 particles. */
    protected abstract int getCategory();

    /** The resources on the device, in list order. */
    protected abstract List<T> loadItems();

    protected abstract String getName(T item);

    protected abstract void bindItem(Holder holder, T item);

    /** A resource on the device was tapped (or selected by the shop). */
    protected abstract void onItemSelected(View view, int position);

    /**
     * The folder names among the entries of an asset folder, sorted (an entry may come as a path
     * below the folder, as Robolectric's asset manager lists them).
     */
    public static List<String> folders(String[] entries) {
        // A sorted set drops duplicates and orders the names: {"b", "a/x.png", "a"} gives [a, b].
        java.util.TreeSet<String> names = new java.util.TreeSet<String>();
        for (String entry : entries) {
            names.add(entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry);
        }
        return new ArrayList<String>(names);
    }

    public ResourceListener getResourceListener() {
        // The host activity must implement ResourceListener; otherwise this is null and tapping a
        // shop row does nothing.
        return mContext instanceof ResourceListener ? (ResourceListener) mContext : null;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    protected T getItem(int position) {
        // Out-of-range positions, including shop rows, give null.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    protected void reload() {
        mItems = loadItems();
        List<ResourceInfo> shop = new ArrayList<ResourceInfo>();
        for (ResourceInfo info : mShopItems) {
            // Matched by name against the new device list; an entry with a null name never matches
            // and so is kept.
            if (indexOf(info.getResourceName()) < 0) {
                shop.add(info);
            }
        }
        mShopItems = shop;
        notifyDataSetChanged();
    }

    private int indexOf(String name) {
        for (int i = 0; i < mItems.size(); i++) {
            // Linear search by name; when names are equal, the first device row wins.
            if (name != null && name.equals(getName(mItems.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Called by the recommend presenter, maybe off the main thread. */
    public void onShopResourceInfoAttached(final List list, int type) {
        if (type != getCategory() || list == null) {
            return;
        }
        // Posted to the main thread, where the adapter's lists and notifyDataSetChanged are
        // changed. The list is copied, so the caller's list is not kept.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mShopItems = new ArrayList<ResourceInfo>(list);
                reload();
            }
        });
    }

    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo info) {
        if (info == null || info.getCategory() != getCategory()) {
            return;
        }
        // Every event of the category reloads the list. Only action 2 also selects, and only if
        // the resource is now on the device.
        reload();
        int position = indexOf(info.getResourceName());
        if (info.getAction() == 2 && position >= 0) {
            select(null, position);
        }
    }

    private void select(View view, int position) {
        // The whole list is rebound so both the old and the new row update their selected state.
        // The subclass is told last, with a null view when the selection did not come from a tap.
        mCurrentPosition = position;
        notifyDataSetChanged();
        onItemSelected(view, position);
    }

    private void download(final ResourceInfo info) {
        ResourceListener listener = getResourceListener();
        if (listener == null) {
            return;
        }
        listener.downloadResourcePage(info, new ResourceDownloadListener() {
            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadSucceed() {
                // Posted to the main thread before the lists are touched.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                        // Found by name after the reload, because the resource's position changes
                        // when it leaves the shop part.
                        int position = indexOf(info.getResourceName());
                        if (position >= 0) {
                            select(null, position);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(String reason) {
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_resource_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // The selected state is set on every bind because holders are recycled between rows.
        holder.itemView.setSelected(position == mCurrentPosition);
        if (position < mItems.size()) {
            holder.tag.setVisibility(View.GONE);
            bindItem(holder, mItems.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(v, position);
                }
            });
        } else {
            final ResourceInfo info = mShopItems.get(position - mItems.size());
            // A recycled holder may carry a device row's thumbnail and typeface, so both are
            // cleared for shop rows.
            holder.thumb.setImageDrawable(null);
            holder.name.setTypeface(null);
            holder.name.setText(info.getResourceName());
            holder.tag.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(info);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size() + mShopItems.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView name;
        public final ImageView tag;

        Holder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.resource_thumb);
            name = (TextView) view.findViewById(R.id.resource_name);
            tag = (ImageView) view.findViewById(R.id.resource_download);
        }
    }
}
