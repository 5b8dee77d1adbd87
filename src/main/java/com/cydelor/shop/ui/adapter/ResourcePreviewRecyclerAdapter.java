/*
 * Binds a list of image URLs to thumbnail views in a RecyclerView. The constructor opens one disk
 * LRU cache and loads the placeholder drawable. Every bind hands the position's URL and that cache
 * to the holder's AsyncImageView, whose placeholder and scale types were set when the holder was
 * created. The placeholder is static, so an adapter must be constructed before its view holders,
 * and each new adapter replaces it for all holders created afterwards.
 */
package com.cydelor.shop.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.shop.R;
import com.cydelor.common.utils.bitmap.DiskLruCache;
import com.cydelor.shop.ui.wideget.AsyncImageView;

import java.util.List;

public class ResourcePreviewRecyclerAdapter extends RecyclerView.Adapter<ResourcePreviewRecyclerAdapter.ResourcePreviewViewHolder>{
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<String> mUrlList;
    private static Drawable mLoadingBmp;//loading图片显示

    private static final String DISK_CACHE_SUBDIR = "thumbmaps";
    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes, the size limit passed to the cache.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
    /**
     * Shared by every thumbnail of this adapter; opened once in the constructor under the
     * thumbmaps subdirectory.
     */
    private final DiskLruCache mDiskLruCache;

    public ResourcePreviewRecyclerAdapter(Context context, List<String> urlList) {
        mUrlList = urlList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDiskLruCache = DiskLruCache.openCache(mContext, DiskLruCache.getDiskCacheDir(mContext, DISK_CACHE_SUBDIR), DISK_CACHE_SIZE);

        mLoadingBmp = mContext.getResources().getDrawable(R.drawable.sticker_default_thumb);
    }

    @Override
    public ResourcePreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResourcePreviewViewHolder(mLayoutInflater.inflate(R.layout.item_resource_preview_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(ResourcePreviewViewHolder holder, int position) {
        holder.thumbView.loadBitmap(this.mUrlList.get(position), mDiskLruCache);
    }

    @Override
    public int getItemCount() {
        return this.mUrlList.size();
    }

    static class ResourcePreviewViewHolder extends RecyclerView.ViewHolder{
        AsyncImageView thumbView;

        public ResourcePreviewViewHolder(View itemView) {
            super(itemView);
            thumbView = (AsyncImageView)itemView.findViewById(R.id.aiv_preview_thumb);
            // Reads the static placeholder, which the adapter constructor fills in.
            thumbView.setBmpDefault(mLoadingBmp);
            thumbView.setLoadingScaleType(ImageView.ScaleType.FIT_CENTER);
            thumbView.setLoadedScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }
}
