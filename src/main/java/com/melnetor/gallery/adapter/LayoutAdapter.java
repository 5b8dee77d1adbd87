/*
 * Shows one bucket's photos grouped by date in a RecyclerView. GalleryUtil splits the bucket's
 * items by date and flattens the groups into rows, each either a date header or a run of photos
 * bound by PhotoParentLayoutViewHolder. The adapter also acts as the IStyleController, holding the
 * current Style and the photos picked in edit mode, and passes itself to each photo row.
 * clickDeleteBtn posts the picked paths in a DeleteImageEvent, rebuilds the bucket without them
 * and toggles the mode. Every rebuild posts an EnsureDataValideEvent telling whether any rows
 * remain.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.viewholder.DateViewHolder;
import com.melnetor.gallery.viewholder.PhotoParentLayoutViewHolder;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.gallery.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStyleController {

    public static final int GALLERY_VIEW_TYPE_DATE = 4097;
    private static final int GALLERY_VIEW_TYPE_PHOTOS = 4098;
    private static final int GALLERY_VIEW_TYPE_SINGLE_CAMERA = 4100;

    /**
     * Pixel width of one photo cell, set in formatPhotoData and handed to every photo row.
     */
    protected int itemWidth;
    /**
     * One entry per adapter row; each inner list is either a date line or a run of photos, as
     * GalleryUtil.IsPhotoDateInfoLine decides.
     */
    protected ArrayList<ArrayList<PhotoInfo>> groupedItems = new ArrayList<>();
    protected boolean showEmptyView = true;
    protected GalleryUtil.BucketInfo bucketInfo;
    /**
     * Static, so each new adapter overwrites the context all instances see; it holds the
     * application context.
     */
    protected static Context appContext;
    private RecyclerView mRecyclerView;
    private Activity mActivity;

    private Style mStyle = Style.SINGLE;

    /**
     * Photos picked in edit mode, matched by PhotoInfo equals through contains and indexOf.
     */
    private List<PhotoInfo> mIndexEditList = new ArrayList<>();

    private boolean mEnableLongClick = true;
    private boolean mEnableBrowse = true;

    /**
     * Builds rows at once, so info and its innerItem must be non-null; the recycler is kept for
     * relayout on mode changes.
     */
    public LayoutAdapter(Style style, Activity activity, GalleryUtil.BucketInfo info, RecyclerView recycler, boolean showEmptyView) {
        this.mStyle = style;
        mActivity = activity;
        appContext = mActivity.getApplicationContext();
        groupedItems.clear();
        bucketInfo = info;
        this.showEmptyView = showEmptyView;
        mRecyclerView = recycler;
        formatPhotoData();
    }

    protected void formatPhotoData() {
        // Groups innerItem by date, then flattens the groups into rows, passing showEmptyView to
        // the formatter.
        ArrayList<ArrayList<PhotoInfo>> list = GalleryUtil.SplitPhotoInfoListByDate(bucketInfo.innerItem);
        groupedItems = GalleryUtil.FormatePhotoInfoListFromSplitedListForAdapter(list, showEmptyView);
        // three columns across the screen width, less 10dp of spacing
        itemWidth = (UIUtils.getScreenWidth(appContext) - UIUtils.dp2px(appContext, 10.0f)) / 3;
        // With the width above, a 1080 px screen at density 3 gives (1080 - 30) / 3 = 350 px per
        // cell; the event then reports whether no rows were built.
        EventBus.getDefault().post(new EnsureDataValideEvent(groupedItems.isEmpty()));
    }

    public void onDestroy() {
    }

    @Override
    public boolean containsInEditList(PhotoInfo photoInfo) {
        return mIndexEditList.contains(photoInfo);
    }

    @Override
    public void addIntoEditList(PhotoInfo photoInfo) {
        mIndexEditList.add(photoInfo);
    }

    @Override
    public void removeFromEditList(PhotoInfo photoInfo) {
        // A photo not in the list is ignored. remove drops only the first equal entry, and
        // addIntoEditList does not block duplicates, so a photo added twice needs two removals.
        int index = mIndexEditList.indexOf(photoInfo);
        if (index > -1) {
            mIndexEditList.remove(photoInfo);
        }
    }

    @Override
    public List<PhotoInfo> getEditList() {
        // Returns the live list, not a copy, so changes made by callers change the selection.
        return mIndexEditList;
    }

    @Override
    public boolean enableLongClick() {
        return mEnableLongClick;
    }

    @Override
    public boolean enableBrowse() {
        return mEnableBrowse;
    }

    public void enableBrowse(boolean enable) {
        mEnableBrowse = enable;
    }

    public void enableLongClick(boolean enable) {
        mEnableLongClick = enable;
    }

    public void enableAds(boolean enable) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View convertView;
        // Only DATE gets a date header holder; every other type gets a photo-row holder.
        if (viewType == GALLERY_VIEW_TYPE_DATE) {
            convertView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.gallery_item_gallery_date_text, parent, false);
            viewHolder = new DateViewHolder(convertView, mActivity);
        } else {
            convertView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.gallery_item_gallery_photo_recyclerview, parent, false);
            viewHolder = new PhotoParentLayoutViewHolder(mActivity.getApplicationContext(), convertView, mActivity);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A row counts as a date header when GalleryUtil recognises it as a date line; anything
        // else is a photo row.
        if (GalleryUtil.IsPhotoDateInfoLine(groupedItems.get(position))) {
            return GALLERY_VIEW_TYPE_DATE;
        }
        return GALLERY_VIEW_TYPE_PHOTOS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no rows, photo_info is null: the date holder then leaves its text unchanged and the
        // photo holder receives null.
        List<PhotoInfo> photo_info = groupedItems.isEmpty() ? null : groupedItems.get(position);
        if (holder instanceof DateViewHolder) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            if (dateViewHolder.tv_date != null) {
                if (photo_info != null) {
                    // The header text comes from the group's first photo; date_added is multiplied
                    // by the long 1000L, so the product cannot overflow int.
                    String dateStr = GalleryUtil.getInstance(mActivity).getDateStrFromTime(photo_info.get(0).date_added * 1000L);
                    dateViewHolder.tv_date.setText(dateStr);
                }
            }
        } else {
            ((PhotoParentLayoutViewHolder) holder).bindViewWithData(this, mActivity, itemWidth, photo_info, this);
        }
    }

    /**
     * Maps picked photos to their _data paths; returns null instead of an empty list when nothing
     * is picked, so the delete event can carry null.
     */
    private List<String> getEditList(List<PhotoInfo> photoinfo){
        List<String> datas = new ArrayList<>();
        for(PhotoInfo info : photoinfo){
            datas.add(info._data);
        }
        return datas.isEmpty() ? null : datas;
    }

    //---------------------------------------------
    //Style control
    //---------------------------------------------
    public void clickDeleteBtn() {
        // Outside normal mode: posts the picked paths for deletion, copies the bucket's id, name
        // and thumbnail, keeps only items that are neither null nor picked, regroups them,
        // replaces the rows and clears the selection. changeMode runs in every mode, so from
        // SINGLE this only switches to EDIT, and from EDIT it returns to SINGLE.
        if(!isNormalMode()) {
            EventBus.getDefault().post(new DeleteImageEvent(getEditList(mIndexEditList)));

            List<PhotoInfo> temp = new ArrayList<>();
            GalleryUtil.BucketInfo newBucketInfo = new GalleryUtil.BucketInfo();
            newBucketInfo.bucket_id = bucketInfo.bucket_id;
            newBucketInfo.bucket_display_name = bucketInfo.bucket_display_name;
            newBucketInfo.thumb_data = bucketInfo.thumb_data;

            // Example: items [a, null, b, c] with b picked leave temp = [a, c] and a count of 2.
            int size = bucketInfo.innerItem.size();
            for (int i = 0; i < size; i++) {
                if (bucketInfo.innerItem.get(i) == null) {
                    continue;
                }
                if (!mIndexEditList.contains(bucketInfo.innerItem.get(i)))
                    temp.add(bucketInfo.innerItem.get(i));
            }
            newBucketInfo.count = temp.size();
            newBucketInfo.innerItem = temp;

            ArrayList<ArrayList<PhotoInfo>> list = GalleryUtil.SplitPhotoInfoListByDate(temp);
            UpdateDataImageList(list, newBucketInfo, false);
            // Cleared only after the loop, because the loop reads the selection to decide what to
            // keep.
            mIndexEditList.clear();
        }
        changeMode();
    }

    /**
     * Returns false and changes nothing when newStyle is already current. Switching to SINGLE
     * clears the selection, so leaving edit mode this way drops the picked photos.
     */
    public boolean changeMode(Style newStyle) {
        if (this.mStyle == newStyle) {
            return false;
        }
        this.mStyle = newStyle;
        final boolean isGoingNormal = isNormalMode();
        if (isGoingNormal) {
            mIndexEditList.clear();
        }
        notifyVisibileItems();
        return true;
    }

    @Override
    public boolean changeMode() {
        // Toggles SINGLE to EDIT and EDIT to SINGLE, leaving MULTI and DEL unchanged, yet always
        // redraws and returns true. Unlike changeMode(Style), going back to SINGLE here keeps the
        // selection.
        final boolean isGoingNormal = isNormalMode();

        if (isGoingNormal) {
            mStyle = Style.EDIT;
        } else {
            final boolean isFromDel = this.mStyle == Style.EDIT;
            if (isFromDel) {
                mStyle = Style.SINGLE;
            }
        }
        notifyVisibileItems();
        return true;
    }

    @Override
    public Style getStyle() {
        return mStyle;
    }

    @Override
    public boolean isNormalMode() {
        return mStyle == Style.SINGLE;
    }

    //---------------------------------------------
    //RecyclerView Adapter
    //---------------------------------------------
    @Override
    public int getItemCount() {
        // With showEmptyView set and no rows, one row is still reported; otherwise there is one
        // item per row.
        return showEmptyView && groupedItems.isEmpty() ? 1: groupedItems.size();
    }

    /**
     * Re-lays out the recycler and rebinds every row so all holders see the new style and
     * selection.
     */
    private void notifyVisibileItems() {
        mRecyclerView.requestLayout();
        notifyDataSetChanged( );
    }

    public void UpdateDataImageList(ArrayList<ArrayList<PhotoInfo>> list, GalleryUtil.BucketInfo info) {
        // Uses the three-argument form with needReCalcIndex set to false.
        UpdateDataImageList(list, info, false);
    }

    public void UpdateDataImageList(ArrayList<ArrayList<PhotoInfo>> list, GalleryUtil.BucketInfo info, boolean needReCalcIndex) {
        // Replaces the bucket and rows from an already date-split list, posts whether the result
        // is empty, then rebinds all rows.
        groupedItems.clear();
        bucketInfo = info;
        groupedItems = GalleryUtil.FormatePhotoInfoListFromSplitedListForAdapter(list, showEmptyView);
        EventBus.getDefault().post(new EnsureDataValideEvent(groupedItems.isEmpty()));
        notifyDataSetChanged();
    }

    public String getDateTime(int position){
        // Negative positions are clamped to 0; positions past the last row return null.
        if (position < 0) {
            position = 0;
        }
        String dateStr = null;
        if (groupedItems.size() > position && position >= 0) {
            List<PhotoInfo> list = groupedItems.get(position);

            PhotoInfo photoInfo = list.get(0);
            // When a row starts with the camera entry, the date comes from its second item, and a
            // row holding only the camera entry gives null.
            if (null != photoInfo && GalleryUtil.isTypeCamera(photoInfo)) {
                if (list.size() > 1) {
                    photoInfo = list.get(1);
                } else {
                    return null;
                }
            }

            dateStr = GalleryUtil.getInstance(mActivity).getDateStrFromTime(photoInfo.date_added * 1000L);
        }
        return dateStr;
    }
}
