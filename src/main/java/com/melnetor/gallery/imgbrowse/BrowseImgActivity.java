/*
 * Copies the bucket's items into mImgList and shows them in a TouchViewPager through
 * ImgViewPagerAdapter. It keeps mCurrIndex, the position label and the editor button in step with
 * the selected page. If the bucket is not loaded yet, it registers with GalleryDataServer, starts
 * a refresh and builds the pager when the callback arrives. A delete is confirmed in a dialog,
 * runs off the main thread, then removes the page on the main thread and finishes once no media
 * remain. The adapter is told of resume, pause and destroy.
 */
package com.melnetor.gallery.imgbrowse;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.gallery.GalleryDataServer;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.ShareConstant;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.Utils;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.cydelor.common.dialog.NoticeDialog;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Route "imagebrowse": the media of one bucket (img_list_dir) full screen, from the one at
 * "index". Edit hands the shown photo to the gallery below as its own pick (a PhotoEvent), so the
 * gallery opens the editor, pre-editor or makeup or returns it to a picker; share opens the share
 * page; delete removes the file and its media-store row and tells the gallery (DeleteImageEvent
 * with browseActDeleteImg). What the share page returns is passed on to the gallery.
 */
@Activity(path = "imagebrowse")
public class BrowseImgActivity extends FragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, GalleryDataServer.OnRefreshCompleteListener {
    /**
     * Lets onActivityResult recognise the share page's answer.
     */
    private static final int REQUEST_CODE_SHARE = 102;

