/*
 * Shows the device's photos grouped into buckets, lets the user switch between a folder list and
 * one bucket's photo grid, and passes a picked photo to an editor, makeup, image-browser or camera
 * screen, or back to the caller. onCreate registers with EventBus and reads the intent's extras.
 * Storage permission gates doWithPermission, which wires the layout and the shared data server; it
 * runs from onCreate, from onResume, or from the permission result. The data server reports
 * through OnRefreshCompleted, which redraws either the grid or the folder list depending on
 * mIsShowPhoto, while taps arrive as EventBus events. Results of launched screens come back
 * through onActivityResult, which mostly sets a result and finishes.
 */
package com.melnetor.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.Utils;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.ui.utils.PermissionUtil;
import com.cydelor.common.utils.stat.StatApi;
import com.cydelor.gallery.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册
 */
@Activity(path = "galleryold")
public class GalleryActivity extends FragmentActivity implements View.OnClickListener, GalleryDataServer.OnRefreshCompleteListener {
    public static final String TAG = "GalleryActivity";
    public static final String KEY_CAMERA_OPENED = "camera_is_open";

    /**
     * Passed to every updateData call; it is never reassigned in this class.
     */
    private Style mStyle = Style.SINGLE;

    /**
     * Request code for the share screen; its result is handled in the REQUEST_CODE_SHARE case of
     * onActivityResult.
     */
    public static final int REQUEST_CODE_SHARE = 102;
    /**
     * Request code for the makeup screen launched from onPhotoEvent.
     */
    public static final int REQUEST_CODE_MAKEUP = 103;
    /**
     * Set only when the "go_to_sticker" extra is true. While non-null, picks keep going to the
     * editor even after mIsGoToSticker is cleared, and it picks the collage branch in
     * onActivityResult.
     */
    private String stickerType;

    public ImageView mTvBack = null;
    private TextView mTvTitle = null;
    public GalleryUtil mGalleryUtil = null;
    /**
     * Title of the bucket currently shown; it is put back into the title when the view returns
     * from the folder list to the photo grid.
     */
    public String BucketName = "";
    public BitmapDrawable mBmpDrawable = null;
    public FragmentManager mFragmentManager = null;

    /**
     * True while the photo grid of mBucketInfo is shown, false while the folder list is shown. It
     * decides what OnRefreshCompleted redraws and what the bucket toggle switches to.
     */
    private boolean mIsShowPhoto = false;
    private GalleryDataServer mGalleryDataServer = null;
    private GalleryLayoutEx mGalleryLayout = null;
    private String mEnterEditMethod = "edit";
    /**
     * When true, a picked photo is sent to the makeup screen.
     */
    private boolean mIsFromMKCamera = false;//从mk camera过来
    private String mMakeupTemplateName = null;// MakeUp二级化妆
    public boolean isFromCamera;
    /**
     * When true, picked photos and camera shots are returned as result data instead of opening an
     * editor.
     */
    public boolean mIsGetContentAction = false;//是为startactivityforresult过来的

    /**
     * Reset to false in onCreate and handed to the layout's enableAds.
     */
    public boolean mBooleanShowAds = false;

    private View mRlViewNullData = null;
    private boolean mIsGoToSticker = false;
    private boolean mIsFromShare = false;

    /**
     * Keeps doWithPermission from running twice, because onResume calls it only while this is
     * false.
     */
    private boolean mInitializationWithPermissionGranted = false;

    /**
     * Bucket whose photos are shown. Folder clicks replace it, and OnRefreshCompleted reloads it
     * by id.
     */
    private GalleryUtil.BucketInfo mBucketInfo = new GalleryUtil.BucketInfo();

