/*
 * Adapts one gallery bucket to a RecyclerView grid of photo, video, date and camera cells,
 * switching behaviour by its current Style (SINGLE, MULTI, EDIT, DEL). Items flow from
 * bucketInfo.innerItem through GalleryUtil.collectPhotoInfos into photoInfos, where each item's
 * type picks the view holder and its span size sets its grid width. Taps and long presses mostly
 * post EventBus events (BrowseEvent, PhotoEvent, ModeEvent, DeleteImageEvent) for other code to
 * handle, rather than acting on their own. The EDIT selection lives in mIndexEditList, which
 * binding, click handlers, mode changes and clickDeleteBtn all read and change. Every mode change
 * rebinds all items so each view picks up listeners and check marks for the new style.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.Type;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.helper.AlbumLoader;
import com.melnetor.gallery.helper.AlbumManager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.viewholder.BaseViewHolder;
import com.melnetor.gallery.viewholder.CameraViewHolder;
import com.melnetor.gallery.viewholder.DateViewHolder;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.gallery.viewholder.ViewHolderBuilder;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.gallery.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LayoutAdapterEx extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IStyleController {

    /**
     * Static, so every adapter construction overwrites the one value shared by all instances.
     */
    protected static Context appContext = null;

    private Style mStyle = Style.SINGLE;
    private RecyclerView mRecyclerView;
    /**
     * Items selected in EDIT mode, matched by PhotoInfo.equals through contains and remove; it is
     * emptied on return to SINGLE through changeMode(Style) and after clickDeleteBtn.
     */
    private List<PhotoInfo> mIndexEditList = new ArrayList<>();
    /**
     * The rows actually shown; setPhotoList replaces this list object as a whole rather than
     * filling it.
     */
    protected ArrayList<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
    protected int itemWidth;
    private boolean mEnableLongClick = true;
    private boolean mEnableBrowse = true;
    protected boolean showEmptyItem = true;
    /**
     * Pads to two digits, so 5 formats as "05" and 12 as "12".
     */
    private final DecimalFormat FORMAT = new DecimalFormat("00");
    private Activity mActivity;
    protected GalleryUtil.BucketInfo bucketInfo;

    public LayoutAdapterEx(Style style, Activity activity, GalleryUtil.BucketInfo info, RecyclerView recyclerView, boolean showEmptyItem) {
        this.mStyle = style;
        this.mActivity = activity;
        appContext = activity.getApplicationContext();
        this.photoInfos.clear();
        this.bucketInfo = info;
        this.showEmptyItem = showEmptyItem;
        mRecyclerView = recyclerView;
        // Three columns share the screen width minus a 10dp margin; for example, a 1080 px screen
        // where 10dp is 30 px gives (1080 - 30) / 3 = 350 px per cell.
        this.itemWidth = (UIUtils.getScreenWidth(appContext) - UIUtils.dp2px(appContext, 10.0F)) / 3;
        // Runs last because setPhotoList needs mRecyclerView and showEmptyItem already assigned.
        setPhotoList(this.bucketInfo.innerItem);
    }

    protected void setPhotoList(List<PhotoInfo> photoInfos) {
        this.photoInfos = GalleryUtil.collectPhotoInfos(showEmptyItem, mActivity, photoInfos);

        // Posted before the span lookup is set, telling listeners whether the collected list came
        // out empty.
        EventBus.getDefault().post(new EnsureDataValideEvent(this.photoInfos.isEmpty()));

        // The cast needs a GridLayoutManager or no manager at all; a null manager skips setting
        // spans.
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        if (null != layoutManager) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the outer photoInfos at lookup time, so later list replacements are
                    // picked up without setting a new lookup.
                    return LayoutAdapterEx.this.photoInfos.get(position).getSpanSize();
                }
            });
        }
    }

    public void onDestroy() {}

    @Override
    public boolean containsInEditList(PhotoInfo index) {
        return mIndexEditList.contains(index);
    }

    @Override
    public void addIntoEditList(PhotoInfo index) {
        // Adds without checking for duplicates; the callers in this class check containsInEditList
        // first.
        mIndexEditList.add(index);
    }

    @Override
    public void removeFromEditList(PhotoInfo index) {
        // remove(Object) takes out only the first equal entry.
        if (mIndexEditList.indexOf(index) > -1) mIndexEditList.remove(index);
    }

    @Override
    public List<PhotoInfo> getEditList() {
        // Returns the list itself, so changes made by a caller change the selection.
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
        this.mEnableBrowse = enable;
    }

    public void enableLongClick(boolean enable) {
        this.mEnableLongClick = enable;
    }

    public void enableAds(boolean enable) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;
        // Item types outside the typical set get their holder from ViewHolderBuilder; typical type
        // 8 gets a camera cell, 4 a date cell, and every other typical type a photo cell.
        if (!Type.isTypicalType(viewType)) {
            vh = ViewHolderBuilder.builder(mActivity, parent, viewType);
        } else {
            switch (viewType) {
                case 8:
                    vh = new CameraViewHolder(LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.gallery_camera_view, parent, false), itemWidth, mActivity);
                    break;
                case 4:
                    vh = new DateViewHolder(LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.gallery_item_gallery_date_text, parent, false), mActivity);
                    break;
                default:
                    View v = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.gallery_photo_view, parent, false);
                    PhotoViewHolder p = new PhotoViewHolder(v, itemWidth, mActivity);
                    vh = p;
                    PhotoView photoView = ((PhotoViewHolder)vh).photoView;
                    // The photo cell's drawing mode is fixed from the style at creation: DEL uses
                    // type 2 with a delete badge, and the other styles use type 1 with a
                    // translucent border and a check badge.
                    switch (getStyle()) {
                        case DEL:
                            photoView.setType(2);
                            photoView.setDelDrawable(mActivity.getResources().getDrawable(R.drawable.gallery_delete));
                            break;
                        case SINGLE:
                        case MULTI:
                        case EDIT:
                            photoView.setType(1);
                            photoView.setBoundColor(Color.parseColor("#66000000"));
                            photoView.setCheckedDrawable(mActivity.getResources().getDrawable(R.drawable.gallery_check));
                            break;

                    }
                    break;
            }
        }
        return vh;
    }


    @Override
    public int getItemViewType(int position) {
        // The item's type drives which holder onCreateViewHolder builds for this position.
        return photoInfos.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int currentPosition = position;
        PhotoInfo pl = photoInfos.get(currentPosition);

        // Dispatch mirrors onCreateViewHolder: non-typical types go to their BaseViewHolder, and
        // typical ones are told apart by holder class.
        if (!Type.isTypicalType(getItemViewType(position))) {
            BaseViewHolder vh = (BaseViewHolder) holder;
            vh.onBindViewHolder(pl, position);
        } else if (holder instanceof DateViewHolder) {
            ((DateViewHolder)holder).onBindViewHolder(pl, position);
        } else if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder)holder).onBindViewHolder(pl, position);
        } else {
            PhotoViewHolder pholder = (PhotoViewHolder) holder;
            // Visibility is reset because recycled holders may carry state from a previous item.
            pholder.photoView.setVisibility(View.VISIBLE);
            pholder.mRlCameraLayout.setVisibility(View.GONE);
            onBindViewHolder(pholder, pl);
        }
    }

    public void onBindViewHolder(final PhotoViewHolder holder, final PhotoInfo info) {
        if (info != null) {
            final PhotoView photoView = holder.photoView;
            // Tags the view with the item it now shows, so the asynchronous frame callback can
            // tell whether the view was rebound meanwhile.
            photoView.setTag(R.id.data, info);

            Style style = getStyle();

            // Decode size for Glide's override: 120 px per side, or 100 px in DEL mode.
            int size = 120;
            if (style == Style.DEL) {
                size = 100;
            }

            if (info instanceof VideoInfo) {
                holder.mVideoLayout.setVisibility(View.VISIBLE);
                final TextView durationView = holder.mTvDuration;
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(getTime(((VideoInfo)info).getDuration()));
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Shows the loading cover until the video frame callback delivers a bitmap.
                photoView.setImageResource(R.drawable.gallery_image_loding_cover);
                AlbumManager.getAlbumConfig().getAlbumLoader().loadVideoFrameAtTime(photoView, info, new AlbumLoader.OnResultListener() {
                    @Override
                    public void onResultLoaded(ImageView iv, PhotoInfo info, Bitmap bitmap) {
                        // If the view was recycled for another item before loading finished, the
                        // tag no longer equals info and the result is dropped, so no wrong frame
                        // appears.
                        PhotoInfo thisInfo = (PhotoInfo) iv.getTag(R.id.data);
                        if (thisInfo != null && thisInfo.equals(info)) {
                            if (bitmap != null) {
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                iv.setImageBitmap(bitmap);
                                // The enable flag records whether a frame could be read; SINGLE
                                // clicks and the browse button refuse items whose flag is false.
                                thisInfo.setEnable(true);
                            } else {
                                thisInfo.setEnable(false);
                                // durationView was captured at bind time, so this hides the
                                // duration of the failed item's cell.
                                durationView.setVisibility(View.GONE);
                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                iv.setImageResource(R.drawable.gallery_img_picture_failed);
                            }
                        }
                    }
                });
            } else {
                holder.mVideoLayout.setVisibility(View.GONE);
                try {
                    // Glide is tied to the activity's lifecycle; the image is center-cropped to
                    // size x size, with a placeholder while loading and an error drawable on
                    // failure.
                    Glide.with(mActivity)
                            .asBitmap()
                            .load(info._data)
                            .apply(
                                    new RequestOptions()
                                            .centerCrop()
                                            .override(size, size)
                                            .dontAnimate()
                                            .error(R.drawable.gallery_img_picture_failed)
                                            .placeholder(R.drawable.gallery_image_loding_cover)
                            )
                            .into(photoView);

                } catch (NullPointerException e) { }
            }

            // parse layout && touch event
            switch (style) {
                case SINGLE:
                    holder.ivBrowse.setVisibility(enableBrowse() ? View.VISIBLE : View.GONE);
                    holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled items show an invalid-video toast instead of opening the
                            // browser.
                            if (null != info && info.isEnable()) {
                                EventBus.getDefault().post(new BrowseEvent(info));
                                if (mActivity != null)
                                    OnEvent.onEventWithArgs(mActivity, "gallery_item_click", "type", "expand");
                            } else {
                                ToastUtils.showShortToast(mActivity, R.string.gallery_invalid_video_file);
                            }
                        }
                    });
                    photoView.setSelect(false);
                    if (enableLongClick()) {
                        photoView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Returning false leaves the long press unconsumed, so the View
                                // would still run its click listener on release; clearing it first
                                // keeps that click from toggling off the item just selected.
                                // changeMode then rebinds, which attaches a fresh click listener.
                                photoView.setOnClickListener(null);
                                changeMode();
                                if (!containsInEditList(info)) {
                                    addIntoEditList(info);
                                }
                                // Reports whether the adapter is back in normal mode and whether
                                // the selection is empty.
                                EventBus.getDefault().post(new ModeEvent(isNormalMode(), getEditList()!= null && getEditList().isEmpty()));
                                return false;
                            }
                        });
                    }
                    break;

                case EDIT:
                    // Selection is read again on every bind because recycled views carry no
                    // reliable check state.
                    boolean isInEditList = containsInEditList(info);
                    if (info instanceof VideoInfo) {
                        // A selected video hides its duration so the check mark is not covered.
                        holder.mTvDuration.setVisibility(isInEditList ? View.GONE : View.VISIBLE);
                    }

                    photoView.setSelect(isInEditList);
                    photoView.setOnLongClickListener(null);
                    holder.ivBrowse.setVisibility(View.GONE);
                    break;

                case MULTI:
                    photoView.setSelect(false);
                    photoView.setOnLongClickListener(null);
                    holder.ivBrowse.setVisibility(enableBrowse() ? View.VISIBLE : View.GONE);
                    holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new BrowseEvent(info));
                        }
                    });
                    break;

                case DEL:
                    holder.ivBrowse.setVisibility(View.GONE);
                    // In DEL mode the cell also receives the item's file path.
                    photoView.setPath(info._data);
                    photoView.setOnLongClickListener(null);
                    break;
            }

            // The listener reads getStyle() when tapped, not when bound, so it follows the current
            // mode even before a rebind.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (getStyle()) {
                        case SINGLE:// parse click event

                            if (mActivity != null)
                                OnEvent.onEventWithArgs(mActivity, "gallery_item_click", "type", "image");

                            // The tag gives the item bound to the view when tapped, which normally
                            // equals the captured info.
                            PhotoInfo thisInfo = (PhotoInfo) v.getTag(R.id.data);
                            if (!thisInfo.isVideo()) {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // Reads only the image header; an outWidth of zero or less means
                                // the file could not be decoded, so a toast is shown and nothing
                                // is posted.
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(info._data, opts);
                                if (opts.outWidth <= 0) {
                                    ToastUtils.showShortToast(mActivity, R.string.gallery_invalid_file);
                                    return;
                                }
                            } else if (!thisInfo.isEnable()) {
                                ToastUtils.showShortToast(mActivity, R.string.gallery_invalid_video_file);
                                return;
                            }
                            // Dims the cell as tap feedback; the Handler, created on the click's
                            // UI thread, restores full opacity 500 ms later.
                            photoView.setAlpha(0.7f);
                            // Videos open through BrowseEvent, and photos are reported as a SINGLE
                            // PhotoEvent.
                            if (info.isVideo())
                                EventBus.getDefault().post(new BrowseEvent(info));
                            else
                                EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    photoView.setAlpha(1.0f);
                                }
                            }, 500);
                            break;

                        case EDIT:// parse click event
                            // Toggles the item's membership in the selection and its check mark
                            // together.
                            boolean isInEditList = containsInEditList(info);
                            if (!isInEditList) {
                                photoView.setSelect(true);
                                addIntoEditList(info);
                            } else {
                                removeFromEditList(info);
                                photoView.setSelect(false);
                            }
                            if (info instanceof VideoInfo) {
                                // Uses the value from before the toggle: an item that was selected
                                // is now cleared, so its duration shows again.
                                holder.mTvDuration.setVisibility(isInEditList ? View.VISIBLE : View.GONE);
                            }
                            EventBus.getDefault().post(new ModeEvent(isNormalMode(), getEditList()!= null && getEditList().isEmpty()));
                            break;

                        case DEL:// parse click event
                            EventBus.getDefault().post(new PhotoEvent(Style.DEL, info));
                            // Posts the DEL event first, then rebinds every item.
                            notifyDataSetChanged();
                            break;

                        case MULTI:// parse click event
                            EventBus.getDefault().post(new PhotoEvent(Style.MULTI, info));
                            break;
                    }
                }
            });

        }
    }

    /**
     * Formats a duration in milliseconds as mm:ss, or hh:mm:ss when at least an hour long. For
     * example, 3,725,000 ms becomes 3725 s, giving sec 5, min 2 and hour 1, so "01:02:05".
     * Anything under one second, such as 400 ms, is raised to one second and shows "00:01".
     */
    private String getTime(long time) {
        time = time/1000;
        int sec = (int) (time % 60);
        int min = (int) ((time / 60) % 60);
        int hour = (int) (time / 3600);
        sec = sec >= 1 ? sec : 1;
        String secStr = FORMAT.format(sec);
        String minStr = FORMAT.format(min) + ":" + secStr;
        if (hour > 0) {
            String hourStr = FORMAT.format(hour) + ":";
            return hourStr + minStr;
        }
        return minStr;
    }

    /**
     * Returns the items' paths, an empty list when there are no items.
     */
    private List<String> getEditList(List<PhotoInfo> infos) {
        // Collects each item's _data in order.
        List<String> data = new ArrayList<>();
        for (PhotoInfo info : infos) {
            data.add(info._data);
        }
        return data;
    }

    /**
     * In EDIT (any non-normal) mode, posts the selected paths for deletion, rebuilds a copy of the
     * bucket without the selected and null items, reloads the adapter and clears the selection.
     * changeMode runs in every case: after a deletion in EDIT it returns to SINGLE, and a call
     * made in SINGLE enters EDIT.
     */
    public void clickDeleteBtn() {
        if (!isNormalMode()) {// parse click event
            // The event carries only paths; the adapter drops the items from its own list without
            // waiting for the deletion to finish.
            DeleteImageEvent event = new DeleteImageEvent(getEditList(mIndexEditList));
            EventBus.getDefault().post(event);
            List<PhotoInfo> tmpList = new ArrayList<>();
            GalleryUtil.BucketInfo tmpBucketInfo = new GalleryUtil.BucketInfo();
            tmpBucketInfo.bucket_id = bucketInfo.bucket_id;
            tmpBucketInfo.bucket_display_name = bucketInfo.bucket_display_name;
            tmpBucketInfo.thumb_data = bucketInfo.thumb_data;
            int bucketSize = bucketInfo.innerItem.size();
            for (int i = 0; i < bucketSize; i++) {
                // Selection membership uses PhotoInfo.equals, the same test the selection list
                // itself uses.
                if (bucketInfo.innerItem.get(i) != null && (!mIndexEditList.contains(bucketInfo.innerItem.get(i)))) {
                    tmpList.add(bucketInfo.innerItem.get(i));
                }
            }
            tmpBucketInfo.count = tmpList.size();
            tmpBucketInfo.innerItem = tmpList;

            UpdateDataImageList(tmpList, tmpBucketInfo, false);
            // Cleared only after the filter loop above, which reads the selection.
            mIndexEditList.clear();
        }
        changeMode();
    }

    /**
     * Returns false and does nothing when the mode is already current; entering SINGLE this way
     * drops the selection.
     */
    public boolean changeMode(Style mode) {
        if (mStyle == mode)
            return false;
        mStyle = mode;
        if (isNormalMode()) {
            mIndexEditList.clear();
        }
        notifyVisibileItems();
        return true;
    }

    @Override
    public boolean changeMode() {
        if (isNormalMode()) {
            mStyle = Style.EDIT;
        } else {
            if (mStyle == Style.EDIT) {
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
        return this.mStyle == Style.SINGLE;
    }

    @Override
    public int getItemCount() {
        return (showEmptyItem && (photoInfos.isEmpty()) ? 1 : photoInfos.size());
    }

    private void notifyVisibileItems() {
        // Relayout plus a full rebind makes every visible cell reapply listeners and check state
        // for the new style.
        mRecyclerView.requestLayout();
        notifyDataSetChanged();
    }

    /**
     * Update the display image datalist
     * @param innerList
     */
    public void UpdateDataImageList(List<PhotoInfo> innerList, GalleryUtil.BucketInfo info) {
        UpdateDataImageList(innerList, info, false);
    }

    public void UpdateDataImageList(List<PhotoInfo> innerList, GalleryUtil.BucketInfo info, boolean showDate) {
        // Clears the old list object before setPhotoList replaces the field with the newly
        // collected list.
        this.photoInfos.clear();
        this.bucketInfo = info;
        setPhotoList(innerList);
        notifyDataSetChanged();
    }

    /**
     * Returns the date text for a position in the list, clamping negative positions to 0, and
     * returns null when the position is past the end of the list.
     */
    public String getDateTime(int firstVisibleItem) {
        String dateStr = null;
        if (firstVisibleItem < 0) {
            firstVisibleItem = 0;
        }
        if (photoInfos.size() > firstVisibleItem && firstVisibleItem >= 0) {
            PhotoInfo pi = photoInfos.get(firstVisibleItem);
            // filter camera item
            if (pi != null && GalleryUtil.isTypeCamera(pi)) {
            }
            // date_added is multiplied by 1000 to get milliseconds, so 1 becomes 1000.
            dateStr = GalleryUtil.getInstance(mActivity).getDateStrFromTime(pi.date_added * 1000L);
        }
        return dateStr;
    }

}
