/*
 * Wires the home screen's buttons and lets the home-button configuration restyle them and turn
 * them on or off. The constructor finds the views, sets this object as the click listener and
 * mTouchListener as the touch listener, and hides the configured entries. setHomeBtnData then
 * walks the config entries and sets text, thumbnail and visibility, and stores the infos that
 * onClick and doEventAction read. Touches flip MainActivity.IS_TOUCH_BUTTON_ITEM, and onDestroy
 * releases the gift box and clears that flag.
 */
package com.melnetor.selfie.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.service.homebutton.FirebaseConfigMode;
import com.cydelor.service.homebutton.HomeButtonInfo;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.cydelor.service.homebutton.HomeButtonService;
import com.melnetor.onevent.OnEvent_2_15;
import com.melnetor.onevent.OnEvent_2_17;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.events.ValentineEntry;
import com.melnetor.selfie.giftbox.InterstitialGiftBox;
import com.melnetor.selfie.mainpage.MainpageBackgroundAction;
import com.melnetor.selfie.route.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature buttons of the home screen: edit (gallery), collage, makeup, shop, the dating
 * module (the social entry), and the entries the configuration switches on (recommended app,
 * Valentine's event, gift box). The configuration (home-button data) may give a button another
 * picture, text, link or status.
 */
public class MainButtonPage implements View.OnClickListener {
    /**
     * Request code for the shop route started from the shop button.
     */
    private static final int REQUEST_SHOP = 71;

    private final MainActivity mActivity;
    private final TextView mEditBtn;
    private final TextView mCollageBtn;
    private final TextView mMakeupBtn;
    private final TextView mShopBtn;
    private final TextView mSocialBtn;
    private final TextView mRecommendBtn;
    private final TextView mValentineBtn;
    private final ImageView mGiftBoxView;
    private InterstitialGiftBox mGiftBox;
    /**
     * Set from the recommend entry; a tap on the recommend button opens its mDestUrl and does
     * nothing while this is null.
     */
    private HomeButtonInfo mRecommendBtnInfo;

    /**
     * The social (dating) entry as configured; null while nothing is configured.
     */
    public HomeButtonInfo mSocialBtnInfo;

    public MainButtonPage(MainActivity activity) {
        mActivity = activity;
        mEditBtn = (TextView) activity.findViewById(R.id.main_btn_edit);
        mCollageBtn = (TextView) activity.findViewById(R.id.main_btn_collage);
        mMakeupBtn = (TextView) activity.findViewById(R.id.main_btn_makeup);
        mShopBtn = (TextView) activity.findViewById(R.id.main_btn_shop);
        mSocialBtn = (TextView) activity.findViewById(R.id.main_btn_social);
        mRecommendBtn = (TextView) activity.findViewById(R.id.main_btn_recommend);
        mValentineBtn = (TextView) activity.findViewById(R.id.main_btn_valentine);
        mGiftBoxView = (ImageView) activity.findViewById(R.id.main_btn_giftbox);
        // mTouchListener is a field initializer, which runs before this constructor body, so it is
        // already set here.
        for (View button : new View[]{mEditBtn, mCollageBtn, mMakeupBtn, mShopBtn, mSocialBtn, mRecommendBtn,
                mValentineBtn}) {
            button.setOnClickListener(this);
            button.setOnTouchListener(mTouchListener);
        }
        // Hidden until setHomeBtnData finds a configuration that shows them; without one they
        // never appear.
        mRecommendBtn.setVisibility(View.GONE);
        mValentineBtn.setVisibility(View.GONE);
        mGiftBoxView.setVisibility(View.GONE);
    }

    /**
     * A finger on a button stops the home screen's pull-down to the camera.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                MainActivity.IS_TOUCH_BUTTON_ITEM = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                MainActivity.IS_TOUCH_BUTTON_ITEM = false;
            }
            // Returning false leaves the event to the button, so the click still fires.
            return false;
        }
    };

    /**
     * Applies the saved configuration, then the one just fetched, to the buttons.
     */
    public void setHomeBtnData(List<HomeButtonInfo> btnInfos, ArrayList<HomeButtonInfo> firebaseBtnInfos) {
        // Saved entries come first and fetched entries after, so when both hold the same status
        // the fetched one is applied last and wins. For example, two recommend entries where the
        // fetched one has an empty link leave the button hidden.
        List<HomeButtonInfo> all = new ArrayList<HomeButtonInfo>();
        if (btnInfos != null) {
            all.addAll(btnInfos);
        }
        if (firebaseBtnInfos != null) {
            all.addAll(firebaseBtnInfos);
        }
        for (HomeButtonInfo info : all) {
            // Null entries and entries without a status are skipped.
            if (info == null || info.mHomeStatus == null) {
                continue;
            }
            switch (info.mHomeStatus) {
                case HomeButtonService.HOME_CONFIG_GALLERY_ENTRY:
                    applyLook(mEditBtn, info);
                    break;
                case HomeButtonService.HOME_CONFIG_COLLAGE_ENTRY:
                    applyLook(mCollageBtn, info);
                    break;
                case HomeButtonService.HOME_CONFIG_MAKEUP_ENTRY:
                    applyLook(mMakeupBtn, info);
                    break;
                case HomeButtonService.HOME_CONFIG_SHOP_ENTRY:
                    applyLook(mShopBtn, info);
                    break;
                case HomeButtonService.HOME_CONFIG_RECOMMEND_ENTRY:
                    mRecommendBtnInfo = info;
                    applyLook(mRecommendBtn, info);
                    // Shown only with a usable link; a link of "null" counts as empty.
                    mRecommendBtn.setVisibility(isEmpty(info.mDestUrl) ? View.GONE : View.VISIBLE);
                    break;
                case HomeButtonService.HOME_CONFIG_VALENTINE_MAINPAGE:
                    // Only the OPEN type shows it; any other type, or none, hides it.
                    mValentineBtn.setVisibility(FirebaseConfigMode.OPEN.equals(info.mType) ? View.VISIBLE : View.GONE);
                    break;
                case HomeButtonManager.HOME_CONFIG_SOCIALCHALLENGE_ENTRY:
                    mSocialBtnInfo = info;
                    applyLook(mSocialBtn, info);
                    // OFF and HIDE hide the entry and any other type shows it; mSocialBtnInfo is
                    // kept either way for doEventAction.
                    boolean off = FirebaseConfigMode.OFF.equals(info.mType) || FirebaseConfigMode.HIDE.equals(info.mType);
                    mSocialBtn.setVisibility(off ? View.GONE : View.VISIBLE);
                    break;
                case HomeButtonManager.HOME_CONFIG_HOMEPAGEGIFTBOX_ENTRY:
                    // Made once, so later OPEN entries do nothing while a gift box exists; none is
                    // made while isVipAds is true.
                    if (FirebaseConfigMode.OPEN.equals(info.mType) && mGiftBox == null && !AppConfig.getInstance().isVipAds()) {
                        mGiftBox = new InterstitialGiftBox(mActivity, mGiftBoxView);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static boolean isEmpty(String value) {
        // The word null stored as text counts as empty, in any case, so "NULL" is empty too.
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }

    /**
     * The configured text and picture of a button, where given.
     */
    private void applyLook(final TextView button, HomeButtonInfo info) {
        if (!isEmpty(info.mText)) {
            button.setText(info.mText);
        }
        if (!isEmpty(info.mThumbUrl)) {
            // The thumbnail loads through a callback, which drops the bitmap if it is null or the
            // screen is finishing.
            ThumbCacher.getInstance().getBitmap(mActivity.getApplicationContext(), info.mThumbUrl,
                    new ThumbCacher.OnLoadResThumbListener() {
                        @Override
                        public void onLoadResThumb(Bitmap bitmap, String thumbUrl) {
                            if (bitmap != null && !mActivity.isFinishing()) {
                                Drawable icon = new BitmapDrawable(mActivity.getResources(), bitmap);
                                // Index 1 is the top drawable. setCompoundDrawables draws with
                                // each drawable's own bounds, so the new icon copies the old
                                // bounds to draw at the same size.
                                Drawable old = button.getCompoundDrawables()[1];
                                if (old != null) {
                                    icon.setBounds(old.getBounds());
                                }
                                button.setCompoundDrawables(null, icon, null, null);
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mEditBtn) {
            // isFromHome is set before routing to the gallery, both here and for makeup.
            AppConfig.getInstance().isFromHome = true;
            Router.getInstance().build("gallery").exec(mActivity, MainActivity.OPEN_GALLER);
            OnEvent_2_15.onEventMainAct(mActivity.getApplicationContext(), OnEvent_2_15.EVENT_ID_MAINACT_CLICK_EDIT);
        } else if (v == mCollageBtn) {
            // Collage is started by class name under OPEN_COLLAGE, not through the router.
            mActivity.startActivityForResult(new Intent().setClassName(mActivity,
                    "com.melnetor.selfie.GalleryCollageActivity"), MainActivity.OPEN_COLLAGE);
            OnEvent_2_17.onEventMainAct(mActivity.getApplicationContext(), OnEvent_2_17.EVENT_ID_MAINACT_CLICK_COLLAGE);
        } else if (v == mMakeupBtn) {
            doMakeUpBtnClick();
        } else if (v == mShopBtn) {
            Router.getInstance().build("shop").exec(mActivity, REQUEST_SHOP);
        } else if (v == mSocialBtn) {
            doEventAction();
        } else if (v == mRecommendBtn) {
            if (mRecommendBtnInfo != null) {
                MainpageBackgroundAction.setAction(mActivity, null, mRecommendBtnInfo.mDestUrl, "home_recommend");
            }
        } else if (v == mValentineBtn) {
            // Records entry 1 for this button.
            new ValentineEntry().doClickValentineEntry(mActivity, 1);
        }
    }

    /**
     * Makeup: a picture is picked in the gallery and opened in the makeup screen.
     */
    public void doMakeUpBtnClick() {
        AppConfig.getInstance().isFromHome = true;
        // Uses the same gallery route and request code as edit; only the fromMKCamera extra
        // differs.
        Router.getInstance().build("gallery")
                .putExtra("fromMKCamera", true)
                .exec(mActivity, MainActivity.OPEN_GALLER);
    }

    /**
     * The social entry: its configured link, or else the dating module's home.
     */
    public void doEventAction() {
        // The click event is logged before either path is taken.
        OnEvent_2_15.onEventMainAct(mActivity.getApplicationContext(), OnEvent_2_15.EVENT_ID_MAINACT_CLICK_ACTION);
        // An unset entry, or a link that is empty or "null", falls back to the challenge vote home
        // route.
        if (mSocialBtnInfo != null && !isEmpty(mSocialBtnInfo.mDestUrl)) {
            MainpageBackgroundAction.setAction(mActivity, null, mSocialBtnInfo.mDestUrl, "home_social");
        } else {
            Router.getInstance().build("challenge/vote/homepage").exec(mActivity);
        }
    }

    public void onDestroy() {
        if (mGiftBox != null) {
            mGiftBox.onDestory();
            mGiftBox = null;
        }
        // Cleared so that a touch cut off by destroy does not leave the static flag set.
        MainActivity.IS_TOUCH_BUTTON_ITEM = false;
    }
}
