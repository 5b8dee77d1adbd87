/*
 * Runs the gallery screen: it loads media buckets from the shared GalleryDataServer, shows them in
 * a GalleryLayoutEx, and reacts to EventBus events for photo picks, browsing, the camera button,
 * deletions, mode changes and folder clicks. Depending on flags read from the launching intent, a
 * picked photo is either handed back to the caller through setResult or sent to an editor, makeup
 * or browser screen through Router. onActivityResult then relays what those screens return. The
 * flag mIsShowPhoto, the current bucket and the bucket list are shared between the refresh
 * callback, the back handling and the folder-switch button. Most setup waits until external
 * storage permission is granted.
 */
package com.melnetor.gallery.version2;

import android.Manifest;
import android.content.Context;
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

import com.melnetor.gallery.GalleryDataServer;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.ShareConstant;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.messageevent.ToCameraEvent;
import com.melnetor.gallery.stat.OnEvent;
import com.melnetor.gallery.util.Utils;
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

@Activity(path = "gallery")
public class GalleryActivityII extends FragmentActivity implements View.OnClickListener,
        GalleryDataServer.OnRefreshCompleteListener {
    public static final String TAG = "GalleryActivityII";
    public static final String KEY_CAMERA_OPENED = "camera_is_open";
    /**
     * Request code for the makeup screen started from onPhotoEvent; its result is checked only for
     * a "toback" relay.
     */
    public static final int REQUEST_CODE_MAKEUP = 103;
    /**
     * Request code for the share screen; its result may finish this activity or open the camera.
     */
    public static final int REQUEST_CODE_SHARE = 102;
    /**
     * Results for this code hand the returned data URI straight back to the caller and finish.
     */
    public static final int REQUEST_WEB_CAMERA = 1;

    private Style mStyle = Style.SINGLE;
    public ImageView mTvBack = null;
    private TextView mTvTitle = null;
    public GalleryUtil mGalleryUtil = null;
    public String BucketName = "";
    public BitmapDrawable mBmpDrawable = null;
    public FragmentManager mFragmentManager = null;
    /**
     * True while a bucket's photos are shown and false while the folder list is shown;
     * OnRefreshCompleted and the folder-switch button both read it to decide what to redraw.
     */
    private boolean mIsShowPhoto = false;
    private GalleryDataServer mGalleryDataServer = null;
    private GalleryLayoutEx mGalleryLayout = null;
    /**
     * Stays "edit" when the intent carries no "enter_edit" extra.
     */
    private String mEnterEditMethod = "edit";

    private boolean mIsFromMKCamera = false;
    private String mMakeupTemplateName = null;
    public boolean mIsGetContentAction = false;
    public boolean mBooleanShowAds = false;

    // 相册页面没有照片或者视频时显示
    private View mRlViewNullData = null;

    // 是否跳转到抠图页面
    private boolean mIsGoToSticker = false;
    private String stickerType;
    private boolean mIsFromShare = false;
    /**
     * Set at the end of doWithPermission so that onResume does not initialize a second time once
     * storage permission is held.
     */
    private boolean mInitializationWithPermissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.gallery.version2.GalleryActivityII");
        // Registered before any layout exists; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_snd);

        // The top divider line is shown only below Lollipop.
        findViewById(R.id.top_line).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);

        String action = getIntent().getAction();
        // A GET_CONTENT or PICK action turns the screen into a picker, whose picks and camera
        // shots go back to the caller through setResult.
        if (!TextUtils.isEmpty(action)
                && (action.equals(Intent.ACTION_GET_CONTENT) || action.equals(Intent.ACTION_PICK))) {
            mIsGetContentAction = true;
            GalleryDataServer.getInstance(this).setMediaMode(1);
        } else {
            GalleryDataServer.getInstance(this).setMediaMode(17);
        }

        // Ads stay off; initControls passes this flag to the layout later, inside
        // doWithPermission.
        mBooleanShowAds = false;
        mIsFromMKCamera = getIntent().getBooleanExtra("fromMKCamera", false);
        if (getIntent().hasExtra("makeup_resfolder_name")) {
            mMakeupTemplateName = getIntent().getStringExtra("makeup_resfolder_name");
        }

        // 抠图使用的属性
        mIsGoToSticker = getIntent().getBooleanExtra("go_to_sticker", false);
        if (mIsGoToSticker) {
            stickerType = getIntent().getStringExtra("sticker_type");
        }
        mIsFromShare = getIntent().getBooleanExtra("fromShare", false);

        // When the call returns true, setup runs now. Otherwise it runs from
        // onRequestPermissionsResult with code 10, or from a later onResume once the permission
        // shows as granted.
        if (PermissionUtil.requestExternalStoragePermission(this)) {
            doWithPermission();
        }
    }

    private void doWithPermission() {
        // initControls must run first, because setupBucketSwitch below writes to mTvTitle and the
        // layout.
        initControls();
        initAds();
        Uri uri = getIntent().getData();
        try {
            String source = getIntent().getStringExtra("enter_edit");
            mEnterEditMethod = (source == null ? mEnterEditMethod : source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mFragmentManager = getSupportFragmentManager();
        // The bucket switch and the refresh listener are set up only when the intent carries no
        // data URI.
        if (uri == null) {
            setupBucketSwitch();
            if (mGalleryDataServer != null) {
                mGalleryDataServer.addClientListener(this);
            }
        }

        // An extra value of exactly 1 marks the screen as opened from the camera. This changes the
        // editor route, the browser extras and what the camera button returns.
        if (1 == getIntent().getIntExtra("shareActivityCallFromGallery", 0)) {
            isFromCamera = true;
        }

        mInitializationWithPermissionGranted = true;
    }

    private void initControls(){
        mRlViewNullData = findViewById(R.id.null_data_rl);
        mGalleryDataServer = GalleryDataServer.getInstance(this);
        // The data server is a shared instance, so listeners left by earlier clients are cleared
        // before this activity adds itself in onResume.
        mGalleryDataServer.removeAllClients();
        mGalleryLayout = (GalleryLayoutEx) findViewById(R.id.layout_content_gallery);
        mGalleryLayout.enableAds(mBooleanShowAds);
        mGalleryLayout.enableCameraView(true);
        mBmpDrawable = (BitmapDrawable) getResources().getDrawable(
                R.drawable.gallery_image_loding_cover);
        mGalleryUtil = GalleryUtil.getInstance(getApplicationContext());

        mTvBack = (ImageView) findViewById(R.id.top_back);
        // Ripple backgrounds are applied only on Lollipop and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mTvBack.setBackgroundResource(R.drawable.commonui_ripple_round_bg);
            findViewById(R.id.top_other_bucket).setBackgroundResource(R.drawable.commonui_ripple_round_bg);
        }
        mTvTitle = (TextView) findViewById(R.id.top_title);
        mTvBack.setOnClickListener(this);

    }

    public void initAds() {
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.gallery.version2.GalleryActivityII");
        super.onResume();
        // Covers the case where the permission was granted outside the request dialog, for example
        // from system settings.
        if (PermissionUtil.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !mInitializationWithPermissionGranted) {
            doWithPermission();
        }
        // Every resume re-registers and triggers a refresh, whose result arrives in
        // OnRefreshCompleted.
        if (mGalleryDataServer != null) {
            mGalleryDataServer.addClientListener(this);
            mGalleryDataServer.refreshData();
        }
        OnEvent.onEventWithoutArgs(getApplicationContext(), "gallery_onresume");
        onEvent("gallery_show_onresume");
    }

    /**
     * Each later check overrides the earlier ones, so the source tag has priority share >
     * photoboothv2 > camera > shop > thirdpart/homepage. For example, a picker action opened with
     * fromShare set is logged as "share".
     */
    private void onEvent(String eventName) {
        // 统计gallery的数据，按来源区分
        String from = mIsGetContentAction ? "thirdpart" : "homepage";
        // 图片选择后抠图的埋点
        from = mIsGoToSticker ? "shop" : from;

        //from camera
        from = isFromCamera ? "camera" : from;

        //from photo booth2
        from = mIsFromMKCamera ? "photoboothv2" : from;

        //from share
        from = mIsFromShare ? "share" : from;

        OnEvent.onEventWithArgs(getApplicationContext(), eventName, "from", from);
    }

    @Override
    protected void onPause() {
        // The listener is removed so that refresh completions are not delivered while paused;
        // onResume adds it back.
        if (mGalleryDataServer != null)
            mGalleryDataServer.removeClient(this);

        // mIsShowPhoto becomes false only when a layout exists and reports type 2.
        mIsShowPhoto = (mGalleryLayout == null || mGalleryLayout.getType() != 2);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The top back button passes true, so one extra stat event is logged before the shared
        // back handling runs.
        OnBackClick(true);
    }

    @Override
    public void onBackPressed() {
        OnBackClick(false);
    }

    /**
     * The layout gets the first chance to consume back. If it does not and it reports type 2, the
     * current bucket's photos are redrawn. Otherwise the activity finishes with RESULT_OK.
     */
    private void OnBackClick(boolean clickTop){
        onEvent("gallery_backpressed");
        if (mGalleryLayout == null || !mGalleryLayout.onBackPressed()) {
            if (mGalleryLayout != null
                    && mGalleryLayout.getType() == 2) {
                mGalleryLayout.updateData(mStyle, mBucketInfo, GalleryActivityII.this);
                mTvTitle.setText(BucketName);
                mIsShowPhoto = true;
            } else {
                if(clickTop){
                    OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_back_click");
                }
                setResult(RESULT_OK);
                finish();
            }
            StatApi.onEvent(GalleryActivityII.this, "gallery_click_back");
        }
    }

    /**
     * Returns true only if it started the editor. The sticker flag is cleared after the first
     * launch, so later picks with stickerType still set take the second branch without the
     * sticker_type extra.
     */
    protected boolean routeToEditor(Uri uri) {
        boolean ret = true;
        if (mIsGoToSticker) {
            Router.getInstance().build("editor")
                    .setData(uri)
                    .putExtra("sticker_type", stickerType)
                    .putExtra("shareActivityCallFromGallery", 2)
                    .exec(this, 101);
            mIsGoToSticker = false;
        } else if (stickerType != null) {
            Router.getInstance().build("editor")
                    .setData(uri)
                    .putExtra("shareActivityCallFromGallery", 2)
                    .exec(this, 101);
        } else {
            ret = false;
        }
        return ret;
    }

    @Subscribe
    public void onToCameraEvent(ToCameraEvent e) {
        onEvent("gallery_camerabtn_click");
        // In picker or sticker flows the camera is launched from here, and its shot comes back
        // with request code 258.
        if (mIsGetContentAction || mIsGoToSticker) {
            callCameraThroughtThirdPartIntent();
        } else {
            // When not opened from the camera, the caller is told to open the camera through
            // RETURN_TYPE_CAMERA. When opened from the camera, simply finishing returns to it.
            if (!isFromCamera) {
                Intent intent = new Intent();
                intent.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_CAMERA);
                setResult(RESULT_OK, intent);
            }

            finish();
        }
    }

    @Subscribe
    public void onPhotoEvent(PhotoEvent e) {
        PhotoInfo pi = e.getPhotoInfo();

        //return the picked image to the third part application
        if (mIsGetContentAction || getIntent().getBooleanExtra("from_web", false)) {
            Intent intent = new Intent();
            intent.setData(e.getUri());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            //photo editor
            if (!routeToEditor(e.getUri()) && !mIsFromMKCamera) {
                openPhotoEditor(pi);
            } else if (mIsFromMKCamera) {
                Router.Builder builder = Router.getInstance().build("makeup")
                        .setData(e.getUri())
                        .putExtra("path", pi._data)
                        .putExtra("share_from_activity", 2);
                if (!TextUtils.isEmpty(mMakeupTemplateName)) {
                    builder.putExtra("makeup_resfolder_name", mMakeupTemplateName);
                    // The template name is cleared after use, so only the first makeup launch
                    // carries it.
                    mMakeupTemplateName = null;
                }
                builder.exec(this, REQUEST_CODE_MAKEUP);
            }
        }
    }

    @Subscribe
    public void onBrowseEvent(BrowseEvent e) {
        //image browser
        openImageBrowser(e.getPhotoInfo());
        onEvent("gallery_browsebtn_click");
    }

    protected void openPhotoEditor(PhotoInfo pi){
        // The URI is built from the file path in pi._data, not taken from the event.
        Uri u = Uri.fromFile(new File(pi._data));
        if (isFromCamera) {
            Router.getInstance().build("preedit")
                    .setData(u)
                    .putExtra("isFromCamera", isFromCamera)
                    .putExtra("shareActivityCallFromGallery", 4)
                    .exec(this, 1024 * 4 + 1);
        } else {
            int mode = getIntent().getIntExtra("extra_switch_mode", 0);
            Router.getInstance().build("editor")
                    .setData(u)
                    .putExtra("extra_switch_mode", mode)
                    .putExtra("shareActivityCallFromBrowse", 4)
                    .exec(this, 101);
        }
    }

    protected void openImageBrowser(PhotoInfo pi){
        final int switch_mode = getIntent().getIntExtra("extra_switch_mode", 0);

        // The current bucket's id is used when one is held; otherwise the photo's own bucket id.
        int bucketId = mBucketInfo == null ? pi._bucket_id : mBucketInfo.bucket_id;
        Router.getInstance().build("imagebrowse")
                .putExtra("img_list_dir", bucketId)
                .putExtra("index", getPhotoIndexInBucket(pi))
                .putExtra("isFromCamera", isFromCamera)
                .putExtra("mIsFromMKCamera", mIsFromMKCamera)
                .putExtra("isPhotoEvent", mIsGetContentAction)
                .putExtra("mIsGoToSticker", mIsGoToSticker)
                .putExtra("extra_switch_mode", switch_mode)
                .exec(this, 101);
    }

    /**
     * 获取图片在相册文件夹中的位置，找不到时返回 -1
     *
     * @param pi 图片信息
     */
    public int getPhotoIndexInBucket(PhotoInfo pi) {
        // The bucket comes from the current selection, or is looked up by the photo's bucket id,
        // and the position comes from List.indexOf, which matches by PhotoInfo.equals.
        if (mGalleryDataServer == null || pi == null) {
            return -1;
        }
        GalleryUtil.BucketInfo b = mBucketInfo;
        if (b == null) {
            b = mGalleryDataServer.getBucket(pi._bucket_id);
        }
        if (b == null || b.innerItem == null) {
            return -1;
        }
        return b.innerItem.indexOf(pi);
    }

    /**
     * MAIN_ORDERED queues the delivery on the main thread, so the layout is touched only there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onModeEvent(ModeEvent e) {
        mGalleryLayout.ensureDelStatus(e.isNormalMode(), e.isEmptyList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onDeleteImageEvent(DeleteImageEvent e) {
        if(e!=null){
            // When the browser has already deleted the files, only a reload is needed. Otherwise
            // each path is passed to both the image and the video deletion helpers.
            if(e.isBrowseActDeleteImg()){
                if (mGalleryDataServer != null) {
                    mGalleryDataServer.addClientListener(this);
                    mGalleryDataServer.refreshData();
                }
            }else{
                String[] delStringArray = e.getDelStringArray();
                if (delStringArray != null && delStringArray.length > 0) {
                    Utils.deleteImage(this, delStringArray);
                    Utils.deleteVideo(this, delStringArray);
                }
            }
        }
    }

    /**
     * Shows the folder-switch button and makes it toggle between the folder list and the current
     * bucket's photos, flipping mIsShowPhoto each time.
     */
    protected void setupBucketSwitch() {
        mIsShowPhoto = true;
        mTvTitle.setText(BucketName);

        findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        findViewById(R.id.top_other_bucket).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnEvent.onEventWithoutArgs(getApplicationContext(), "edit_selectpage_file_click");
                // The layout's back handling is called first to reset its own state; its return
                // value is ignored here.
                mGalleryLayout.onBackPressed();

                if (mIsShowPhoto) {
                    if (mGalleryDataServer != null) {
                        // The refresh will redraw folders, because mIsShowPhoto is set to false
                        // just below.
                        mGalleryDataServer.refreshData();
                    }
                    mTvTitle.setText(R.string.gallery_selbucket);
                    mIsShowPhoto = false;
                    if (mDataBuckets != null)
                        mGalleryLayout.updateFolders(mDataBuckets);
                } else {
                    mTvTitle.setText(BucketName);
                    mIsShowPhoto = true;
                    if (mBucketInfo != null)
                        mGalleryLayout.updateData(mStyle, mBucketInfo, GalleryActivityII.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before teardown stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mGalleryLayout != null) {
            mGalleryLayout.onDetach();
        }
        mIsGoToSticker = false;
    }

    /**
     * Set by doWithCameraPermission from the camera intent's EXTRA_OUTPUT and preferred over the
     * result's data URI when code 258 returns.
     */
    protected Uri cameraOutputUri = null;
    public boolean isFromCamera = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results skip all handling below and go only to the superclass. A null data Intent
        // returns without calling it.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }

        // 258 is the request code used by doWithCameraPermission. The editor gets a file URI
        // rebuilt from the path, but a picker caller receives the original URI.
        if (requestCode == 258) {
            if (cameraOutputUri != null || data.getData() != null) {
                // 优先使用启动相机时指定的输出uri
                Uri uri = Uri.fromFile(new File(cameraOutputUri != null ? cameraOutputUri.getPath() : data.getData().getPath()));
                if (!routeToEditor(uri)) {
                    if (mIsGetContentAction && (cameraOutputUri != null || data.getData() != null)) {
                        Intent intent = new Intent();
                        intent.setData(cameraOutputUri != null ? cameraOutputUri : data.getData());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }

        // The return-type checks below run for every request code, including after the camera
        // branch above.
        int returnType = data.getIntExtra("shareActivityReturnType", 0);
        if (returnType == ShareConstant.RETURN_TYPE_HOME) { // 返回首页
            // Home is opened only when the setting is on; the activity finishes either way.
            if (getSettingHomeOpenValue()) {
                Router.getInstance().build("main")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .exec(this);
            }
            finish();
        }

        // Both branches pass RETURN_TYPE_OPEN_COLLAGE back to the caller and finish.
        if (returnType == ShareConstant.RETURN_TYPE_OPEN_COLLAGE) { // 打开拼接
            Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
            if (stickerType == null) {
                Intent intent = new Intent();
                intent.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_OPEN_COLLAGE);
                setResult(RESULT_OK, intent);

                finish();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_OPEN_COLLAGE);
            setResult(RESULT_OK, intent);

            finish();
        }

        switch (requestCode) {
            case REQUEST_WEB_CAMERA:
                Intent intent = new Intent();
                intent.setData(data.getData());
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Both editor request codes, 101 and 4097, share this handling.
            case 101:
            case 1024 * 4 + 1:
                // The filter-shop and camera return types are passed up to the caller. Any other
                // return type opens the share screen, but only when a non-empty "shareImagePath"
                // came back.
                if (returnType == ShareConstant.RETURN_TYPE_NEW_FILTER_SHOP) {
                    Intent shapeIntent = new Intent();
                    shapeIntent.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_NEW_FILTER_SHOP);
                    setResult(RESULT_OK, shapeIntent);
                    finish();
                } else if (returnType == ShareConstant.RETURN_TYPE_CAMERA) {
                    if (!isFromCamera) {
                        Intent backIntent = new Intent();
                        backIntent.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_CAMERA);
                        setResult(RESULT_OK, backIntent);
                    }
                    finish();
                } else {
                    Uri u = data.getData();
                    String shareImagePath = data.getStringExtra("shareImagePath");
                    if (shareImagePath != null && shareImagePath.length() > 0) {
                        Router.getInstance().build("share")
                                .setData(u)
                                .putExtra("shareImagePath", shareImagePath)
                                .exec(this, REQUEST_CODE_SHARE);
                    }
                }
                // This reuses the intent variable declared in the REQUEST_WEB_CAMERA case, which
                // is legal because all switch cases share one scope. A "toback" target naming
                // another class is passed upward.
                if (data != null && data.hasExtra("toback")
                        && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    // 将toback目标回传给上一级页面
                    intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case REQUEST_CODE_SHARE:
                Log.v("returnType", "#" + returnType);

                // Return types other than home and camera are ignored for the share result.
                switch (returnType) {
                    case ShareConstant.RETURN_TYPE_HOME:
                        Log.v(TAG, "RETURN_TYPE_HOME");
                        finish();
                        break;
                    case ShareConstant.RETURN_TYPE_CAMERA:
                        Router.getInstance().build("camera").exec(this);
                        break;
                }
                break;

            case REQUEST_CODE_MAKEUP:
                if (data != null && data.hasExtra("toback")
                        && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    // 将toback目标回传给上一级页面
                    intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads "setting_home_open" from "config_pref", defaulting to true when the key is absent.
     */
    private boolean getSettingHomeOpenValue() {
        SharedPreferences preferences = getSharedPreferences("config_pref",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("setting_home_open", true);
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.gallery.version2.GalleryActivityII");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private List<GalleryUtil.BucketInfo> mDataBuckets = null;
    private GalleryUtil.BucketInfo mBucketInfo = new GalleryUtil.BucketInfo();

    /**
     * The selected bucket is re-fetched so that it reflects new data. A bucket with an empty item
     * list falls back to the custom bucket, one with items is looked up again by id, and one with
     * a null item list is kept as is. A null lookup result is replaced by an empty BucketInfo.
     */
    @Override
    public void OnRefreshCompleted(GalleryDataServer server) {
        mDataBuckets = server.getDataBuckets();
        if (mBucketInfo != null && mBucketInfo.innerItem != null) {
            if (mBucketInfo.innerItem.size() == 0)
                mBucketInfo = server.getCustomBucket();
            else
                mBucketInfo = server.getBucket(mBucketInfo.bucket_id);
        }

        if (mBucketInfo == null) {
            mBucketInfo = new GalleryUtil.BucketInfo();
        }

        if (mIsShowPhoto) {
            Log.e("Layout", "isShow Photo update photo");
            mGalleryLayout.updateData(mStyle, mBucketInfo, GalleryActivityII.this);

            // mBucketInfo cannot be null here after the replacement above.
            BucketName = mBucketInfo == null ? "" : mBucketInfo.bucket_display_name;
            mTvTitle.setText(BucketName);
        } else {

            mGalleryLayout.updateFolders(mDataBuckets);
        }

    }

    @Subscribe
    public void onEnsureDataValideEvent(EnsureDataValideEvent e) {
        // Shows the empty-state view only when the event reports an empty list.
        mRlViewNullData.setVisibility(e.mIsDataListEmpty ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onPhotoFolderClick(GalleryUtil.BucketInfo bucketInfo) {
        if (bucketInfo != null) {
            Log.d(TAG, "bucketInfo=" + bucketInfo.bucket_display_name + ","
                    + bucketInfo.bucket_id);

            mTvTitle.setText(bucketInfo.bucket_display_name);
            BucketName = bucketInfo.bucket_display_name;
            this.mBucketInfo = bucketInfo;
            mGalleryLayout.updateData(mStyle, mBucketInfo, GalleryActivityII.this);
            mIsShowPhoto = true;
            findViewById(R.id.top_other_bucket).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 follows the camera permission request and code 10 the storage request; each grant
        // resumes the pending work. A denial shows a dialog whose code depends on whether a
        // rationale should be shown.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithCameraPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)) {
                        PermissionUtil.showAskDialog(this,
                                1,
                                true);
                    } else {
                        PermissionUtil.showAskDialog(this,
                                4,
                                true);
                    }
                }
                break;

            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doWithPermission();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtil.showAskDialog(this,
                                2,
                                true);
                    } else {
                        PermissionUtil.showAskDialog(this,
                                5,
                                true);
                    }
                }
                break;
        }
    }

    public void callCameraThroughtThirdPartIntent() {
        // When the call returns true, the camera starts now; otherwise it starts from
        // onRequestPermissionsResult with code 1.
        if (PermissionUtil.requestCameraPermission(this)) {
            doWithCameraPermission();
        }
    }

    private void doWithCameraPermission() {
        try {
            Intent intent = Utils.getIntent(Utils.TYPE.CAMERA);
            // The output URI is captured before launch so that the 258 result can find the photo
            // even when the returned Intent has no data.
            cameraOutputUri = (Uri) (intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            Router.getInstance().build("camera")
                    .putExtras(intent)
                    .exec(GalleryActivityII.this, 258);
        } catch (Exception e) {
            // 无法启动相机时忽略异常
        }

    }

    /**
     * Always false.
     */
    public boolean canLoadAd() {
        return false;
    }

    /**
     * Always false.
     */
    public boolean canShowAd() {
        return false;
    }

    /**
     * Hides the ad box and empties and hides the banner container.
     */
    public void clearAdView() {
        findViewById(R.id.box_ad).setVisibility(View.GONE);
        RelativeLayout adView = (RelativeLayout) findViewById(R.id.top_banner_50);
        adView.removeAllViews();
        adView.setVisibility(View.GONE);
    }
}
