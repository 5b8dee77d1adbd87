/*
 * Runs a login screen with an image banner that advances on its own, a terms and privacy line with
 * two links, and Facebook and Google sign-in buttons, and sends analytics events along the way.
 * onCreate picks an asset folder from the intent and parses its config.json into banner pages,
 * policy link data and an app flag. It then starts a timer that moves the pager forward every
 * three seconds unless the user has just touched it or is dragging it. The login manager reports
 * back through loginSuccess, loginThirdPartSuccess, loginFail and cancel. On success the user
 * either enters a profile-completion flow, whose result returns through onActivityResult, or the
 * screen finishes with or without opening the match screen. loadConfig and initViewPager use
 * mTvBottom, mViewPager and mIndicatorView, and only initView assigns those, so initView has to
 * run before them.
 */
package com.cydelor.challenge.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.userprofile.UserProfileEditHistory;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.PermissionUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.BehaviorUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.LanrovoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.server.LoginServiceAPI;
import com.cydelor.login.server.UserBaseModel;
import com.cydelor.login.thirdLogin.LoginCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered with the router under the path login, with ActivityBundleInfo as the type of its
 * extras.
 */
@Activity(path = "login")
public class LoginActivity extends BaseActivity<LoginActivity.ActivityBundleInfo> implements LoginCallback {

    /**
     * Extras for this screen. isInfoValid puts defaults in place when they are missing, so later
     * reads of jumpToMatch and fromPage always find an object.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;

        /**
         * When true, finishWithMatch starts MatchActivity. Otherwise it returns RESULT_OK to the
         * caller.
         */
        public boolean jumpToMatch = false;

