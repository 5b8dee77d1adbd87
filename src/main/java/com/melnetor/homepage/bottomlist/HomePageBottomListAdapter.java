/*
 * Binds bottom banner items to rows from item_home_page_bottom_list_layout. Each bind picks one of
 * four gradient shapes by position, then shows that shape, the bundled default drawable or a
 * Glide-loaded bitmap from the item's URL. Every bind logs a show event; a tap on the row's mask
 * view logs a click event and reports the position to the ItemClickCallBack. itemList is the
 * caller's own list object, so its edits and setItemList act on the same storage.
 */
package com.melnetor.homepage.bottomlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import best.sweet.selfie.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.util.List;

public class HomePageBottomListAdapter extends RecyclerView.Adapter<HomePageBottomListAdapter.BottomListViewHolder> {

    private List<HomePageBottomListItem> itemList;
    private Context mContext;
    private ItemClickCallBack mItemClickCallBack;

    public HomePageBottomListAdapter(List<HomePageBottomListItem> itemList, Context context, ItemClickCallBack callBack) {
        this.itemList = itemList;
        this.mContext = context;
        this.mItemClickCallBack = callBack;
    }

    @NonNull
    @Override
    public BottomListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_home_page_bottom_list_layout;
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new BottomListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BottomListViewHolder holder, int position) {
        final HomePageBottomListItem item = itemList.get(position);
        int loadResId = -1;
        // Cycles through four shapes, e.g. position 5 gives gradient two; the default branch
        // cannot run for non-negative positions.
        switch (position % 4) {
            case 0:
                loadResId = R.drawable.shape_round_rect_gradient_one;
                break;
            case 1:
                loadResId = R.drawable.shape_round_rect_gradient_two;
                break;
            case 2:
                loadResId = R.drawable.shape_round_rect_gradient_three;
                break;
            case 3:
                loadResId = R.drawable.shape_round_rect_gradient_four;
                break;
            default:
                loadResId = R.drawable.shape_round_rect_gradient_four;
                break;
        }
        // Cancels any load still aimed at this recycled view, so an earlier row's bitmap can't
        // land here.
        Glide.with(mContext).clear(holder.ivItem);
        if (TextUtils.isEmpty(item.getImgUrl())) {
            holder.ivItem.setImageResource(loadResId);
        } else {
            // The marker string maps to the bundled drawable and is never sent to Glide.
            if (item.getImgUrl().equals(BottomListData.DEFAULT_BOTOOM_THUMB)) {
                holder.ivItem.setImageResource(R.drawable.home_banner_bottom_default_bg);
            } else {
                String configUrl = BitmapServerUtil.getResizeBitmapUri(item.getImgUrl(), mContext);
                // While loading and on failure the row shows its gradient shape; both source and
                // transformed results go to the disk cache.
                Glide.with(mContext).asBitmap()
                        .apply(new RequestOptions().placeholder(loadResId)
                                .error(loadResId)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .load(configUrl).into(new TargetView(holder.ivItem) {
                            @Override
                            protected void setResource(@Nullable Object resource) {
                                // asBitmap makes the request deliver a Bitmap, so the cast holds.
                                displayBitmap((Bitmap) resource);
                            }

                            @Override
                            protected void displayBitmap(@Nullable Bitmap resource) {
                                super.displayBitmap(resource);
                                // Visibility is set only once a bitmap arrives; the placeholder
                                // and error paths don't touch it.
                                holder.ivItem.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
        // Fires on every bind, so each notifyDataSetChanged logs the shown banners again.
        onEventBottomBanner(item, "home_bk_activity_ex_show", position);
        holder.ivItemMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time and is used for both the event and
                // the callback.
                onEventBottomBanner(item, "home_bk_enter_activity_ex_click", position);
                if (mItemClickCallBack != null) {
                    mItemClickCallBack.itemClick(position);
                }
            }
        });
    }

    public void onEventBottomBanner(HomePageBottomListItem item, String eventId, int position) {
        // E.g. position 2 gives "bottom_2"; the default item always reports "bottom_default".
        String bannerId = "bottom_" + position;
        if (item.getImgUrl().equals(BottomListData.DEFAULT_BOTOOM_THUMB)) {
            bannerId = "bottom_default";
        }
        // Reported with the argument key "banner_mode" through the app context.
        OnEvent_2_61.onEventWithArgs(AppConfig.getInstance().appContext, eventId, "banner_mode", bannerId);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Clears and refills the list object shared with the caller, then redraws all rows.
     */
    public void setItemList(List<HomePageBottomListItem> list) {
        itemList.clear();
        itemList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Implemented by BottomListData, which maps the position back to its own list.
     */
    public interface ItemClickCallBack {
        void itemClick(int postion);
    }

    /**
     * Holds the banner image view and the separate mask view that receives the clicks.
     */
    static class BottomListViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivItem;
        private ImageView ivItemMask;

        public BottomListViewHolder(View itemView) {
            super(itemView);
            ivItem = (ImageView) itemView.findViewById(R.id.iv_home_page_bottom_list_item);
            ivItemMask = (ImageView) itemView.findViewById(R.id.iv_home_page_bottom_list);
        }
    }

    /**
     * ImageViewTarget whose setResource goes through displayBitmap, so a subclass can add steps
     * after the bitmap is set, as onBindViewHolder does.
     */
    public static class TargetView extends ImageViewTarget {

        @Override
        protected void setResource(@Nullable Object resource) {
            displayBitmap((Bitmap) resource);
        }

        public TargetView(ImageView view) {
            super(view);
        }

        protected void displayBitmap(@Nullable Bitmap resource) {
            ((ImageView) this.view).setImageBitmap(resource);
        }
    }
}
