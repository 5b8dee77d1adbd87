/*
 * My own profile card: the same pager without tap handling. On refresh the dot count follows the
 * images, and the default slot is shown exactly when the count is zero.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * My own profile card: the head image pager, or the empty-avatar slot when there is none.
 */
public class UserProfileView extends BaseProfileView {

    public UserProfileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setUpViews() {
        // With a null listener the adapter sets no click handler on the pages.
        pagerAdapter = new HeadImagePagerAdapter(this, null);
    }

    @Override
    public void refreshHeadImageView() {
        pagerAdapter.notifyDataSetChanged();
        int count = pagerAdapter.getCount();
        mIndicatorView.setSize(count);
        mRLDefaultHeadImage.setVisibility(count == 0 ? VISIBLE : GONE);
    }
}
