/*
 * Runs the photo editor screen. onCreate builds one EditEngine and the main editor view, can jump
 * straight to a single tool named by the "extra_switch_mode" extra, and starts a background thread
 * whose body is run(); run() resolves the incoming Uri and loads the image into the engine. Later
 * tool changes go through switchEditorMode, which waits for that thread, swaps mEditorView through
 * setEditorView and animates the old view out. Views report back through mHandler messages handled
 * in handleMessage, which saves a JPEG and a MediaStore entry and opens ShareActivity. Text edits,
 * face marking and sharing return through onActivityResult, and finish and onDestroy release the
 * engine and the shared history.
 */
package com.melnetor.selfie.editor.advance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.ads.setting.ShareAds;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.onevent.OnEvent_2_19;
import com.melnetor.onevent.OnEvent_2_20_A;
import com.melnetor.onevent.OnEvent_2_20_B;
import com.melnetor.onevent.OnEvent_2_22;
import com.melnetor.onevent.OnEvent_2_40;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.util.CameraConfig;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.giftbox.InterstitialGiftBox;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourcePurchaseUtil;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.PermissionUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.EditorViewBase;
import com.ixtanex.hz.selfportrait.editor.EditorViewBaseBeauty;
import com.ixtanex.hz.selfportrait.editor.EditorViewCrop;
import com.ixtanex.hz.selfportrait.editor.EditorViewDeblemish;
import com.ixtanex.hz.selfportrait.editor.EditorViewEnlargeEyes;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeBag;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeCircle;
import com.ixtanex.hz.selfportrait.editor.EditorViewEyeShine;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceColor;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceSoften;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceTrim;
import com.ixtanex.hz.selfportrait.editor.EditorViewFaceWhiten;
import com.ixtanex.hz.selfportrait.editor.EditorViewFilter;
import com.ixtanex.hz.selfportrait.editor.EditorViewFleckerRemove;
import com.ixtanex.hz.selfportrait.editor.EditorViewFont;
import com.ixtanex.hz.selfportrait.editor.EditorViewFrame;
import com.ixtanex.hz.selfportrait.editor.EditorViewGraffiti;
import com.ixtanex.hz.selfportrait.editor.EditorViewMain;
import com.ixtanex.hz.selfportrait.editor.EditorViewOneKeyBeautify;
import com.ixtanex.hz.selfportrait.editor.EditorViewParticle;
import com.ixtanex.hz.selfportrait.editor.EditorViewReshape;
import com.ixtanex.hz.selfportrait.editor.EditorViewRotate;
import com.ixtanex.hz.selfportrait.editor.EditorViewStamp;
import com.ixtanex.hz.selfportrait.editor.EditorViewTeethWhiten;
import com.ixtanex.hz.selfportrait.editor.EditorViewThinOfWing;
import com.ixtanex.hz.selfportrait.editor.ResourceListener;
import com.ixtanex.hz.selfportrait.editor.TextEditBlurActivity;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.engine2.TimeCtrlManager;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;
import com.melnetor.util.CameraUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.StorageUtil;
import com.cydelor.share.utils.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/**
 * The route annotation lets Router open this screen by the path "editor", the same way this class
 * opens "shop". Being a Runnable is what lets mLoadThread run the image-loading body in run();
 * onActivityResult also calls run() directly.
 */
