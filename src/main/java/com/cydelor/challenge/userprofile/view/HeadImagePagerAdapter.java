/*
 * Feeds a ViewPager with one GlideImageView per head image. The images come from the profile
 * view's userInfo, read live through that field rather than copied, so notifyDataSetChanged after
 * a change rebuilds the pages. Taps report the page position to an optional listener.
 */
package com.cydelor.challenge.userprofile.view;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideImageView;
import com.cydelor.login.UserInfo;

/**
 * The head images of the profile card's user, one page each.
 */
class HeadImagePagerAdapter extends PagerAdapter {

    private final BaseProfileView mProfileView;
    private final BaseProfileView.OnHeadImageClickListener mClickListener;

    HeadImagePagerAdapter(BaseProfileView profileView, BaseProfileView.OnHeadImageClickListener clickListener) {
        mProfileView = profileView;
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        UserInfo user = mProfileView.userInfo;
        // No user means zero pages. The count follows the current list each time it is asked.
        return user == null ? 0 : user.getHeadImageList().size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Always answering POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so no page keeps a stale image.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        GlideImageView imageView = new GlideImageView(container.getContext(), null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Relies on userInfo being set, which holds whenever getCount is above zero.
        imageView.setImageUrl(mProfileView.userInfo.getHeadImageUrl(position))
                .setScaleType(BitmapServerUtil.Scale.C_300_300).setPlaceHold(R.drawable.placehold_image_150).load();
        if (mClickListener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the page is created. It stays correct because
                    // pages are rebuilt on every change.
                    mClickListener.onHeadImageClick(position);
                }
            });
        }
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page object is the view itself, matching isViewFromObject.
        container.removeView((View) object);
    }
}
