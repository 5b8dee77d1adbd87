/*
 * Binds a list of shop packages to grid cells, sizing covers from the screen width so two columns
 * fit with equal gaps, which getItemDecoration supplies. Each bind resets the reused cell, then
 * loads the cover through Downloader and checks the image view's tag so a late picture for an old
 * position is dropped. Placeholder packages get no title, picture or click; a real one opens the
 * preview activity inside this app with the package attached, and getTargetResourceIndex marks the
 * package to highlight.
 */
package com.cydelor.shop.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ResourceInfo;
import com.melnetor.util.Downloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's grid of packages (two columns): cover, title, and a tap opens the package's preview
 * (for result 4097, which the shop screen turns into "use").
 */
public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int REQUEST_PREVIEW = 4097;

    protected final LayoutInflater inflater;
    protected List<ShopResourcePackageV2> items;
    protected final Activity activity;
    /**
     * Background colours of the covers while they load.
     */
    protected int[] colors = new int[]{Color.parseColor("#f8bbd0"), Color.parseColor("#b3e5fc"),
            Color.parseColor("#c8e6c9"), Color.parseColor("#fff9c4"), Color.parseColor("#d1c4e9")};
    /**
     * One Downloader serves every cell of this adapter.
     */
    protected final Downloader downloader = new Downloader();
    protected final ShopResourceManager statusHelper;
    /**
     * Width of a cover and the gap between cells, in pixels.
     */
    protected int itemSize;
    protected int spacing;

    public ResourceAdapter(Activity activity, List<ShopResourcePackageV2> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // A null list becomes an empty one so getItemCount and the loops never meet null.
        this.items = items == null ? new ArrayList<ShopResourcePackageV2>() : items;
        this.statusHelper = new ShopResourceManager(activity);
        spacing = (int) activity.getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);
        // Three gaps (left, middle, right) share the width with two covers; example: 1080 px wide
        // and 24 px spacing give (1080 - 72) / 2 = 504.
        itemSize = (activity.getResources().getDisplayMetrics().widthPixels - spacing * 3) / 2;
    }

    public void updateData(List<ShopResourcePackageV2> items) {
        this.items = items == null ? new ArrayList<ShopResourcePackageV2>() : items;
        notifyDataSetChanged();
    }

    public int getItemSpaceWidth() {
        return spacing;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                // Even positions are the left column: a full gap on the outer edge and half on the
                // inner one, so the two halves add up to one full gap between columns.
                outRect.left = position % 2 == 0 ? spacing : spacing / 2;
                outRect.right = position % 2 == 0 ? spacing / 2 : spacing;
                // Only the first row gets a top gap; every cell's bottom gap separates it from the
                // row below.
                outRect.top = position < 2 ? spacing : 0;
                outRect.bottom = spacing;
            }
        };
    }

    /**
     * The position of the package with that id, which is marked to stand out; 0 when none has it.
     */
    public int getTargetResourceIndex(int id) {
        // The first matching id wins; ids are compared without looking at category.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                items.get(i).setShowTargetMask(true);
                return i;
            }
        }
        // A miss marks nothing and returns the same value as a match in the first cell.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopItemViewHolder(inflater.inflate(R.layout.layout_shop_resource_manager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ShopItemViewHolder itemHolder = (ShopItemViewHolder) holder;
        final ShopResourcePackageV2 item = items.get(position);
        ViewGroup.LayoutParams params = itemHolder.image.getLayoutParams();
        // Makeup covers are a third taller than wide, e.g. 504 px wide gives 504 * 4 / 3 = 672 px;
        // all other covers are square.
        params.height = item.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP ? itemSize * 4 / 3 : itemSize;
        itemHolder.image.setLayoutParams(params);
        // Clearing the picture and setting the tag before loading keeps a reused cell from showing
        // its previous package's cover.
        itemHolder.image.setImageDrawable(null);
        itemHolder.image.setTag(item.getIndexImgUrl());
        // Colours repeat every five positions: position 7 uses colors[2].
        itemHolder.image.setBackgroundColor(colors[position % colors.length]);
        // The selected state draws the highlight for the package marked by getTargetResourceIndex.
        itemHolder.itemView.setSelected(item.isShowTargetMask());
        if (item.isDefaultType()) {
            itemHolder.title.setText("");
            // The click listener is removed because a reused cell may still carry one from a real
            // package.
            itemHolder.itemView.setOnClickListener(null);
            return;
        }
        itemHolder.title.setText(item.getTitle());
        // Collage template cells hide their title; every other category shows it.
        itemHolder.title.setVisibility(item.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? View.GONE : View.VISIBLE);
        if (item.getIndexImgUrl() != null) {
            downloader.loadBitmap(activity.getApplicationContext(), item.getIndexImgUrl(), new Downloader.CallBack() {
                @Override
                public void onCallback(android.graphics.Bitmap bitmap, String url) {
                    // The tag holds the URL of the package bound now; a callback for an earlier
                    // binding no longer matches and is ignored.
                    if (url.equals(itemHolder.image.getTag())) {
                        itemHolder.image.setImageBitmap(bitmap);
                    }
                }
            });
        }
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview");
                // setPackage limits the implicit intent to activities of this app.
                intent.setPackage(activity.getPackageName());
                intent.putExtra("packageCategoryId", item.getCategory());
                intent.putExtra("packageId", item.getId());
                // The package is sent as a Serializable, so its transient showTargetMask is not
                // carried over.
                intent.putExtra("mShopResourcePackageV2", item);
                intent.putExtra("fromshoporrecommend", "shop");
                // The outcome comes back to the activity's onActivityResult with request code
                // 4097.
                activity.startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ShopItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ShopItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            title = (TextView) itemView.findViewById(R.id.tv_txtName);
            // The shared layout's delete icon and label are hidden because this grid offers no
            // delete.
            itemView.findViewById(R.id.iv_delete).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_delete_label).setVisibility(View.GONE);
        }
    }
}