    private TouchViewPager mPager;
    private TextView mTvPosition;
    private View mBtnEditor;
    private ImgViewPagerAdapter mAdapter;
    /**
     * A separate list of the bucket's items, so removing a page here leaves the server's bucket
     * list unchanged.
     */
    private final List<PhotoInfo> mImgList = new ArrayList<PhotoInfo>();
    private int mBucketId;
    private int mCurrIndex;
    /**
     * The previous scroll state, compared with the new one in onPageScrollStateChanged.
     */
    private int mPreState = 0;
    private Dialog mDeleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_img);
        mPager = (TouchViewPager) findViewById(R.id.pager_img);
        mTvPosition = (TextView) findViewById(R.id.tv_image_position);
        mBtnEditor = findViewById(R.id.ibtn_editor);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ibtn_share).setOnClickListener(this);
        findViewById(R.id.ibtn_delete).setOnClickListener(this);
        mBtnEditor.setOnClickListener(this);

        Intent intent = getIntent();
        // Either camera flag switches the editor button to the pre-editor icon.
        boolean fromCamera = intent.getBooleanExtra("isFromCamera", false)
                || intent.getBooleanExtra("mIsFromMKCamera", false);
        ((ImageView) findViewById(R.id.iv_editor)).setImageResource(fromCamera
                ? R.drawable.gallery_browse_pre_editor_selector : R.drawable.gallery_browse_advance_editor_selector);
        if (intent.getBooleanExtra("isPhotoEvent", false)) {
            ((TextView) findViewById(R.id.tv_editor)).setText(R.string.gallery_choose_picture);
        }

        // With no extra, the all-media bucket is shown. A negative index is raised to 0 here, and
        // showBucket caps it at the last item.
        mBucketId = intent.getIntExtra("img_list_dir", -4097);
        mCurrIndex = Math.max(0, intent.getIntExtra("index", 0));
        GalleryDataServer server = GalleryDataServer.getInstance(this);
        // If the server already holds buckets, the pager is built at once. Otherwise
        // OnRefreshCompleted builds it after the refresh.
        GalleryUtil.BucketInfo bucket = server.getBucket(mBucketId);
        if (bucket != null) {
            showBucket(bucket);
        } else {
            server.addClientListener(this);
            server.refreshData();
        }
    }

    @Override
    public void OnRefreshCompleted(GalleryDataServer server) {
        // The activity unregisters first, so later refreshes do not rebuild the pager. This is
        // allowed inside the callback because the server iterates over a copy of its clients.
        server.removeClient(this);
        GalleryUtil.BucketInfo bucket = server.getBucket(mBucketId);
        if (bucket == null) {
            finish();
        } else {
            showBucket(bucket);
        }
    }

    private void showBucket(GalleryUtil.BucketInfo bucket) {
        mImgList.clear();
        mImgList.addAll(bucket.innerItem);
        if (mImgList.isEmpty()) {
            finish();
            return;
        }
        // An index past the end shows the last item instead: index 10 with 4 items gives 3.
        mCurrIndex = Math.min(mCurrIndex, mImgList.size() - 1);
        mAdapter = new ImgViewPagerAdapter(this, mImgList);
        mAdapter.setSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // The adapter learns the start position before it is attached. setCurrentItem then selects
        // that page.
        mAdapter.initPosition(mCurrIndex);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(mAdapter);
        mPager.addOnPageChangeListener(this);
        mPager.setCurrentItem(mCurrIndex);
        showPosition();
    }

    private void showPosition() {
        // The label is 1-based, so index 0 of 5 items shows "1/5". The editor button is disabled
        // on videos.
        mTvPosition.setText((mCurrIndex + 1) + "/" + mImgList.size());
        mBtnEditor.setEnabled(!mImgList.get(mCurrIndex).isVideo());
    }

    private PhotoInfo current() {
        return mImgList.isEmpty() ? null : mImgList.get(mCurrIndex);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        PhotoInfo photo = current();
        if (id == R.id.iv_back) {
            finish();
        } else if (photo == null) {
            return;
        } else if (id == R.id.ibtn_editor) {
            OnEvent.onEventWithoutArgs(getApplicationContext(), OnEvent.BROWSE_EDITOR_CLICK_KEY);
            if (!photo.isVideo()) {
                // The photo goes to the gallery as a single pick, and finishing returns the user
                // there.
                EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, photo));
                finish();
            }
        } else if (id == R.id.ibtn_share) {
            OnEvent.onEventWithoutArgs(getApplicationContext(), OnEvent.BROWSE_SHARE_CLICK_KEY);
            // Started with REQUEST_CODE_SHARE so that its result reaches onActivityResult.
            Router.getInstance().build("share")
                    .setData(Uri.fromFile(new File(photo._data)))
                    .putExtra("shareImagePath", photo._data)
                    .putExtra(ShareConstant.KEY_BROWSEIMAGE_ACTIVITY, ShareConstant.FROM_BROWSEIMAGE_ACTIVITY)
                    .exec(this, REQUEST_CODE_SHARE);
        } else if (id == R.id.ibtn_delete) {
            OnEvent.onEventWithoutArgs(getApplicationContext(), OnEvent.BROWSE_DELETE_CLICK_KEY);
            confirmDelete(photo);
        }
    }

    private void confirmDelete(final PhotoInfo photo) {
        // The dialog is kept in a field because both listeners dismiss it, and they only run after
        // this assignment.
        mDeleteDialog = NoticeDialog.showGallerAlterDialog(this,
                getString(R.string.gallery_dialog_delete_alter_main_text2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDeleteDialog.dismiss();
                        delete(photo);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDeleteDialog.dismiss();
                    }
                });
        mDeleteDialog.show();
    }

    /**
     * Removes the row and the file behind the loading dialog, then drops the page.
     */
    private void delete(final PhotoInfo photo) {
        final Handler handler = new Handler(getMainLooper());
        Utils.startBackgroundJob(this, new Runnable() {
            @Override
            public void run() {
                // A video's row and file are deleted directly. An image is deleted through
                // GalleryUtil.DeleteImage.
                if (photo.isVideo()) {
                    getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?", new String[]{photo._data});
                    new File(photo._data).delete();
                } else {
                    GalleryUtil.DeleteImage(photo._data, getContentResolver());
                }
                DeleteImageEvent event = new DeleteImageEvent(Collections.singletonList(photo._data));
                event.setBrowseActDeleteImg(true);
                // Posted from the background job, before the page is removed.
                EventBus.getDefault().post(event);
                // removePage touches the pager and views, so it goes back to the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removePage(photo);
                    }
                });
            }
        }, handler);
    }

    private void removePage(PhotoInfo photo) {
        // Removal is by equality. If the list is now empty, the activity finishes before the
        // adapter is touched.
        mImgList.remove(photo);
        if (mImgList.isEmpty()) {
            finish();
            return;
        }
        mAdapter.remove(photo._data);
        mAdapter.notifyDataSetChanged();
        // The index is read from the pager after the change and capped to the new size. Deleting
        // the last of 3 items leaves 2, so the index becomes at most 1.
        mCurrIndex = Math.min(mPager.getCurrentItem(), mImgList.size() - 1);
        showPosition();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrIndex = position;
        showPosition();
    }

    /**
     * A drag that settles on the first or the last page says that there is no more.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPreState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE
                && (mCurrIndex == 0 || mCurrIndex == mImgList.size() - 1)) {
            Toast.makeText(this, R.string.gallery_browse_img_last, Toast.LENGTH_SHORT).show();
        }
        // Updated after the check, so each call compares with the state before it.
        mPreState = state;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // The adapter exists only once showBucket has run, so until then these lifecycle calls
            // are skipped.
            mAdapter.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mAdapter != null) {
            mAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so that a refresh still pending cannot call back into a destroyed activity.
        GalleryDataServer.getInstance(this).removeClient(this);
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the share page's way on (home, camera, editor) goes on to the gallery
        if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK && data != null
                && (data.hasExtra("toback") || data.hasExtra("shareActivityReturnType"))) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
