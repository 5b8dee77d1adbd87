/*
 * Another user's profile card, built on HeadImagePagerAdapter. Head image taps are forwarded to a
 * listener that can be set or replaced at any time. notifyPhotoPager rebuilds the pages and brings
 * the indicator's size and index in line with them.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.challenge.R;

/**
 * Another user's profile card; a tap on a head image goes to the listener.
 */
public class MatcherProfileView extends BaseProfileView {

    /**
     * The block under the photos with name, age and the rest.
     */
    public View mLLUserInfo;

    private OnHeadImageClickListener mOnHeadImageClickListener;

    public MatcherProfileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setUpViews() {
        // The adapter gets a forwarding listener rather than the outer one, so a listener set
        // after setUpViews still takes effect.
        pagerAdapter = new HeadImagePagerAdapter(this, new OnHeadImageClickListener() {
            @Override
            public void onHeadImageClick(int position) {
                if (mOnHeadImageClickListener != null) {
                    mOnHeadImageClickListener.onHeadImageClick(position);
                }
            }
        });
    }

    @Override
    protected void findViews() {
        super.findViews();
        mLLUserInfo = findViewById(R.id.ll_user_info);
    }

    public void setOnHeadImageClickListener(OnHeadImageClickListener listener) {
        mOnHeadImageClickListener = listener;
    }

    @Override
    public void refreshHeadImageView() {
        notifyPhotoPager();
    }

    public void notifyPhotoPager() {
        pagerAdapter.notifyDataSetChanged();
        // The count is read after the notify, so the dots match the new list.
        mIndicatorView.setSize(pagerAdapter.getCount());
        mIndicatorView.setIndex(viewPager.getCurrentItem());
    }

    public void resetHeadImageCurrentItem() {
        // false jumps straight to the first page without the scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    public int getCurrentHeadImageIndex() {
        return viewPager.getCurrentItem();
    }
}