    /**
     * Latest folder list from the data server. It stays null until the first refresh, and in that
     * case the bucket toggle changes the title without redrawing the list.
     */
    private List<GalleryUtil.BucketInfo> mDataBuckets = null;
    /**
     * EXTRA_OUTPUT taken from the camera intent. For request 258 it is preferred over the returned
     * data URI.
     */
    protected Uri cameraOutputUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this screen's onCreate time for the Firebase start trace.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.gallery.GalleryActivity");
        // Every @Subscribe method depends on this registration, which onDestroy undoes.
        EventBus.getDefault().register(this);
        Log.d("GalleryActivity", "ON CREATE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The top divider is hidden from Lollipop on.
        findViewById(R.id.top_line).setVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        View.GONE : View.VISIBLE);
        //选择文件动作要求的图片
        String action = getIntent().getAction();
        // A GET_CONTENT or PICK action marks a third-party pick. The data server then gets media
        // mode 1; any other action gets mode 17.
        if (!TextUtils.isEmpty(action)
                && (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))) {
            mIsGetContentAction = true;
            GalleryDataServer.getInstance(this).setMediaMode(
                    1);
        } else {
            GalleryDataServer.getInstance(this).setMediaMode(17);
        }

        mBooleanShowAds = false;
        mIsFromMKCamera = getIntent().getBooleanExtra("fromMKCamera", false);
        if (getIntent().hasExtra("makeup_resfolder_name")) {
            mMakeupTemplateName = getIntent().getStringExtra("makeup_resfolder_name");
        }
        // The sticker type is read only when the sticker flag is set, so stickerType stays null
        // otherwise.
        mIsGoToSticker = getIntent().getBooleanExtra("go_to_sticker", false);
        if (mIsGoToSticker) {
            stickerType = getIntent().getStringExtra("sticker_type");
        }
        mIsFromShare = getIntent().getBooleanExtra("fromShare", false);
        //permission
        if (PermissionUtil.requestExternalStoragePermission(this)) {
            doWithPermission();
        }
    }


    /**
     * Builds the views, hooks up the data server and records that setup is done. All later view
     * handling assumes these fields are set.
     */
    private void doWithPermission() {
        initControls();
        initAds();
        Uri uri = getIntent().getData();
        String method = null;
        // Keeps the default "edit" when the "enter_edit" extra is absent.
        try {
            method = getIntent().getStringExtra("enter_edit");
            mEnterEditMethod = (method == null ? mEnterEditMethod : method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFragmentManager = getSupportFragmentManager();
        // Only when the intent carries no data URI are the bucket switcher and the refresh
        // listener set up here; onResume adds the listener in either case.
        if (uri == null) {
            initBucketSwitcher();
            if (mGalleryDataServer != null) {
                mGalleryDataServer.addClientListener(this);
            }
        }
        // An extra value of 1 marks the caller as the camera, which changes the editor route and
        // the camera-button result.
        if (1 == getIntent().getIntExtra("shareActivityCallFromGallery", 0))
            isFromCamera = true;

        mInitializationWithPermissionGranted = true;
    }

    /**
     * 初始化变量
     */
    private void initControls() {
        mRlViewNullData = findViewById(R.id.null_data_rl);
        mGalleryDataServer = GalleryDataServer.getInstance(this);
        // The data server is a shared instance, so any earlier listeners are dropped before this
        // activity adds itself.
        mGalleryDataServer.removeAllClients();//移除全部的监听事件
        mGalleryLayout = (GalleryLayoutEx) findViewById(R.id.layout_content_gallery);
        mGalleryLayout.enableAds(mBooleanShowAds);
        mGalleryLayout.enableCameraView(true);
        mBmpDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.gallery_image_loding_cover);
        mGalleryUtil = GalleryUtil.getInstance(this.getApplicationContext());

        mTvBack = (ImageView) findViewById(R.id.top_back);
        // Ripple backgrounds are applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTvBack.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            findViewById(R.id.top_other_bucket).setBackgroundResource(R.drawable.commonui_ripple_round_bg);
        }
        mTvTitle = (TextView) findViewById(R.id.top_title);
        mTvBack.setOnClickListener(this);
    }

    private void initAds() {
        // canLoadAd returns false, so the ad box is always hidden.
        if (!canLoadAd()) {
            findViewById(R.id.box_ad).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.gallery.GalleryActivity");
        super.onResume();
        // Runs setup when the permission was granted after onCreate's request and setup has not
        // yet happened.
        if (PermissionUtil.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                && !mInitializationWithPermissionGranted) {
            doWithPermission();
        }
        // Re-adds the listener that onPause removed and triggers a refresh, so OnRefreshCompleted
        // redraws with the current media.
        if (mGalleryDataServer != null) {
            mGalleryDataServer.addClientListener(this);
            mGalleryDataServer.refreshData();
        }
        OnEvent.onEventWithoutArgs(getApplicationContext(), "gallery_onresume");
        onEvent("gallery_show_onresume");
    }

    /**
     * Later checks override earlier ones. For example, with both mIsGetContentAction and
     * mIsFromShare true, "from" ends up as "share". The order is thirdpart, shop, camera,
     * photoboothv2, share.
     */
    private void onEvent(String eventId) {
        String from = "homepage";
        if (mIsGetContentAction) {
            from = "thirdpart";
        }
        if (mIsGoToSticker) {
            from = "shop";
        }
        if (isFromCamera) {
            from = "camera";
        }
        if (mIsFromMKCamera) {
            from = "photoboothv2";
        }
        if (mIsFromShare) {
            from = "share";
        }
        OnEvent.onEventWithArgs(getApplicationContext(), eventId, "from", from);
    }


    @Override
    protected void onPause() {
        // Stops refresh callbacks while the activity is paused; onResume adds the listener back.
        if (mGalleryDataServer != null) {
            mGalleryDataServer.removeClient(this);
        }
        // With no layout, or a layout type other than 2, the grid mode is recorded as true; type 2
        // records false.
        if (mGalleryLayout == null || mGalleryLayout.getType() != 2) {
            mIsShowPhoto = true;
        } else {
            mIsShowPhoto = false;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        OnBackClick(true);
    }

    @Override
    public void onBackPressed() {
        OnBackClick(false);
    }

    /**
     * is_click is true for the back button view and false for system back. The layout can consume
     * back first. If it does not, a type other than 2 finishes with RESULT_OK, while type 2 goes
     * back to the grid of mBucketInfo and restores the title. The back stat fires only when the
     * layout did not consume back.
     */
    private void OnBackClick(boolean is_click) {
        onEvent("gallery_backpressed");
        if (mGalleryLayout == null || !mGalleryLayout.onBackPressed()) {
            if (mGalleryLayout == null || mGalleryLayout.getType() != 2) {
                if (is_click) {
                    OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_back_click");
                }
                setResult(RESULT_OK);
                finish();
            } else {
                mGalleryLayout.updateData(mStyle, mBucketInfo, this);
                mTvTitle.setText(BucketName);
                mIsShowPhoto = true;
            }
            StatApi.onEvent(this, "gallery_click_back");
        }
    }

    /**
     * Uses three cases. In sticker mode it opens the editor with the sticker type and clears the
     * flag, so only the first pick carries the type. With stickerType still set, it opens the
     * editor without the type. Otherwise it returns false so the caller can choose another route.
     * Both launches use request 101.
     */
    protected boolean openEditorWithSticker(Uri mUri) {
        if (mIsGoToSticker) {
            Router.getInstance().build("editor")
                    .setData(mUri)
                    .putExtra("sticker_type", stickerType)
                    .putExtra("shareActivityCallFromGallery",
                            2)
                    .exec(this, 101);
            mIsGoToSticker = false;
            return true;
        } else if (stickerType != null) {
            Router.getInstance().build("editor")
                    .setData(mUri)
                    .putExtra("shareActivityCallFromGallery",
                            2)
                    .exec(this, 101);
            return true;
        } else {
            return false;
        }
    }

    @Subscribe
    public void onToCameraEvent(ToCameraEvent event) {
        onEvent("gallery_camerabtn_click");
        // Third-party and sticker flows capture a photo via the camera for a result. Otherwise the
        // activity finishes, and unless it was opened from the camera it asks the caller to open
        // the camera.
        if (mIsGetContentAction || mIsGoToSticker) {//第三方调用取点
            callCameraThroughtThirdPartIntent();
        } else {
            if (!isFromCamera) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("shareActivityReturnType",
                        ShareConstant.RETURN_TYPE_CAMERA);
                setResult(RESULT_OK, returnIntent);
            }
            finish();
        }
    }

    @Subscribe  //打开编辑
    public void onPhotoEvent(PhotoEvent photoEvent) {
        PhotoInfo photoInfo = photoEvent.getPhotoInfo();


        // Third-party and web callers get the picked URI back directly, and no editor opens.
        if (mIsGetContentAction || getIntent().getBooleanExtra("from_web", false)) {
            Intent resultIntent = new Intent();
            resultIntent.setData(photoEvent.getUri());
            setResult(RESULT_OK, resultIntent);
            finish();
            return;
        }


        // openEditorWithSticker may already launch the editor here. If mIsFromMKCamera is also
        // true, the makeup screen is launched as well.
        boolean isOpenSticker = openEditorWithSticker(photoEvent.getUri());
        if (isOpenSticker || mIsFromMKCamera) {
            if (mIsFromMKCamera) {
                Router.Builder builder = Router.getInstance()
                        .build("makeup")
                        .setData(photoEvent.getUri())
                        .putExtra("path", photoInfo._data)
                        .putExtra("share_from_activity",
                                2);
                // The template name is forwarded once and then cleared, so later picks open makeup
                // without it.
                if (!TextUtils.isEmpty(mMakeupTemplateName)) {
                    builder.putExtra("makeup_resfolder_name", mMakeupTemplateName);
                    mMakeupTemplateName = null;
                }
                builder.exec(this, REQUEST_CODE_MAKEUP);
            }

        } else {
            // Neither the sticker route nor the makeup route applies, so the app's own editor
            // opens.
            openPhotoEditor(photoInfo);
        }
    }

    /**
     * 打开大图
     *
     * @param event
     */
    @Subscribe
    public void onBrowseEvent(BrowseEvent event) {
        openImageBrowse(event.getPhotoInfo());
        onEvent("gallery_browsebtn_click");
    }

    /**
     * 启动我们定义的编辑
     **/
    protected void openPhotoEditor(PhotoInfo photoInfo) {
        // The URI is built from the photo's _data file path. Callers from the camera go to
        // "preedit" with request 4097; other callers go to "editor" with request 101, passing on
        // extra_switch_mode (default 0). Both codes share one case in onActivityResult.
        Uri uri = Uri.fromFile(new File(photoInfo._data));
        if (isFromCamera) {
            Router.getInstance().build("preedit")
                    .setData(uri)
                    .putExtra("isFromCamera", this.isFromCamera)
                    .putExtra("shareActivityCallFromGallery",
                            4)
                    .exec(this, 4097);
        } else {
            int mode = getIntent().getIntExtra("extra_switch_mode", 0);
            Router.getInstance().build("editor")
                    .setData(uri)
                    .putExtra("extra_switch_mode", mode)
                    .putExtra("shareActivityCallFromBrowse",
                            4)
                    .exec(this, 101);
        }
    }

    /**
     * 启动大图浏览
     **/
    protected void openImageBrowse(PhotoInfo photoInfo) {
        int switchMode = getIntent().getIntExtra("extra_switch_mode", 0);
        // Uses the shown bucket's id, and falls back to the photo's own bucket when mBucketInfo is
        // null.
        int bucket_id = mBucketInfo == null ? photoInfo._bucket_id : mBucketInfo.bucket_id;
        Router.getInstance().build("imagebrowse")
                .putExtra("img_list_dir", bucket_id)
                .putExtra("index", getPhotoIndexInBucket(photoInfo))
                .putExtra("isFromCamera", this.isFromCamera)
                .putExtra("mIsFromMKCamera", mIsFromMKCamera)
                .putExtra("isPhotoEvent", mIsGetContentAction)
                .putExtra("mIsGoToSticker", mIsGoToSticker)
                .putExtra("extra_switch_mode", switchMode)
                .exec(this, 101);
    }

    /**
     * List.indexOf relies on PhotoInfo equality. The result is -1 when there is no server, the
     * photo is null, no bucket is found, or the photo is not in the list. For example, the third
     * photo of the bucket gives 2.
     */
    public int getPhotoIndexInBucket(PhotoInfo photoInfo) {
        if (mGalleryDataServer == null || photoInfo == null) {
            return -1;
        }
        GalleryUtil.BucketInfo info = mBucketInfo;
        if (info == null) {
            info = mGalleryDataServer.getBucket(photoInfo._bucket_id);
        }
        if (info != null && info.innerItem != null) {
            return info.innerItem.indexOf(photoInfo);
        }
        return -1;
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the layout is changed from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onModeEvent(ModeEvent event) {
        mGalleryLayout.ensureDelStatus(event.isNormalMode(), event.isEmptyList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteImageEvent(DeleteImageEvent event) {
        if (event == null) return;
        // Deletions from the browse screen are already done, so only a refresh is needed.
        // Otherwise the given paths are deleted, with the same array passed to both the image and
        // the video deleters.
        if (event.isBrowseActDeleteImg()) {
            if (mGalleryDataServer != null) {
                mGalleryDataServer.addClientListener(this);
                mGalleryDataServer.refreshData();
            }
        } else {
            String[] needDelString = event.getDelStringArray();
            // A null or empty array does nothing.
            if (needDelString == null || needDelString.length <= 0)
                return;
            Utils.deleteImage(this, needDelString);
            Utils.deleteVideo(this, needDelString);
        }

    }

    /**
     * Sets up the toggle between the photo grid and the folder list, starting in grid mode with
     * the current bucket name.
     */
    protected void initBucketSwitcher() {
        mIsShowPhoto = true;
        mTvTitle.setText(BucketName);
        findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        findViewById(R.id.top_other_bucket).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_file_click");
                // Lets the layout close any inner state before switching.
                mGalleryLayout.onBackPressed();
                if (mIsShowPhoto) {//文件夹
                    if (mGalleryDataServer != null) {
                        // While the grid is shown, the refresh's OnRefreshCompleted will redraw
                        // folders, because mIsShowPhoto is set to false just below.
                        mGalleryDataServer.refreshData();//数据刷新
                    }
                    mTvTitle.setText(R.string.gallery_selbucket);//选择文件夹
                    mIsShowPhoto = false;
                    if (mDataBuckets != null) {
                        mGalleryLayout.updateFolders(mDataBuckets);//选择文件夹
                    }
                } else {
                    mTvTitle.setText(BucketName);
                    mIsShowPhoto = true;
                    if (mBucketInfo != null) {
                        mGalleryLayout.updateData(mStyle, mBucketInfo, GalleryActivity.this);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mGalleryLayout != null) {
            mGalleryLayout.onDetach();
        }
        mIsGoToSticker = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go only to super. A null data intent returns without calling super.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }
        // Request 258 comes from doWithCameraPermission. The saved output URI is preferred over
        // the returned one, and it is rebuilt as a file URI from its path. Handling continues past
        // this block into the return-type checks.
        if (requestCode == 258
                && (cameraOutputUri != null || data.getData() != null)) {
            Uri fileUri = Uri.fromFile(new File(cameraOutputUri != null ? cameraOutputUri
                    .getPath() : data.getData().getPath()));
            boolean isOpenSticker = openEditorWithSticker(fileUri);
            // When sticker routing does not take the shot and this is a third-party pick, the
            // original URI is returned to the caller.
            if (!isOpenSticker && mIsGetContentAction
                    && (cameraOutputUri != null || data.getData() != null)) {
                Intent resultIntent = new Intent();
                resultIntent.setData(cameraOutputUri != null ? cameraOutputUri
                        : data.getData());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
        // Defaults to 0 when the return-type extra is missing.
        int returnType = data != null ? data.getIntExtra(
                "shareActivityReturnType", 0) : 0;

        if (returnType == ShareConstant.RETURN_TYPE_HOME) {
            // The main screen opens with CLEAR_TOP only if the setting is on (default true); the
            // activity finishes either way.
            if (getSettingHomeOpenValue()) {
                Router.getInstance().build("main")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .exec(this);
            }
            finish();
        }
        // Both branches set the same collage result and finish. Only the branch without a
        // stickerType returns before the switch.
        if (returnType == ShareConstant.RETURN_TYPE_OPEN_COLLAGE) {
            Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
            if (stickerType != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(
                        "shareActivityReturnType",
                        ShareConstant.RETURN_TYPE_OPEN_COLLAGE);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(
                        "shareActivityReturnType",
                        ShareConstant.RETURN_TYPE_OPEN_COLLAGE);
                setResult(RESULT_OK, returnIntent);
                finish();
                return;
            }
        }
        switch (requestCode) {
            // 101 and 4097 are the editor and preedit requests.
            case 101:
            case 4097:
                if (returnType == ShareConstant.RETURN_TYPE_NEW_FILTER_SHOP) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_NEW_FILTER_SHOP);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else if (returnType == ShareConstant.RETURN_TYPE_CAMERA) {
                    if (!isFromCamera) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("shareActivityReturnType",
                                ShareConstant.RETURN_TYPE_CAMERA);
                        setResult(RESULT_OK, returnIntent);
                    }
                    finish();
                } else {
                    // When the editor returns a non-empty shareImagePath, the share screen opens
                    // with REQUEST_CODE_SHARE.
                    Uri uri = data.getData();
                    String imagepath = data.getStringExtra("shareImagePath");
                    if (imagepath != null && imagepath.length() > 0) {
                        Router.getInstance().build("share")
                                .setData(uri)
                                .putExtra("shareImagePath", imagepath)
                                .exec(this, REQUEST_CODE_SHARE);
                    }
                }
                // A "toback" target naming another class is passed up and this activity finishes;
                // one naming this class stops here.
                if (data != null && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            // Forwards the returned data URI for request code 1 and finishes.
            case REQUEST_WEB_CAMERA: {
                Intent returnintent = new Intent();
                returnintent.setData(data.getData());
                setResult(RESULT_OK, returnintent);
                finish();
                break;
            }
            case REQUEST_CODE_SHARE:
                Log.v("returnType", "#" + returnType);
                // From the share screen, a camera return opens the camera and a home return
                // finishes; other types are ignored.
                switch (returnType) {
                    case ShareConstant.RETURN_TYPE_CAMERA:
                        Router.getInstance().build("camera").exec(this);
                        break;
                    case ShareConstant.RETURN_TYPE_HOME:
                        Log.v(TAG, "RETURN_TYPE_HOME");
                        finish();
                        break;
                }
                break;
            case REQUEST_CODE_MAKEUP:
                // Same "toback" relay as for the editor results.
                if (data != null && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean getSettingHomeOpenValue() {
        SharedPreferences sp = getSharedPreferences("config_pref",
                MODE_PRIVATE);
        // Treated as on when the setting was never stored.
        return sp.getBoolean("setting_home_open", true);
    }

    public static final int REQUEST_WEB_CAMERA = 1;

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.gallery.GalleryActivity");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void OnRefreshCompleted(GalleryDataServer model) {//model是从DataServer回来的
        // A bucket whose item list is empty switches to the custom bucket. A non-empty one is
        // reloaded by id so it shows the new contents. A null item list leaves the bucket as it
        // is.
        mDataBuckets = model.getDataBuckets();
        if (mBucketInfo != null && mBucketInfo.innerItem != null) {
            if (mBucketInfo.innerItem.size() == 0) {
                mBucketInfo = model.getCustomBucket();
            } else {
                mBucketInfo = model.getBucket(mBucketInfo.bucket_id);//根据id找出相对应的bucket
            }
        }
        // A missing bucket is replaced by an empty one, so later calls can dereference
        // mBucketInfo.
        if (mBucketInfo == null)//说明没有数据呀
            mBucketInfo = new GalleryUtil.BucketInfo();
        // Grid mode redraws the photos and takes the title from the bucket; folder mode redraws
        // only the list.
        if (mIsShowPhoto) {//修改Photo
            Log.e("Layout", "isShow Photo update photo");
            mGalleryLayout.updateData(mStyle, mBucketInfo, this);
            BucketName = mBucketInfo.bucket_display_name;
            mTvTitle.setText(BucketName);
        } else {//修改文件夹
            mGalleryLayout.updateFolders(mDataBuckets);
        }
    }

    @Subscribe
    public void onEnsureDataValideEvent(EnsureDataValideEvent event) {
        // Shows the empty-state view when the reported list is empty.
        mRlViewNullData.setVisibility(event.mIsDataListEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the photos of the clicked bucket.
     **/
    @Subscribe
    public void onPhotoFolderClick(GalleryUtil.BucketInfo bucketInfo) {
        // The subscription matches on the BucketInfo type, so any posted BucketInfo opens that
        // bucket. A null one is ignored.
        if (bucketInfo != null) {
            Log.d(TAG, "bucketInfo=" + bucketInfo.bucket_display_name + ","
                    + bucketInfo.bucket_id);

            mTvTitle.setText(bucketInfo.bucket_display_name);
            BucketName = bucketInfo.bucket_display_name;
            mBucketInfo = bucketInfo;
            mGalleryLayout.updateData(mStyle, mBucketInfo, this);
            mIsShowPhoto = true;
            findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 is handled as the camera grant and code 10 as the storage grant. An empty
        // grantResults counts as a denial. On denial the dialog type depends on whether a
        // rationale should be shown: 1 or 4 for the camera, 2 or 5 for storage.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithCameraPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        PermissionUtil.showAskDialog(this, 1, true);
                    } else {
                        PermissionUtil.showAskDialog(this, 4, true);
                    }
                }
                break;
            }
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.showAskDialog(this, 2, true);
                    } else {
                        PermissionUtil.showAskDialog(this, 5, true);
                    }
                }
                break;
        }
    }

    /**
     * 第三方调用相机
     */
    public void callCameraThroughtThirdPartIntent() {
        // When this returns true the camera opens now; otherwise it waits for the result with
        // request code 1.
        if (PermissionUtil.requestCameraPermission(this))
            doWithCameraPermission();
    }

    /**
     * 调用相机
     */
    private void doWithCameraPermission() {
        // Keeps the intent's EXTRA_OUTPUT so onActivityResult can find the shot even when the
        // camera returns no data URI. Exceptions are caught and dropped, and then no camera opens.
        try {
            Intent intent = Utils.getIntent(Utils.TYPE.CAMERA);
            cameraOutputUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Router.getInstance().build("camera")
                    .putExtras(intent).exec(this, 258);
        } catch (Exception e) {
        }
    }

    // ******************************Ads***************

    public boolean canLoadAd() {
        // Always false, so initAds hides the ad box.
        return false;
    }

    public boolean canShowAd() {
        return false;
    }

    /**
     * Hides the ad box and empties and hides the banner container.
     */
    public void clearAdView() {
        findViewById(R.id.box_ad).setVisibility(View.GONE);
        RelativeLayout mainScreen = (RelativeLayout) findViewById(R.id.top_banner_50);
        mainScreen.removeAllViews();
        mainScreen.setVisibility(View.GONE);
    }

}
