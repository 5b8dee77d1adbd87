/*
 * Shows downloaded resource packages in a RecyclerView and lets the user delete them. Binding uses
 * the inherited items list, image loader, status helper and sizes. Each bind sets the title band,
 * a random placeholder color, the cover image, the delete handler and the image box size. A delete
 * removes the package from the list and from storage, and refreshes the list. It then tells the
 * registered listener and, for locked packages, posts an UnLockEvent on the default EventBus.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.base.ResourceInfo;
import com.melnetor.util.Downloader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 资源管理界面UI adapter
 */
public class ResourceManagerAdapter extends ResourceAdapter {
    /**
     * Receives each deleted package after the adapter has already dropped it; it may stay null,
     * and then deletions are not reported.
     */
    private onItemDeleteClickListener mOnItemDeleteClickListener = null;//监听删除点击事件
    public ResourceManagerAdapter(Activity activity, List<ShopResourcePackageV2> items, onItemDeleteClickListener listener) {
        super(activity,items);
        this.mOnItemDeleteClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item's size comes from the RecyclerView.LayoutParams
        // that the view holder sets.
        View view =  inflater.inflate(R.layout.layout_shop_resource_manager_item,
                null);
        return new ResourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ResourceViewHolder resourceholder = (ResourceViewHolder) holder;
        final ShopResourcePackageV2 item = items.get(position);
        if(item.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX){//该分类的资源特殊处理，不显示text
            resourceholder.mViewSpliteLine.setVisibility(View.GONE);
            resourceholder.mTxtLayout.setVisibility(View.GONE);
        }else {
            resourceholder.mTxtLayout.setVisibility(View.VISIBLE);
            resourceholder.mTvTxtName.setText(item.getTitle());
        }

        // Picks a random entry of the inherited colors array as the backdrop behind the cover,
        // chosen anew on every bind.
        resourceholder.mIvImage.setBackgroundColor(colors[new Random().nextInt(colors.length - 1)]);

        //装载封面图
        resourceholder.mIvImage.setTag(item.getIndexImgUrl());
        // With an empty URL no download starts, but the tag was already replaced, so a download
        // still pending from the holder's earlier item no longer matches and is dropped.
        if (!TextUtils.isEmpty(item.getIndexImgUrl())) {
            // The bitmap is applied only when the callback's URL equals the cover URL the holder is currently bound to.
            downloader.loadBitmap(activity.getApplicationContext(), item.getIndexImgUrl(), new Downloader.CallBack() {
                @Override
                public void onCallback(final Bitmap bitmap, String url) {
                    // Holders are recycled, so by the time the download returns this holder may
                    // show another package; the tag check stops an old cover from overwriting the
                    // new one.
                    if (url.equals(resourceholder.mIvImage.getTag())) {
                        resourceholder.mIvImage.setImageBitmap(bitmap);
                    }
                }
            });
        }

        if(statusHelper.getShopResourceStatus(activity, item) == 2) {//只有状态为2的item才可删除
            final int finalPosition = position;
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItemLogic(finalPosition, item);
                }
            };

            resourceholder.mIvDel.setOnClickListener(clickListener);
        } else {
            // Clearing the listener matters because a recycled holder would otherwise keep the
            // delete action of the package it showed before.
            resourceholder.mIvDel.setOnClickListener(null);
        }

        ViewGroup.LayoutParams params = resourceholder.mImageLayout.getLayoutParams();
        // Makeup packages get a 3:4 box, e.g. itemSize 300 gives 300 wide by 400 high; all other
        // categories are square. Both sizes are set on every bind because a holder may move
        // between categories.
        if(item.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP) {
            params.width = params.height = itemSize;
        }else {
            params.width = itemSize;
            params.height = itemSize * 4 / 3;
        }
        resourceholder.mImageLayout.setLayoutParams(params);
    }

    /**
     *（删除item）
     * @param position
     * @param item
     */
    private void deleteItemLogic(int position, ShopResourcePackageV2 item){
        // Order matters: the package leaves this adapter's list and storage before the refresh,
        // and only then are the listener and EventBus told, so they see the list without it.
        items.remove(item);
        ResourceUtil.deleteResPackage(activity, item);
        notifyDataSetChanged();

        if(mOnItemDeleteClickListener != null){
            mOnItemDeleteClickListener.onItemClickDelete(item);
        }

        if(item.isResourceLocked()){//删除了一个锁定的item，需要清除其锁定标记
            EventBus.getDefault().post(new UnLockEvent(item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                // Only the first two layout positions, the top row when the list has two columns,
                // get top spacing; every item gets bottom spacing.
                if (parent.getChildLayoutPosition(view) < 2){
                    outRect.top = spacing;
                }

                outRect.bottom = spacing;
            }
        };
    }

    //用于界面UI实现
    class ResourceViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvImage = null;
        public TextView mTvTxtName = null;
        public ImageView mIvDel = null;
        public View mImageLayout = null;
        public View mTxtLayout = null;
        public View mViewSpliteLine = null;  //分割线

        /**
         * Every item view is itemSize + spacing wide with wrapped height; the image box starts
         * square at itemSize and the title band is itemSize * 35 / 165 high, e.g. itemSize 330
         * gives a 70-pixel band.
         */
        public ResourceViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize + spacing, RecyclerView.LayoutParams.WRAP_CONTENT));
            mImageLayout = itemView.findViewById(R.id.rl_image_layout);
            mViewSpliteLine = itemView.findViewById(R.id.view_line_splite);
            ViewGroup.LayoutParams params = mImageLayout.getLayoutParams();
            params.width = params.height = itemSize;
            mImageLayout.setLayoutParams(params);

            mTvTxtName = (TextView) itemView.findViewById(R.id.tv_txtName);
            mTxtLayout = itemView.findViewById(R.id.frame_layout_txtName);
            ViewGroup.LayoutParams params2 = mTxtLayout.getLayoutParams();
            params2.width = itemSize;
            params2.height = itemSize * 35 / 165;
            mTxtLayout.setLayoutParams(params2);
            mIvImage = (ImageView) itemView.findViewById(R.id.iv_image);
            mIvDel = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Implemented by the owner of the list so it can update its own copy of the data after a
     * delete.
     */
    public interface onItemDeleteClickListener{
        public void onItemClickDelete(ShopResourcePackageV2 item);
    }

    /**
     * Replaces any listener passed to the constructor; null turns notification off.
     */
    public void setOnItemDeleteClickListener(onItemDeleteClickListener listener){
        this.mOnItemDeleteClickListener = listener;
    }
}
