/*
 * Runs the screen shown after a photo or video is saved. It passes the saved path and URI to the
 * ShareOverlayView, along with mReturnHandler, so the overlay can post return codes back. It then
 * sets up a two-button bar: the left label and action depend on which intent extras name the
 * caller, and the right button is driven by a remote-config recommendation link. The screen ends
 * through finishWithResult, which stores a "from_type" preference and returns the target in the
 * "toback" extra, or through handler messages that return a KEY_RETURN_TYPE code. A native ad is
 * requested in onCreate after initControl has built the overlay, an interstitial on the first
 * onResume, and both are released in onDestroy.
 */
package com.melnetor.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.sweet.selfie.R;

import com.melnetor.ads.IAdCondition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.ads.setting.ShareAds;
import com.melnetor.gallery.ShareConstant;
import com.melnetor.onevent.OnEvent_2_17;
import com.melnetor.onevent.OnEvent_2_20_B;
import com.melnetor.onevent.OnEvent_2_21;
import com.melnetor.onevent.OnEvent_2_36;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.onevent.OnEvent_2_62;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.SweetSelfieProActivity;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.share.ui.widget.ShareOverlayView;

import java.net.URLDecoder;

@Activity(path = "share")
public class ShareActivity extends BaseActivity implements View.OnClickListener, IAdCondition {
	public static final int REQUEST_CODE = 233;
  public static final int NEW_FUNC_REQUEST_CODE = 4931;
  public static final String KEY_RETURN_TYPE = "shareActivityReturnType";
  public static final String KEY_CALL_ACTIVITY = "shareActivityCallFrom";
  public static final String KEY_GALLERY_ACTIVITY = "shareActivityCallFromGallery";
  public static final String KEY_CAMERA_ACTIVITY = "cameratoshare";
  public static final String KEY_BROWSE_ACTIVITY = "shareActivityCallFromBrowse";
  public static final String KEY_SHARE_IMAGE_PATH = "shareImagePath";
  public static final String KEY_BROWSEIMAGE_ACTIVITY = "shareActivityCallFromBrowseimage";
  public static final String KEY_COLLAGE_ACTIVITY = "shareActivityCallFromCollage";
  public static final String KEY_JUMP_TO_STICKER = "shareActivityJumpToSticker";
  public static final int FROM_EDITOR_ACTIVITY = 0;
  public static final int FROM_CAMERA_ACTIVITY = 1;
  public static final int FROM_GALLERY_ACTIVITY = 2;
  public static final int FROM_COLLAGE_ACTIVITY = 3;
  public static final int FROM_BROWSE_ACTIVITY = 4;
  public static final int FROM_BROWSEIMAGE_ACTIVITY = 5;
  /**
   * TO_* codes are what finishWithResult stores under the "from_type" preference, so the receiving
   * screen can tell which follow-up the user picked.
   */
  public static final int TO_COLLAGEACTIVITY = 14;
  public static final int TO_EDITORACTIVITY = 12;
  public static final int TO_GALLERACTIVITY = 13;
  public static final int REQUEST_GALLER = 11;
  public static final int TO_MAIN = 15;
  public static final int TO_EVENTACTIVITY = 16;
  public static final int TO_MAKEUP = 17;
  public static final int TO_BEAUTYCONTEST_POST = 18;
  public static final int TO_CAMERA = 19;
  public static final int START_EDITORACTIVITY = 23;
  public static final int TO_EMPTY_TYPE = -1;
  private static final String PACKAGENAME_JS = "com.cydelor.justshot";
  private static final String URL_SHRAE_RECOMMENDJSPATH = "market://details?id=com.cydelor.justshot&referrer=utm_source%3Dintrosaveicon";
  /**
   * RETURN_TYPE_* codes arrive as msg.what on mReturnHandler and are echoed back to the caller
   * under KEY_RETURN_TYPE.
   */
  public static final int RETURN_TYPE_NONE = 0;
  public static final int RETURN_TYPE_HOME = 1;
  public static final int RETURN_TYPE_CAMERA = 2;
  public static final int RETURN_TYPE_OPEN_STICKER = 3;
  public static final int RETURN_TYPE_OPEN_COLLAGE = 4;
  public static final int RETURN_TYPE_NEW_FILTER_SHOP = 5;
  public static final int RETURN_TYPE_COLLAGE = 6;
  public static final int RETURN_TYPE_FIRST = 8;
  /**
   * Added to the adapter's item count in handleCollageListViewPosition. Because it is zero, the
   * scroll target is exactly that count.
   */
  public static final int SHARE_ITEM_COUNT = 0;
  private LinearLayout mBtnsGoLeftLayout = null;
  private LinearLayout mBtnsGoRightLayout = null;
  private LinearLayout mBtnsGoLayoutRoot;
  private ImageView mIvGoRight = null;
  private TextView mTvGoLeft = null;
  private TextView mTvGoRight = null;
  /**
   * Read from the KEY_COLLAGE_ACTIVITY extra, defaulting to 1, and compared only against
   * FROM_COLLAGE_ACTIVITY.
   */
  private int mFromActivity; 
  private int alwaysFinish = 0;
  /**
   * Cleared only for the browse-image caller. In that case onStart runs the first-time scroll hint
   * directly; otherwise the hint runs when the handler receives what 9.
   */
  boolean shouldAnimate = true;
  /**
   * Label sent with the makeup click event. The gallery, browse and collage callers overwrite the
   * "from_camera" default.
   */
  private String mFromActivityUmengEvent = "from_camera";
  private Uri mUri;
  private String mPath;

