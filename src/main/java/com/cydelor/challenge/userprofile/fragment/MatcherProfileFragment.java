/*
 * Base fragment that shows another user's profile in a MatcherProfileView, and which the chat and
 * match pages extend. The host calls setFragmentManager, then setMatcherInfo, which builds a
 * partial UserInfo from a MatchUser and requests the full record from UserProfileManager, then
 * show(layoutId) to add or unhide the fragment. onCreateView inflates the layout, wires the share,
 * more and back buttons, draws any data already set and starts playEnterAnimation, which
 * onHiddenChanged replays each time the fragment is shown. onBackClick and head-image taps lead to
 * playExitAnimation. Subclasses override it and the enter animation, and set isEnterAnimating and
 * isExitAnimating, which make back presses a no-op while an animation runs.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.view.BaseProfileView;
import com.cydelor.challenge.userprofile.view.MatcherProfileView;
import com.cydelor.challenge.utils.BitmapStorageUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.GetUserInfoCallback;

public class MatcherProfileFragment extends Fragment implements BaseProfileView.OnHeadImageClickListener {

    public MatcherProfileView mMatcherProfileView;

    protected UserInfo userInfo;
    /**
     * Set to true when a request fails; the next setMatcherInfo call for the same uid then tries
     * again.
     */
    protected boolean needReloadUserInfo;

    protected View rootView;

    protected View toolbarView;

    protected View topbarView;
    protected View topbarBgView;
    protected TextView titleView;

    /**
     * Must be set through setFragmentManager before show or the base playExitAnimation is used,
     * because both call it without a null check.
     */
    protected FragmentManager fragmentManager;
    protected OnHeadImageChangeListener headImageChangeListener;

    /**
     * Local file of the first head image once it has been downloaded for sharing; refreshProfile
     * clears it so a changed profile is downloaded again.
     */
    protected String shareImagePath;

    protected boolean isEnterAnimating = false;
    protected boolean isExitAnimating = false;

    public interface OnHeadImageChangeListener {
        void onHeadImageSelected(String uid, String url);
    }

    public MatcherProfileFragment() {
        needReloadUserInfo = false;
    }

    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_match_profile, null);

        mMatcherProfileView = rootView.findViewById(R.id.mpv_match_profile);
        mMatcherProfileView.setOnHeadImageClickListener(this);
        mMatcherProfileView.ivShareProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });

        // 顶部toolbar
        toolbarView = rootView.findViewById(R.id.inc_toolbar);
        // 顶部详情
        initTopbar();

        // setMatcherInfo may run before the view exists, and its refreshProfile then does nothing,
        // so the stored data is drawn here.
        if (userInfo != null) {
            refreshProfile();
        }
        playEnterAnimation();
        return rootView;
    }

    private void initTopbar() {
        topbarView = rootView.findViewById(R.id.rl_topbar);
        titleView = topbarView.findViewById(R.id.tv_title);
        titleView.setAlpha(0);
        topbarBgView = topbarView.findViewById(R.id.v_topbar_bg);
        topbarView.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick();
            }
        });

        topbarView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * If the Content is not be set, set the Content for the first time.
     */
    public void setMatcherInfo(Context context, MatchUser matchUser) {
        // For the same uid, the data is kept: it is requested again only after a failed request,
        // and the photo pager is just told to update.
        if (userInfo != null && EqualsUtil.equals(matchUser.uid, userInfo.uid)) {
            if (needReloadUserInfo) {
                requestUserInfo(context);
            }
            if (mMatcherProfileView != null) {
                mMatcherProfileView.notifyPhotoPager();
            }
        } else {
            // First Set
            userInfo = new UserInfo();
            userInfo.userName = matchUser.userName;
            userInfo.gender = matchUser.gender;
            // A MatchUser gives only one head image; the full list arrives with the requested
            // UserInfo.
            userInfo.addHeadImage(matchUser.getHeadImageUrl());
            userInfo.uid = matchUser.uid;
            userInfo.birthTime = matchUser.birthTime;
            userInfo.distance = matchUser.distance;
            userInfo.description = matchUser.description;
            userInfo.headImgNum = matchUser.headImgNum;
            userInfo.likeState = matchUser.likeState;

            needReloadUserInfo = false;
            requestUserInfo(context);
            // Draws the partial data at once, so the profile is not empty while the request is in
            // flight.
            refreshProfile();

            if (mMatcherProfileView != null) {
                // A different user starts at the first photo rather than the previous user's pager
                // position.
                mMatcherProfileView.resetHeadImageCurrentItem();
            }
        }
    }

    private void requestUserInfo(Context context) {
        UserProfileManager.getOtherUserInfo(context, userInfo.uid, new GetUserInfoCallback() {
            @Override
            public void onSuccess(UserInfo respUserInfo) {
                // 保证创建的fragment只响应自己的请求
                if (EqualsUtil.equals(userInfo.uid, respUserInfo.uid)) {
                    needReloadUserInfo = false;
                    // The whole object is replaced, so the single head image taken from the
                    // MatchUser is dropped in favour of the full list.
                    userInfo = respUserInfo;

                    // 获取用户信息成功但头像敏感直接移除此头像
                    if (null != userInfo.getHeadImageList() && null != userInfo.illegalHeadImgIdx) {
                        // Going from the end keeps the indices still to be checked valid: with 4
                        // images and illegal indices {1,3}, index 3 is removed, then 1, leaving
                        // the original 0 and 2, while a forward pass would shift the original 3 to
                        // index 2 after removing 1.
                        for (int idx = userInfo.getHeadImageList().size() - 1; idx >= 0; idx-- ) {
                            if (userInfo.illegalHeadImgIdx.contains(idx)) {
                                userInfo.removeHeadImage(idx);
                            }
                        }
                    }

                    refreshProfile();
                    if (headImageChangeListener != null) {
                        // Uses index 0 when the view has not been created yet.
                        int currentIndex = mMatcherProfileView != null ? mMatcherProfileView.getCurrentHeadImageIndex() : 0;
                        headImageChangeListener.onHeadImageSelected(userInfo.uid, userInfo.getHeadImageUrl(currentIndex));
                    }
                }
            }

            @Override
            public void onFail(String msg, int code) {
                LogUtils.v("netWork", "%s %d", msg, code);
                needReloadUserInfo = true;
            }
        });
    }

    public void setOnHeadImageChangeListener(OnHeadImageChangeListener listener) {
        headImageChangeListener = listener;
    }

    protected void refreshProfile() {
        // titleView is set in the same onCreateView as mMatcherProfileView, so a non-null profile
        // view means the title can be set.
        if (userInfo != null && mMatcherProfileView != null && !isDetached()) {
            mMatcherProfileView.refreshUserInfo(userInfo);
            mMatcherProfileView.refreshViews();
            if (!StringUtils.isEmpty(userInfo.userName)) {
                titleView.setText(userInfo.userName + "");
            }
            shareImagePath = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            playEnterAnimation();
        }
    }

    public void show(@IdRes int layoutId) {
        // commitNowAllowingStateLoss adds the fragment at once, so isAdded is true as soon as this
        // returns. Showing a hidden fragment instead triggers onHiddenChanged(false), which
        // replays the enter animation.
        if (!isAdded()) {
            fragmentManager.beginTransaction()
                    .add(layoutId, this)
                    .commitNowAllowingStateLoss();
        } else if (isHidden()) {
            fragmentManager.beginTransaction()
                    .show(this)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Back (back arrow or phone back): scrolls to top and plays the exit animation
     * when the fragment is shown.
     *
     * @return true if handled or an animation is running, false if the fragment isn't shown.
     */
    public boolean onBackClick() {
        // A back press during either animation is consumed and ignored, so the exit is never
        // started twice.
        if (isExitAnimating || isEnterAnimating) {
            return true;
        }

        if (isAdded() && !isHidden()) {
            // Scrolls back to the top so the exit animation starts from the header.
            mMatcherProfileView.mScrollView.smoothScrollTo(0, 0);
            playExitAnimation();
        } else {
            return false;
        }

        return true;
    }

    protected void playEnterAnimation() {
    }

    protected void playExitAnimation() {
        // The base class has no animation and hides the fragment straight away.
        fragmentManager.beginTransaction()
                .hide(MatcherProfileFragment.this)
                .commitAllowingStateLoss();
    }

    @Override
    public void onHeadImageClick(int position) {
        // Tapping a head image acts like pressing back.
        onBackClick();
    }

    protected void showReportDialog() {
        if (userInfo == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DialogUtil.showReportDialog(getActivity(), userInfo.uid);
    }

    public void onShareClick() {
        if (getActivity() == null) {
            return;
        }
        // On API 21 and above, a false result from either call ends the share here; because of &&,
        // the write permission is only checked once the read call returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean hasPermission = PackageUtils.requestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 101)
                    && PackageUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
            if (!hasPermission) return;
        }
        // A cached path is reused, so repeat shares skip the download.
        if (TextUtils.isEmpty(shareImagePath)) {
            // Always shares the first head image, whatever photo the pager is on, and does nothing
            // when there is none.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getHeadImageUrl(0))) {
                final Dialog loadingDialog = DialogUtil.getLoadingDialog(getActivity());
                loadingDialog.show();
                GlideUtil.getInstance(getContext()).setImageUrl(userInfo.getHeadImageUrl(0))
                        .addListener(new GlideUtil.Callback() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, String imageCachePath) {
                                shareImagePath = BitmapStorageUtil.cacheBitmap(bitmap);
                                SelfieRouterInterface.shareMatcherInfo(getContext(), shareImagePath);
                                // The loading dialog is closed on both success and failure.
                                DialogUtil.close(loadingDialog);
                            }

                            @Override
                            public void onLoadFailed() {
                                DialogUtil.close(loadingDialog);
                            }
                        }).download();

                // The event is logged when the download starts, before it is known whether sharing
                // succeeds.
                SelfieRouterInterface.onEvent("social_homepage_person_share");
            }
        } else {
            SelfieRouterInterface.shareMatcherInfo(getContext(), shareImagePath);
            SelfieRouterInterface.onEvent("social_homepage_person_share");
        }
    }

    /**
     * The base class does nothing; each subclass opens its own dialog.
     */
    protected void onMoreClick() {

    }
}