        /**
         * Sent as from_page with the page view, success, fail and cancel events.
         */
        public String fromPage;
    }

    /**
     * Used by every profile-edit screen that jumpEditInfo opens. onActivityResult treats RESULT_OK
     * as complete and any other code as a declined login.
     */
    private static final int REQUEST_CODE_PROFILE_EDIT = 18;

    /**
     * Static, so it can be set before the activity exists. onCreate reads it only in debug builds,
     * where it triggers the fixed test login.
     */
    private static boolean autoLogin = false;

    private BannerPagerAdapter mBannerPagerAdapter;
    private IndicatorView mIndicatorView;
    private ViewPager mViewPager;
    /**
     * Drives the banner auto-advance. onDestroy cancels it so its task stops posting work to the
     * UI thread.
     */
    private Timer mTimer = new Timer();
    /**
     * Set on touch-down and cleared by the next timer tick. That tick then skips its advance, so a
     * tap holds the carousel for one period.
     */
    private boolean mOnViewPagerTouched = false;
    /**
     * True from a move event until the next up or cancel event. While it is set, every timer tick
     * returns without changing the page.
     */
    private boolean mOnViewPagerMoving = false;

    /**
     * Asset folder that holds config.json and the banner images. It comes from the config extra
     * and falls back to login.
     */
    private String  mRootPath;
    private TextView mTvBottom = null;
    /**
     * Title and address pairs for the two policy pages, filled from about_service and
     * about_privacy. They stay null when the config lacks those keys, and the link spans pass them
     * as they are.
     */
    private String  termOfUseText;
    private String  termOfUseHttp;
    private String  privacyPolicyText;
    private String  privacyPolicyHttp;
    /**
     * Shown once the provider sign-in succeeds while the screen is resumed. loginFail and
     * onDestroy close it.
     */
    private Dialog  mLoadingDialog;
    /**
     * Passed to both login calls. It stays OTHER unless the config supplies an appFlag that
     * matches a known constant.
     */
    private LoginAppFlag mLoginAppFlag = LoginAppFlag.OTHER;
    /**
     * Set to facebook or gmail by the button that started the login. While it is null,
     * loginSuccess skips its event and onBackPressed reports a cancel.
     */
    private String       mLoginType    = null;
    /**
     * Only onCreate reads this flag, so it has to be set before the activity is created to have
     * any effect.
     */
    public static void setAutoLogin(boolean autoLogin) {
        LoginActivity.autoLogin = autoLogin;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The create timing mark is taken before super.onCreate, in the same way as the start and
        // resume marks in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime(LoginActivity.class.getCanonicalName());
        super.onCreate(savedInstanceState);
        // A missing or empty config extra falls back to the login asset folder.
        mRootPath = getIntent().getStringExtra("config");
        if (TextUtils.isEmpty(mRootPath)) {
            mRootPath = "login";
        }
        // Registers this activity as the callback before any button can start a login.
        LanrovoLoginManager.init(this, this);
        List<BannerItem> itemSet = new ArrayList<>();
        // The pager is set up only when the whole config parses. On failure the banner has no
        // adapter and the timer is never scheduled.
        if (loadConfig(itemSet)) {
            initViewPager(itemSet);
        }
        if (DebugUtils.isDebug() && autoLogin) {
            testLoginServer();
        }
        SelfieRouterInterface.onEvent("chat_login_page_pv", "from_page", activityInfo.fromPage);
        // savePermissionTips runs before the dialog is shown, and only when getPermissionSwitch
        // returns true.
        if (getPermissionSwitch()) {
            ConfigManager.savePermissionTips(this);
            //请求权限
            try {
                // Any exception while building the dialog is printed, and the screen carries on
                // without the prompt.
                showPermissionDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Never rejects the screen. A missing bundle is replaced with jumpToMatch false and fromPage
     * invalid, so the event code can always read activityInfo.fromPage.
     */
    @Override
    protected boolean isInfoValid() {
        if (null == activityInfo) {
            activityInfo = new ActivityBundleInfo();
            activityInfo.jumpToMatch = false;
            activityInfo.fromPage = "invalid";
        }
        return true;
    }

    /**
     * Reads mRootPath/config.json from assets and adds one BannerItem to itemSet for each
     * BannerItem entry. Along the way it sets the policy line, the link targets and the app flag.
     * It returns false after printing and asserting on any exception: a missing file, bad JSON, a
     * missing key inside an entry, or an unknown resource name. Items added before a failure stay
     * in itemSet, but the caller ignores the list when false is returned.
     */
    private boolean loadConfig(List<BannerItem> itemSet) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStream = getAssets().open(mRootPath + "/config.json");
            inputStreamReader = new InputStreamReader(inputStream);
            StringBuilder stringBuilder = new StringBuilder();
            // Reads in 512-char chunks. With a non-empty buffer, read returns at least one char or
            // -1 at end of stream, so the > 0 test stops only at the end.
            char[] buffer = new char[512];
            int length = 0;
            while ((length = inputStreamReader.read(buffer)) > 0) {
                stringBuilder.append(buffer, 0, length);
            }

            JSONObject jsonRoot = new JSONObject(stringBuilder.toString());
            if (jsonRoot.has("BannerItem")) {
                // Each entry needs bannerRes, an image path relative to the folder, and tipRes, a
                // string resource name. For example, root login and bannerRes b1.png give the
                // asset path login/b1.png. A missing key throws and fails the whole load.
                JSONArray bannerItemSet = new JSONArray(jsonRoot.get("BannerItem").toString());
                for (int i = 0 ; i < bannerItemSet.length(); i++) {
                    JSONObject bannerItem = bannerItemSet.getJSONObject(i);
                    itemSet.add(new BannerItem(getApplicationContext(), mRootPath + File.separator + bannerItem.getString("bannerRes"), bannerItem.getString("tipRes")));
                }
            }

            // The three keys name string resources: the two link words and a format string with
            // two placeholders. Without this object the bottom line is hidden.
            if (jsonRoot.has("TermsOfUseAndPrivacyPolicy")) {
                JSONObject policy = new JSONObject(jsonRoot.get("TermsOfUseAndPrivacyPolicy").toString());
            	initTermsOfUseAndPrivacyPolicy(getStringByResName(policy.getString("termsofuseRes")), getStringByResName(policy.getString("privacypolicyRes")), getStringByResName(policy.getString("fullStrFormatRes")));  
            } else {
                mTvBottom.setVisibility(View.GONE);
            }

            // textRes names a string resource and http is used as the address as given. Either key
            // missing throws and fails the load.
            if (jsonRoot.has("about_service")) {
                JSONObject about = new JSONObject(jsonRoot.get("about_service").toString());
                termOfUseText = getStringByResName(about.get("textRes").toString());
                termOfUseHttp = about.get("http").toString();
            }
            if (jsonRoot.has("about_privacy")) {
                JSONObject about = new JSONObject(jsonRoot.get("about_privacy").toString());
                privacyPolicyText = getStringByResName(about.get("textRes").toString());
                privacyPolicyHttp = about.get("http").toString();
            }
            // The integer is compared with each constant's appFlag in turn. An unknown value sets
            // OTHER, and a missing key leaves the current value in place.
            if (jsonRoot.has("appFlag")) {
                int flag = jsonRoot.getInt("appFlag");
                if (flag == LoginAppFlag.APP_SOCIAL.appFlag) {
                	mLoginAppFlag = LoginAppFlag.APP_SOCIAL;
                } else if (flag == LoginAppFlag.APP_SWEET_SOCIAL.appFlag) {
                	mLoginAppFlag = LoginAppFlag.APP_SWEET_SOCIAL;
                } else if (flag == LoginAppFlag.APP_SWEET_CHL.appFlag) {
                	mLoginAppFlag = LoginAppFlag.APP_SWEET_CHL;
                } else {
                	mLoginAppFlag = LoginAppFlag.OTHER;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtils.Assert(false);
            return false;
        } finally {
            // The reader is closed before the stream it wraps, and any error from closing is
            // ignored.
            try {
                if (null != inputStreamReader) inputStreamReader.close();
                if (null != inputStream) inputStream.close();
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Installs the adapter, keeps the indicator dots in step with the selected page, and schedules
     * the auto-advance after a 3000 ms delay, repeating every 3000 ms.
     */
    private void initViewPager(List<BannerItem> itemSet) {
        mBannerPagerAdapter = new BannerPagerAdapter(itemSet);
        mViewPager.setAdapter(mBannerPagerAdapter);
        // Returns false so the pager still handles every event itself. The listener only sets the
        // two flags the timer reads, and it logs a banner click on each up or cancel, including
        // the end of a drag.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mOnViewPagerTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mOnViewPagerMoving = false;
                        SelfieRouterInterface.onEvent("chat_login_banner_click");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mOnViewPagerMoving = true;
                        break;
                }
                return false;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mIndicatorView.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator is sized from the adapter count. With zero or one banner it shows no dots.
        mBannerPagerAdapter.notifyDataSetChanged();
        mIndicatorView.setSize(mBannerPagerAdapter.getCount());
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the flag checks and the page
                // change are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnViewPagerMoving) {
                            return;
                        }
                        if (mOnViewPagerTouched) {
                            mOnViewPagerTouched = false;
                            return;
                        }
                        // Wraps around at the end. With 3 banners on page 2, cur is 3, which
                        // equals the count, so the pager jumps to page 0 without animation. Any
                        // other value slides to the next page.
                        int cur = mViewPager.getCurrentItem() + 1;
                        if (cur == mBannerPagerAdapter.getCount()) {
                            mViewPager.setCurrentItem(0, false);
                        } else {
                            mViewPager.setCurrentItem(cur, true);
                        }
                    }
                });
            }
        }, 3000, 3000);
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.vp_banner);
        // The height is 300/360 of the screen width plus 50 dp. On a 1080 px wide screen that is
        // 900 px plus 50 dp converted to pixels.
        mViewPager.getLayoutParams().height = UIUtils.getScreenWidth(getApplicationContext()) * 300 / 360 + UIUtils.dp2px(getApplicationContext(), 50.0f);
        mIndicatorView = findViewById(R.id.iv_indicator_view);
        mTvBottom = findViewById(R.id.tv_bottom);

        // When the version check is true, the security message is hidden but keeps its space.
        // Otherwise, on Lollipop and later, the pager gets a top margin equal to the status bar
        // height. The cast requires the pager's parent to be a LinearLayout.
        if (VersionManager.isSelfie(this)) {
            findViewById(R.id.tv_login_security_msg).setVisibility(View.INVISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mViewPager.getLayoutParams();
            params.setMargins(0, getStatusBarHeight(), 0, 0);
            mViewPager.setLayoutParams(params);
        }
    }

    @Override
    protected void initData2() {

    }

    /**
     * Builds the bottom line with four styled spans: plain text before the terms word, the terms
     * link, plain text between the links, and the privacy link from its start to the end. In
     * Arabic, String.format is skipped, so fullStr itself must already contain both link words.
     * indexOf must find both words, with the terms word first, or setSpan receives ranges it
     * rejects.
     */
    @SuppressLint("StringFormatInvalid")
    private void initTermsOfUseAndPrivacyPolicy(String termOfUse, String privacyPolicy, String fullStr) {
    	if (!Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
    		fullStr = String.format(fullStr, termOfUse, privacyPolicy);
    	}
        // On screens narrower than 721 px, each occurrence of the text and is followed by a
        // newline, so "Terms and Privacy" becomes "Terms and \n Privacy".
        if (UIUtils.getScreenWidth(this) < 721) {
            fullStr = fullStr.replace("and", "and \n");
        }
        SpannableString spanStr = new SpannableString(fullStr);
        int explainIndex = fullStr.indexOf(termOfUse);
        int logIndex = fullStr.indexOf(privacyPolicy);

        spanStr.setSpan(new PrivacyPolicyNormalSpan(), 0, explainIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new PrivacyPolicyClickTextSpan(PrivacyPolicyType.TERM_OF_USE), explainIndex, explainIndex + termOfUse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new PrivacyPolicyNormalSpan(), explainIndex + termOfUse.length(), logIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new PrivacyPolicyClickTextSpan(PrivacyPolicyType.PRIVACY_POLICY), logIndex, fullStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvBottom.setText(spanStr);
        // LinkMovementMethod is what passes taps on a ClickableSpan to its onClick. The
        // transparent highlight removes the pressed background.
        mTvBottom.setMovementMethod(LinkMovementMethod.getInstance());
        mTvBottom.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * All three conditions must hold: API 23 or later, ConfigManager.showPermissionTips returning
     * true, and PermissionUtil.isOpenTotalPermission returning true.
     */
    private boolean getPermissionSwitch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ConfigManager.showPermissionTips(this)
                && PermissionUtil.isOpenTotalPermission(this);
    }

    /**
     * Shows a dialog whose confirm button requests permissions with request code 0.
     * setCancelable(false) is applied after the dialog is built, so the back key does not dismiss
     * it.
     */
    private void showPermissionDialog() throws Exception {
        Resources resources = getResources();
        Dialog permissionDialog = DialogUtil.showNormalAlterDialog(this,
                resources.getString(R.string.sc_dialog_request_permission_title),
                resources.getString(R.string.sc_dialog_request_permission_content),
                "",
                resources.getString(R.string.sc_dialog_button_out_of_like_ok),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.requestTotalPermission(LoginActivity.this, 0);
                    }
                }
        );
        permissionDialog.setCancelable(false);
    }

    /**
     * Sends the success event when a button started the login and stores the account. It then
     * opens the profile prompt when the profile test is enabled and shouldUpdateUserInfo finds a
     * gap, and otherwise finishes through finishWithMatch. The test login stores the account
     * before calling here, so updateMyAccount runs twice on that path.
     */
    @Override
    public void loginSuccess(final UserInfo userInfo) {
        if (!TextUtils.isEmpty(mLoginType)) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("type", mLoginType);
            eventMap.put("from_page", activityInfo.fromPage);
            SelfieRouterInterface.onEvent("login_regist_success_type", eventMap);
        }
        Toast.makeText(this, R.string.str_login_success, Toast.LENGTH_SHORT).show();
        UserManager.getInstance().updateMyAccount(userInfo);
        LogUtils.d("LoginActivity", "loginSuccess: profileTest = " + ConfigManager.hasProfileTestEnable(this)
                + ", shouldUpdateUserInfo = " + shouldUpdateUserInfo(userInfo));
        if (ConfigManager.hasProfileTestEnable(this) && shouldUpdateUserInfo(userInfo)) {
            showEditMyAccount(null, "login");
        } else {
            finishWithMatch();
        }
    }

    /**
     * Called once the provider sign-in succeeds. It shows a loading dialog only while isResumed is
     * set, and loginFail or onDestroy closes that dialog later.
     */
    @Override
    public void loginThirdPartSuccess(UserInfo userInfo) {
        if (isResumed) {
            mLoadingDialog = DialogUtil.getLoadingDialog(LoginActivity.this);
            mLoadingDialog.show();
        }
    }

    /**
     * While resumed, shows a retry toast with the code and closes the loading dialog. In every
     * case it then sends one chat_login_fail event with a reason: 3 gives our, 5 gives
     * our_network, being offline gives no_network, 1 or 4 gives init_fail, 2 or 6 gives
     * third_part, and anything else gives other. Codes 3 and 5 are checked before the connection,
     * so they keep their reason when offline. Code 7 shows the age error dialog only when
     * connected. from and from_page are added only when a button started the login.
     */
    @Override
    public void loginFail(int errorCode, String errorMessage) {
        if (isResumed) {
            Toast.makeText(this, UIUtils.getString(this, R.string.toast_network_error_and_retry) + " errorCode :" + errorCode, Toast.LENGTH_SHORT).show();
            if (null != mLoadingDialog) {
                DialogUtil.close(mLoadingDialog);
            }
        }

        Map<String, String> eventMap = new HashMap<>();
        if (!StringUtils.isEmpty(mLoginType)) {
            eventMap.put("from", mLoginType);
            eventMap.put("from_page", activityInfo.fromPage);
        }

        if (errorCode == 3) {
            eventMap.put("reason", "our");
            SelfieRouterInterface.onEvent("chat_login_fail", eventMap);
        } else if (errorCode == 5) {
            eventMap.put("reason", "our_network");
            SelfieRouterInterface.onEvent("chat_login_fail", eventMap);
        } else if (!NetUtils.isConnected(this)) {
            eventMap.put("reason", "no_network");
            SelfieRouterInterface.onEvent("chat_login_fail", eventMap);
        } else if (errorCode == 1 || errorCode == 4) {
            eventMap.put("reason", "init_fail");
            SelfieRouterInterface.onEvent("chat_login_fail", eventMap);
        } else if (errorCode == 2 || errorCode == 6) {
            eventMap.put("reason", "third_part");
            SelfieRouterInterface.onEvent("chat_login_fail", eventMap);
        } else if (errorCode == 7) {
            DialogUtil.showDialog(LoginActivity.this, getString(R.string.edit_age_error), "", "OK", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            eventMap.put("reason", "other");
            SelfieRouterInterface.onEvent("chat_login_fail", eventMap);
        } else {
            eventMap.put("reason", "other");
            SelfieRouterInterface.onEvent("chat_login_fail", eventMap);
        }
    }

    /**
     * Reports chat_login_fail with reason no_network when offline and user_cancel otherwise.
     * Unlike loginFail, it always adds from_page.
     */
    @Override
    public void cancel() {
        Map<String, String> eventMap = new HashMap<>();
        if (!StringUtils.isEmpty(mLoginType)) {
            eventMap.put("from", mLoginType);
        }

        if (!NetUtils.isConnected(this)) {
            eventMap.put("reason", "no_network");
        } else {
            eventMap.put("reason", "user_cancel");
        }
        eventMap.put("from_page", activityInfo.fromPage);
        SelfieRouterInterface.onEvent("chat_login_fail", eventMap);
    }

    /**
     * True when any profile part is missing: no first head image URL, a gender other than 1 or 2,
     * an empty name, or, with birthdays enabled, a birth time that is unset (Long.MIN_VALUE) or
     * later than the cutoff. For example, a birthTime ten years before now is greater than the
     * cutoff, so the result is true.
     */
    private boolean shouldUpdateUserInfo(UserInfo userInfo) {
        long now = System.currentTimeMillis();
        long year13Age = now - 410227200000L;  //now - 13年的时间戳
        return StringUtils.isEmpty(userInfo.getHeadImageUrl(0))
                || ((userInfo.gender != 1) && (userInfo.gender != 2))
                || StringUtils.isEmpty(userInfo.userName)
                || (ConfigManager.hasBirthdayEnable(this) && ((userInfo.birthTime == Long.MIN_VALUE)
                        || (userInfo.birthTime > year13Age)));
    }

    /**
     * Opens MatchActivity or returns RESULT_OK, depending on jumpToMatch, and always finishes.
     */
    private void finishWithMatch() {
        if (activityInfo.jumpToMatch) {
            startActivity(new Intent(LoginActivity.this, MatchActivity.class));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Returns at once if the activity is already finishing. Otherwise it shows a two-button
     * prompt. Declining logs out, clears the SDK cache and finishes with no result set, while
     * accepting goes on to jumpEditInfo.
     */
    private void showEditMyAccount(MatchUser user, final String from) {
        if (isFinishing()) {
            return;
        }
        String title = getString(R.string.sc_dialog_tips_title_basic_info_1);
        String info = new String(Character.toChars(0x1F60A));
        String msg = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_basic_info_1), info);
        DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                Map<String, String> eventMap = new HashMap<> ();
                eventMap.put("from", "cancel");
                eventMap.put("from", from);
                SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv", eventMap);

                //拒绝了资料完整度测试，清空登录状态
                UserManager.getInstance().logout(LoginActivity.this);
                ChallengeSdk.clearCache(getApplicationContext());
                finish();
            }
        };
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> eventMap = new HashMap<> ();
                eventMap.put("from", "edit");
                eventMap.put("from", from);
                SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv", eventMap);
                jumpEditInfo();

            }
        };
        DialogUtil.showTipsDialogNormal(this, title, msg, R.drawable.sc_image_tips_avator, UIUtils.getString(this, R.string.sc_dialog_tips_button_basic_cancel)
                , UIUtils.getString(this, R.string.sc_dialog_tips_button_basic_info_update_info), negative, positive);
    }

    /**
     * Refreshes the edit history first, then opens the first screen that applies. The gender and
     * birthday screen comes first if gender is invalid. The same screen follows if birthdays are
     * enabled and the birth time is invalid. Next is the full editor if the head image is valid
     * and not flagged illegal, and otherwise the head image screen. Every branch uses
     * REQUEST_CODE_PROFILE_EDIT and reports its choice as complete_profile_type.
     */
    private void jumpEditInfo() {
        Map<String, String> eventMap = new HashMap<>();
        UserProfileEditHistory.getInstance().updateUserInfo();  //跳转资料编辑之前,先强制更新资料
        if (!UserProfileEditHistory.getInstance().isGenderInfoValid()) {
            startActivityForResult(new Intent(LoginActivity.this, GenderAndBirthdayEditActivity.class), REQUEST_CODE_PROFILE_EDIT);
            eventMap.put("complete_profile_type", "complete_profile_gender");
        } else if (ConfigManager.hasBirthdayEnable(this) && !UserProfileEditHistory.getInstance().isBirthTimeInfoValid()) {
            startActivityForResult(new Intent(LoginActivity.this, GenderAndBirthdayEditActivity.class), REQUEST_CODE_PROFILE_EDIT);
            eventMap.put("complete_profile_type", "complete_profile_birthday");
        } else if (UserProfileEditHistory.getInstance().isHeadImageValid()
            && !UserProfileEditHistory.getInstance().isHeadImageIllegal()) {
            startActivityForResult(new Intent(LoginActivity.this, ProfileEditActivity.class), REQUEST_CODE_PROFILE_EDIT);
            eventMap.put("complete_profile_type", "complete_profile_all");
        } else {
            startActivityForResult(new Intent(LoginActivity.this, HeadImageEditActivity.class), REQUEST_CODE_PROFILE_EDIT);
            eventMap.put("complete_profile_type", "complete_profile_avatar");
        }

        SelfieRouterInterface.onEvent("event_id_complete_profile_start", eventMap);
    }

    /**
     * Runs super first, then logs chat_login_cancel only if no login button was tapped.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (StringUtils.isEmpty(mLoginType)) {
            SelfieRouterInterface.onEvent("chat_login_cancel", "from_page", activityInfo.fromPage);
        }
    }

    /**
     * A tap that BehaviorUtils counts as a double click is ignored. The type is set before the
     * call, so the callbacks can tag their events with it.
     */
    public void onFaceBookLoginClick(View view) {
        if (!BehaviorUtils.isDoubleClick()) {
            mLoginType = "facebook";
            LanrovoLoginManager.loginFaceBook(mLoginAppFlag);
        }
    }


    /**
     * Same guard and order as the Facebook button, tagged gmail.
     */
    public void onGoogleLoginClick(View view) {
        if (!BehaviorUtils.isDoubleClick()) {
            mLoginType = "gmail";
            LanrovoLoginManager.loginGoogle(mLoginAppFlag);
        }
    }

    /**
     * Every result goes to the login manager first, so provider sign-in results reach it. A result
     * for REQUEST_CODE_PROFILE_EDIT then finishes through finishWithMatch on RESULT_OK. Any other
     * code, including a back press out of the editor, logs out, clears the SDK cache and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LanrovoLoginManager.OnActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PROFILE_EDIT) {
            if (resultCode == RESULT_OK) {
                finishWithMatch();
            } else {
                UserManager.getInstance().logout(LoginActivity.this);
                ChallengeSdk.clearCache(getApplicationContext());
                finish();
            }
        }
    }

    /**
     * Records the resume timing mark, then makes both login rows clickable again each time the
     * screen comes back.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(LoginActivity.class.getCanonicalName());
        super.onResume();
        findViewById(R.id.ll_logingmail).setClickable(true);
        findViewById(R.id.ll_loginfacebook).setClickable(true);
    }



    /**
     * Closes any loading dialog that is still open, releases the login manager, and cancels the
     * banner timer so no further ticks run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mLoadingDialog) {
            DialogUtil.close(mLoadingDialog);
        }
        LanrovoLoginManager.destroy();
        mTimer.cancel();
    }



    /**
     * Debug path that sends a fixed login request with the Firebase token to a test server and
     * feeds the reply into the same callbacks as a real login. A null response or body, a code
     * other than 200, or a network failure all become loginFail(1). When connected, that is
     * reported as init_fail. On 200 it copies head image, uid, name, token, gender and birth time
     * into a new UserInfo.
     */
    private void testLoginServer() {
        LoginServiceAPI loginApiServerApi = RetrofitManager.newInstance("http://203.0.113.10:9090/social/").create(LoginServiceAPI.class);
        Call<UserBaseModel<LoginResultModel>> call = loginApiServerApi.login(2, "100000000000000000000", "", "", "", "", 1,
                "", "", "", "1999-09-09", "", 2, "", "", "", FirebaseInstanceId.getInstance().getToken(), 3);

        call.enqueue(new Callback<UserBaseModel<LoginResultModel>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LoginResultModel>> call, Response<UserBaseModel<LoginResultModel>> response) {
                LogUtils.logNetData(response);
                if (null == response || null == response.body()) {
                    loginFail(1, "");
                    return;
                }
                LogUtils.d("LanrovoLogin", "login server result : " + JsonUtils.toJsonString(response.body()));
                if (response.body().code == 200) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.addHeadImage(response.body().data.headImg);
                    userInfo.uid = response.body().data.uid;
                    userInfo.userName = response.body().data.userName;
                    userInfo.token = response.body().data.token;
                    userInfo.gender = response.body().data.gender;
                    userInfo.birthTime = response.body().data.birthTime;
                    UserManager.getInstance().updateMyAccount(userInfo);
                    loginSuccess(userInfo);
                } else {
                    loginFail(1, "");
                    LogUtils.d("LanrovoLogin", "call login callback : " + JsonUtils.toJsonString(response.body()));
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {
                loginFail(1, "");
            }
        });
        LogUtils.d("LanrovoLogin", "login server start");
    }


    /**
     * Records the start timing mark before the base class runs, alongside the create and resume
     * marks.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(LoginActivity.class.getCanonicalName());
        super.onStart();
    }

    /**
     * A horizontal row of 8 dp dots with 3 dp margins on each side, one dot per banner page. The
     * selected page is drawn in the pressed style.
     */
    public static class IndicatorView extends LinearLayout {

        /**
         * Kept in the same order as the child views, so index i is the dot for page i.
         */
        final List<ImageView> dotViews = new ArrayList<>();

        public IndicatorView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        /**
         * Adds or removes dots at the end until there are count of them, then selects the first. A
         * count of 0 or 1 removes every dot, so a single banner shows no indicator.
         */
        public void setSize (int count) {
            if (count <= 1) {
                dotViews.clear();
                removeAllViews();
            } else {
                while (dotViews.size() < count) {
                    ImageView dotView = new ImageView(getContext());
                    LayoutParams params = new LayoutParams(UIUtils.dp2px(getContext(), 8), UIUtils.dp2px(getContext(), 8));
                    params.setMargins(UIUtils.dp2px(getContext(), 3), 0, UIUtils.dp2px(getContext(), 3), 0);
                    dotView.setLayoutParams(params);
                    dotViews.add(dotView);
                    addView(dotView);
                }
                while (dotViews.size() > count) {
                    int removeIndex = dotViews.size() - 1;
                    removeView(dotViews.get(removeIndex));
                    dotViews.remove(removeIndex);
                }
                setIndex(0);
            }
        }

        /**
         * An index outside 0 to size-1 leaves every dot in the normal style.
         */
        public void setIndex (int index) {
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == index) {
                    dotViews.get(i).setImageResource(R.drawable.shape_login_indicator_dot_press);
                } else {
                    dotViews.get(i).setImageResource(R.drawable.shape_login_indicator_dot_normal);
                }
            }
        }
    };

    /**
     * One pager page built up front. It inflates the banner layout, decodes the image from its
     * asset path, and sets the tip from a string resource name.
     */
    private static class BannerItem {

        View itemView;
        ImageView bannerImage;
        TextView tipText;

        BannerItem (Context context, String bannerAssets, String tipStrRes) throws IOException {
            itemView = View.inflate(context, R.layout.item_login_banner, null);

            bannerImage = itemView.findViewById(R.id.iv_banner);
            try {
            	// An OutOfMemoryError while decoding leaves the image empty but keeps the page. An
            	// IOException from open propagates and makes loadConfig return false.
            	InputStream is = context.getAssets().open(bannerAssets);
            	final Bitmap bitmap = BitmapFactory.decodeStream(is);
                bannerImage.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
            	e.printStackTrace();
            }

            tipText = itemView.findViewById(R.id.tv_tips);
            // getIdentifier returns 0 for an unknown name, and setText with 0 throws
            // Resources.NotFoundException, which also makes loadConfig fail.
            tipText.setText(context.getResources().getIdentifier(tipStrRes, "string", context.getPackageName()));
        }
    }

    /**
     * Hands out the prebuilt item views directly. The page object is the view itself, so
     * isViewFromObject compares the two by identity.
     */
    protected static class BannerPagerAdapter extends PagerAdapter {

        final List<BannerItem> items;

        BannerPagerAdapter(List<BannerItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops it, so it can be added again later when
            // that position comes back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is reused for a position, which works because destroyItem has
            // already detached it from the container.
            container.addView(items.get(position).itemView);
            return items.get(position).itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages never move, so notifyDataSetChanged leaves the existing pages in place instead
            // of rebuilding them.
            return POSITION_UNCHANGED;
        }

    }

    /**
     * Chooses which title and address a link span sends to the web screen.
     */
    enum PrivacyPolicyType {
        TERM_OF_USE,
        PRIVACY_POLICY,
    }

    /**
     * Dark, 12 dp, non-underlined text for the parts around the links. Its onClick is empty, so
     * taps there do nothing.
     */
    class PrivacyPolicyNormalSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#333333"));
            ds.setTextSize(UIUtils.dp2px(getApplicationContext(), 12));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }


    /**
     * Blue, bold, 12 dp link text without underline. The type picks the page opened on a tap.
     */
    class PrivacyPolicyClickTextSpan extends ClickableSpan {

        PrivacyPolicyType type;

        public PrivacyPolicyClickTextSpan(PrivacyPolicyType type) {
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#4285F4"));
            ds.setFakeBoldText(true);
            ds.setTextSize(UIUtils.dp2px(getApplicationContext(), 12));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            // Both cases route to SettingWebActivity with request code 0, passing the text and
            // http pair for the chosen page.
            switch (type) {
                case TERM_OF_USE:
                    Router.getInstance().build("SettingWebActivity")
                        .putExtra("text", termOfUseText)
                        .putExtra("http", termOfUseHttp)
                        .exec(LoginActivity.this, 0);
                    break;
                case PRIVACY_POLICY:
                    Router.getInstance().build("SettingWebActivity")
                        .putExtra("text", privacyPolicyText)
                        .putExtra("http", privacyPolicyHttp)
                        .exec(LoginActivity.this, 0);
                    break;
            }
        }

    }

    /**
     * Looks up a string resource by name in this package. An unknown name gives identifier 0 and
     * getString throws, which loadConfig catches.
     */
    private String getStringByResName(String resName)
    {
    	return getResources().getString(getResources().getIdentifier(resName, "string", getPackageName()));
    }

}