@Activity(path = "editor")
public class EditorActivity extends BaseActivity
        implements EditorViewMain.EditorMainListener, ResourceListener, Runnable
{
    private static final String TAG = "EditorActivity";
    public static final String EXTRA_TEXT_STRING = "extra_text_string";
    public static final int REQUEST_CODE_CROP = 0;
    /**
     * Used to start FacePointActivity when no face is found. onActivityResult then hands back the
     * marked FaceInfo and the tool the user asked for.
     */
    public static final int REQUEST_CODE_FACE = 1;
    /**
     * Used to start ShareActivity after a save-and-share. Its result can forward a "toback" target
     * or a return type up to this screen's caller.
     */
    public static final int REQUEST_CODE_SHARE = 2;
    /**
     * Message 12296 uses this code to start TextEditBlurActivity. The text that comes back is
     * written into the current EditorViewFont.
     */
    private final int REQUESTCODE_TEXT_EDIT = 45;


    /**
     * The single engine shared by every editor view built in setEditorView. finish and onDestroy
     * destroy it and set it to null, so later paths must check for null, as switchEditorMode and
     * loadFaces do.
     */
    private EditEngine mEngine = null;
    /**
     * The view currently shown as content. Only setEditorView replaces it, and the old instance is
     * destroyed after its leave animation ends.
     */
    public EditorViewBase mEditorView = null;
    /**
     * The source image. loadImage sets it on the load thread. It is later passed to the main view
     * and to FacePointActivity, and the face dialog does nothing on confirm while it is null.
     */
    private Uri mUri;
    /**
     * Both are written only by saveData. A null mSavePath means nothing has been saved in this
     * session; onBackPressed then returns RESULT_CANCELED, and a share forces a first save.
     */
    private Uri mSaveUri;
    private String mSavePath;
    /**
     * Non-null while the image may still be loading. finish and switchEditorMode join it before
     * they use or destroy the engine, and they set it to null afterwards.
     */
    private Thread mLoadThread = null;
    private ImageSaver mImageSaver = null;
    private AppConfig mAppConfig = AppConfig.getInstance();

    private CameraConfig mCameraConfig;
    /**
     * The one main view for the whole session. Mode 0 reuses it rather than building a new one,
     * and clearAdView hides its ad slot.
     */
    private EditorViewMain mEditMainView;
    /**
     * Read from "shareActivityCallFromGallery" with a default of 1. A value of 2 makes
     * initOnlineEvent label the session "edit".
     */
    public int mFromActivity;
    /**
     * The tool requested at launch. run() reads it again after loading to decide whether a face
     * check must come before startFaceBeauty.
     */
    private int mCurrMode;


    /**
     * Holds "activity", "edit" or "selfie", as set in initOnlineEvent. It is passed to the stamp
     * view and to the main view as the entry source.
     */
    public String FROM_ACTIVITYY = "";


    private boolean mDownToEditor = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch trace timestamp is recorded before super.onCreate so the measurement includes
        // the base class setup.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.selfie.editor.advance.EditorActivity");
        super.onCreate(savedInstanceState);
        // The shared appContext is set before the engine and views are built, because later code
        // reads mConfig.appContext to construct views and log events.
        AppConfig.getInstance().appContext = getApplicationContext();
        mCameraConfig = CameraConfig.getInstance(getApplicationContext());

        // This must run before the load thread starts. run() and onPause both read mThirdPart.
        ensureThirdPart();

        mEngine = new EditEngine(getApplicationContext());
        // Set default editorview
        mEditMainView = new EditorViewMain(this, mEngine);
        
        mEditMainView.showBottomItem();
        mEditorView = mEditMainView;
        // A value of 0 (the default) keeps the main view.
        mCurrMode = getIntent().getIntExtra("extra_switch_mode", 0);
        
        // open the requested editor directly
        if(mCurrMode != 0 && (getCheckFace(mCurrMode) || getCheckEditor(mCurrMode))) {
       	 	// Marks a direct entry. Because the flag is true, setEditorView skips ensureFace (no
       	 	// image is loaded yet), builds the view with false as its last argument, and loadImage
       	 	// skips the display animation. For example, extra 6 passes getCheckFace and builds
       	 	// EditorViewFaceWhiten at once; face detection waits until run() finishes loading.
       	 	// Modes outside both lists, such as 11 or 13, stay on the main view.
       	 	mIsEnsureVisible = true;
            setEditorView(mCurrMode);
            mEngine.setEditMode(mCurrMode);
        }
        if (mEditorView instanceof EditorViewMain) {
            // The beauty-click event is logged only when the screen stays on the main view.
            OnEventKeys.onEventWithArgs(mConfig.appContext, "editpage_item_action_click", "type", "beauty");
        }
        // The content and handler are set before the load thread starts, so the load thread's UI
        // callbacks and the view's messages find them in place.
        setContentView(mEditorView);
        mEditorView.setHandler(mHandler);

        // start to load image
        mLoadThread = new Thread(this);
        // From here run() executes on its own thread, alongside the UI thread, until the image is
        // in the engine.
        mLoadThread.start();

        // create image saver
        mImageSaver = new ImageSaver();
        // Read from "shareActivityCallFromBrowse", with a default of 1.
        bigPoto = getIntent().getIntExtra("shareActivityCallFromBrowse", 1);

        mFromActivity = getIntent().getIntExtra("shareActivityCallFromGallery", 1);

        // This must come after setContentView, because it looks up box_ad inside mEditorView.
        initAds();
        // When the "sticker_type" extra is present, this queues a switch to the stamp tool. The
        // switch therefore runs after onCreate, through handleMessage.
        initOnlineEvent();

        mDownToEditor = getIntent().getBooleanExtra("down_to_editor", false);
    }

    private void initAds(){
        // VIP users get the ad slot hidden and no gift box at all.
        if(mConfig.isVipAds())
        {
            if(mEditorView.findViewById(R.id.box_ad) != null)
                mEditorView.findViewById(R.id.box_ad).setVisibility(View.GONE);
            return;
        }
        if (mHandler != null) {
            // Posted rather than run inline, so the gift box is built after onCreate returns. It
            // binds to the box_ad of whatever view is current at that moment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    interstitialGiftBox = new InterstitialGiftBox(EditorActivity.this, (ImageView)mEditorView.findViewById(R.id.box_ad));
                }
            });
        }
    }
    
    private boolean loadImage() {
        // Runs on the load thread. It picks the image Uri from the intent, then tries a file path,
        // then a resolved provider path, then the Uri itself. It returns whether the engine loaded
        // something.
        Intent  intent      = getIntent();
        String  action      = intent.getAction();
        boolean bResult     = false;

        try {
            // ACTION_SEND carries the image in EXTRA_STREAM. ACTION_EDIT prefers the data Uri and
            // falls back to EXTRA_STREAM. Any other action uses only the data Uri.
            if (null != action && action.equals(Intent.ACTION_SEND)) {
                mUri = (Uri)intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
            } else if (null != action && action.equals(Intent.ACTION_EDIT)) {
                mUri = intent.getData();
                if (mUri == null) {
                    mUri = (Uri)intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                }
            } else if (intent.getData() != null) {
                mUri = intent.getData();
            }
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch(IllegalArgumentException e) {
            return bResult;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        
        // With no Uri the method logs and returns false. run() can then still go on if the engine
        // already holds a bitmap.
        if (null != mUri) {
            // Only the main view gets the Uri here. Other views get it when the user returns to
            // mode 0, which calls setUri again.
            if(mEditorView instanceof EditorViewMain) {
                 mEditorView.setUri(mUri);
            }
            
            if ("file".equalsIgnoreCase(mUri.getScheme())) {
                bResult = mEngine.loadImage(mUri.getPath());
            } else {
            	String path = null;
				try {
					// Any exception from resolving leaves path null, so the Uri fallback below
					// runs instead.
					path = transUri(mUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
                if (!TextUtils.isEmpty(path)) {
                    bResult = mEngine.loadImage(path);
                } else {
                    bResult = false;
                }

                // The engine gets a second chance with the Uri itself when there was no usable
                // path or loading from the path failed.
                if (!bResult) {
                    bResult = mEngine.loadImage(mUri);
                }
            }

            // The view animation must run on the UI thread because this method runs on the load
            // thread. On direct entry it is skipped because run() starts face beauty instead.
            this.runOnUiThread(new Runnable() {
            	@Override
            	public void run() {
            		if(!mIsEnsureVisible && null != mEditorView) {
            			mEditorView.startDisplayViewAnim();
            		}
            	}
            });
        } else {
            LogUtil.logE(TAG, "No image iput, exit.");
        }

        return bResult;
    }
    /**
     * 外部资源图片地址解析
     */
    public String transUri(Uri uri) throws Exception{
        // Stays null when the Uri matches none of the three prefixes. loadImage then falls back to
        // loading the Uri.
        String type = null;

        String IMAGE_URI_ROOT = "content://" + getPackageName() +".provider/images/";
        String FILE_URI_ROOT = "content://" + getPackageName() + ".provider/root/";
        String INTERNAL_URI_ROOT = "content://" + getPackageName() + ".provider/files/";

        // The whole Uri string is percent-decoded before the prefix checks, so "%20" becomes a
        // space in the resulting path. URLDecoder also turns "+" into a space.
        String ori = URLDecoder.decode(uri.toString());

        if(ori.startsWith(IMAGE_URI_ROOT)){
            String subUri = ori.substring(IMAGE_URI_ROOT.length(), ori.length());
            type = pathInside(Environment.getExternalStorageDirectory(), subUri);
        } else if (ori.startsWith(FILE_URI_ROOT)){
            String subUri = ori.substring(FILE_URI_ROOT.length(), ori.length());
            // The remainder after the "root" prefix becomes the path itself. A remainder without a
            // leading separator resolves against the process working directory when made absolute.
            File pathFile = new File(subUri);
            type=pathFile.getAbsolutePath();
        } else if (ori.startsWith(INTERNAL_URI_ROOT)){
            String subUri = ori.substring(INTERNAL_URI_ROOT.length(), ori.length());
            type = pathInside(new File(getFilesDir().getPath()), subUri);
        }

        return type;

    }

    private static String pathInside(File base, String subUri) throws IOException {
        // The file is resolved against base, and both paths are canonicalised, which removes ".."
        // and follows links. A path is returned only if it equals base or starts with base plus a
        // separator. With base "/data/files", "../x" resolves to "/data/x" and gives null, and
        // "/data/files2/x" is also rejected because of the separator. The returned value is the
        // absolute path, not the canonical one.
        File pathFile = new File(base, subUri);
        String basePath = base.getCanonicalPath();
        String filePath = pathFile.getCanonicalPath();
        if (filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            return pathFile.getAbsolutePath();
        }
        return null;
    }

    private Rect loadFaces() {
        // Returns null when the engine or its makeup engine is gone, or when no face is found.
        // Several callers ignore the result and call it only to refresh the engine's face data.
        Rect rcFace = null;
        if(mEngine != null && mEngine.getMaekupEngine() != null) {
        	rcFace = mEngine.getMaekupEngine().detectFace();
        }
        
        
        return rcFace;
    }

    @Override
    public void finish() {
        // The engine must not be destroyed while the load thread may still use it. A wait dialog
        // therefore joins the thread in the background and then sends message 4098 to mHandler.
        // super.finish is not called on this path.
        if (mLoadThread != null && mLoadThread.isAlive()) {
            Util.startBackgroundJob(this, null, getResources().getString(R.string.edt_dlg_wait), 
                    new Runnable() {
                        @Override
                        public void run() {
                            Util.joinThreadSilently(mLoadThread);
                            mLoadThread = null;
                            mHandler.sendEmptyMessage(4098);
                        }
                    }, mHandler);
        } else {
            if (null != mLoadThread) {
                mLoadThread = null;
            }

            if (null != mEngine) {
                // Destroying and nulling the engine here means onDestroy's null check skips a
                // second destroy.
                mEngine.destroy();
                mEngine = null;
            }
            
            super.finish();
        }
    }

    /**
     * True only for ACTION_SEND or ACTION_EDIT launches, as set in ensureThirdPart. Such sessions
     * end when the screen pauses, and run() will not reuse an old bitmap after a failed load.
     */
    private boolean mThirdPart = false;
    @Override
    protected void onPause() {
        // facePointOpened is set just before FacePointActivity starts and cleared in onResume, so
        // leaving for face marking does not end a third-party session. Any other pause finishes
        // it.
        if (mThirdPart && !facePointOpened) {
            finish();
        }
        mEditorView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.selfie.editor.advance.EditorActivity");
        ShareAds.loadAd(this);
        // Clearing this on return means only the pause caused by launching FacePointActivity is
        // exempt.
        facePointOpened = false;
        // isResume starts true and is set again after the user is sent to app settings. The
        // storage permission is therefore requested on the first resume and on the return from
        // settings.
        if(isResume) {
            PermissionUtil.requestExternalStoragePermission(this);
            isResume = false;
        }
        mEditorView.onResume();
        super.onResume();
        OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(), "edit_onresume");
    }

    @Override
    public void onBackPressed() {
        // The current view gets the first chance to consume back, and returning here skips the
        // quit logic.
        if(mEditorView.onBackPressed()) {
            return;
        }
                
        // A confirmation appears only when the view is modified and the shared history is not at
        // index 0.
        if(mEditorView.isModified() && 0 != EditorHistory.getInstance().getIndex()) {
            final Dialog dialog = NoticeDialog.showNormalAlterDialog(this,
                    getResources().getString(R.string.edt_lnl_quitmsg), null, null);

            (dialog.findViewById(R.id.alter_dialog_confirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is asked again on confirm. If it consumes the event, the dialog
                    // stays open and nothing else happens.
                    if(mEditorView.onBackPressed()) {
                        return;
                    }
                    
                    dialog.dismiss();
                    mHandler.sendEmptyMessage(4098);
                    setMobclickAgent();
                }
            });

            (dialog.findViewById(R.id.alter_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        else
        {
            // The caller gets RESULT_OK only if saveData has written a file in this session.
            setResult((null==mSavePath) ? RESULT_CANCELED : RESULT_OK);
            OnEvent_2_18.onEventMainAct(EditorActivity.this, "edit_back_click");
            finish();
        }
    }

    private void setMobclickAgent() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The lifecycle fragments see every result first, whatever the result code.
        onLifeFragmentOnActivityResult(requestCode, resultCode, intent);
        if (RESULT_OK == resultCode) {
        	switch(requestCode) {
        	case REQUESTCODE_TEXT_EDIT:
        		String text = intent.getStringExtra(EXTRA_TEXT_STRING);
        		// Empty text is ignored. The text is applied only if the current view is still a
        		// font view, because the user may have switched tools meanwhile.
        		if(!TextUtils.isEmpty(text)) {
        			if(mEditorView instanceof EditorViewFont) {
        				((EditorViewFont)mEditorView).resetText(text);
        			}
        		}
        		break;
            case REQUEST_CODE_FACE:
            	{
	                // The FaceInfo marked in FacePointActivity replaces the engine's face. If the
	                // engine is gone, run() is called on this thread, which reloads the image
	                // before the mode handling below.
	                FaceInfo fi = (FaceInfo)intent.getParcelableExtra("face_info");
	                if (null != mEngine && null != mEngine.getMaekupEngine()) {
	                	mEngine.getMaekupEngine().setFace(fi);
	                    loadFaces();
	                } else {
	                    run();
	                }
	                
	                // target_mode is the tool id given to showEnsureFaceDialog. For example, if
	                // mode 8 found no face and the user marked one, the result carries 8 and
	                // switchEditorMode(8, 0) runs ensureFace again against the new face. On direct
	                // entry the already-built view just starts face beauty.
	                int nTargetMode = intent.getIntExtra("target_mode", 0);
	                if (mIsEnsureVisible) {
	                	mEditorView.startFaceBeauty();
                    }else{
	                	switchEditorMode(nTargetMode, 0);
	                }
            	}
                break;
            case REQUEST_CODE_SHARE:
                if(intent != null && intent.hasExtra("toback"))
                {
                    // When "toback" names another class, the result is passed up unchanged and
                    // this screen finishes. When it names this class, the editor stays open.
                    if(!getClass().getCanonicalName().equals(intent.getStringExtra("toback")))
                    {
                        Intent intent2 = new Intent();
                        intent2.putExtra("toback", intent.getStringExtra("toback"));
                        setResult(RESULT_OK, intent2);
                        finish();
                    }
                }
                break;
            default:
                break;
        	}

            // This second switch runs for every RESULT_OK, whatever the request code. A missing
            // intent counts as return type 0.
            int returnType = intent != null ? intent.getIntExtra("shareActivityReturnType", 0) : 0;
            Log.v("requestCode", "returnType：" +returnType);
            switch (returnType)
            {
                case ShareActivity.RETURN_TYPE_HOME: {
                    Intent intent2 = new Intent();
                    intent2.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_HOME);
                    setResult(RESULT_OK, intent2);
                    finish();
                    break;
                }
                case ShareActivity.RETURN_TYPE_CAMERA: {
                    Intent intent2 = new Intent();
                    intent2.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_CAMERA);
                    setResult(RESULT_OK, intent2);
                    finish();
                    break;
                }
                case ShareActivity.RETURN_TYPE_OPEN_STICKER:
                    Log.v(TAG, "RETURN_TYPE_OPEN_STICKER");
                    // Message 12291 with arg1 2 is handled as switchEditorMode(2, 0), which opens
                    // the stamp view.
                    Message msgSwitch = Message.obtain(mHandler, 12291, 2, 0);
                    mHandler.sendMessage(msgSwitch);
                    break;
                case ShareActivity.RETURN_TYPE_OPEN_COLLAGE: {
                    Intent intent0 = new Intent();
                    intent0.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
                    setResult(RESULT_OK, intent0);
                    finish();
                    break;
                }
                case ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP: {
                    Intent intent1 = new Intent();
                    intent1.putExtra(ShareActivity.KEY_RETURN_TYPE, ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP);
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
                }
                default:
                    break;
            }
        } else if (requestCode == REQUEST_CODE_FACE) {
            // A cancelled face marking on direct entry falls back to the main view, because the
            // requested face tool cannot run without a face.
            if (mIsEnsureVisible) {
            	switchEditorMode(0, 0);
        	}
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @SuppressLint("NewApi")
	@Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // Saves in a background job without opening sharing. Exceptions are ignored, so a failed
        // save shows nothing.
        case 12290:
            Util.startBackgroundJob(this, "", "", new Runnable() {
                @Override
                public void run() {
                    try {
                        saveData(false);
                    }catch(Exception e){
                        ;
                    }
                }
            }, mHandler);

            break;
        case 12291:
           // arg1 is the tool id. arg2 is only carried along when switchEditorMode has to wait for
           // the load thread.
           switchEditorMode(msg.arg1, msg.arg2);
            break;
       
        case 12292:
            // Runs face detection again on the current engine image.
            loadFaces();
            break;
            
        case 12293:
        	
        	break;
            
        	
        case 12294: {
            // Lets a view trigger the same path as the hardware back key.
            onBackPressed();
        }
            break;
        case 12295:{
            ShareAds.loadAd(this, null, null);
            // Taps closer together than the double-tap timeout are ignored. For example, with a
            // 300 ms timeout, a second tap 200 ms after the first does nothing.
            if (System.currentTimeMillis() - mLastTimeClickSave > ViewConfiguration.getDoubleTapTimeout()) {
                mLastTimeClickSave = System.currentTimeMillis();
                Util.startBackgroundJob(this, "", "", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Passing true forces a file even for an unmodified image when none
                            // has been saved yet, so ShareActivity always gets mSaveUri and
                            // mSavePath. A repeated share of an unmodified image reuses the
                            // earlier file.
                            saveData(true);
                            OnEvent_2_40.onEventWithArgs(EditorActivity.this,"edit_saveShare_click",getSaveMap());
                            Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
                            intent.setData(mSaveUri);
                            if(getIntent().getStringExtra("sticker_type") != null)
                                intent.putExtra("sticker_type", true);
                            Intent mediaScannerIntent;
                            mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScannerIntent.setData(Uri.fromFile(new File(mSavePath)));
                            sendBroadcast(mediaScannerIntent);
                            intent.putExtra("shareImagePath", mSavePath);
                            intent.putExtra("shareActivityCallFromGallery", 2);
                            startActivityForResult(intent, REQUEST_CODE_SHARE);
                        }catch (Exception e)
                        {
                            // The toast is posted to mHandler because this catch block runs inside
                            // the background job.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShortToast(mConfig.appContext, R.string.file_save_failed);
                                }
                            });
                        }
                    }
                }, mHandler);

                break;
            }
        }
            break;

        case 12296: {
        	if(mEditorView instanceof EditorViewFont) {
	        	// The current text goes into the editor activity. The ClassCastException case
	        	// leaves without starting it.
	        	Intent intent = new Intent(this, TextEditBlurActivity.class);
	        	try {
	        		String text = ((EditorViewFont)mEditorView).getText();
	        		intent.putExtra(EXTRA_TEXT_STRING, text);
	        	}
	        	catch(ClassCastException e) {
	        		break;
	        	}
	        	startActivityForResult(intent, REQUESTCODE_TEXT_EDIT);
        	}
        }
            break;

        case EditorViewStamp.MSG_GOTO_STAMP_STORE:
            // Opens the shop route at category 7 for stamp packs. The filter view uses category 4.
            Router.getInstance().build("shop").putExtra("packageCategoryId", 7).exec(this);
            break;

        case 28673:{
            // This message is sent 500 ms after each tool switch. The percent animation runs only
            // if the new view's percent text is visible by then.
            if(mEditorView.mPercentTxt.getVisibility() == View.VISIBLE)
                mEditorView.startPercentPushOnAnim();
        }
            break;

        default:
            super.handleMessage(msg);
        }
    }

    private HashMap getSaveMap() {
        // Collects the engine's recorded filter, makeup, sticker and slider values as analytics
        // arguments. Both the save event and the share event use this map.
        HashMap<String,String> map = new HashMap<>();
        map.put("Filter", mEngine.mSaveFilterName);
        map.put("Makeup",mEngine.mSaveOneKeyBeautify);
        map.put("Stickers",mEngine.mSaveStickerName);
        map.put("Smooth",mEngine.mSaveSmoothProgress);
        map.put("Lighten",mEngine.mSaveWhiteProgress);
        map.put("Slim",mEngine.mSaveTrimProgress);
        map.put("BigEye",mEngine.mSaveBigEyeProgress);
        map.put("RemoveDarkCircles",mEngine.mSaveEyeCircleProgress);
        map.put("LightEyes",mEngine.mSaveEyeLightEyesProgress);
        map.put("CleanTeeth",mEngine.mSaveCleanTeethProgress);
        return map;
    }

    /**
     * Runs one engine save at a time on its own thread. saveAsync waits for any earlier save
     * first, and the getters block until the current save ends. run() saves only when the view
     * reports a change, so otherwise mSavedUri keeps its previous value, which may be null.
     */
    private class ImageSaver implements Runnable {
        private Thread mSaveThread = null;
        private Uri mSavedUri = null;
        
        public ImageSaver() {
            
        }
        
        public void saveAsync() {
            waitSaveDone();
            
            mSaveThread = new Thread(this);
            mSaveThread.start();
        }
        
        public boolean isSaveDone() {
            return mSaveThread == null || !mSaveThread.isAlive();
        }
        
        public void waitSaveDone() {
            if (!isSaveDone()) {
                try {
                    mSaveThread.join();
                } catch (InterruptedException e) {
                }
                mSaveThread = null;
            }
        }
        
        public void waitSaveDoneWithDialog(final Runnable callback) {
            // The join happens inside a background job. The callback is then posted to mHandler
            // rather than run on the waiting thread.
            Util.startBackgroundJob(EditorActivity.this, "", "", new Runnable() {
                @Override
                public void run() {
                    ImageSaver.this.waitSaveDone();
                    mHandler.post(callback);
                }
            }, mHandler);
        }
        
        public Uri getSavedUri() {
            waitSaveDone();
            return mSavedUri;
        }
        
        public String getSavedPath() {
            waitSaveDone();
            // Returns the engine's own savePath, which is separate from the activity's mSavePath.
            return mEngine.savePath;
        }
        @Override
        public void run() {
            if (mEditorView.isModified()) {
                mSavedUri = mEngine.saveToUri();
                mEditorView.onSave();
            }
        }
    }
    
    private void saveData(boolean isRunOnUiThread) {
        // Writes only when the image changed, or when sharing needs a file and none exists yet.
        // Example: on the first share of an unmodified image mSavePath is null, so a file is
        // written; on the second share nothing new is written.
        if (mEditorView.isModified() || (isRunOnUiThread && mSavePath == null)) {
            long timeTaken = System.currentTimeMillis();
            // The same timestamp names the JPEG and is stored with the MediaStore entry.
            mSavePath = CameraUtil.createJpegPath(timeTaken);
            StorageUtil.ensureOSXCompatible();
            ShaderUtil.compressBitmapToJpeg(mEngine.saveToBitmap(), mSavePath);

            mSaveUri = StorageUtil.insertImageToMediaStore(mSavePath, timeTaken, 0, 0L, null, getContentResolver());

            mEditorView.onSave();

            Intent mediaScannerIntent;
            mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScannerIntent.setData(Uri.fromFile(new File(mSavePath)));
            sendBroadcast(mediaScannerIntent);

            // A plain save logs its own event here. The share path logs "edit_saveShare_click" in
            // handleMessage instead.
            if(!isRunOnUiThread) {
                OnEvent_2_19.onEventWithArgs(this, "edit_save_click", getSaveMap());
            }
        }
    }
    
    private void viewAdUri(Uri adUri) {
        // Opens adUri with ACTION_VIEW. If no app handles it, a second fixed page Uri built with
        // this package name is tried, and a toast shows when that also has no handler.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, adUri));
        } catch (ActivityNotFoundException e) {
            adUri = Uri.parse("http://www.photo-editor.example/?pkg=" + getPackageName());
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, adUri));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when the current editor view is kept, false when a new editor view was set.
     */
    private boolean setEditorView(int viewId) {
    	
        // Every case follows one pattern: build the tool's view only if the current view is not
        // already that type, and for face tools only if this is a direct entry or ensureFace finds
        // a face. Otherwise the method returns true and the old view stays while any no-face
        // dialog is shown. Ids without a case, such as 1, 3 or 13, throw RuntimeException.
        switch (viewId) {
            case 0:
                // Mode 0 reuses mEditMainView. Its bottom items, history buttons, tag icon and Uri
                // are refreshed because another tool may have changed the engine meanwhile.
                if (mEditorView instanceof EditorViewMain)
                {
                    return true;
                }
                mEditMainView.hideBottomItem();
                mEditMainView.updatePreviousNextStatus();
                mEditMainView.setEditorTagIcon();
                mEditorView = mEditMainView;
                mEditorView.setUri(mUri);
                break;

            case 2:
                if (!(mEditorView instanceof EditorViewStamp))
                {
                    // The stamp view's unlock and purchase requests go to this activity's dialog
                    // methods.
                    mEditorView = new EditorViewStamp(this, mEngine, new EditorViewStamp.OnEditorStampListener() {
                        @Override
                        public void unLockResource(ResourceInfo info,OnBoolResultListener listener) {
                            EditorActivity.this.unLockResource(info,listener);
                        }

                        @Override
                        public void showPurchaseUnlockDialog(final boolean unlocked, final OnBoolResultListener listener) {
                            EditorActivity.this.showPurchaseUnlockDialog(unlocked, listener);
                        }
                    });
                    ((EditorViewStamp) mEditorView).setFromActivity(FROM_ACTIVITYY);
                    break;
                }
                return true;
            case 4:
                if (!(mEditorView instanceof EditorViewFilter))
                {
                    // The filter view keeps the last chosen filter index in CameraConfig, so it
                    // survives across sessions. Its store button opens the shop at category 4.
                    mEditorView = new EditorViewFilter(EditorActivity.this, mEngine, new EditorViewFilter.OnDownFilterListener() {
                        @Override
                        public void onFilterSelect(int index) {
                            mCameraConfig.setLastFilterIndex(index);
                        }

                        @Override
                        public void onDownFilterStore() {
                            Router.getInstance().build("shop").putExtra("packageCategoryId", 4).exec(EditorActivity.this);
                        }

                        @Override
                        public int getLastFilterIndex() {
                            return CameraConfig.getInstance(
                                    EditorActivity.this.getApplicationContext()
                            ).getLastFilterIndex();
                        }

                        @Override
                        public void showShareUnlockDialog(ResourceInfo info, OnBoolResultListener listener) {
                            EditorActivity.this.showShareUnlockDialog(info, listener);
                        }

                        @Override
                        public void showPurchaseUnlockDialog(final boolean unlocked, final OnBoolResultListener listener) {
                            EditorActivity.this.showPurchaseUnlockDialog(unlocked, listener);
                        }
                    }, !mIsEnsureVisible);
                    com.melnetor.selfie.AppConfig.getInstance().useFeature("filter_new");
                    break;
                }
                return true;
            case 5: {
                if (!(mEditorView instanceof EditorViewCrop)) {
                    mEditorView = new EditorViewCrop(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
            case 6: {
                // On direct entry the face check is skipped because no image is loaded yet; run()
                // repeats it after loading. On a normal switch a failed ensureFace returns true
                // and keeps the current view.
                if(!(mEditorView instanceof EditorViewFaceWhiten) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewFaceWhiten(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
                
                
            case 7: {
                if(!(mEditorView instanceof EditorViewFaceTrim) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewFaceTrim(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
            case 8: {
                if(!(mEditorView instanceof EditorViewEnlargeEyes) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewEnlargeEyes(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }

            case 9: {
                if(!(mEditorView instanceof EditorViewEyeShine) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewEyeShine(mConfig.appContext, mEngine, !mIsEnsureVisible, mOnEditBeautyListener);
                    break;
                }
                return true;
            }
            case 10: {
                if(!(mEditorView instanceof EditorViewEyeCircle) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewEyeCircle(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
                
            case 11: {
                if(!(mEditorView instanceof EditorViewEyeBag) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewEyeBag(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
                
            case 12: {
                if(!(mEditorView instanceof EditorViewDeblemish) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewDeblemish(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
                
            case 14: {
                if(!(mEditorView instanceof EditorViewFaceSoften) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewFaceSoften(mConfig.appContext, mEngine, !mIsEnsureVisible, mOnEditBeautyListener);
                    break;
                }
                return true;
            }
                
                
            case 15: {
                // Face color, frame, rotate, font, graffiti, particle and reshape build their
                // views without any face check.
                if(!(mEditorView instanceof EditorViewFaceColor)) {
                    mEditorView = new EditorViewFaceColor(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
                
                
            case 16: {
                if(!(mEditorView instanceof EditorViewFrame)) {
                    mEditorView = new EditorViewFrame(this, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
                
                
            case 17: {
                if(!(mEditorView instanceof EditorViewTeethWhiten) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewTeethWhiten(mConfig.appContext, mEngine, !mIsEnsureVisible, mOnEditBeautyListener);
                    break;
                }
                return true;
            }
            
            case 18: {
                if(!(mEditorView instanceof EditorViewFleckerRemove) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewFleckerRemove(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
                
            case 19: {
                if(!(mEditorView instanceof EditorViewThinOfWing) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewThinOfWing(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
            
            case 20: {
                
                if(!(mEditorView instanceof EditorViewRotate)) {
                    mEditorView = new EditorViewRotate(mConfig.appContext, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
            case 21: {
                if(!(mEditorView instanceof EditorViewFont)) {
                	mEditorView = new EditorViewFont(this , mEngine , !mIsEnsureVisible);
                    AppConfig.getInstance().useFeature("editor_font_new");
                    break;
                }
                return true;
            }
            case 22: {
                if(!(mEditorView instanceof EditorViewGraffiti)) {
                	// Graffiti and one-key beautify also receive mHandler so they can post
                	// messages to handleMessage.
                	mEditorView = new EditorViewGraffiti(this, mEngine, mHandler, !mIsEnsureVisible);
                    AppConfig.getInstance().useFeature("editor_graffiti_new");
                    break;
                }
                return true;
            }
            case 23: {
                if(!(mEditorView instanceof EditorViewParticle)) {
                    mEditorView = new EditorViewParticle(this, mEngine, !mIsEnsureVisible);
                    AppConfig.getInstance().useFeature("editor_particle_new");
                    break;
                }
                return true;
            }
            case 24: {
                if(!(mEditorView instanceof EditorViewOneKeyBeautify) && (mIsEnsureVisible || ensureFace(viewId))) {
                    mEditorView = new EditorViewOneKeyBeautify(this, mHandler, mEngine, !mIsEnsureVisible);
                    break;
                }
                return true;
            }
            case 25: {
            	if(!(mEditorView instanceof EditorViewReshape)) {
            		mEditorView = new EditorViewReshape(mConfig.appContext, mEngine, !mIsEnsureVisible, mOnEditBeautyListener);
            		break;
            	}
            	return true;
            }
            default:
                throw new RuntimeException();
        }
        
        return false;
    }

    private void switchEditorMode(final int viewId, final int arg) {
        // Load thread is still running, waiting it
        if (mLoadThread != null && mLoadThread.isAlive()) {
            Util.startBackgroundJob(this, null, getResources().getString(R.string.edt_dlg_wait), 
                    new Runnable() {
                        @Override
                        public void run() {
                            Util.joinThreadSilently(mLoadThread);
                            mLoadThread = null;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switchEditorMode(viewId, arg);
                                }
                            });
                        }
                    }, mHandler);
            return;
        }
        
        if (mEngine != null) {
            final EditorViewBase oldView = mEditorView;
            // Cleared before building, so every switch after the first does real face checks and
            // builds views with the normal flag.
            mIsEnsureVisible = false;
            // No animation or mode change happens when the view was kept, for example when the
            // same tool was chosen or no face was found.
            if (setEditorView(viewId)) {
                return;
            }
            mEditorView.setHandler(mHandler);

            // Triggers message 28673 after half a second, so the percent animation starts once the
            // new view is likely on screen.
            mHandler.sendEmptyMessageDelayed(28673, 500);
            mEngine.setEditMode(viewId);
            // The new view is not shown until the old one's leave animation ends. Then, on the
            // handler, the old view is destroyed, the new one becomes the content and its enter
            // animation starts.
            oldView.startLeaveAnimation(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            oldView.onDestory();
                            setContentView(mEditorView);
                            mEditorView.startEnterAnimation();
                        }
                    });
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationStart(Animation animation) {}
            });
        }
    }


    private boolean ensureFace(int viewId) {
        boolean flag = true;

        // Detection runs on the current engine image, and the current view is told whether a face
        // was found.
        Rect rcFace = mEngine.getMaekupEngine().detectFace();
        if (mEditorView != null) {
            mEditorView.whetherFaceDetected(rcFace != null);
        }

        if (null == rcFace) {
            if (mIsEnsureVisible && null != mEditorView) {
                // On direct entry the tool's view is already on screen without a face, so its
                // display is redrawn before the dialog appears over it.
                mEditorView.mDispView.invalidate();
            }
            flag = false;
            
            showEnsureFaceDialog(viewId);
        }
        return flag;
    }

    private void showEnsureFaceDialog(final int viewId) {
    	
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(EditorActivity.this, getResources().getString(R.string.edt_lbl_noface), 
            null, null);

        (dialog.findViewById(R.id.alter_dialog_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing until mUri is known. isClickConfirm stops the dismiss
                // listener from returning to the main view, and facePointOpened stops onPause from
                // finishing a third-party session.
                if (mUri != null) {
                    isClickConfirm = true;
                	facePointOpened = true;
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mConfig.appContext, FacePointActivity.class);
                    intent.setData(mUri);
                    // The key is the current time in whole seconds, cast to int. A writable
                    // ARGB_8888 copy of the edit bitmap is stored under it in the shared AppConfig
                    // map, and FacePointActivity receives the same key. A failed copy is only
                    // logged, and the activity starts anyway.
                    int nKey = (int)(System.currentTimeMillis()/1000);
                    intent.putExtra("editoract_uniq_key", nKey);
                    try {
                        mAppConfig.mSparseEditorBmp.put(nKey, mEngine.getEditBitmap().getBitmap().copy(Bitmap.Config.ARGB_8888, true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("target_mode", viewId);
                    startActivityForResult(intent, REQUEST_CODE_FACE);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Enter", "1");
                    OnEvent_2_18.onEvent(mConfig.appContext, "edit_locate_askdialog_click", map);
                }
            }
        });

        (dialog.findViewById(R.id.alter_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On direct entry the requested face tool cannot work, so cancelling falls back to
                // the main view.
                if (mIsEnsureVisible) {
                	switchEditorMode(0, 0);
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Enter", "0");
                OnEvent_2_18.onEvent(mConfig.appContext, "edit_locate_askdialog_click", map);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal other than confirm, such as the back key, sends a direct entry
                // back to the main view. The flag is then reset so the next dialog starts clear.
                if(!isClickConfirm && mIsEnsureVisible) {
                	switchEditorMode(0, 0);
                }
                isClickConfirm = false;
            }
        });
    }
    
    /**
     * Lets beauty views reach this activity, its purchase dialog and the face rectangle.
     * getFaceRect runs a fresh detection on every call through loadFaces.
     */
    private EditorViewBaseBeauty.OnEditBeautyListener mOnEditBeautyListener =
            new EditorViewBaseBeauty.OnEditBeautyListener() {
        @Override
        public android.app.Activity getActivity() {
            return EditorActivity.this;
        }

        @Override
        public void showPurchaseUnlockDialog(boolean unlocked, OnBoolResultListener listener) {
            EditorActivity.this.showPurchaseUnlockDialog(unlocked, listener);
        }

        @Override
        public Rect getFaceRect() {
            return loadFaces();
        }
        
    };

	/**
	 * Read from "shareActivityCallFromBrowse" in onCreate.
	 */
	public int bigPoto;
	/**
	 * The "sticker_type" extra. When present, initOnlineEvent opens the stamp tool and later
	 * selects this sticker.
	 */
	private String stickerType;
    /**
     * True only between confirming the no-face dialog and the next onResume.
     */
    boolean facePointOpened = false;
    private boolean isClickConfirm = false;
    /**
     * Time of the last accepted save-and-share tap, used by message 12295 to ignore quick repeats.
     */
    public long mLastTimeClickSave = 0;

    /**
     * True only from a direct launch into a tool until the first switchEditorMode. While true,
     * face checks and display animations are deferred to run().
     */
    public boolean mIsEnsureVisible = false;

    @Override
    public void run() {
        if (loadImage()) {
            // A successful load makes the loaded bitmap the first entry of the shared history.
            // onBackPressed compares against index 0 of this history.
            EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// On direct entry, a tool that needs no face starts at once. A face tool
					// starts only if ensureFace finds a face; otherwise ensureFace shows the
					// marking dialog. For example, direct mode 21 starts immediately, while mode 6
					// on a faceless photo opens the dialog.
					if (mIsEnsureVisible) {
						if(!getCheckFace(mCurrMode) || ensureFace(mCurrMode)) {
                            mEditorView.startFaceBeauty();
						}
					}else{
						loadFaces();
					}
				}
			});
        }
        else if (mEngine != null && mEngine.getEditBitmap() != null && mEngine.getEditBitmap().getBitmap() != null && !mThirdPart) {
            EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsEnsureVisible) {
                        if(!getCheckFace(mCurrMode) || ensureFace(mCurrMode)) {
                            mEditorView.startFaceBeauty();
                        }
                    }else{
                        loadFaces();
                    }
                }
            });
        }
        else {
            // Otherwise the load-failure string id goes to mHandler as arg1 of message 4100,
            // followed by message 4098.
            Message.obtain(mHandler, 4100, R.string.edt_tst_load_failed, 0).sendToTarget();
            mHandler.sendEmptyMessage(4098);
        }
    }
    
    /**
     * Tool ids whose direct entry needs a face check in run(). setEditorView also checks faces for
     * 11 and 12, but those ids and 15 appear in neither this list nor getCheckEditor, so onCreate
     * does not open them directly.
     */
    private boolean getCheckFace(int index) {
        if (index == 24 ||
        	index == 14 ||
        	index == 6 ||
        	index == 7 ||
        	index == 8 ||
        	index == 10 ||
        	index == 9 ||
        	index == 17 ||
        	index == 18 ||
        	index == 19
                ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Tool ids that onCreate may open directly without any face requirement.
     */
    private boolean getCheckEditor(int index) {
        if (index == 4 ||
                index == 2 ||
                index == 5 ||
                index == 20 ||
                index == 16 ||
                index == 23 ||
                index == 21 ||
                index == 25 ||
                index == 22 )
        {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showShareUnlockDialog(ResourceInfo downing, OnBoolResultListener listener) {
        new ResourceUnlockUtil().showShareUnlockDialog(this, downing, listener);
    }

    @Override
    public void showPurchaseUnlockDialog(boolean unlocked, OnBoolResultListener listener) {
        // The purchase dialog lists the paid resources the current view has in use.
        List<ResourceInfo> list = mEditorView.getUsedPurchaseResourceInfoList();
        new ResourcePurchaseUtil().showPurchaseUnlockDialog(list, unlocked, this, listener);
    }

    @Override
    public void downloadResourcePage(ResourceInfo downing, ResourceDownloadListener listener) {
        ShopResourceManager srm = new ShopResourceManager(this);
        // The ResourceInfo is converted to the shop model before the package download starts, and
        // progress goes to the given listener.
        srm.downloadResourcePackage(
                ResourceUtil.translationTo(downing),
                false, listener);
    }

    @Override
    public void unLockResource(ResourceInfo downing, OnBoolResultListener listener) {
        // A null resource is ignored, and the listener is not called.
        if (null != downing) {
            new ResourceUnlockUtil().showShareUnlockDialog(this, downing, listener);
        }
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    private  void initOnlineEvent(){
        Message msgSwitch;
        // Sets the entry source: a sticker extra means "activity", a gallery extra of 2 means
        // "edit", and anything else means "selfie".
        stickerType = getIntent().getStringExtra("sticker_type");
        if (stickerType != null) {
            FROM_ACTIVITYY = "activity";
            // Queues the switch to the stamp tool (id 2). The main view below therefore still gets
            // the label, because the switch only runs later.
            msgSwitch = Message.obtain(mHandler, 12291, 2, 0);
            mHandler.sendMessage(msgSwitch);
            // After 1.5 s the sticker is selected, but only if the stamp view is current and
            // ready. If it is not ready by then, no sticker is selected.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mEditorView instanceof EditorViewStamp
                    && ((EditorViewStamp) mEditorView).isStampReady())
                        ((EditorViewStamp) mEditorView).callOnClick(stickerType);
                }
            }, 1500);
            HashMap<String,String> map= new HashMap<String,String>();
            map.put("_ice_","activity");
            OnEvent_2_20_A.onEventWithArgs(getApplicationContext(),"edit_sticker_button_click",map);
            Log.d("tp_onevent", "onBtnStamp activity");
        } else if(mFromActivity == 2)
            FROM_ACTIVITYY = "edit";
        else FROM_ACTIVITYY = "selfie";


        Log.d("tp_from", "from_activity" + FROM_ACTIVITYY);

        if(mEditorView instanceof EditorViewMain)
            ((EditorViewMain) mEditorView).setEventArgs(FROM_ACTIVITYY);

    }


    @Override
    public void onDestroy() {
        // The current view is destroyed first, then the gift box. The global edit history is
        // cleared so the next editor session starts empty. The engine is destroyed only if finish
        // has not already done so.
        mEditorView.onDestory();
        if(interstitialGiftBox != null) {
            interstitialGiftBox.onDestory();
            interstitialGiftBox = null;
        }

        EditorHistory.getInstance().clear();
        if (mEngine != null) {
            mEngine.destroy();
            mEngine = null;
        }
        TimeCtrlManager.getInstance().destroy();
        if(ShareAds.get() != null)
        ShareAds.get().destoryInterstitalAd();
        super.onDestroy();
    }


    /**
     * Starts true so the first onResume requests storage permission. showAskDialog sets it again
     * after the user goes to settings.
     */
    private  boolean isResume = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 10:
                // Request code 10 is the storage request. A grant result of 0 is
                // PackageManager.PERMISSION_GRANTED, and nothing more is needed. If the system
                // would still show a rationale, the explain dialog asks again; if not, the user is
                // sent to settings.
                if(grantResults.length > 0 && grantResults[0] == 0) {
                } else {
                    boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(EditorActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE");
                    if(flag) {
                        showAskDialog(FLAG_REQ_PERMISSION);
                    }
                    else {
                        showAskDialog(FLAG_REQ_SETTING);
                    }
                }
                break;
        }
    }
    private static final int FLAG_REQ_PERMISSION = 1;
    private static final int FLAG_REQ_SETTING = 2;
    private void showAskDialog(final int type) {

        // The dialog cannot be dismissed by back or outside taps, so the user must choose. Cancel
        // finishes the editor.
        final Dialog dialog  = NoticeDialog.showNormalAlterDialog(EditorActivity.this, null, null, null);
        dialog.setCancelable(false);
        TextView tvContext = (TextView)dialog.findViewById(R.id.alter_dialog_main_text);
        TextView tvConfirm = (TextView)dialog.findViewById(R.id.alter_dialog_confirm);
        TextView tvCancel= (TextView)dialog.findViewById(R.id.alter_dialog_cancel);

        if(type == FLAG_REQ_PERMISSION) {
            tvContext.setText(R.string.request_storage_show_tips);
            tvCancel.setVisibility(View.GONE);
        } else if(type == FLAG_REQ_SETTING) {
            tvContext.setText(R.string.request_setting_storage_permission);
            tvConfirm.setText(getString(com.melnetor.selfie.R.string.setting));
            tvCancel.setVisibility(View.VISIBLE);
        }

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission mode asks again at once. Settings mode opens the app details page and
                // sets isResume, so onResume requests the permission again when the user comes
                // back.
                if(type == FLAG_REQ_PERMISSION) {
                    PermissionUtil.requestExternalStoragePermission(EditorActivity.this);
                } else if(type == FLAG_REQ_SETTING) {
                    getAppDetailSettingIntent(EditorActivity.this);
                    isResume = true;
                }
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    private void getAppDetailSettingIntent(Context context){
        Intent intent=new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // GINGERBREAD and later use the app-details settings action with a package Uri. The second
        // branch covers FROYO and earlier through the settings app's own activity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Only ACTION_SEND and ACTION_EDIT launches count as third party, and each logs its own event.
     */
    private void ensureThirdPart() {
        String action = getIntent().getAction();
        if(action != null) {
            boolean share = action.equals(Intent.ACTION_SEND);
            if (share) {
                OnEvent_2_22.onEventWithoutArgs(getApplicationContext(), "third_party_share");
            }

            boolean edit = action.equals(Intent.ACTION_EDIT);
            if (edit){
                OnEvent_2_22.onEventWithoutArgs(getApplicationContext(), "third_party_edit");
            }

            if(share || edit){
                mThirdPart = true;
            }
        }
    }

    @Override
    public boolean isThirdPart() {
        return mThirdPart;
    }

    @Override
    public void clearAdView() {
        // The ad slot on the retained main view is hidden for VIP users, even while another tool
        // is current.
        if(mConfig.isVipAds() && mEditMainView != null
                && mEditMainView.findViewById(R.id.box_ad) != null)
            mEditMainView.findViewById(R.id.box_ad).setVisibility(View.GONE);
    }

    /**
     * Built inside the runnable that initAds posts, and destroyed and cleared in onDestroy.
     */
    InterstitialGiftBox interstitialGiftBox;

    @Override
    protected void onStart() {

        // Records the start timestamp for the launch trace before super.onStart.
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.selfie.editor.advance.EditorActivity");
        super.onStart();
    }
}
