/*
 * Supplies the top banner ViewPager with one page per HomePageItem. Each page is inflated from a
 * layout, shows a gradient placeholder, and then either shows a bundled drawable for the default
 * sentinel URL or loads a resized bitmap asynchronously through ThumbCacher. A tap logs a click
 * event whose mode comes from the page position and then hands the item's feature string to the
 * OperationClickCallBack. The item list is a private copy that changes only through the
 * constructor or notifyDataSetChanged(List).
 */
package com.melnetor.homepage.topbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import best.sweet.selfie.R;

import com.melnetor.homepage.OperationClickCallBack;
import com.melnetor.onevent.OnEvent_2_61;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.fresbo.thumb.ThumbCacher;

import java.util.ArrayList;
import java.util.List;

public class HomePageViewPagerAdapter extends PagerAdapter {

    private List<HomePageItem> homePageItems = new ArrayList<>();
    private Context mContext;
    private OperationClickCallBack mClickCallBack;

    public interface ItemClickCallBack {
        void onItemClick(int position);
    }


    public HomePageViewPagerAdapter(List<HomePageItem> homePageItems, Context context) {
        // The items are copied, so later changes to the caller's list stay invisible until
        // notifyDataSetChanged(List) is called.
        this.homePageItems.addAll(homePageItems);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return homePageItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough here.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, so replaced items show up even at the same positions.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        final HomePageItem item = homePageItems.get(position);
        View view;
        final ImageView imageView;

        view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_page_view_page_normal, null, false);
        imageView = (ImageView) view.findViewById(R.id.iv_home_page_view_pager_item_normal);
        // The placeholder stays visible when the URL is empty and until an async bitmap arrives.
        imageView.setImageResource(R.drawable.shape_round_rect_gradient_two);
        if (!TextUtils.isEmpty(item.getImgUrl())){
            // The sentinel URL marks the built-in default banner and maps to a bundled drawable,
            // so no network load is made for it.
            if(item.getImgUrl().equals(HomePageViewPagerData.DEFAULT_THUMB_URL)){
                imageView.setImageResource(com.lanrovo.detect.R.drawable.home_banner_top_default_bg);
            }else{
                String realName = BitmapServerUtil.getResizeBitmapUri(item.getImgUrl(), mContext);
                imageView.setImageResource(R.drawable.shape_round_rect_gradient_two);
                final ImageView finalImageView = imageView;
                ThumbCacher.getInstance().getBitmap(mContext, realName, new ThumbCacher.OnLoadResThumbListener() {
                    @Override
                    public void onLoadResThumb(Bitmap bmp, String id) {
                        // A null bitmap leaves the gradient placeholder in place.
                        if (bmp != null) {
                            finalImageView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, position 2 gives "top_2", and the default banner is reported as
                // "top_default" whatever its position.
                String mode = "top_" + position;
                if(item.getImgUrl().equals(HomePageViewPagerData.DEFAULT_THUMB_URL)){
                    mode = "top_default";
                }

                OnEvent_2_61.onEventWithArgs(mContext, "home_bk_enter_activity_ex_click", "banner_mode",mode );
                if (mClickCallBack != null) {
                    // The source tag "top_banner" lets the receiver tell these clicks apart from
                    // other callers of the same callback.
                    mClickCallBack.onClickCallBack(item.getFeature(),"top_banner");
                }
            }
        });
        // ViewPager requires the page to be attached to the container before the key is returned.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key is the page view, so removing it from the container is the whole teardown.
        container.removeView((View) object);
    }

    public void setClickCallBack(OperationClickCallBack clickCallBack) {
        this.mClickCallBack = clickCallBack;
    }

    public void notifyDataSetChanged(List<HomePageItem> homePageItems){
        // A null list is ignored and keeps the current pages. Otherwise the contents are replaced,
        // and the base notifyDataSetChanged rebuilds all pages.
        if (homePageItems != null) {
            this.homePageItems.clear();
            this.homePageItems.addAll(homePageItems);
            this.notifyDataSetChanged();
        }
    }
}
