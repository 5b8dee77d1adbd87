/*
 * An activity showing the signed-in user's own profile, built from a copy of the cached account.
 * On first use it fetches the full profile from the server, merges in the local token and head
 * images, and stores the result; later visits only refresh gallery images and the liked count.
 * mEditable gates both ways into the editor. Edit, login and gallery screens report back through
 * onActivityResult, which reloads or patches the cached account and redraws UserProfileView. A
 * one-time edit hint overlay is shown and can also be closed with Back.
 */
package com.cydelor.challenge.userprofile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.selfie.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.userprofile.view.UserProfileView;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.LoginHelper;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;

import java.util.List;

/**
 * @description 个人中心资料页
 */
@Activity(path = "challenge/user/profile")
public class CurrentUserProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes whose results are handled in onActivityResult; the gallery code is public.
     */
    private static final int REQUESTCODE_EDIT_USER_PROFILE = 1;
    private static final int REQUESTCODE_LOGIN = 2;
    public static final int REQUESTCODE_JUMP_TO_CHALLENGE_GALLERY = 103;

    /**
     * Working copy of the account; changes reach UserManager only through updateMyAccount.
     */
    private UserProfileView mUserProfileView;
    private UserInfo mUserInfo;
    private View mTitleView;
    private View mTopBarBg;
    /**
     * Becomes true once the full fetch succeeds or when that fetch is skipped; while false, both
     * edit entries show a network error toast instead.
     */
    private boolean mEditable = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Records lifecycle timestamps under this class name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onCreate(savedInstanceState);
        // refreshUserInfo uses mUserProfileView, so it has to run after initView has found it.
        refreshUserInfo();
        // With no cached account refreshUserInfo has already called finish, so setup stops here.
        if (mUserInfo == null) {
            return;
        }
        initUserInfo();
        initEditAnim();
    }

    /**
     * 刷新用户数据
     */
    private void initUserInfo() {
        //提交过数据的账号，不用重新拉取服务端的数据
        if (!ConfigManager.isFeatureUsed(getApplicationContext(), "user_profile_update")) {
            // The loading dialog stays up until the server answers.
            final Dialog loadingDialog = DialogUtil.getLoadingDialog(this);
            loadingDialog.show();
            UserProfileManager.getUserInfo(this, new GetUserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    if (isFinishing()) {
                        return;
                    }
                    //保留本地的 token 和头像数据
                    userInfo.token = mUserInfo.token;
                    userInfo.headImageMap.putAll(mUserInfo.headImageMap);
                    UserManager.getInstance().updateMyAccount(userInfo);
                    // Reloads mUserInfo as a fresh copy of the updated account and redraws the
                    // view.
                    refreshUserInfo();
                    // Setting this flag makes later visits skip the full fetch and take the
                    // lighter refresh branch.
                    ConfigManager.setFeatureUsed(getApplicationContext(), "user_profile_update");
                    DialogUtil.close(loadingDialog);
                    mEditable = true;
                }

                @Override
                public void onFail(String msg, int errorCode) {
                    if (isFinishing()) {
                        return;
                    }
                    // Error code 301 sends the user to login; a successful login result runs
                    // initUserInfo again, and mEditable stays false until then.
                    if (errorCode == 301) {
                        // token 过期
                        ToastUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.text_token_invalid));
                        SelfieRouterInterface.jumpToLoginActivity(CurrentUserProfileActivity.this,
                                REQUESTCODE_LOGIN);
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), getResources().getString(R.string.toast_network_error_and_retry));
                    }
                    DialogUtil.close(loadingDialog);
                }
            });
        } else {
            //更新用户图片
            UserProfileManager.getGalleryImgList(mUserInfo.uid, mUserInfo.token, new UserProfileManager.OnImageCallback() {
                @Override
                public void onSucceed(List<String> urls) {
                    if (isFinishing()) {
                        return;
                    }
                    mUserInfo.updateGalleryList(urls);
                    UserManager.getInstance().updateMyAccount(mUserInfo);
                    mUserProfileView.refreshUserInfo(mUserInfo);
                    mUserProfileView.refreshGalleryView();
                }

                @Override
                public void onFailure() {

                }
            });

            //更新用户的累计点赞次数
            UserProfileManager.getUserInfoLikeNum(mUserInfo.uid, mUserInfo.token, new UserProfileManager.OnUserInfoLikeNumCallback() {
                @Override
                public void onSucceed(long num) {
                    if (isFinishing()) {
                        return;
                    }
                    mUserInfo.beLikedNum = num;
                    // The like count is also saved as a user property, besides updating the
                    // account.
                    LoginHelper.saveUserProperty(CurrentUserProfileActivity.this, "total_liked_num", String.valueOf(num));
                    UserManager.getInstance().updateMyAccount(mUserInfo);
                    mUserProfileView.refreshUserInfo(mUserInfo);
                    mUserProfileView.refreshUserInfoViews();
                }

                @Override
                public void onFailure() {

                }
            });
            // Set at once, without waiting for either callback.
            mEditable = true;
        }
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_current_user_profile);
    }

    @Override
    protected void initView() {
        RelativeLayout titleBar = findViewById(R.id.rl_title_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // The title bar is 50 dp, plus the status bar height on Lollipop and newer unless this is
        // the selfie variant.
        if (!VersionManager.isSelfie(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.height = UIUtils.dp2px(this, 50) + getStatusBarHeight();
        } else {
            params.height = UIUtils.dp2px(this, 50);
        }
        titleBar.setLayoutParams(params);
        mTitleView = findViewById(R.id.tv_title);
        mTopBarBg = findViewById(R.id.v_topbar_bg);
        ImageView explain = findViewById(R.id.iv_integral_view);
        // The integral explain icon is hidden in the small-app variant.
        if (VersionManager.isSmallApp(this)) {
            explain.setVisibility(View.GONE);
        } else {
            explain.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        mUserProfileView = findViewById(R.id.upv_user_profile);
        // Tapping the default head image opens the editor with the add_first_cover extra, under
        // the same mEditable gate as the edit button.
        mUserProfileView.mRLDefaultHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditable) {
                    Intent intent = new Intent(CurrentUserProfileActivity.this, ProfileEditActivity.class);
                    intent.putExtra("add_first_cover", true);
                    startActivityForResult(intent, REQUESTCODE_EDIT_USER_PROFILE);
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), R.string.toast_network_error_and_retry);
                }
            }
        });
    }

    @Override
    protected void initData2() {

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onResume();
        // Logs a page view on every resume.
        SelfieRouterInterface.onEvent("social_personpage_pv");
    }

    /**
     * Takes a clone of the cached account; with none, the activity finishes and mUserInfo stays
     * null.
     */
    private void refreshUserInfo() {
        mUserInfo = UserManager.getInstance().getMyAccount();
        if (mUserInfo != null) {
            mUserInfo = mUserInfo.clone();
            mUserProfileView.refreshUserInfo(mUserInfo);
            mUserProfileView.refreshViews();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled screen leaves the page unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_EDIT_USER_PROFILE:
                    refreshUserInfo();
                    break;
                case REQUESTCODE_LOGIN:
                    // Runs the profile load again after a successful login.
                    initUserInfo();
                    break;
                case REQUESTCODE_JUMP_TO_CHALLENGE_GALLERY:
                    // Updates only when need_refush_data is true; the returned list replaces the
                    // gallery on the working copy and in the cache.
                    if (data != null && data.getBooleanExtra("need_refush_data", false)) {
                        List<String> photoAddressList = data.getStringArrayListExtra("ps_top_three_url_list");
                        mUserInfo.updateGalleryList(photoAddressList);
                        UserManager.getInstance().updateMyAccount(mUserInfo);
                        mUserProfileView.refreshUserInfo(mUserInfo);
                        mUserProfileView.refreshGalleryView();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The back and edit buttons are checked separately by view id.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
        if (v.getId() == R.id.iv_edit) {
            if (mEditable) {
                SelfieRouterInterface.onEvent("social_profilepage_edit_click");
                Intent intent = new Intent(this, ProfileEditActivity.class);
                startActivityForResult(intent, REQUESTCODE_EDIT_USER_PROFILE);
            } else {
                ToastUtils.showShortToast(getApplicationContext(), R.string.toast_network_error_and_retry);
            }
        }
    }

    public void initEditAnim() {
        // The edit hint overlay appears only in the selfie variant while its flag is unset. The
        // flag is set as soon as the overlay is shown, so it does not return on later visits;
        // tapping it hides it.
        if (!ConfigManager.isFeatureUsed(getApplicationContext(), "first_enter_profile_edit_anim") && VersionManager.isSelfie(this)) {
            View edit_anim = findViewById(R.id.inc_edit_anim);
            edit_anim.setVisibility(View.VISIBLE);
            edit_anim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            ConfigManager.setFeatureUsed(getApplicationContext(), "first_enter_profile_edit_anim");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible edit hint overlay, and only otherwise leaves the page.
        if (findViewById(R.id.inc_edit_anim).getVisibility() == View.VISIBLE) {
            findViewById(R.id.inc_edit_anim).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Opens the integral screen.
     */
    public void onIntegralViewClick(View view) {
        SelfieRouterInterface.jumpToIntegralActivity(this);
    }

    @Override
    protected void onStart() {
        // Same start-time tracing as in onCreate and onResume.
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.userprofile.CurrentUserProfileActivity");
        super.onStart();
    }
}
