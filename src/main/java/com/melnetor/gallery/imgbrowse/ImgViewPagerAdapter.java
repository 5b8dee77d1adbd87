/*
 * Pages a list of photos and videos in a ViewPager, building a PhotoPreView for each photo and an
 * inflated video layout for each video. Photos are decoded as bitmaps with Glide, and the result
 * of each load sets the item's enabled flag. Each video page gets a VideoControl, stored in
 * videoControls by position: binding initializes it, destroyItem tears it down, the page-change
 * callbacks show or pause the pages beside the current one, and the host's onResume, onPause and
 * onDestroy fan out to every stored control. remove marks a file path so getItemPosition drops
 * that page on the next data change.
 */
package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnetor.gallery.adapter.RecyclerViewPagerAdapter;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.helper.AlbumManager;
import com.melnetor.gallery.helper.AlbumSize;
import com.melnetor.gallery.widget.FixFullScreenVideoView;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImgViewPagerAdapter extends RecyclerViewPagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Backing list, read by index for the count, the view type and binding; the reference is held
     * rather than copied, so the caller's later changes show here only after notifyDataSetChanged.
     */
    private List<PhotoInfo> imgList;
    /**
     * One VideoControl per adapter position of a video page; destroyItem only calls deInit, so
     * entries stay in the map and are reused when that position is bound again, and only onDestroy
     * removes them.
     */
    ArrayMap<Integer, VideoControl> videoControls;
    private Context context;
    private int currentPosition;
    private boolean firstEnter;

    /**
     * Target area passed to AlbumManager.calSize when sizing a video page; both stay 0 until
     * setSize is called, so it should run before pages are bound.
     */
    private int mWidth, mHeight;
    private int mScreenWidth;
    /**
     * File path of the page to drop, compared with each view's tag_position tag in
     * getItemPosition; nothing clears it afterwards.
     */
    private String delete_tag;

    public ImgViewPagerAdapter(Context context, List<PhotoInfo> imgList) {
        this.context = context;
        this.imgList = imgList;
        videoControls = new ArrayMap<>();
        mScreenWidth = UIUtils.getScreenWidth(context);
    }

    public void setSize(int w, int h) {
        mWidth = w;
        mHeight = h;
    }

    /**
     * Only records the path; the page leaves the pager when notifyDataSetChanged is called and
     * getItemPosition answers POSITION_NONE for it.
     */
    public void remove(String tag) {
        delete_tag = tag;
    }

    @Override
    public int getCount() {
        return imgList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Sorts pages into two kinds, 1 for videos and 0 for photos, and onCreateView builds a view
     * for each kind.
     */
    @Override
    public int getViewType(int position) {
        if(imgList.get(position).isVideo()){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public View onCreateView(ViewGroup container, int viewType) {
        View view = null;
        if(viewType == 0){
            PhotoPreView photoPreView = new PhotoPreView(context);
            photoPreView.enable();
            photoPreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoPreView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view = photoPreView;
        }else{
            view = View.inflate(context, R.layout.gallery_item_gallery_video, null);
        }
        return view;
    }

    @Override
    public void onBindView(final int position, final View view) {
        final PhotoInfo photo = imgList.get(position);
        // The path tag is the value getItemPosition compares with delete_tag, and the data tag
        // lets the Glide callbacks find the item that is bound to this view now.
        view.setTag(R.id.tag_position, photo._data);
        view.setTag(R.id.data, photo);
        if(view instanceof PhotoPreView){
            final PhotoPreView photoView = (PhotoPreView) view;
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.gallery_browse_defualt)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .fitCenter()
                    .dontAnimate()
                    .format(DecodeFormat.PREFER_ARGB_8888);
            // The callbacks read the PhotoInfo from the view tag when they run rather than using
            // the captured photo, so a view rebound before its load finishes updates the item it
            // currently shows.
            Glide.with(context)
                    .asBitmap()
                    .load(new File(imgList.get(position)._data))
                    .apply(options)
                    .into(new BitmapImageViewTarget(photoView){
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            PhotoInfo phototag = (PhotoInfo) view.getTag(R.id.data);
                            if(null != phototag){
                               // A failed decode marks the item disabled, so code that checks
                               // isEnable can skip it.
                               phototag.setEnable(false);
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            super.onResourceReady(resource, transition);
                            if(null!=view && (view instanceof PhotoPreView)){
                                PhotoInfo metaPhoto = (PhotoInfo) view.getTag(R.id.data);
                                if(null!=metaPhoto){
                                    metaPhoto.setEnable(true);
                                }
                            }
                        }
                    });
        }else {
            setVideoData(position,view,photo);
        }
    }

    private void setVideoData(int position, View view, PhotoInfo photo) {
        // A page bound again while its control is still initialized returns early in init and
        // keeps its player; after destroyItem has called deInit, init runs in full again.
        VideoControl videoControl = videoControls.get(position);
        if(videoControl == null){
            videoControl = new VideoControl(this);
        }
        videoControl.init(position,view,photo);
        videoControls.put(position, videoControl);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Clearing Glide for the removed view cancels any photo load still pending into it; for a
        // video position the control stops playback and hides its views but stays in the map.
        Glide.with(context).clear((View) object);
        VideoControl videoControl = videoControls.get(position);
        if(videoControl != null){
            videoControl.deInit();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(position == 0){
            VideoControl videoControl = videoControls.get(1);
            if(null != videoControl){
                videoControl.onResume();
            }
        }else if(position == getCount()-1&&getCount()>1){
            VideoControl videoControl = videoControls.get(getCount()-2);
            if(null != videoControl){
                videoControl.onResume();
            }
        }else{
            VideoControl videoControl0 = videoControls.get(position-1);
            if(null != videoControl0){
                videoControl0.onResume();
            }
            VideoControl videoControl1 = videoControls.get(position+1);
            if(null != videoControl1){
                videoControl1.onResume();
            }
        }
  }

    @Override
    public void onPageSelected(int position) {
        // 暂停视频播放
        setCurrentPosition(position);
        if(position == 0){
            VideoControl videoControl = videoControls.get(1);
            if(null != videoControl){
                videoControl.onPause();
            }
        }else if(position == getCount()-1&&getCount()>1){
            VideoControl videoControl = videoControls.get(getCount()-2);
            if(null != videoControl){
                videoControl.onPause();
            }
        }else{
            VideoControl videoControl0 = videoControls.get(position-1);
            if(null != videoControl0){
                videoControl0.onPause();
            }
            VideoControl videoControl1 = videoControls.get(position+1);
            if(null != videoControl1){
                videoControl1.onPause();
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void initPosition(int currentPosition){
        this.currentPosition = currentPosition;
        firstEnter = true;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    /**
     * Walks the map by key; each control only makes its layout visible again and does not resume
     * playback.
     */
    public void onResume() {
        if (videoControls != null) {
            for(int i=0;i<videoControls.size();i++){
                int key = videoControls.keyAt(i);
                VideoControl videoControl = videoControls.get(key);
                if (videoControl != null) {
                    videoControl.onResume();
                }
            }
        }
    }

    /**
     * Pauses every stored player that is playing and shows each control's play button.
     */
    public void onPause() {
        if (videoControls != null) {
            for(int i=0;i<videoControls.size();i++){
                int key = videoControls.keyAt(i);
                VideoControl videoControl = videoControls.get(key);
                if (videoControl != null) {
                    videoControl.onPause();
                }
            }
        }
    }

    /**
     * Removes entries through the iterator so the map is not changed under the walk; an entry
     * whose value is null stays in place.
     */
    public void onDestroy() {
        if (videoControls != null) {
            Iterator<Map.Entry<Integer,VideoControl>> iterator = videoControls.entrySet().iterator();
            Map.Entry<Integer,VideoControl> videoControlMap;
            while(iterator.hasNext()){
                videoControlMap = iterator.next();
                VideoControl videoControl = videoControlMap.getValue();
                if (videoControl != null) {
                    videoControl.deInit();
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        String tag = (String) ((View)object).getTag(R.id.tag_position);
        if (delete_tag != null && delete_tag.equals(tag)) {
            return PagerAdapter.POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * Ties one video page's views to its MediaPlayer: init wires the VideoView listeners, a tap on
     * the play button starts playback, a tap elsewhere on the page pauses it, and deInit tears it
     * down so that the next init runs again.
     */
    private class VideoControl implements View.OnClickListener{
        private View mLayout;
        private ImageView mIvControl, mIvFrame;
        private FixFullScreenVideoView mVvShow;//视频播放界面
        /**
         * Set only once the VideoView reports that it is prepared; while it is null, taps and
         * pauses do nothing.
         */
        private MediaPlayer mVideoMediaPlayer;

        /**
         * Stops init from rewiring views that are already set up; deInit resets it.
         */
        private boolean isInited;
        private Handler mHandler;
        private WeakReference<ImgViewPagerAdapter> mReference;

        public VideoControl(ImgViewPagerAdapter adapter) {
            mReference = new WeakReference<ImgViewPagerAdapter>(adapter);
            // Posts to the main looper so the play button is shown on the UI thread; nothing is
            // shown once the weakly held adapter has been collected.
            mHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    ImgViewPagerAdapter ot = null;
                    if(mReference != null){
                        ot = mReference.get();
                    }
                    if(ot != null && mIvControl != null){
                        mIvControl.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        /**
         * A second call does nothing until deInit has run; photo must be a VideoInfo, because it
         * is cast without a check.
         */
        public void init(int position, View convertView, PhotoInfo photo){
            if(isInited){
                return;
            }
            isInited = true;
            VideoInfo videoInfo = (VideoInfo) photo;
            mIvFrame = (ImageView) convertView.findViewById(R.id.iv_frame);
            mVvShow = (FixFullScreenVideoView) convertView.findViewById(R.id.vv_show);
            mVvShow.setVisibility(View.VISIBLE);
            mIvControl = (ImageView) convertView.findViewById(R.id.iv_control);
            mIvControl.setTag(R.id.data, videoInfo);
            mIvControl.setOnClickListener(this);
            mLayout = convertView.findViewById(R.id.layout_video);
            convertView.setOnClickListener(this);

            // Without a frame, the page shows a failure image in a square one screen width wide,
            // hides the VideoView and disables the item, and no video path or player listeners are
            // set.
            Bitmap mFrameBitmap = AlbumManager.getAlbumConfig().getAlbumLoader().loadVideoFrameAtTime(convertView.getContext(), videoInfo);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvFrame.getLayoutParams();
            if(null == mFrameBitmap){
                mIvFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mIvFrame.setImageResource(R.drawable.gallery_img_picture_failed);
                mVvShow.setVisibility(View.GONE);
                videoInfo.setEnable(false);

                layoutParams.width = mScreenWidth;
                layoutParams.height = mScreenWidth;
                mIvFrame.setLayoutParams(layoutParams);
            }else{
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mIvFrame.setLayoutParams(layoutParams);

                mVvShow.setVisibility(View.VISIBLE);
                videoInfo.setEnable(true);

                mIvFrame.setImageBitmap(mFrameBitmap);
                int bw=0, bh=0;
                if(mFrameBitmap != null){
                    bw = mFrameBitmap.getWidth();
                    bh = mFrameBitmap.getHeight();
                }else if(videoInfo.getWidth()!=0&&videoInfo.getHeight()!=0){
                    bw = videoInfo.getWidth();
                    bh = videoInfo.getHeight();
                }
                // The frame's pixel size and the target area give the size of the video container,
                // which is also cached in AlbumManager under the video path.
                if(bw!=0&&bh!=0){
                    AlbumSize size = AlbumManager.calSize(context, bw, bh, mWidth, mHeight);
                    AlbumManager.getInstance().put(videoInfo.getPath(), size);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
                    layoutParams1.width = size.getWidth();
                    layoutParams1.height = size.getHeight();
                    mLayout.setLayoutParams(layoutParams1);
                }

                // Once prepared, seeks to the first frame and shows the play button; playback
                // waits for a tap.
                mVvShow.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mVideoMediaPlayer = mediaPlayer;
                        try{
                            mVideoMediaPlayer.seekTo(0);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        if(mHandler != null){
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                });

                mVvShow.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so VideoView skips its
                        // default error dialog after stopping.
                        mVvShow.stopPlayback();
                        return true;
                    }
                });
                // Setting the path starts preparation, which ends in the onPrepared callback
                // above.
                mVvShow.setVideoPath(videoInfo.getPath());
                mVvShow.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // rewind to the start and show the play button again
                        try{
                            if(null != mVideoMediaPlayer){
                                mVideoMediaPlayer.seekTo(0);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        if(mHandler != null){
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Starts a prepared, enabled video that is not already playing, and hides both the
            // still frame and the button; the enable check ignores taps on a video whose frame
            // failed to load.
            if(id == R.id.iv_control){
                VideoInfo videoInfo = (VideoInfo) v.getTag(R.id.data);
                if(videoInfo == null || !videoInfo.isEnable()){
                    return;
                }
                try{
                    if (mVideoMediaPlayer != null) {
                        if(!mVideoMediaPlayer.isPlaying()){
                            mVideoMediaPlayer.start();
                            mIvFrame.setVisibility(View.GONE);
                            if(mIvControl != null){
                                mIvControl.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                // Any other tap, in practice on the page itself, pauses a playing video and shows
                // the play button again.
                try{
                    if (mVideoMediaPlayer != null) {
                        if (mVideoMediaPlayer.isPlaying()) {
                            mVideoMediaPlayer.pause();
                            if(mIvControl != null){
                                mIvControl.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        }

        /**
         * Stops playback and hides the video, the layout and the button; only onResume shows the
         * layout again, and clearing isInited and the player makes the next bind rewire
         * everything.
         */
        public void deInit() {
            isInited = false;
            if(mVvShow != null){
                mVvShow.stopPlayback();
                mVvShow.setVisibility(View.GONE);
            }
            if(mLayout != null){
                mLayout.setVisibility(View.GONE);
            }
            if(mIvControl != null){
                mIvControl.setVisibility(View.GONE);
            }
            mVideoMediaPlayer = null;
        }

        public void onPause() {
            // isPlaying throws IllegalStateException on a player in an invalid state, which is
            // caught here; the play button is shown even when nothing was playing.
            try{
                if(mVideoMediaPlayer != null && mVideoMediaPlayer.isPlaying()){
                    mVideoMediaPlayer.pause();
                }
            }
            catch(IllegalStateException e){
                e.printStackTrace();
            }
            if(mIvControl != null){
                mIvControl.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only undoes deInit's hiding of the layout; it neither restarts nor re-prepares the
         * video.
         */
        public void onResume() {
            if(mLayout != null){
                mLayout.setVisibility(View.VISIBLE);
            }
        }

    }


}
