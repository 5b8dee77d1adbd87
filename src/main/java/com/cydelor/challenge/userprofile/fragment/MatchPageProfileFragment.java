/*
 * Shows a matched user's profile on the match page, with dislike, like and super-like toolbar
 * buttons that one onClick routes to an OnToolbarClickListener. The enter animation moves the
 * photo container, user info, toolbar and topbar in over a transparent background and turns the
 * background white when it ends. When the exit animation starts, it reports the head image being
 * shown to headImageChangeListener. When it ends, it hides the fragment and tells the
 * OnAnimListener. The topbar grows by the status bar height unless VersionManager.isSelfie is
 * true, and the "more" dialog only offers report.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.UIUtils;

public class MatchPageProfileFragment extends MatcherProfileFragment implements View.OnClickListener {

    /**
     * Lets the host follow the exit animation; there are no enter callbacks.
     */
    public interface OnAnimListener {
        void onAnimationOutStart();
        void onAnimationOutEnd();
    }

    protected OnAnimListener animListener;

    private View mDislike;
    private View mLike;
    private View mSuperLike;

    private OnToolbarClickListener mOnToolbarClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Starting transparent lets what lies behind show through while the separate parts animate
        // in.
        mMatcherProfileView.setBackgroundColor(Color.TRANSPARENT);
        // The three buttons share this fragment as click listener, and onClick tells them apart by
        // id.
        mDislike = toolbarView.findViewById(R.id.iv_dislike);
        mDislike.setOnClickListener(this);
        mLike = toolbarView.findViewById(R.id.iv_like);
        mLike.setOnClickListener(this);
        mSuperLike = toolbarView.findViewById(R.id.iv_super_like);
        mSuperLike.setOnClickListener(this);

        RelativeLayout.LayoutParams topbarParams = (RelativeLayout.LayoutParams) topbarView.getLayoutParams();
        // When isSelfie is false, the status bar height is added to the 50dp, so the topbar is
        // taller by that amount.
        if (VersionManager.isSelfie(rootView.getContext())) {
            topbarParams.height = UIUtils.dp2px(rootView.getContext(), 50.0F);
        } else {
            topbarParams.height = UIUtils.dp2px(rootView.getContext(), 50.0F) + BaseActivity.getStatusBarHeight(rootView.getContext());
        }
        topbarView.setLayoutParams(topbarParams);
        return view;
    }

    public void setAnimStatus(OnAnimListener onAnimationStatus) {
        animListener = onAnimationStatus;
    }

    @Override
    protected void playEnterAnimation() {
        if (mMatcherProfileView != null) {
            mMatcherProfileView.setBackgroundColor(Color.TRANSPARENT);
            // The default head image is hidden on entry, but the exit animation includes it.
            mMatcherProfileView.mRLDefaultHeadImage.setVisibility(View.INVISIBLE);
            // The page indicator is made visible only when there is more than one page; with a
            // single photo its visibility is left as is.
            if (mMatcherProfileView.mIndicatorView.getSize() > 1) {
                mMatcherProfileView.mIndicatorView.setVisibility(View.VISIBLE);
            }
            AnimUtil.onMatcherAnimIn(getContext(), new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isEnterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The white background and the reset of isEnterAnimating both happen only
                    // while the activity is alive; otherwise the flag stays true.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mMatcherProfileView.setBackgroundColor(Color.WHITE);
                        isEnterAnimating = false;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }, mMatcherProfileView.mRLPhotoContainer, mMatcherProfileView.mLLUserInfo,
                    toolbarView, topbarView);
        }
    }

    @Override
    protected void playExitAnimation() {
        if (mMatcherProfileView != null) {
            // The background goes transparent again so the exit animation shows what is
            // underneath.
            mMatcherProfileView.setBackgroundColor(Color.TRANSPARENT);
            if (mMatcherProfileView.mIndicatorView.getSize() > 1) {
                mMatcherProfileView.mIndicatorView.setVisibility(View.INVISIBLE);
            }
            AnimUtil.onMatcherAnimOut(getContext(), new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isExitAnimating = true;
                    if (animListener != null) {
                        animListener.onAnimationOutStart();
                    }
                    if (headImageChangeListener != null) {
                        // Passes the uid and the URL of the photo at the pager's current index, so
                        // the host can show the same image the user last viewed.
                        headImageChangeListener.onHeadImageSelected(userInfo.uid, userInfo.getHeadImageUrl(mMatcherProfileView.getCurrentHeadImageIndex()));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isExitAnimating = false;
                    // Hiding and the onAnimationOutEnd callback both need the fragment to be
                    // added, visible and attached to a live activity; in any other case the host
                    // is never told the exit ended.
                    if (isAdded() && !isHidden() && getActivity() != null && !getActivity().isFinishing()) {
                        if (fragmentManager != null) {
                            fragmentManager.beginTransaction().hide(MatchPageProfileFragment.this).commitAllowingStateLoss();
                        }
                        if (animListener != null) {
                            animListener.onAnimationOutEnd();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }, mMatcherProfileView.mRLPhotoContainer, mMatcherProfileView.mLLUserInfo,
                mMatcherProfileView.mRLDefaultHeadImage, toolbarView, topbarView);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, toolbar clicks are ignored; the ids are distinct, so at most one
        // branch runs per click.
        if (mOnToolbarClickListener != null) {
            if (v.getId() == R.id.iv_dislike) {
                mOnToolbarClickListener.onDislikeClick(v);
            }
            if (v.getId() == R.id.iv_like) {
                mOnToolbarClickListener.onLikeClick(v);
            }
            if (v.getId() == R.id.iv_super_like) {
                mOnToolbarClickListener.onSuperLikeClick(v);
            }
        }
    }

    /**
     * Actions for the three toolbar buttons; each receives the clicked view.
     */
    public interface OnToolbarClickListener {
        /**
         * 讨厌
         */
        void onDislikeClick(View view);

        /**
         * Like
         */
        void onLikeClick(View view);

        /**
         * 超级like
         */
        void onSuperLikeClick(View view);
    }

    public void setOnToolbarClickListener(OnToolbarClickListener toolbarClickListener) {
        this.mOnToolbarClickListener = toolbarClickListener;
    }

    @Override
    public void onMoreClick() {
        // The match-page dialog gets no unmatch flag, and its unmatch callback is empty, so only
        // report has an effect.
        DialogUtil.showMatchMoreDialog(getActivity(), new DialogUtil.OnDialogMatchMoreListener() {
            @Override
            public void onReportClick() {
                showReportDialog();
            }

            @Override
            public void onUnMatchClick() {

            }
        });
    }
}
