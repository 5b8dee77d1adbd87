/*
 * Builds the share page: a horizontal list of share targets, a rate-us button, a copy-tag button,
 * a promo image, an ad cover area, a one-time guide overlay and a save-success animation. Callers
 * should call setFromActivity before setShareInfo, because the ShareUtil created there copies the
 * source value only once. Item clicks go to that ShareUtil, and are ignored until setShareInfo has
 * run. setReturnHandler supplies the Handler used by the rate-us flash, the promo click
 * (RETURN_TYPE_OPEN_COLLAGE) and the end of saveAnim (RETURN_SAVE_ANIMTOR), and it also sets up
 * the promo image and ad area. onDestroy cancels the floating icon animation started during
 * construction.
 */
package com.cydelor.share.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.onevent.OnEvent_2_17;
import com.melnetor.onevent.OnEvent_2_70;
import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.ui.adapter.ShareRecyclerItemAdater;
import com.cydelor.share.utils.CommonUtils;
import com.cydelor.share.utils.ShareUtil;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.shop.util.DensityUtil;

import java.util.HashMap;

public class ShareOverlayView extends RelativeLayout implements ShareRecyclerItemAdater.OnItemClickListener {
    private static final String TAG = "ShareOverlayView";
    public final static int RETURN_TYPE_COLLAGE = 6;
    public static final int RETURN_TYPE_NONE = 0;
    public static final int RETURN_TYPE_HOME = 1;
    public static final int RETURN_TYPE_CAMERA = 2;
    public static final int RETURN_TYPE_OPEN_STICKER = 3;
    public static final int RETURN_TYPE_OPEN_COLLAGE = 4;
    public static final int RETURN_TYPE_NEW_FILTER_SHOP = 5;
    public static final int GET_EVENT_LIST = 7;
    public static final int RETURN_SAVE_ANIMTOR = 9;
    public static final int FROM_EDITOR_ACTIVITY = 0;
    public static final int FROM_CAMERA_ACTIVITY = 1;
    public static final int FROM_GALLERY_ACTIVITY = 2;
    public static final int FROM_COLLAGE_ACTIVITY = 3;
    /**
     * Display source for the screen sizes read in initControl, floatIcon and shareDefCollage.
     */
    WindowManager windowManager;
    ImageView propagandaImage;
    ShareUtil shareUtil;
    Context context;
    /**
     * Caller-supplied handler; the rate-us click calls postDelayed on it directly, so
     * setReturnHandler must come before that click.
     */
    Handler handler;
    public ShareRecyclerItemAdater shareRecyclerItemAdater;
    RelativeLayout ratingUsLayout = null;
    /**
     * Compared with FROM_COLLAGE_ACTIVITY to send extra collage events, and copied into ShareUtil
     * by setShareInfo.
     */
    private int mFromActivity;
    private View mViewSplitShareEventArea = null;
    public RecyclerView mRecyclerViewShareItems = null;
    private View mAdViewNativeContainer;
    private RelativeLayout mAnimBack;
    private ImageView mIvSaveSuccess;
    private TextView mTvSaveSuccess;
    private TextView mTvCopy, mTvGuideTips;
    private RelativeLayout mLayoutShareGuide;
    private TextView mTvGuideTipsTop;
    /**
     * Read once at construction; saveAnim derives its vertical offsets from it.
     */
    private int mScreenHeight;
    /**
     * Text placed on the clipboard; replaced by the remote config value when that value is valid.
     */
    private String mCopyTag = "#sweetselfie";
    /**
     * Preference flag that defaults to true; adjustGuideUI stores false, so the guide appears only
     * once.
     */
    private static final String KEY_GUIDE = "SHOW_SHARE_GUIDE";

    public ShareOverlayView(Context context) {
        super(context);
        initControl(context);
    }

