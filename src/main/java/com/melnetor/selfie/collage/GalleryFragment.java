/*
 * Shows the device's photos grouped into buckets, lets the user pick photos for a collage, and
 * hands the picked list to the host through GalleryFragmentListener. Bucket data is loaded by
 * showPhoto on a worker thread or by refreshPhotoList on the calling thread, and is cached in
 * mListBuckets. UI work is pushed back through runOnUiThread. The gallery views talk back over
 * EventBus with PhotoEvent, BrowseEvent, BucketInfo and EnsureDataValideEvent; the first three are
 * acted on only while the host activity's mIsGalleryFragmentReceiveEvent flag is true. The host
 * must implement the listener before onCreateView and should call setActivity before it, so that
 * ads start and event handlers can cast the activity.
 */
package com.melnetor.selfie.collage;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.ads.CollageGalleryTopBannerAds;
import com.melnetor.ads.IAdCondition;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.imgbrowse.ImgViewPagerAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.widget.GalleryDelLayout;
import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.onevent.OnEvent_2_17;
import com.melnetor.onevent.OnEvent_2_20_B;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseFragment;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.giftbox.InterstitialGiftBox;
import com.melnetor.util.PermissionUtil;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GalleryFragment extends BaseFragment implements OnPageChangeListener, OnClickListener, IAdCondition {
    private static final String TAG = GalleryFragment.class.getName();
    /**
     * Style passed with every photo event raised from the pager and to each updateData call; MULTI
     * makes PhotoEvent add to the selection.
     */
    private Style mStyle = Style.MULTI;
    private Context mContext = null;
    private List<PhotoInfo> mImgList = null;
    private List<BucketInfo> mListBuckets = null;
    /**
     * Picked photos in pick order; this live list object is what onBtnCollageClick receives, and
     * refreshPhotoList may swap it for a new list.
     */
    public List<PhotoInfo> mListPhotos = new ArrayList<PhotoInfo>();

    /**
     * Only a starting value; replaced by the display name of whichever bucket showPhoto or
     * refreshPhotoList finds.
     */
    private String mBucketName = "Camera";
    private TextView mTvSelecNum = null;
    private TextView mTvCollageBtn = null;
    private TextView mTvSelecNumLint = null;
    private GalleryLayoutEx mGalleryLayout = null;
    private GalleryDelLayout mGalleryDelLayout = null;
    private GalleryFragmentListener mGalleryFragmentListener = null;
    /**
     * Set to 1 by every showPhoto call and to 2 by showPhotoFolder once it has a non-null list.
     */
    private int BTN_STATE = 1;//1: photo grid, 2: folder list
    /**
     * Seeded from the listener's default bucket in onCreateView, then follows the last bucket
     * shown.
     */
    private int mBucketId = 0;
    /**
     * Bound to the thread that constructs the fragment; used to defer gift box creation and passed
     * to the banner ad.
     */
    private Handler mHandler = new Handler();

    /**
     * Hard cap on the selection, checked even in limit mode, so a limit above 9 still stops at 9
     * photos.
     */
    private int mPhotoMaxNumber = 9;

    /**
     * Limit mode, set by limitPhotoNumber: the collage button is enabled only when exactly
     * mLimitPhotoNumber photos are picked.
     */
    private boolean mBooleanLimitSinglePhotoNumber = false;
    private int mLimitPhotoNumber = 0;
    private String mSelectCuteTemplateName = null;

    private LinearLayout mViewPageLi = null;
    private TouchViewPager mEnlargePage = null;
    private TextView mTvAddYes = null;
    private TextView mTvTopPhotoPosition = null;
    /**
     * Position of the shown pager page in mImgList; can be -1 when the browsed photo is not found
     * in the bucket.
     */
    private int mCurrIndex = 0;

    /**
     * Last pager scroll state; 1 and 0 are ViewPager's dragging and idle states.
     */
    private int preState = 0;
    /**
     * Page reported by the latest onPageScrolled call, used to detect a drag that ends at either
     * end of the list.
     */
    private int scrolledPosition = -1;
    private CollageGalleryTopBannerAds mCollageGalleryTopBannerAds;
    private RelativeLayout mNullDataLayout;

    /**
     * Set through setActivity, not onAttach; the event handlers cast it to GalleryCollageActivity,
     * so it must be that type.
     */
    private Activity         mActivity;
    public  InterstitialGiftBox mGiftBox;

    /**
     * Hides the gift box and empties the top banner container; does nothing before the view
     * exists.
     */
    public void clearAdView() {
        if(mRootView != null) {
            mRootView.findViewById(R.id.box_ad).setVisibility(View.GONE);
            RelativeLayout topAdLayout = (RelativeLayout)mRootView.findViewById(R.id.top_banner_50);
            topAdLayout.removeAllViews();
            topAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before super so no event is missed; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView =
                inflater.inflate(
                        R.layout.fragment_gallery, container, false);
        View viewTopLine = mRootView.findViewById(R.id.top_line);
        // The divider line is shown only below Lollipop.
        viewTopLine.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);

        mTvSelecNumLint = (TextView) mRootView.findViewById(R.id.two_btn_left);
        mTvSelecNum = (TextView) mRootView.findViewById(R.id.tv_select_num);

        ImageView iv_other_bucket = (ImageView) mRootView.findViewById(R.id.top_other_bucket);
        iv_other_bucket.setOnClickListener(this);
        ImageView ivback = (ImageView) mRootView.findViewById(R.id.iv_topbar_left);
        ivback.setOnClickListener(this);
        mTvCollageBtn = (TextView) mRootView.findViewById(R.id.two_btn_right);
        mTvCollageBtn.setEnabled(false);
        mTvCollageBtn.setOnClickListener(this);
        mGalleryLayout = (GalleryLayoutEx) mRootView.findViewById(R.id.layout_content_gallery);
        mGalleryLayout.enableCameraView(false);
        mGalleryDelLayout = (GalleryDelLayout) mRootView.findViewById(R.id.layout_bottom_del_gallery);
        mGalleryDelLayout.setLayoutParams();
        // Needs the host context to implement GalleryFragmentListener, because onAttach sets the
        // listener only in that case.
        mBucketId = mGalleryFragmentListener.getDefaultBucketId();

        mNullDataLayout = (RelativeLayout) mRootView.findViewById(R.id.null_data_rl);

        mTvTopPhotoPosition = (TextView) mRootView.findViewById(R.id.enlarge_image_position_collage);
        mViewPageLi = (LinearLayout) mRootView.findViewById(R.id.viewpage_li);
        // The browse layout is inflated into mViewPageLi, so the pager and the confirm button
        // below are looked up inside it.
        View.inflate(getContext(), R.layout.collage_browimage_layout, mViewPageLi);

        mEnlargePage = (TouchViewPager) mViewPageLi.findViewById(R.id.viewpage);
        mEnlargePage.setOnPageChangeListener(this);
        mTvAddYes = (TextView) mViewPageLi.findViewById(R.id.text_yes);
        // Adds the photo now shown in the pager by calling onPhotoEvent directly, so the same
        // limit and cap checks apply as for a grid pick.
        mTvAddYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImgList != null && ! mImgList.isEmpty()) {
                    // Guards against mCurrIndex being -1 or stale after the list changed.
                    if (mCurrIndex >= 0 && mCurrIndex < mImgList.size()) {
                        GalleryFragment.this.onPhotoEvent(new PhotoEvent(mStyle, mImgList.get(mCurrIndex)));
                    }
                }
            }

        });

        // Ads start only if setActivity was called before the view is created.
        if(mActivity != null) {
            initAds();
        }

        String networkStatus;
        if(getContext() != null) {
            // Reports network availability as "on" or "off" each time the view is built.
            networkStatus = NetworkUtil.isNetworkAvailable(getContext()) ? "on" : "off";
            OnEventChangedOnCreate2OnResume.onEvent("ad_collage_gallery_pv", "ad_network_state", networkStatus);
        }

        // When limitPhotoNumber ran before view creation, the hint is formatted with the limit, so
        // a limit of 4 puts "4" into the format string.
        if (mBooleanLimitSinglePhotoNumber)
        {
            String format = getResources().getString(R.string.gallery_select_number_lint);
            String photoMaxNumber = String.valueOf(mLimitPhotoNumber);
            String lintString            = String.format(format, photoMaxNumber);
            mTvSelecNumLint.setText(lintString);
        }

        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The listener stays null for hosts that don't implement the interface.
        if (context instanceof GalleryFragmentListener){
            mGalleryFragmentListener = (GalleryFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Any exception is swallowed, which also covers mGalleryLayout being null when no view was
        // ever created.
        try {
            mGalleryLayout.onDetach();
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        super.onDetach();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        scrolledPosition = position;
        // The counter is built from mCurrIndex, not from position; with index 2 in a list of 10 it
        // reads "3/10".
        mTvTopPhotoPosition.setText(mCurrIndex + 1 + "/" + mImgList.size());
    }

    @Override
    public void onPageSelected(int position) {
        mCurrIndex = position;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag (1) that goes straight to idle (0) with no settling state in between means the
        // page did not move, which happens when dragging past the first or last photo.
        if (preState == 1 && state == 0) {
            if (scrolledPosition == 0) {
                Toast.makeText(mContext, getResources().getString(R.string.browse_img_last), Toast.LENGTH_SHORT).show();

            } else if (scrolledPosition == mImgList.size() - 1) {
                Toast.makeText(mContext, getResources().getString(R.string.browse_img_last), Toast.LENGTH_SHORT).show();
            }
        }
        preState = state;
    }

    /**
     * Unwinds one level per press: close the pager, then leave the folder list, else returns false
     * so the caller handles back. Here folder mode is read from BTN_STATE.
     */
    public boolean onGalleryBackPressed() {
        boolean retValue = true;
        if (mViewPageLi != null && mViewPageLi.getVisibility() == View.VISIBLE) {
            mGalleryLayout.setVisibility(View.VISIBLE);
            mViewPageLi.setVisibility(View.GONE);
            mTvTopPhotoPosition.setVisibility(View.GONE);
        } else if (BTN_STATE == 2) {
            showPhoto(mBucketId);
        } else {
            retValue = false;
        }
        return retValue;
    }

    /**
     * Same unwinding as onGalleryBackPressed, but folder mode is taken from the gallery layout's
     * type being 2.
     */
    public boolean onBackPressed() {
        boolean retValue = true;
        if (mViewPageLi != null && mViewPageLi.getVisibility() == View.VISIBLE) {
            mGalleryLayout.setVisibility(View.VISIBLE);
            mViewPageLi.setVisibility(View.GONE);
            mTvTopPhotoPosition.setVisibility(View.GONE);
        } else if (mGalleryLayout != null && mGalleryLayout.getType() == 2) {
            showPhoto(mBucketId);
        } else {
            retValue = false;
        }
        return retValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topbar_left:
                // Only when the fragment has nothing left to close does the activity handle back
                // and the click get logged.
                if(! onBackPressed())  {
                    getActivity().onBackPressed();
                    OnEvent_2_17.onEvent(mContext, "collage_selectpage_back_click");
                }
                break;

            case R.id.two_btn_right:
                // The button can still be pressed with an empty selection, so this shows a toast
                // instead of calling the listener.
                if (mListPhotos.size() == 0) {
                    ToastUtil.showShortToast(mContext, "must be > 0 pictures !");
                } else {
                    // Resets the view to the photo grid before handing the selection to the host.
                    showPhoto(mBucketId);
                    mGalleryFragmentListener.onBtnCollageClick(mListPhotos);
                    OnEvent_2_17.onEvent(mContext, "collage_selectpage_start_click");
                }
                break;

            case R.id.top_other_bucket:
                OnEvent_2_17.onEvent(mContext, "collage_selectpage_file_click");
                // Closes the pager first so the folder toggle always acts on the grid area.
                if (mViewPageLi != null && mViewPageLi.getVisibility() == View.VISIBLE) {
                    mGalleryLayout.setVisibility(View.VISIBLE);
                    mViewPageLi.setVisibility(View.GONE);
                    mTvTopPhotoPosition.setVisibility(View.GONE);
                }
                switch (BTN_STATE) {
                    case 1:
                        // Folders open only after buckets have been loaded at least once;
                        // otherwise the click does nothing.
                        if ( mListBuckets != null) {
                            showPhotoFolder(mListBuckets);
                        }
                        break;

                    case 2:
                        showPhoto(mBucketId);
                        break;
                }
                break;
        }
    }

    /**
     * Runs the bucket lookup on a new thread and posts every UI change back with runOnUiThread.
     * BTN_STATE is set to 1 at once on the calling thread, before the worker finishes.
     */
    public void showPhoto(final int bucketId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mListBuckets == null) {
                        // Buckets are queried only on the first call; later calls reuse the cached
                        // list until refreshPhotoList reloads it.
                        mListBuckets = GalleryUtil.getPhotos(mContext, null, null);
                    }
                    boolean ifhasBucket = false;
                    for (final BucketInfo info : mListBuckets) {
                        final int id = info.bucket_id;
                        if (id == bucketId) {
                            getActivity().runOnUiThread(new Runnable(){
                                @Override
                                public void run() {

                                    mBucketId = info.bucket_id;
                                    mBucketName = info.bucket_display_name;
                                    setBucketBtnText(mBucketName);
                                    mGalleryLayout.setVisibility(View.VISIBLE);
                                    mViewPageLi.setVisibility(View.GONE);
                                    mTvTopPhotoPosition.setVisibility(View.GONE);
                                    mGalleryLayout.updateData(mStyle, info, getActivity());
                                }
                            });

                            // Only the first bucket with a matching id is used.
                            ifhasBucket = true;
                            break;
                        }
                    }
                    // When no bucket matches, for example a default id with no photos, the grid is
                    // given a null bucket.
                    if ( ! ifhasBucket) {
                        getActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                mGalleryLayout.setVisibility(View.VISIBLE);
                                mViewPageLi.setVisibility(View.GONE);
                                mTvTopPhotoPosition.setVisibility(View.GONE);
                                BucketInfo buckeInfotTmp = null;
                                mGalleryLayout.updateData(mStyle, buckeInfotTmp, getActivity());
                            }
                        });
                    }
                    if (mGalleryFragmentListener != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGalleryFragmentListener.onGalleryDataRefresh(mListBuckets);
                            }
                        });
                    }
                } catch (NullPointerException nullPointerException)
                {
                    nullPointerException.printStackTrace();
                }
            }
        }, "showPhotoThread").start();
        BTN_STATE = 1;
    }

    public void refreshPhotoList() {
        refreshPhotoList(mBucketId);
    }

    /**
     * Reloads on the calling thread, unlike showPhoto; when called from onResume on the main
     * thread, runOnUiThread runs each block at once.
     */
    private void refreshPhotoList(int bucketId) {
        mBucketId = bucketId;

        switch (mGalleryLayout.getType()) {
            // Nothing is reloaded while the folder list is shown.
            case 2:
                break;
            case 1:
                {
                    // Always queries again here, so photos added or deleted since the last load
                    // appear.
                    mListBuckets = GalleryUtil.getPhotos(mContext, null, null);
                }
                boolean ifhasBucket = false;
                for (final BucketInfo info : mListBuckets) {
                    final int id = info.bucket_id;
                    if (id == mBucketId) {
                        getActivity().runOnUiThread(new Runnable(){
                            @Override
                            public void run() {

                                mBucketId = info.bucket_id;
                                mBucketName = info.bucket_display_name;
                                setBucketBtnText(mBucketName);
                                mGalleryLayout.updateData(mStyle, info, getActivity());
                            }
                        });
                        ifhasBucket = true;
                        break;
                    }
                }
                if ( ! ifhasBucket) {
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            BucketInfo buckeInfotTmp = null;
                            mGalleryLayout.updateData(mStyle, buckeInfotTmp, getActivity());
                        }
                    });
                }

                {
                    if (mGalleryFragmentListener!=null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGalleryFragmentListener.onGalleryDataRefresh(mListBuckets);
                            }
                        });
                    }
                }

                // Drops picked photos whose files no longer exist: with 3 picked and one file
                // deleted, the new list has 2. The old list object is cleared and replaced by a
                // new one.
                if ( mGalleryDelLayout != null) {
                    if (mListPhotos != null && mListPhotos.size() > 0) {
                        List<PhotoInfo> tmplist = new ArrayList<PhotoInfo>();
                        for (PhotoInfo photo : mListPhotos) {
                            if ((new File(photo._data)).exists()) {
                                tmplist.add(photo);
                            }
                        }
                        mListPhotos.clear();
                        mListPhotos = tmplist;
                    }
                    mGalleryDelLayout.updateData(mListPhotos);
                }
                // Recomputes the badge and button state after pruning.
                refreshTvSelectNumber();
                break;
        }//end switch
    }

    /**
     * Sets exact-count mode for a template; call it before the view is created if the hint text
     * should show the number.
     */
    public void limitPhotoNumber(int NeedPhotoNumber, String templateName)
    {
        mBooleanLimitSinglePhotoNumber = true;
        mLimitPhotoNumber = NeedPhotoNumber;
        mSelectCuteTemplateName = templateName;
    }

    public void  cancelLimitPhotoNumbder()
    {
        // Does nothing when no limit is set; otherwise restores the default hint, which needs the
        // view to exist.
        if (mBooleanLimitSinglePhotoNumber)
        {
            mBooleanLimitSinglePhotoNumber = false;
            mLimitPhotoNumber              = 0;
            mSelectCuteTemplateName        = null;
            mTvSelecNumLint.setText(R.string.gallery_select_1_9);
        }
    }

    public boolean isLimitPhotoNumber()
    {
        return mBooleanLimitSinglePhotoNumber;
    }

    public int getLimitPhotoNumber()
    {
        return mLimitPhotoNumber;
    }

    public String getCuteTemplateName()
    {
        return mSelectCuteTemplateName;
    }

    private void setBucketBtnText(String text) {
    }

    /**
     * A null list is ignored and BTN_STATE keeps its value.
     */
    private void showPhotoFolder(List<BucketInfo> list) {
        if (list != null) {
            mGalleryLayout.updateFolders(list);
            BTN_STATE = 2;
        }
    }

    private void refreshTvSelectNumber() {
        int selectNum = mListPhotos.size();

        if (mTvSelecNum != null) {
            // The count badge is hidden at 0.
            mTvSelecNum.setVisibility(selectNum == 0 ? View.GONE : View.VISIBLE);
            mTvSelecNum.setText("" + selectNum);
        }
        if (mBooleanLimitSinglePhotoNumber)
        {
            // With a limit of 4, picking 3 leaves the button disabled and picking 4 enables it.
            mTvCollageBtn.setEnabled(selectNum == mLimitPhotoNumber);
        }
        else
        {
            mTvCollageBtn.setEnabled(selectNum > 0);
        }
    }

    @Subscribe
    public void onEnsureDataValideEvent(EnsureDataValideEvent event) {
        // Shows the empty-data placeholder whenever the event reports an empty list.
        mNullDataLayout.setVisibility(event.mIsDataListEmpty ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onPhotoEvent(PhotoEvent event) {
        // Events are ignored unless the host activity lets this fragment receive them.
        if(((GalleryCollageActivity)mActivity).mIsGalleryFragmentReceiveEvent) {
            PhotoInfo info = event.getPhotoInfo();
            switch (event.getStyle()) {
                case MULTI:
                    // The limit is checked before the 9-photo cap, so in limit mode the limit
                    // message wins.
                    if (mBooleanLimitSinglePhotoNumber && mListPhotos.size() >= mLimitPhotoNumber) {
                        String format = getResources().getString(R.string.gallery_limit_nine_pictures);
                        String eightPhotoMaxNumber = String.valueOf(mLimitPhotoNumber);
                        // Every "9" in the message is replaced by the limit, so with a limit of 4
                        // the text names 4 instead.
                        String alertString = format.replace("9", eightPhotoMaxNumber);
                        ToastUtil.showShortToast(mContext, alertString);
                        break;
                    }
                    // Without a limit, or under it, the cap of mPhotoMaxNumber still applies;
                    // duplicate picks are not filtered here.
                    if (mListPhotos.size() < mPhotoMaxNumber) {
                        mListPhotos.add(info);
                        if (mGalleryDelLayout != null) {
                            mGalleryDelLayout.updateData(mListPhotos);
                        }
                        refreshTvSelectNumber();
                    } else {
                        ToastUtil.showShortToast(mContext, R.string.gallery_limit_nine_pictures);
                    }
                    break;

                case DEL:
                    // remove goes by equals, so only the first equal entry is dropped.
                    if (mListPhotos.contains(info)) {
                        mListPhotos.remove(info);
                    }
                    if (mGalleryLayout != null)
                        mGalleryLayout.notifyDataSetChanged(1);
                    refreshTvSelectNumber();
                    break;

                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onPhotoFolderClick(BucketInfo bucket) {
        if(((GalleryCollageActivity)mActivity).mIsGalleryFragmentReceiveEvent) {
            showPhoto(bucket.bucket_id);
            setBucketBtnText(bucket.bucket_display_name);
        }
    }

    @Subscribe
    public void onBrowseEvent(BrowseEvent event) {
        // Replaces the grid with the pager and fills it around the tapped photo.
        if(((GalleryCollageActivity)mActivity).mIsGalleryFragmentReceiveEvent) {
            PhotoInfo info = event.getPhotoInfo();
            mGalleryLayout.setVisibility(View.GONE);
            mViewPageLi.setVisibility(View.VISIBLE);
            setViewPageDate(info);
        }
    }

    private void setViewPageDate(PhotoInfo info) {
        // Prefers the bucket being shown and falls back to the photo's own bucket, for example
        // when mBucketId matched nothing.
        BucketInfo bucketInfo = findBucketInfoById(mBucketId);
        if (null == bucketInfo) {
            bucketInfo = findBucketInfoById(info._bucket_id);
        }
        if (null != bucketInfo) {
            // The pager shows the bucket's own list, so mImgList and bucketInfo.innerItem are the
            // same object.
            mImgList = bucketInfo.innerItem;
            mCurrIndex = getPhotoIndexInBucket(bucketInfo, info);
            ImgViewPagerAdapter imgAdapter = new ImgViewPagerAdapter(mContext, mImgList);
            mEnlargePage.setAdapter(imgAdapter);
            mEnlargePage.setCurrentItem(mCurrIndex);
            //show the image position of all images
            mTvTopPhotoPosition.setVisibility(View.VISIBLE);
            mTvTopPhotoPosition.setText(mCurrIndex + 1 + "/" + mImgList.size());
        }
    }

    /**
     * Linear search by id; returns null when buckets are not loaded or the id is absent.
     */
    private BucketInfo findBucketInfoById(int bucketId) {
        if (mListBuckets != null) {
            for (BucketInfo bucket : mListBuckets) {
                if (bucket.bucket_id == bucketId) {
                    return bucket;
                }
            }
        }
        return null;
    }

    /**
     * Lookup uses indexOf and equals; returns -1 for null inputs or when the photo is not in the
     * bucket.
     */
    public int getPhotoIndexInBucket(BucketInfo bucket, PhotoInfo photo) {
        if (null != photo && null != bucket && null != bucket && null != bucket.innerItem) {
            int index = bucket.innerItem.indexOf(photo);
            return index;
        } else {
            return -1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        OnEvent_2_20_B.onEventWithoutArgs(mContext, "collage_onresume");
        // Skipped entirely while the host is asking for a permission, so no reload or banner runs
        // during that prompt.
        if ( ! (mGalleryFragmentListener!=null && mGalleryFragmentListener.isRunningRequestPermission())) {
            // Request external storage permission
            if (PermissionUtil.requestExternalStoragePermission(this.getActivity())) {
                refreshPhotoList();
            }

            // Top banner ad
            topBannerLogic();
        }
    }

    /**
     * Each call destroys any current banner and builds a new one if ads are allowed, so every
     * resume gets a fresh banner.
     */
    public void topBannerLogic() {
        if(mCollageGalleryTopBannerAds != null) {
            mCollageGalleryTopBannerAds.destroy();
            mCollageGalleryTopBannerAds = null;
        }
        if(mActivity != null) {
            if(canLoadAd() && mCollageGalleryTopBannerAds == null) {
                mCollageGalleryTopBannerAds = new CollageGalleryTopBannerAds(mActivity, mHandler, (RelativeLayout)mRootView.findViewById(R.id.top_banner_50));
            }
        }
    }

    /**
     * Without ads the gift box view is hidden. Otherwise it is created later through the handler,
     * after onCreateView has returned and mRootView is set.
     */
    private void initAds() {
        if( ! canLoadAd()) {
            mRootView.findViewById(R.id.box_ad).setVisibility(View.GONE);
        } else {
            if(mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run () {
                            mGiftBox = new InterstitialGiftBox(mActivity, (ImageView) mRootView.findViewById(R.id.box_ad));
                        }
                    });
            }
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Unregisters from EventBus and then releases both ad objects; the banner is destroyed but its
     * field is kept.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mCollageGalleryTopBannerAds != null) {
            mCollageGalleryTopBannerAds.destroy();
        }
        if (mGiftBox != null) {
            mGiftBox.onDestory();
            mGiftBox = null;
        }
    }

    @Override
    public boolean canLoadAd() {
        return AppConfig.getInstance().isVipAds() ? false : true;
    }

    @Override
    public boolean canShowAd() {
        return AppConfig.getInstance().isVipAds() ? false : true;
    }

    /**
     * Host contract: supply the starting bucket, report whether a permission request is running,
     * receive the picked list and learn about each bucket reload.
     */
    public interface GalleryFragmentListener {
        int getDefaultBucketId();
        boolean isRunningRequestPermission();
        void onBtnCollageClick(List<PhotoInfo> list);
        void onGalleryDataRefresh(List<BucketInfo> listBuckets);
    }
}
