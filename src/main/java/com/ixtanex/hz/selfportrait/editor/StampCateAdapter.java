/*
 * Feeds a RecyclerView with one fixed-size cell per stamp category, showing its thumbnail, a badge
 * for new items and a status icon for locked, paid, hot, new or downloadable resources. The list
 * can be replaced wholesale with updateStampCategorys or merged with network categories through
 * setNetCates, which also supplies the per-resource map that picks which icon rules apply.
 * Selection is a plain list index shared by binding, setSelect and getIndexByPath. A click logs an
 * analytics event, clears the category's new flags in AppConfig and then passes the cell, position
 * and category to the OnItemClickListener.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.util.Util;
import com.melnetor.base.OnItemClickListener;
import com.melnetor.base.ResourceOrder;
import com.melnetor.selfie.AppConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.util.DensityUtil;
import com.cydelor.shop.stamp.StampResManager;
import com.cydelor.stamp.StampCategory;
import com.cydelor.stamp.TimeStampCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StampCateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<StampCategory> mCates = new ArrayList<>();
    /**
     * Maps a category resource id to whether it may be downloaded automatically; only an explicit
     * false switches a cell to the badge rules, so a missing id counts as true. setNetCates
     * replaces this map rather than merging into it.
     */
    private Map<Integer, Boolean> mStampsMap = new HashMap<>();
    public static final int POSITION_NONE = -1;
    private View[] mViews = null;
    /**
     * List index of the selected cell, or POSITION_NONE when nothing is selected; onBindViewHolder
     * compares it directly with adapter positions.
     */
    private int mSelectedPosition = POSITION_NONE;

    private OnItemClickListener mItemClickListener = null;
    private EditorViewStamp.OnEditorStampListener mOnEditorStampListener = null;
    AppConfig appConfig = null;

    public StampCateAdapter(Context context, List<StampCategory> cates) {
        mContext = context;
        // Categories are copied into the adapter's own list, so later changes to the caller's list
        // are not seen; null or empty input leaves the adapter empty.
        if (cates != null && !cates.isEmpty()) {
            mCates.addAll(cates);
        }
        mInflater = LayoutInflater.from(context);
        appConfig = AppConfig.getInstance();
    }

    public void updateStampCategorys(List<StampCategory> cates, int selected_ID) {
        mCates.clear();

        if (cates != null && !cates.isEmpty()) {
            mCates.addAll(cates);
        }

        // The value is stored and compared as a list position, so it has to be an index into
        // cates, not a resource id.
        mSelectedPosition = selected_ID;
        notifyDataSetChanged();
    }

    public void setOnEditorStampListener(EditorViewStamp.OnEditorStampListener listener) {
        mOnEditorStampListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Returns false and changes nothing when the position is already selected. Off the main thread
     * the new value is stored but no refresh is posted, so the highlight appears only on the next
     * bind.
     */
    public boolean setSelect(int position) {
        if (mSelectedPosition == position) {
            return false;
        } else {
            mSelectedPosition = position;

            if (Util.isOnMainThread()) {
                notifyDataSetChanged();
            }

            return true;
        }
    }

    private int getCount() {
        return mCates.size();
    }

    public Object getItem(int position) {
        return mCates.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the cell size comes from the layout params that
        // StampViewHolder sets.
        View view = mInflater.inflate(R.layout.edit_stamp_cate_item, null);
        StampViewHolder holder = new StampViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final StampViewHolder viewHolder = (StampViewHolder) holder;
        final StampCategory category = (StampCategory) this.mCates.get(position);
        Bitmap bitmap = category.getThumbnail();
        // The placeholder goes in first because a recycled holder may still show another
        // category's thumbnail.
        viewHolder.cateImage.setImageResource(R.drawable.sticker_default_thumb_);
        // The tag records which category this view shows now; the download callback checks it so a
        // late thumbnail is not drawn into a view rebound to another category.
        viewHolder.cateImage.setTag(category);
        viewHolder.itemView.setVisibility(View.VISIBLE);
        if (bitmap != null) {
            viewHolder.cateImage.setImageBitmap(bitmap);
        } else if (category.getThumbNetUrl() != null) {
            StampResManager.getInstance().downloadCategoryThumb(category, new StampResManager.OnThumbDownloadCallback() {
                public void onThumbDownloadCallback(boolean isSuccess) {
                    if (isSuccess) {
                        Bitmap bitmap = category.getThumbnail();
                        if (bitmap != null && viewHolder.cateImage.getTag() == category) {
                            viewHolder.cateImage.setImageBitmap(bitmap);
                        }
                    }

                }
            });
        } else {
            // With neither a cached bitmap nor a download URL the cell is hidden, though it still
            // keeps its position in the list.
            viewHolder.itemView.setVisibility(View.GONE);
        }

        viewHolder.itemView.setSelected(position == mSelectedPosition);
        boolean isAutoDownload = true;
        // Example: a map of {12=false} turns auto-download off for category 12; a category absent
        // from the map, or mapped to true, keeps it on.
        if (mStampsMap.get(category.getResId()) != null && !((Boolean)mStampsMap.get(category.getResId())).booleanValue()) {
            isAutoDownload = false;
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Map<String, String> map = new HashMap();
                map.put("category", OnEvent_2_61.getCategoryString(7));
                map.put("type", category.isYunStamp() ? "recommend_m" : "local");
                map.put("sticker", category.getName());
                OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", map);
                if (!TextUtils.isEmpty(category.getmTipsImageUrl())) {
                    // New flags are cleared only for tip URLs longer than NO_PIC_LENGTH, the same
                    // length rule that decides whether the badge is shown below.
                    if (category.getmTipsImageUrl().length() > StampResManager.NO_PIC_LENGTH) {
                        appConfig.setStampShopNewFlag(category.getResId()+"", false);
                        appConfig.setNewIcon(category.getResId()+"", false);
                    }
                }

                if (mItemClickListener != null) {
                    // The position is the one captured when this cell was last bound.
                    mItemClickListener.onItemClick(viewHolder.itemView, position, mCates.get(position));
                }

                // On the first click after an update, a time stamp category is marked as used and
                // its icon is hidden at once, without waiting for a rebind.
                if (category instanceof TimeStampCategory){
                    String mmPath=((TimeStampCategory) category).getPath();
                    if (AppConfig.getInstance().isFeatureUsedAfterUpdate(mmPath)) {
                        AppConfig.getInstance().useFeature(mmPath);
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The badge needs a non-empty tip URL, the shop's new flag for this resource id and a URL
        // longer than NO_PIC_LENGTH; when it is shown, the new icon is also recorded for
        // isHaveNew.
        if(!TextUtils.isEmpty(category.getmTipsImageUrl()) && appConfig.getStampShopNewFlag(category.getResId()+"")){
            if (category.getmTipsImageUrl().length() > StampResManager.NO_PIC_LENGTH) {
                viewHolder.newTagButton.setVisibility(View.VISIBLE);
                appConfig.setNewIcon(category.getResId()+"", true);
            } else {
                viewHolder.newTagButton.setVisibility(View.GONE);
            }
        }else {
            viewHolder.newTagButton.setVisibility(View.GONE);
        }

        if (!isAutoDownload) {
            // Icons are checked in priority order: lock, then pay, hot and new, with the cloud
            // download icon only when none of these flags is set.
            if (category.isResourceLocked()) {
                viewHolder.downloadIcon.setImageResource(R.drawable.common_editpage_resource_lock);
            } else if (category.isResourceConsumption()) {
                viewHolder.downloadIcon.setImageResource(R.drawable.common_editpage_resource_pay);
            } else if (category.isHotTag()) {
                viewHolder.downloadIcon.setImageResource(R.drawable.common_editpage_resource_hot);
            } else if (category.isNewTag()) {
                viewHolder.downloadIcon.setImageResource(R.drawable.common_editpage_resource_new);
            } else {
                viewHolder.downloadIcon.setImageResource(R.drawable.icon_yun_download);
            }

            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            // The name is lowercased before the lookup. A result of 2 shows the pay icon, 1 shows
            // the lock icon, and any other value hides the icon.
            int adSteItemFlag = ResourceOrder.containsInPurchaseOrShareList(7, category.getName().toLowerCase());
            if (adSteItemFlag == 2) {
                viewHolder.downloadIcon.setImageResource(R.drawable.common_editpage_resource_pay);
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else if (adSteItemFlag == 1) {
                viewHolder.downloadIcon.setImageResource(R.drawable.common_editpage_resource_lock);
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.downloadIcon.setVisibility(View.GONE);
            }
        }

        // Runs last, so a time stamp category not yet used since the update shows the new icon
        // whatever the branches above chose.
        if (category instanceof TimeStampCategory){
            if (AppConfig.getInstance().isFeatureUsedAfterUpdate(category.getPath())) {
                viewHolder.downloadIcon.setImageResource(R.drawable.common_editpage_resource_new);
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Stops at the first category whose resource id reports a new icon.
     */
    private boolean isHaveNew(){
        boolean ishavenew = false;
        for (int i = 0; i < getItemCount(); i++) {
            int itemId = ((StampCategory) getItem(i)).getResId();
            if (appConfig.getNewIconCount(itemId+"")){
                ishavenew = true;
                break;
            }
        }

        return ishavenew;
    }

    @Override
    public long getItemId(int id) {
        // Ids are positions, so they change whenever the list changes.
        return id;
    }

    @Override
    public int getItemCount() {
        return mCates == null ? 0 : mCates.size();
    }

    public int getIndexByPath(String categoryPath) {
        for (int i = 0; i < mCates.size(); i++) {
            if (mCates.get(i).getPath().equals(categoryPath)) {
                return i;
            }
        }
        // When no path matches, the current selection is returned, which is POSITION_NONE if
        // nothing is selected.
        return mSelectedPosition;
    }

    public int getPositionByName(String name) {
        for (int i = 0; i < mCates.size(); i++) {
            // Names are matched case-insensitively; -1 means no match.
            if (mCates.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Network categories come first in their given order, followed by existing ones not already
     * among them by equals. Example: a current list of [A, B] with netCates [C, A] becomes [C, A,
     * B]. No refresh is posted here, so the caller has to notify the adapter.
     */
    public void setNetCates(List<StampCategory> netCates, Map<Integer, Boolean> stampsMap) {
        if (netCates != null) {
            List<StampCategory> net = new ArrayList<>();
            for (StampCategory category : netCates) {
                net.add(category);
            }

            for (StampCategory category : mCates) {
                if (!net.contains(category)) {
                    net.add(category);
                }
            }

            mCates.clear();

            for (StampCategory category : net) {
                mCates.add(category);
            }
        }

        // The map is replaced even when netCates is null.
        mStampsMap = stampsMap;
    }

    public int indexOfCate(StampCategory category) {
        return mCates.indexOf(category);
    }

    class StampViewHolder extends RecyclerView.ViewHolder {
        ImageView cateImage = null;
        ImageView newTagButton = null;
        ImageView downloadIcon = null;

        public StampViewHolder(View v) {
            super(v);
            // Every cell is fixed at 82 by 86 dp, converted to pixels for the device density.
            v.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(mContext, 82), DensityUtil.dip2px(mContext, 86)));
            cateImage = (ImageView) v.findViewById(R.id.stamp_cate_image);
            newTagButton = (ImageView) v.findViewById(R.id.tag_new_btn_shop);
            downloadIcon = (ImageView) v.findViewById(R.id.download_icon);
        }
    }
}
