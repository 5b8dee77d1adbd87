/*
 * Drives a RecyclerView grid of photo and video thumbnails whose look and tap behaviour depend on
 * the current Style, which is always read live from the supplied IStyleController.
 * onCreateViewHolder configures each PhotoView once for the style in force at that moment. The int
 * onBindViewHolder either shows the camera entry or hands off to the PhotoInfo overload, which
 * loads the thumbnail and wires the browse, long-press and click listeners. User actions are not
 * handled here: they are posted as EventBus events, and selection state is kept in the
 * controller's edit list through the delegating interface methods at the end.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.helper.AlbumLoader;
import com.melnetor.gallery.helper.AlbumManager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.gallery.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> implements
        IStyleController {
    /**
     * Held weakly so the adapter does not keep a destroyed activity alive; every use re-checks
     * get() for null.
     */
    WeakReference<Activity> activityRef = null;
    IStyleController styleController = null;
    /**
     * Pads each time field to two digits, e.g. 5 becomes "05".
     */
    private final DecimalFormat FORMAT = new DecimalFormat("00");
    int photoWidth;
    List<PhotoInfo> photoList;

    public PhotoAdapter(Activity activity, @NonNull IStyleController controller,
                        int photoWidth, List<PhotoInfo> photoList) {
        activityRef = new WeakReference<>(activity);
        styleController = controller;
        this.photoWidth = photoWidth;
        this.photoList = photoList;

    }

    /**
     * Replaces the list reference as given and redraws every row.
     */
    public void updateImg(List<PhotoInfo> infos) {
        photoList = infos;
        notifyDataSetChanged();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // With the activity gone there is no context to inflate with, so no holder is built.
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.gallery_photo_view, parent, false);
        PhotoViewHolder viewHolder = new PhotoViewHolder(view, photoWidth, activityRef.get());
        PhotoView photoView = viewHolder.photoView;
        // The style is read only when a holder is created, so the type and drawables set here stay
        // with that holder; binding later does not change them. Type 1 with the translucent border
        // and check mark serves the selecting styles, and type 2 with the delete icon serves DEL.
        switch (getStyle()) {
            case SINGLE:
            case EDIT:
            case MULTI:
                photoView.setType(1);
                photoView.setBoundColor(Color.parseColor("#66000000"));
                photoView.setCheckedDrawable(activityRef.get().getResources().getDrawable(R.drawable.gallery_check));
                break;
            case DEL:
                photoView.setType(2);
                photoView.setDelDrawable(activityRef.get().getResources().getDrawable(R.drawable.gallery_delete));
                break;
        }


        return viewHolder;
    }

    /**
     * Formats a duration as mm:ss, or hh:mm:ss once it reaches an hour. For 65000 ms: 65 s gives
     * sec 5, min 1, hour 0, so "01:05". For 3725000 ms: sec 5, min 2, hour 1, so "01:02:05".
     */
    private String getTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        int sec = (int) (seconds % 60);
        int min = (int) ((seconds / 60) % 60);
        int hour = (int) (seconds / 3600);
        // A seconds field of 0 is shown as 01, so a 500 ms clip reads "00:01" rather than "00:00".
        sec = sec < 1 ? 1 : sec;
        String hhmmssTime = FORMAT.format(sec);
        String mmssTime = FORMAT.format(min) + ":" + hhmmssTime;
        return hour > 0 ? FORMAT.format(hour) + ":" + mmssTime : mmssTime;
    }


    /**
     * Binds one non-camera item. Because holders are recycled, every visibility and listener is
     * set again on each call.
     */
    public void onBindViewHolder(PhotoViewHolder holder, PhotoInfo info) {
        if (info == null) {
            return;
        }
        final PhotoView photoView = holder.photoView;
        // The tag records which item this view currently shows; the asynchronous video-frame
        // callback compares against it so a late result is not drawn into a recycled view.
        photoView.setTag(R.id.data, info);
        int thumbSize;
        Style style = getStyle();
        // Thumbnails are requested at 100 px in DEL and at 120 px otherwise. This size applies
        // only to the Glide path for still images.
        if (style == Style.DEL) {
            thumbSize = 100;
        } else {
            thumbSize = 120;
        }

        if (info instanceof VideoInfo) {
            holder.mVideoLayout.setVisibility(View.VISIBLE);
            final TextView durationView = holder.mTvDuration;
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(getTime(((VideoInfo) info).getDuration()));
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageResource(R.drawable.gallery_image_loding_cover);
            // The loading cover stays until the frame arrives. A null bitmap marks the item
            // disabled and hides its duration. The enable flag set here is what the SINGLE click
            // and browse handlers check before opening a video.
            AlbumManager.getAlbumConfig().getAlbumLoader()
                    .loadVideoFrameAtTime(photoView, info, new AlbumLoader.OnResultListener() {
                @Override
                public void onResultLoaded(ImageView view, PhotoInfo photoInfo, Bitmap bm) {
                    PhotoInfo tagData = (PhotoInfo) view.getTag(R.id.data);
                    if (tagData != null && tagData.equals(photoInfo)) {
                        if (bm != null) {
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageBitmap(bm);
                            tagData.setEnable(true);
                        } else {
                            tagData.setEnable(false);
                            durationView.setVisibility(View.GONE);
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            view.setImageResource(R.drawable.gallery_img_picture_failed);
                        }
                    }
                }
            });
        } else {
            holder.mVideoLayout.setVisibility(View.GONE);
            try {
                Glide.with(activityRef.get())
                        .asBitmap()
                        .load(info._data)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .override(thumbSize, thumbSize)
                                .dontAnimate()
                                .error(R.drawable.gallery_img_picture_failed)
                                .placeholder(R.drawable.gallery_image_loding_cover))
                        .into(photoView);
            } catch (NullPointerException e) {
            }
        }

        // This switch uses the same style value read for the thumbnail size, while the click
        // listener below reads the style again when the tap happens.
        switch (style) {
            case SINGLE:
                holder.ivBrowse.setVisibility(enableBrowse() ? View.VISIBLE : View.GONE);
                holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info != null && info.isEnable()) {
                            EventBus.getDefault().post(new BrowseEvent(info));
                        } else {
                            ToastUtils.showShortToast(activityRef.get(), R.string.gallery_invalid_video_file);
                        }
                    }
                });
                photoView.setSelect(false);
                // Long press is off for pick and get-content launches, see enableLongClick.
                if (enableLongClick()) {
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The click listener is dropped before switching modes. Since
                            // onLongClick returns false, the event is not consumed, but the lifted
                            // finger then has no click handler to run. A fresh listener is set the
                            // next time the row is bound.
                            photoView.setOnClickListener(null);
                            changeMode();
                            if (!containsInEditList(info)) {
                                addIntoEditList(info);
                            }
                            // The second argument is true only when the edit list exists and is
                            // empty, and false when it is null.
                            EventBus.getDefault().post(new ModeEvent(isNormalMode(),
                                    getEditList() == null ? false : getEditList().isEmpty() ? true : false));
                            return false;
                        }
                    });
                }
                break;
            case EDIT:
                // In EDIT a selected video hides its duration label, so the check mark is not
                // covered.
                boolean containsInEditList = containsInEditList(info);
                if (info instanceof VideoInfo)
                    holder.mTvDuration.setVisibility(containsInEditList ? View.GONE : View.VISIBLE);
                photoView.setSelect(containsInEditList);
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
                photoView.setPath(info._data);
                photoView.setOnLongClickListener(null);
                break;
        }

        // This listener is attached in every style, but it reads getStyle() at tap time, so it
        // follows mode changes made after binding.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (getStyle()) {
                    case SINGLE:
                        PhotoInfo tagData = (PhotoInfo) v.getTag(R.id.data);
                        if (!tagData.isVideo()) {
                            // inJustDecodeBounds reads only the image header. An outWidth of 0 or
                            // less means the file could not be decoded, so the tap stops with a
                            // toast.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(info._data, options);
                            if (options.outWidth <= 0) {
                                ToastUtils.showShortToast(activityRef.get(), R.string.gallery_invalid_file);
                                break;
                            }
                        } else {
                            if (!tagData.isEnable()) {
                                ToastUtils.showShortToast(activityRef.get(), R.string.gallery_invalid_video_file);
                                break;
                            }
                        }
                        // Dims the thumbnail for 500 ms as tap feedback. The Handler is created on
                        // the thread running the click, which is the main thread.
                        photoView.setAlpha(0.7f);
                        if (info.isVideo()) {
                            EventBus.getDefault().post(new BrowseEvent(info));
                        } else {
                            EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                photoView.setAlpha(1f);
                            }
                        }, 500);
                        break;
                    case EDIT:
                        // Toggles membership in the edit list. The duration label is shown again
                        // only when the item was already selected before this tap.
                        boolean contains = containsInEditList(info);
                        if (!contains) {
                            photoView.setSelect(true);
                            addIntoEditList(info);
                        } else {
                            removeFromEditList(info);
                            photoView.setSelect(false);
                        }
                        if (info instanceof VideoInfo)
                            holder.mTvDuration.setVisibility(contains ? View.VISIBLE : View.GONE);
                        EventBus.getDefault().post(new ModeEvent(isNormalMode(),
                                getEditList() == null ? false : getEditList().isEmpty() ? true : false));
                        break;
                    case MULTI:
                        EventBus.getDefault().post(new PhotoEvent(Style.MULTI, info));
                        break;
                    case DEL:
                        EventBus.getDefault().post(new PhotoEvent(Style.DEL, info));
                        // Redraws every row after posting the delete event, so the grid reflects
                        // whatever the event's receivers change.
                        notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // A null holder or a gone activity skips binding entirely.
        if (activityRef == null || activityRef.get() == null || holder == null) {
            return;
        }
        PhotoInfo photoInfo = photoList.get(position);
        // The camera entry shares a cell layout with photos. It hides the photo and video views,
        // and a tap on the whole cell posts ToCameraEvent instead of any photo action.
        final boolean isTypeCamera = GalleryUtil.isTypeCamera(photoInfo);
        if (isTypeCamera) {
            holder.mVideoLayout.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.GONE);
            holder.mRlCameraLayout.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ToCameraEvent());
                }
            });
        } else {
            // These views are restored because this holder may last have shown the camera entry.
            holder.photoView.setVisibility(View.VISIBLE);
            holder.mRlCameraLayout.setVisibility(View.GONE);
            onBindViewHolder(holder, photoInfo);
        }
    }

    @Override
    public int getItemCount() {
        return photoList == null ? 0 : photoList.size();
    }

    /**
     * Every IStyleController method below forwards to the controller given at construction. The
     * only exception is enableLongClick, which adds one extra condition.
     */
    @Override
    public Style getStyle() {
        return styleController.getStyle();
    }

    @Override
    public boolean changeMode() {
        return styleController.changeMode();
    }

    @Override
    public boolean isNormalMode() {
        return styleController.isNormalMode();
    }

    @Override
    public boolean containsInEditList(PhotoInfo bean) {
        return styleController.containsInEditList(bean);
    }

    @Override
    public void addIntoEditList(PhotoInfo bean) {
        styleController.addIntoEditList(bean);
    }

    @Override
    public void removeFromEditList(PhotoInfo bean) {
        styleController.removeFromEditList(bean);
    }

    @Override
    public List<PhotoInfo> getEditList() {
        return styleController.getEditList();
    }

    @Override
    public boolean enableLongClick() {
        // Even when the controller allows it, long press is refused when the activity was opened
        // to pick content.
        return styleController.enableLongClick() && !isThirdPartAction();
    }

    @Override
    public boolean enableBrowse() {
        return styleController.enableBrowse();
    }

    /**
     * True only when the hosting activity's intent action is GET_CONTENT or PICK. A missing
     * activity or an empty action counts as false.
     */
    public boolean isThirdPartAction() {
        if (activityRef == null || activityRef.get() == null) {
            return false;
        }
        Intent intent = activityRef.get().getIntent();
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK)) {
            return true;
        }
        return false;
    }
}