  /**
   * Read from the "share_from_activity" extra (default 1). Equal to
   * ShareConstant.FROM_MAKEUP_ACTIVITY, it switches the left button to the makeup label and
   * action.
   */
  private int mKeyFrom = 1;

  /**
   * Remote-config link for the right button. When empty, the right button keeps its layout state
   * and clicking it opens nothing.
   */
  private String recommednLink = null;
  
  /**
   * Package id cut out of a market link in initControl. It stays null for links of any other form.
   */
  private String mRecommendPackageName = null;
  
  ImageView cameraImage;
  ImageView backImage;
  CallbackManager callbackManager;

  ShareOverlayView shareOverlay;
  private TextView mTvPercentOff = null;
  private TextView mTvLowestPrice = null;
  /**
   * Ensures the interstitial ad is requested on the first onResume only, not on every return to
   * the screen.
   */
  private boolean mInitialize = true;
  /**
   * Return codes 0–6 and 8 finish the screen with that code as the result. Code 9 starts the
   * scroll hint, and any other code goes to the default handler.
   */
  private Handler mReturnHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Intent intent = new Intent();
      switch (msg.what) {
        case RETURN_TYPE_NONE:
        case RETURN_TYPE_HOME:
        case RETURN_TYPE_CAMERA:
        case RETURN_TYPE_OPEN_STICKER:
        case RETURN_TYPE_OPEN_COLLAGE:
        case RETURN_TYPE_NEW_FILTER_SHOP:
        case RETURN_TYPE_COLLAGE:
        case RETURN_TYPE_FIRST:
          // For example, a message with what 5 finishes with RESULT_OK and an intent holding
          // shareActivityReturnType=5.
          intent.putExtra(KEY_RETURN_TYPE, msg.what);
          setResult(RESULT_OK, intent);
          finish();
          return;
        case 9:
          shareItemsAnimatorFirstTimeIn();
          return;
        default:
          super.handleMessage(msg);
      }
    }
  };

  /**
   * Facebook is initialized and its CallbackManager is created before the layout, so
   * onActivityResult can route share results to it. initControl must run before initSharePageAds,
   * because ad loading uses shareOverlay.
   */
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime(ShareActivity.class.getName());
    super.onCreate(savedInstanceState);
    FacebookSdk.sdkInitialize(getApplicationContext());
    /***
     * 分享功能，facebook需要引入回调
     */
    callbackManager = CallbackManager.Factory.create();
    setContentView(R.layout.activity_share);
    mUri = getIntent().getData();

    mPath = getIntent().getStringExtra(KEY_SHARE_IMAGE_PATH);
    // Stores the path under the "path" preference, null when the extra is absent.
    mConfig.setPreferenceValue("path", mPath);
    mFromActivity = getIntent().getIntExtra(KEY_COLLAGE_ACTIVITY, 1);
    initControl();
    initSharePageAds();
  }

  /**
   * IAdCondition hook; it leaves the screen the same way the camera button does, with TO_MAIN.
   */
  @Override
  public void clearAdView() {
    finishWithResult(TO_MAIN, "com.melnetor.selfie.MainActivity");
  }

  private void initControl() {
  backImage = (ImageView) findViewById(R.id.share_back_image);
	cameraImage = (ImageView) findViewById(R.id.share_camera_image);
	shareOverlay = (ShareOverlayView) findViewById(R.id.share_overlay_view);
	shareOverlay.setFromActivity(mFromActivity);
	shareOverlay.setReturnHandler(mReturnHandler);
	shareOverlay.setShareInfo(mPath, mUri);
	// The two-button layout is inflated into this container inside the overlay, so the lookups
	// below search within it rather than the whole window.
	mBtnsGoLayoutRoot = (LinearLayout) shareOverlay.findViewById(R.id.button_layout);
    View subscribe = findViewById(R.id.rl_subscribe);
    subscribe.setOnClickListener(this);
    // Hides the subscribe entry when canLoadAd is false, that is, for VIP users.
    if (!canLoadAd()){
        subscribe.setVisibility(View.GONE);
    }
	View.inflate(this, R.layout.have_two_button, mBtnsGoLayoutRoot);
	mBtnsGoLeftLayout = (LinearLayout) mBtnsGoLayoutRoot.findViewById(R.id.ll_left);
    mBtnsGoRightLayout = (LinearLayout) mBtnsGoLayoutRoot.findViewById(R.id.ll_right);
    mIvGoRight = (ImageView) mBtnsGoLayoutRoot.findViewById(R.id.iv_right);
    mTvGoLeft = (TextView) mBtnsGoLayoutRoot.findViewById(R.id.tv_left);
    mTvGoRight = (TextView) mBtnsGoLayoutRoot.findViewById(R.id.tv_right);

	// Ripple backgrounds are applied from Lollipop on; older versions keep the layout's
	// background.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		backImage.setBackgroundResource(com.lanrovo.detect.R.drawable.ripple_round_preeditor_bg);
		cameraImage.setBackgroundResource(com.lanrovo.detect.R.drawable.ripple_round_preeditor_bg);
	}
    mKeyFrom = getIntent().getIntExtra("share_from_activity", 1);
    // -1 means no caller matched, and the layout's default left label stays.
    int textResId = -1;
    
    // These caller checks run in sequence, so a later match overrides textResId. For example, a
    // gallery caller with the makeup key shows makeup_name. Missing extras default to 1, which
    // matches none of 2, 5 or 3.
    if (getIntent().getIntExtra(KEY_GALLERY_ACTIVITY, 1) == FROM_GALLERY_ACTIVITY) {
      mBtnsGoRightLayout.setVisibility(View.INVISIBLE);

      textResId = com.lanrovo.detect.R.string.from_share_toto_galler;
      mFromActivityUmengEvent = "from_gallery";
    }
    // A browse-image caller hides the right button and turns off the save animation. A path ending
    // in ".mp4" (case-sensitive) also disables the left button.
    if (getIntent().getIntExtra(KEY_BROWSEIMAGE_ACTIVITY, 1) == FROM_BROWSEIMAGE_ACTIVITY) {
        mBtnsGoRightLayout.setVisibility(View.INVISIBLE);
        textResId = com.lanrovo.detect.R.string.from_share_to_galler;
        shouldAnimate = false;
        mFromActivityUmengEvent = "from_browse";
        
        if(mPath != null && mPath.endsWith(".mp4")) {
          mBtnsGoLeftLayout.setEnabled(false);
        }
      }
    if (getIntent().getIntExtra(KEY_COLLAGE_ACTIVITY, 1) == FROM_COLLAGE_ACTIVITY) {

      textResId = com.lanrovo.detect.R.string.from_share_toto_collage;
      mFromActivityUmengEvent = "from_gallerycollage";
    }

    if (mKeyFrom == ShareConstant.FROM_MAKEUP_ACTIVITY) {
      textResId = com.lanrovo.detect.R.string.makeup_name;
    }

    if (textResId != -1) {
      mTvGoLeft.setText(textResId);
    }

    mBtnsGoLeftLayout.setOnClickListener(this);
    mBtnsGoRightLayout.setOnClickListener(this);

    cameraImage.setOnClickListener(this);
    backImage.setOnClickListener(this);
    
    mTvPercentOff = (TextView) findViewById(com.lanrovo.detect.R.id.tv_percentoff);
    mTvLowestPrice = (TextView) findViewById(com.lanrovo.detect.R.id.tv_lowestprice);

    // Both promo labels are styled here, before the recommendation setup, and do not depend on it.
    setPercentOff();
    setLowestPrice();
    
    shareOverlay.saveAnim(shouldAnimate);

    recommednLink = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_recommend_btn_link");
    
    boolean bLinkOK = (TextUtils.isEmpty(recommednLink) == false);
    
    // A non-empty link makes the right button visible again at the end of this block, even if a
    // caller branch above hid it.
    if (bLinkOK) {//link是否有效
      //解析推荐应用的包名
      if(recommednLink.contains("market://details?id=")) {
        int indexId = recommednLink.indexOf("id=");
        int index = recommednLink.indexOf("&");
        if (index > 0) {
          mRecommendPackageName = recommednLink.substring(indexId+3, index);
        } else {
          mRecommendPackageName = recommednLink.substring(indexId+3, recommednLink.length());
        }
        // The built-in package gets a bundled animated icon and label instead of a remote
        // thumbnail. Its show event is logged right away.
        if(mRecommendPackageName != null && mRecommendPackageName.equals(PACKAGENAME_JS)) {//预加载推荐图
          mTvGoRight.setText(com.lanrovo.detect.R.string.mainact_str_recommend_justshot);
          mIvGoRight.setImageResource(com.lanrovo.detect.R.drawable.anim_sharepage_recommendjs);
          // The icon resource is an animation list, so the drawable is cast and started to play
          // its frames.
          AnimationDrawable anim = (AnimationDrawable)mIvGoRight.getDrawable();
          if (null != anim) {
            anim.start();
          }
          OnEvent_2_61.onEventWithoutArgs(getApplicationContext(), "share_introduce_probtn_show");
        }
      }
      mBtnsGoRightLayout.setVisibility(View.VISIBLE);
      //加载右按钮显示图
      String strRecommendImgUrl = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_recommend_btn_thumb");
      String strRecommendText = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_recommend_btn_name");
      // Remote text, when present, overrides the label, including the built-in one set just above.
      if (!TextUtils.isEmpty(strRecommendText)) {
        mTvGoRight.setText(strRecommendText);
      }
      // The remote thumbnail is fetched only for other packages, so it never replaces the bundled
      // animation.
      if ((mRecommendPackageName == null || !mRecommendPackageName.equals(PACKAGENAME_JS)) && !TextUtils.isEmpty(strRecommendImgUrl) ) {//去加载按钮图
        ThumbCacher.getInstance().getBitmap(this, strRecommendImgUrl, new ThumbCacher.OnLoadResThumbListener() {
          @Override
          public void onLoadResThumb(Bitmap bitmap, String imageURL) {
            // A null bitmap leaves the current icon. The show event is logged only after a
            // successful load.
            if (bitmap != null) { //load thumb ok
              mIvGoRight.clearAnimation();
              mIvGoRight.setImageBitmap(bitmap);
              OnEvent_2_61.onEventWithoutArgs(getApplicationContext(), "share_introduce_probtn_show");
            }
          }
        });
      }
    }
  }
  
  /**
   * Styles the discount label with two spans. If the full string starts with the number string,
   * that prefix gets the large style and the rest the small one; otherwise the number is taken to
   * be the string's tail. For example, "50% OFF" with number "50%" gives large [0,3) and small
   * [3,7). Any exception falls back to the unstyled text.
   */
  private void setPercentOff() {
    String strPercentOff = getResources().getString(com.lanrovo.detect.R.string.str_shop_resaddlg_precentoff);
    try {
      String strNumb = getResources().getString(com.lanrovo.detect.R.string.str_shop_resaddlg_precentoff_numb);
      SpannableStringBuilder strBuilder = new SpannableStringBuilder(strPercentOff);
      boolean numthead = strPercentOff.startsWith(strNumb);
      TextAppearanceSpan percentoffSpan = new TextAppearanceSpan(this,
          com.lanrovo.detect.R.style.style_shopaddlg_small_percentoff);
      TextAppearanceSpan numbSpan = new TextAppearanceSpan(this,
          com.lanrovo.detect.R.style.style_shopaddlg_large_percentoff);
      if (numthead) {
        strBuilder.setSpan(numbSpan, 0, strNumb.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(percentoffSpan, strNumb.length(), strPercentOff.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        int index = strNumb.length();
        strBuilder.setSpan(percentoffSpan, 0, strPercentOff.length() - index,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(numbSpan, strPercentOff.length() - index,
            strPercentOff.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      mTvPercentOff.setText(strBuilder);
    } catch (Exception e) {
      mTvPercentOff.setText(strPercentOff);
    }
  }

  /**
   * Same split as setPercentOff, with the number part in the yellow style. If the number string is
   * longer than the label, span ranges go negative, and the catch shows plain text.
   */
  private void setLowestPrice() {
    String strLowestPrice = getResources().getString(com.lanrovo.detect.R.string.str_shop_resaddlg_lowprice);
    try {
      String strNumb = getResources().getString(com.lanrovo.detect.R.string.str_shop_resaddlg_lowprice_numb);
      SpannableStringBuilder strBuilder = new SpannableStringBuilder(strLowestPrice);
      boolean numthead = strLowestPrice.startsWith(strNumb);
      TextAppearanceSpan lowestpriceSpan = new TextAppearanceSpan(this,
          com.lanrovo.detect.R.style.style_shopaddlg_normal_lowestprice);
      TextAppearanceSpan yellownumbSpan = new TextAppearanceSpan(this,
          com.lanrovo.detect.R.style.style_shopaddlg_yellow_lowestprice);
      if (numthead) {
        strBuilder.setSpan(yellownumbSpan, 0, strNumb.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(lowestpriceSpan, strNumb.length(), strLowestPrice.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        int index = strNumb.length();
        strBuilder.setSpan(lowestpriceSpan, 0, strLowestPrice.length() - index,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(yellownumbSpan, strLowestPrice.length() - index,
            strLowestPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      mTvLowestPrice.setText(strBuilder);
    } catch (Exception e) {
      mTvLowestPrice.setText(strLowestPrice);
    }
  }
  
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.share_back_image:
        // A back press from collage logs an extra collage event before the common back event.
        if (mFromActivity == FROM_COLLAGE_ACTIVITY ) {
            OnEvent_2_17.onEvent(getApplicationContext(), "collage_sharepage_back_click");
        }
        OnEvent_2_61.onEventWithoutArgs(getApplicationContext(), "sharepage_backbtn_click");
        finish();
        break;
    case R.id.share_camera_image:
		finishWithResult(TO_MAIN, "com.melnetor.selfie.MainActivity");
        break;

    // The left button's target follows the order gallery, collage, browse-image, makeup, then
    // camera. Each branch stores its TO_* code and returns the main activity name as "toback".
    case R.id.ll_left:
        String strToType = null;
          if (getIntent().getIntExtra(KEY_GALLERY_ACTIVITY, 1) == FROM_GALLERY_ACTIVITY) {
        	finishWithResult(TO_GALLERACTIVITY, "com.melnetor.selfie.MainActivity");
          OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_continue_edit_click");
          strToType = "togalleryedit";
        } else if (mFromActivity == FROM_COLLAGE_ACTIVITY) {
			finishWithResult(TO_COLLAGEACTIVITY, "com.melnetor.selfie.MainActivity");
          OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_continue_collage_click");
          strToType = "tocollage";
        } else if (getIntent().getIntExtra(KEY_BROWSEIMAGE_ACTIVITY, 1) == FROM_BROWSEIMAGE_ACTIVITY) {
          OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_edit_click");
			finishWithResult(TO_EDITORACTIVITY, "com.melnetor.selfie.MainActivity");
          strToType = "toeditor";
        } else if (mKeyFrom == ShareConstant.FROM_MAKEUP_ACTIVITY) {
          OnEvent_2_36.onEventWithArgs(getApplicationContext(), "share_photobooth_click", "share_channel", mFromActivityUmengEvent);
			finishWithResult(TO_MAKEUP, "com.melnetor.selfie.MainActivity");
        } else {
          OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_selfie_click");
			finishWithResult(TO_CAMERA, "com.melnetor.selfie.MainActivity");
          strToType = "tocamera";
        }
        if (! TextUtils.isEmpty(strToType)) {
          OnEvent_2_62.onEventWithArgs(getApplicationContext(), "sharepage_nextitem_click", "continue", strToType);
        }
        break;
    case R.id.ll_right:
      recommendJustShotShortNameJs(this);
      break;
    case R.id.rl_subscribe:
        // Opens the subscription route with from=share without finishing this screen.
        Router.getInstance().build("subsribeact").putExtra("from","share").exec(this);
        OnEvent_2_62.onEventWithoutArgs(getApplicationContext(), "sharepage_subscribe_click");
        break;
    default:
    }
  }
  
  /**
   * For the built-in package, this launches the installed app when a launch intent exists and
   * returns. Otherwise it opens SweetSelfieProActivity with the market link constant. Any other
   * non-empty link goes to jumpAppStore. The "Market" click event is logged on every path that
   * does not return early, including when nothing is opened.
   */
  private void recommendJustShotShortNameJs(@NonNull android.app.Activity activity) {
	  if(mRecommendPackageName != null && mRecommendPackageName.equals(PACKAGENAME_JS)) {
		  if (Util.isAppInstalled(activity, PACKAGENAME_JS)) {
		        Intent mainIntent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGENAME_JS);
		        if (mainIntent != null) {
		          mainIntent.setAction("android.intent.action.MAIN");
		          mainIntent.addCategory("android.intent.category.LAUNCHER");
		          // NEW_TASK lets the other app start in its own task; RESET_TASK_IF_NEEDED brings
		          // that task to a clean state.
		          mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		          activity.startActivity(mainIntent);
		          OnEvent_2_61.onEventWithArgs(this, "share_introduce_probtn_click", "open", "SweetSelfiePro");
		          return;
		        }
		      }
		      Intent intent = new Intent();
		      intent.setClass(ShareActivity.this, SweetSelfieProActivity.class);
		      intent.putExtra("uri", URL_SHRAE_RECOMMENDJSPATH);
		      intent.putExtra("from", "sharepage");
		      startActivity(intent);
	  } else {
		  if (!TextUtils.isEmpty(recommednLink)) {
			  jumpAppStore();	
		  }
	  }
	  OnEvent_2_61.onEventWithArgs(this, "share_introduce_probtn_click", "open", "Market");
  }

  /**
   * The link is URL-decoded before parsing, so "%3D" becomes "=". If no app handles the URI, the
   * error is only printed and the screen stays.
   */
  private void jumpAppStore() {
    Uri uri = Uri.parse(URLDecoder.decode(recommednLink));
    Intent intMarket = new Intent(Intent.ACTION_VIEW, uri);
    try {
      startActivity(intMarket);
    } catch (ActivityNotFoundException anfE) {
      anfE.printStackTrace();
    }
  }

  /**
   * Skips the preference write only for TO_EMPTY_TYPE (-1). The action string goes back unchanged
   * as the "toback" extra before the screen finishes.
   */
  protected void finishWithResult(int fromType, String action) {
    if (fromType != TO_EMPTY_TYPE) {
      mConfig.setPreferenceValue("from_type", fromType);
    }

    Intent intent = new Intent();

    intent.putExtra("toback", action);
    setResult(RESULT_OK, intent);

    finish();
  }
  
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime(ShareActivity.class.getName());
    super.onStart();
    // Runs on every onStart when animation is off; the preference check in
    // shareItemsAnimatorFirstTimeIn limits the scroll itself to the first time.
    if (!shouldAnimate) shareItemsAnimatorFirstTimeIn();
  }
  
  /**
   * "isScroll" is 0 only until this runs once, and is then set to 1 in any case. So the hint
   * scroll happens at most once while the app's preferences are kept.
   */
  private void shareItemsAnimatorFirstTimeIn() {
    SharedPreferences sharedPreferences = getSharedPreferences("share_scroll", Context.MODE_PRIVATE);
    int isScroll = sharedPreferences.getInt("isScroll", 0);
    if (isScroll == 0) handleCollageListViewPosition();
    sharedPreferences.edit().putInt("isScroll", 1).apply();
  }
  
  /**
   * Two delayed posts on the inherited mHandler make a peek: at 800 ms the list scrolls to the
   * position equal to the item count, and at 1500 ms back to 0.
   */
  private void handleCollageListViewPosition() {
    mHandler.postDelayed(new Runnable(){
        @Override
        public void run() {
            shareOverlay.mRecyclerViewShareItems.smoothScrollToPosition(SHARE_ITEM_COUNT + shareOverlay.shareRecyclerItemAdater.getItemCount());
        }
    }, 800);
    
    mHandler.postDelayed(new Runnable(){
        @Override
        public void run() {
            shareOverlay.mRecyclerViewShareItems.smoothScrollToPosition(0);
        }
    }, 1500);
  }

  @Override
  protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime(ShareActivity.class.getName());
    super.onResume();
    if (mInitialize) {
      mInitialize = false;
      ShareAds.getInstance(this).loadInterstitialAd(this);//插屏广告
    }
    // Settings.Global exists from API 17, and a missing class at run time is caught and printed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      try {
        this.alwaysFinish = Settings.Global.getInt(this.getContentResolver(), "always_finish_activities", 0);
      } catch (NoClassDefFoundError e) {
        e.printStackTrace();
      }
    }

    OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(), "share_onresume");
  }

  /**
   * Stops the right-button animation, lets the overlay release its resources after the base
   * teardown, then destroys the share-page ads.
   */
  protected void onDestroy() {
		/**
		 * 页面退出停止动画
		 */
		if(mIvGoRight != null){
			mIvGoRight.clearAnimation();
		}
	  super.onDestroy();
    shareOverlay.onDestroy();

     ShareAds.getInstance(null);
     ShareAds.destroy(this);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
    // When the editor returns a "toback" naming a class other than this one, the result is
    // forwarded and this screen finishes too, so the chain unwinds to that target.
    case START_EDITORACTIVITY:
      if ((data != null) && (data.hasExtra("toback"))) {
        if (!getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
          Intent intent = new Intent();

          intent.putExtra("toback", data.getStringExtra("toback"));
          setResult(RESULT_OK, intent);

          finish();
        }
      }
      break;
      default:
          break;
    }
    
    // Every result is offered to the Facebook callback manager first. Only results it does not
    // consume reach the request-code switch below.
    if(callbackManager.onActivityResult(requestCode, resultCode, data)){
        Log.v("ShareActivity", "onActivityResult:" + requestCode + "@" + resultCode + "@");
    }else{
        switch (requestCode) {
          case NEW_FUNC_REQUEST_CODE:
            // A new-function result with data posts RETURN_TYPE_NEW_FILTER_SHOP, which finishes
            // this screen with return type 5.
            if (data != null) {
              Message msg = new Message();
              msg.what = RETURN_TYPE_NEW_FILTER_SHOP;

              mReturnHandler.sendMessage(msg);
            }
            break;
          default:
        }
    }

  }

  /**
   * The native ad is requested only for non-VIP users. On render it shows the overlay's ad
   * container and hides the divider.
   */
  private void initSharePageAds() {
    if (!AppConfig.getInstance().isVipAds()) {
      ShareAds.loadAd(this, shareOverlay.getAdRootView(), new NativeAdsFactory.AdsListener() {
        @Override
        public void render() {
          shareOverlay.getAdRootView().setVisibility(View.VISIBLE);
          findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClicked() {

        }
      });
    }
  }

    @Override
    public boolean canLoadAd() {
        return !mConfig.isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return true;
    }

}
