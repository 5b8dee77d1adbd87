/*
 * Shows another user's profile on the chat page, with the toolbar hidden, a fixed 50dp topbar and
 * an enter and exit animation on the whole root view. The "more" button opens a dialog whose
 * report and unmatch choices are passed to an OnClickListener. When the exit animation ends, the
 * fragment is hidden through the FragmentManager the host passed to setFragmentManager. The
 * animation flags it sets are read by the inherited onBackClick, which ignores back presses while
 * an animation runs. setShowUnMatch takes effect the next time the dialog opens, because the flag
 * is read then.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.common.utils.UIUtils;

public class ChatPageProfileFragment extends MatcherProfileFragment {

    private boolean showUnMatch;// 为true时弹窗显示UnMatch选项

    /**
     * Optional receiver for the dialog choices; while it is null, report still opens the report
     * dialog and unmatch does nothing.
     */
    private OnClickListener mOnClickListener;

    public void setShowUnMatch(boolean showUnMatch) {
        this.showUnMatch = showUnMatch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout and finds toolbarView and topbarView, so they are
        // only usable after this call; it also starts the enter animation before the topbar is
        // resized below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toolbarView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams topbarParams = (RelativeLayout.LayoutParams) topbarView.getLayoutParams();
        // Unlike the match page, the height here is 50dp with no status bar height added.
        topbarParams.height = UIUtils.dp2px(rootView.getContext(), 50.0F);
        topbarView.setLayoutParams(topbarParams);
        return view;
    }

    @Override
    protected void playEnterAnimation() {
        // rootView is null until onCreateView has inflated it, so a call before that plays
        // nothing.
        if (rootView != null) {
            AnimUtil.onMatchFragmentAnimIn(rootView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // While this flag is true, onBackClick returns true without acting.
                    isEnterAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isEnterAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    protected void playExitAnimation() {
        if (rootView != null) {
            AnimUtil.onMatchFragmentAnimOut(rootView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isExitAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isExitAnimating = false;
                    // The hide is committed only while the activity is alive and a FragmentManager
                    // was supplied; commitAllowingStateLoss lets it go through even after the
                    // activity state was saved.
                    if (getActivity() != null && !getActivity().isFinishing() && fragmentManager != null) {
                        fragmentManager.beginTransaction().hide(ChatPageProfileFragment.this).commitAllowingStateLoss();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    public void onMoreClick() {
        // showUnMatch is passed in so the dialog decides whether to offer the unmatch entry.
        DialogUtil.showChatMatchMoreDialog(getActivity(), new DialogUtil.OnDialogMatchMoreListener() {
            @Override
            public void onReportClick() {
                // The host is told first, then the report dialog opens whether or not a listener
                // is set.
                if (mOnClickListener != null) {
                    mOnClickListener.onReportClick();
                }
                showReportDialog();
            }

            @Override
            public void onUnMatchClick() {
                // Unmatch has no local effect; all handling is left to the listener.
                if (mOnClickListener != null) {
                    mOnClickListener.onUnMatchClick();
                }
            }
        }, showUnMatch);
    }

    /**
     * Callbacks for the two actions in the chat page's "more" dialog.
     */
    public interface OnClickListener {
        /**
         * UnMatch
         */
        void onUnMatchClick();
        /**
         * ReportClick
         */
        void onReportClick();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