    public ShareOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }


    /**
     * Sets windowManager first because floatIcon, called below, reads the display through it.
     */
    private void initControl(Context ctx) {
        this.context = ctx;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        mScreenHeight = windowManager.getDefaultDisplay().getHeight();//获取高度


        // Attaches to this view so that the findViewById calls that follow can find the inflated
        // children.
        LayoutInflater.from(ctx).inflate(R.layout.share_overlay_view, this, true);
        mRecyclerViewShareItems = (RecyclerView) findViewById(R.id.shar_re);
        mViewSplitShareEventArea = findViewById(R.id.share_event_splite_area);

        LinearLayoutManager ms = new LinearLayoutManager(getContext());
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewShareItems.setLayoutManager(ms);

		ratingUsLayout = (RelativeLayout)findViewById(R.id.share_overlay_ratingus);
		ratingUsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				mapValue.put("star_event", "STAR");
				StatApi.onEvent(context, "share_activity", mapValue);

				// Flashes a lighter colour and restores the normal one 50 ms later as press
				// feedback.
				ratingUsLayout.setBackgroundColor(Color.parseColor("#fbd598"));
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ratingUsLayout.setBackgroundColor(Color.parseColor("#fec76d"));
					}
				},50);
				// Opens this app's store page; a toast is shown instead when no activity handles
				// the market URI.
				try {
					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context,R.string.text_not_installed_market_app,Toast.LENGTH_SHORT).show();
				}
				if (mFromActivity == FROM_COLLAGE_ACTIVITY) {
					OnEvent_2_17.onEvent(context, "collage_sharepage_rate");
				}
			}
		});
        floatIcon();


        mTvCopy = (TextView) findViewById(R.id.copy_share_txt_tv);
        mTvGuideTips = (TextView) findViewById(R.id.tv_share_tag_copy_tips);
        // Must run after mTvGuideTips is found, because it sets that view's text.
        setCopyTagView();
        mTvCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies mCopyTag only when a clipboard service exists, but the confirmation toast
                // is shown either way.
                if (cmb != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText(null, mCopyTag));
                }
                createToast();
                OnEvent_2_70.onEventWithoutArgs(context, "sharepage_copytag_click");
            }
        });


        //share guide
        mLayoutShareGuide = (RelativeLayout) findViewById(R.id.layout_share_page_guide);
        TextView mTvGuideConfirm = (TextView) findViewById(R.id.tv_guide_confirm);
        mTvGuideConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the guide and restores the top bar's 4dp elevation; setElevation exists
                // only from API 21.
                mLayoutShareGuide.setVisibility(GONE);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    findViewById(R.id.top_camera_rl).setElevation(DensityUtil.dip2px(context, 4));
                }
            }
        });
        mTvGuideTipsTop = (TextView) findViewById(R.id.tv_guide_top);
        SpannableStringBuilder spannableStringBuilder = getSpannableStringBuilder(context.getString(R.string.string_share_tag_guide_top));
        mTvGuideTipsTop.setText(spannableStringBuilder);
    }

    /**
     * Uses the remote tag when it is non-empty, then falls back to the default unless splitting on
     * '#' gives at least two parts. For example, "selfie" splits to one part and reverts to
     * "#sweetselfie", while "#fun" splits to ["", "fun"] and is kept.
     */
    private void setCopyTagView() {
        String topTag = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_page_copy_tag");
        if (!TextUtils.isEmpty(topTag)) {
            mCopyTag = topTag;
        }

        if (mCopyTag.split("#").length < 2) {
            String[] tags = new String[2];
            mCopyTag = "#sweetselfie";
            tags[1] = "selfie";
        }

        // The tips text comes from a string resource, not from mCopyTag.
        SpannableStringBuilder spannableStringBuilder = getSpannableStringBuilder(context.getString(R.string.string_share_tag_guide_bottom));
        mTvGuideTips.setText(spannableStringBuilder);
    }

    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(String topTag) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("   %s   ", topTag));
        VerticalCenterImageSpan verticalCenterImageSpanLeft = new VerticalCenterImageSpan(ContextCompat.getDrawable(context, R.drawable.sg_share_tag_zan));
        VerticalCenterImageSpan verticalCenterImageSpanRight = new VerticalCenterImageSpan(ContextCompat.getDrawable(context, R.drawable.sg_share_tag_emoji));

        spannableStringBuilder.setSpan(verticalCenterImageSpanLeft,
                0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(verticalCenterImageSpanRight,
                spannableStringBuilder.length() - 1, spannableStringBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Shows a centred toast built from a custom layout, with no text set here.
     */
    private void createToast() {
        Context mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View toastRoot = inflater.inflate(R.layout.custom_copy_toast, null);

        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(300);
        toast.setView(toastRoot);
        toast.show();
    }

    @Override
    public void onItemClick(View view, ShareItem shareItem) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            ToastUtil.showShortToast(context, R.string.common_network_error);
            return;
        }

        if (shareUtil != null) {
            int id = shareItem.getId();
            shareUtil.OnShareItemClick((Activity) context, id);
        }
    }

    public View getAdRootView() {
        return mAdViewNativeContainer;
    }

    /**
     * Sizes the ad cover to a 1.9:1 ratio of the screen width less 10dp. For example, 1080 px wide
     * at density 3 gives (1080-30)/1.9 = 552 px.
     */
    private void initADSControl() {
        if (propagandaImage == null) {
            propagandaImage = (ImageView) findViewById(R.id.share_propaganda_imageview);
        }

        mAdViewNativeContainer = findViewById(R.id.native_container);

        int width = ScreenSizeUtil.getScreenWidth() - DensityUtil.dip2px(context, 10f);
        int height = (int) (width / 1.9);
        mAdViewNativeContainer.findViewById(R.id.native_coverImage).getLayoutParams().height = height;
    }

    public void setFromActivity(int from) {
        mFromActivity = from;
    }

    /**
     * The promo image and ad area are configured only through this call, not during construction.
     */
    public void setReturnHandler(Handler handler) {
        this.handler = handler;
        shareDefCollage();
        initADSControl();
    }

    public void setShareInfo(final String filePath, final Uri uri) {
        String type;
        if (filePath != null && filePath.endsWith("mp4")) {
            type = "video/*";
        } else {
            type = "image/*";
        }
        shareRecyclerItemAdater = new ShareRecyclerItemAdater(context, this, type);
        mRecyclerViewShareItems.setAdapter(shareRecyclerItemAdater);


        ImageView share_tag_outside_icon = (ImageView) findViewById(R.id.iv_share_tag_outside_icon);
        ShareItem[] shareItems = shareRecyclerItemAdater.getShareItems();
        // Shows the first share target's icon outside the list when the adapter has any items.
        if (shareItems != null && shareItems.length > 0) {
            share_tag_outside_icon.setImageResource(shareItems[0].getIcon());
        }

        shareUtil = new ShareUtil(filePath, uri, type);
        shareUtil.setFromActivity(mFromActivity);
    }

    /**
     * Combines a fade from 1.0 to 0.5 alpha with a rise from the bottom edge to 85% of the screen
     * height. Each lasts 1000 ms and repeats 3 times. AnimationSet(false) keeps each animation's
     * own interpolator. For example, a 1080x1920 screen moves the icon at x = 513 from y 1920 to
     * 1632.
     */
    public void floatIcon() {
        ImageView img = (ImageView) findViewById(R.id.floaticon);
        img.bringToFront();
        AnimationSet animationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(3);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);

        int iwidth = (windowManager.getDefaultDisplay().getWidth() / 2) - 27;
        int iheight = windowManager.getDefaultDisplay().getHeight();
        Log.v("WindowManager", iheight + "#" + iwidth);
        TranslateAnimation translateAnimation = new TranslateAnimation(iwidth, iwidth
                , iheight, (int) (iheight * 0.85));
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(3);
        animationSet.addAnimation(translateAnimation);
        img.setAnimation(animationSet);
    }

    /**
     * Cancels the floating icon animation; call this when the page is torn down.
     */
    public void onDestroy() {
        Animation anim = findViewById(R.id.floaticon).getAnimation();
        if (anim != null) {
            anim.cancel();
        }
    }

    /**
     * Makes the promo image half as tall as the screen is wide. Its click sends
     * RETURN_TYPE_OPEN_COLLAGE and logs events, or only logs an error while no handler is set.
     */
    private void shareDefCollage() {
        if (propagandaImage == null) {
            propagandaImage = (ImageView) findViewById(R.id.share_propaganda_imageview);
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = propagandaImage.getLayoutParams();
        layoutParams.height = screenWidth / 2;
        propagandaImage.setImageResource(R.drawable.share_collage);
        propagandaImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (handler == null) {
                    Log.e(TAG, "Please set return handler.");
                } else {
                    Message msg = new Message();
                    msg.what = RETURN_TYPE_OPEN_COLLAGE;
                    handler.sendMessage(msg);

                    HashMap<String, String> mapValue = new HashMap<String, String>();
                    mapValue.put("share_event", "collage");
                    StatApi.onEvent(context, "share_activity", mapValue);
                    if (mFromActivity == FROM_COLLAGE_ACTIVITY) {
                        HashMap<String, String> mapValue1 = new HashMap<String, String>();
                        mapValue1.put("banneritem", "Shop");
                        OnEvent_2_17.onEvent(context, "collage_sharepage_banneritem", mapValue1);
                    }
                }
            }
        });
    }

    /**
     * With false, hides the save views and returns. With true, plays a 1200 ms loading animation,
     * then moves the icon and text up while the background slides in, and after another 1000 ms
     * shows the guide and notifies the handler.
     */
    public void saveAnim(boolean isSuccess) {
        mIvSaveSuccess = (ImageView) findViewById(R.id.iv_success);
        mTvSaveSuccess = (TextView) findViewById(R.id.tv_success);
        if (isSuccess == false) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
            findViewById(R.id.save_succeed_layout).setVisibility(GONE);
            mIvSaveSuccess.setVisibility(GONE);
            mTvSaveSuccess.setVisibility(GONE);
            return;
        } else {
            View saveLayout = findViewById(R.id.save_succeed_layout);
            // Measure specs of 0 mean UNSPECIFIED, so the layout reports its natural size even
            // before it is laid out. The cover width read below comes from this same pass.
            saveLayout.measure(0, 0);
            int saveLayoutWidth = saveLayout.getMeasuredWidth();

            View mIvSaveSuccessCover = findViewById(R.id.iv_save_succeed);

            int mIvSuccessCoverWidth = mIvSaveSuccessCover.getMeasuredWidth();
            saveLayout.setVisibility(View.INVISIBLE);
            // The rise distance is half the screen height less 25dp. For example, 1920 px at
            // density 3 gives 960 - 75 = 885.
            final int transYoffset = mScreenHeight / 2 - com.melnetor.util.DensityUtil.dip2px(context, 25);

            mAnimBack = (RelativeLayout) findViewById(R.id.rl_bg);
            mAnimBack.setVisibility(View.INVISIBLE);

            mIvSaveSuccess.setImageResource(R.drawable.loading_anim);
            ((AnimationDrawable) mIvSaveSuccess.getDrawable()).start();
            final Handler delayHandler = new Handler();

            // Integer division happens before the float conversion. For example, a layout 600 wide
            // with a cover 200 wide gives an icon shift of 200 and a text shift of 100.
            final float iconOffsetX = (saveLayoutWidth - mIvSuccessCoverWidth) / 2;
            final float textOffsetX = mIvSuccessCoverWidth / 2;
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.LayoutManager layoutManager = mRecyclerViewShareItems.getLayoutManager();

                    // Aligns the copy tips' side margins with the icon of the first visible share
                    // item, once the list has children.
                    if (layoutManager != null && layoutManager.getChildAt(0) != null) {
                        ShareRecyclerItemAdater.ShareItemViewHolder viewHolder = (ShareRecyclerItemAdater.ShareItemViewHolder) mRecyclerViewShareItems.getChildViewHolder(layoutManager.getChildAt(0));

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvGuideTips.getLayoutParams();
                        layoutParams.leftMargin = viewHolder.imageView.getLeft();
                        layoutParams.rightMargin = viewHolder.imageView.getLeft();
                        mTvGuideTips.setLayoutParams(layoutParams);
                    }

                    mIvSaveSuccess.setImageResource(R.drawable.share_save_anim_19);
                    // Mirrors the horizontal direction in RTL layouts; the icon also shrinks to
                    // 40% of its size as it rises.
                    PropertyValuesHolder transX1 = PropertyValuesHolder.ofFloat("translationX", 0.0f, CommonUtil.isRtlLayout() ? iconOffsetX : -iconOffsetX);
                    PropertyValuesHolder transY1 = PropertyValuesHolder.ofFloat("translationY", 0.0f, -transYoffset);
                    PropertyValuesHolder scaleX1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.4f);
                    PropertyValuesHolder scaleY1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.4f);
                    ObjectAnimator.ofPropertyValuesHolder(mIvSaveSuccess, transX1, transY1, scaleX1, scaleY1)
                            .setDuration(1055).start();

                    PropertyValuesHolder transX2 = PropertyValuesHolder.ofFloat("translationX", 0.0f, CommonUtil.isRtlLayout() ? -textOffsetX : textOffsetX);
                    // The text rises 62dp further than the icon.
                    PropertyValuesHolder transY2 = PropertyValuesHolder.ofFloat("translationY", 0.0f, -transYoffset - com.melnetor.util.DensityUtil.dip2px(context, 62));
                    ObjectAnimator.ofPropertyValuesHolder(mTvSaveSuccess, transX2, transY2).setDuration(1055).start();

                    mAnimBack.setVisibility(View.VISIBLE);
                    // Slides the background up from one screen height below its place to its final
                    // position over 1000 ms.
                    ObjectAnimator.ofFloat(mAnimBack, "translationY", new float[]{mScreenHeight, 0.0f}).setDuration(1000).start();

                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The guide is shown only while the stored flag is still true.
                            if ((Boolean) SharedPreferencesUtil.get(context, KEY_GUIDE, true)) {
                                adjustGuideUI();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mIvSaveSuccess.setVisibility(GONE);
                                mTvSaveSuccess.setVisibility(GONE);
                                // Restores the top bar's elevation only when the guide is hidden;
                                // otherwise the guide's confirm click restores it.
                                if(mLayoutShareGuide.getVisibility() == GONE){
                                    findViewById(R.id.top_camera_rl).setElevation(DensityUtil.dip2px(context, 4));
                                }
                                findViewById(R.id.save_succeed_layout).setVisibility(VISIBLE);
                            }
                            // Tells the caller that the save animation sequence has finished.
                            if (handler != null) {
                                handler.sendEmptyMessage(RETURN_SAVE_ANIMTOR);
                            }
                        }
                    }, 1000);
                }
            }, 1200);
        }
    }

    private void adjustGuideUI() {
        mLayoutShareGuide.setVisibility(VISIBLE);
        if (CommonUtil.isRtlLayout()) {
            mLayoutShareGuide.setLayoutDirection(1);
        }
        int height = findViewById(R.id.top_camera_rl).getMeasuredHeight();
        int height2 = findViewById(R.id.button_layout).getMeasuredHeight();
        View topLine = findViewById(R.id.view_top_line);
        RelativeLayout.LayoutParams topLineParams = (LayoutParams) topLine.getLayoutParams();
        topLineParams.topMargin = height + height2 + DensityUtil.dip2px(context, 5);
        topLine.setLayoutParams(topLineParams);


        View guideIcon = findViewById(R.id.rl_guide_icon);
        RecyclerView.LayoutManager layoutManager = mRecyclerViewShareItems.getLayoutManager();
        if (layoutManager != null && layoutManager.getChildAt(0) != null) {
            ShareRecyclerItemAdater.ShareItemViewHolder viewHolder = (ShareRecyclerItemAdater.ShareItemViewHolder) mRecyclerViewShareItems.getChildViewHolder(layoutManager.getChildAt(0));

            LayoutParams guideIconParams = (LayoutParams) guideIcon.getLayoutParams();
            // Puts the guide icon 11dp below the bottom of the copy tips.
            guideIconParams.topMargin = DensityUtil.dip2px(context, 11) + mTvGuideTips.getHeight();
            guideIconParams.leftMargin = viewHolder.imageView.getLeft() - DensityUtil.dip2px(context, 11);
            if (CommonUtil.isRtlLayout()) {
                guideIconParams.setMarginStart(viewHolder.imageView.getLeft() - DensityUtil.dip2px(context, 11));
            }
            guideIcon.setLayoutParams(guideIconParams);


            LayoutParams tips2Params = (LayoutParams) mTvGuideTipsTop.getLayoutParams();
            tips2Params.leftMargin = viewHolder.imageView.getLeft() - DensityUtil.dip2px(context, 6);
            tips2Params.rightMargin = viewHolder.imageView.getLeft() - DensityUtil.dip2px(context, 6);
            mTvGuideTipsTop.setLayoutParams(tips2Params);
        }
        // Stores false so later saveAnim calls skip the guide.
        SharedPreferencesUtil.put(context, KEY_GUIDE, false);
    }
}
