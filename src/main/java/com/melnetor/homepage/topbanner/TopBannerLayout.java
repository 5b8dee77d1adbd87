/*
 * Builds the home page top banner: a ViewPager sized to a 340:231 aspect ratio inside 10dp side
 * padding, with three indicator dots overlaid on its bottom edge. setOpenSocialSwitch must be
 * called before paging or setCallBack, because both use the HomePageViewPagerData it creates.
 * While swiping, the start color of an external LinearGradientView fades out and back in,
 * switching from the current page's color to the neighbour's. Selecting a page highlights its dot
 * and logs a show event. onStop advances to the next banner, so returning to the screen shows a
 * different one.
 */
package com.melnetor.homepage.topbanner;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import best.sweet.selfie.R;

import com.melnetor.homepage.LinearGradientView;
import com.melnetor.homepage.OperationClickCallBack;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.MainActivity;
import com.cydelor.common.utils.UIUtils;

public class TopBannerLayout extends RelativeLayout {

    private ViewPager mViewPager;
    public HomePageViewPagerData homePageViewPagerData;
    private OperationClickCallBack mCallBack;
    private LinearGradientView mLinearGradientView;
    /**
     * This is the selected page index. prepareNextBanner also advances it, so it can run ahead of
     * the pager until onStop moves the pager to it.
     */
    public int currentIndicatorPosition = 0;
    //dot引导ui
    private int[] mViewIndicatorViewId = {R.id.banner_tag_dot_1, R.id.banner_tag_dot_2, R.id.banner_tag_dot_3};
    private ImageView[] mImageGroup = new ImageView[mViewIndicatorViewId.length];

    public TopBannerLayout(Context context) {
        this(context, null);
    }

    public TopBannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildView(context);
    }

    private void initChildView(final Context context) {
        mViewPager = new ViewPager(context);
        mViewPager.setId(R.id.id_home_page_view_pager);
        int width = UIUtils.getScreenWidth(context);
        int margin = UIUtils.dp2px(context, 10);
        float a = UIUtils.dp2px(context, 340);
        float b = UIUtils.dp2px(context, 231);
        // The height is the padded width times 231/340. For example, with a 1080px screen at
        // density 3: (1080 - 60) / (1020 / 693) = 693px.
        width = (int) ((width - margin * 2) / (a * 1f / b));
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, width);
        // This padding matches the margin subtracted above, so the visible page keeps the 340:231
        // ratio.
        mViewPager.setPadding(UIUtils.dp2px(context, 10), 0, UIUtils.dp2px(context, 10), 0);
        addView(mViewPager, params1);

        View viewIndicator = inflate(context, R.layout.top_banner_dot_ll, null);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // ALIGN_BOTTOM relies on the id set on the pager above. It places the dots over the
        // pager's bottom edge.
        params2.addRule(ALIGN_BOTTOM,R.id.id_home_page_view_pager);
        addView(viewIndicator, params2);
        for (int i = 0; i < mImageGroup.length; i++) {
            mImageGroup[i] = (ImageView) viewIndicator.findViewById(mViewIndicatorViewId[i]);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This static flag marks a horizontal swipe in progress. It is cleared when a page
                // is selected or the scroll becomes idle.
                MainActivity.isHorizontalScroll = true;
                updateHomePageBgStatus(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // All dots are reset to normal before the selected one is highlighted.
                setDotStatus();
                mImageGroup[position].setImageResource(R.drawable.banner_dot_pressed);
                currentIndicatorPosition = position;
                MainActivity.isHorizontalScroll = false;
                // A switch made by onStop is not logged. The flag is consumed once, so the next
                // real selection is logged again.
                if (mBoolPrepareNextSetting) {
                    mBoolPrepareNextSetting = false;
                } else {
                    String mode = "top_" + position;
                    OnEvent_2_61.onEventWithArgs(context, "home_bk_activity_ex_show", "banner_mode", mode);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    MainActivity.isHorizontalScroll = false;
                }
            }
        });
    }

    public void setOpenSocialSwitch(boolean isOpenSocial) {
        // The data holder loads and pushes its first list while it is being constructed, so this
        // listener may run before the call returns and again after a remote refresh.
        homePageViewPagerData = new HomePageViewPagerData(mViewPager, isOpenSocial, new HomePageViewPagerData.OnDataResultListeren() {
            @Override
            public void onResultData(int bannerCount) {
                // All dots are shown again first, because an earlier result may have hidden some
                // of them.
                for (int i = 0; i < mImageGroup.length; i++) {
                    mImageGroup[i].setVisibility(VISIBLE);
                }
                if (bannerCount == 1) {
                    for (int i = 0; i < mImageGroup.length; i++) {
                        mImageGroup[i].setVisibility(GONE);
                    }
                } else {
                    mImageGroup[0].setImageResource(R.drawable.banner_dot_pressed);
                    // Trailing dots are hidden. For example, bannerCount 2 gives sub 1 and hides
                    // only the third dot.
                    if (bannerCount < mImageGroup.length) {
                        int sub = mImageGroup.length - bannerCount;
                        for (int i = 0; i < sub; i++) {
                            mImageGroup[mImageGroup.length - (i + 1)].setVisibility(GONE);
                        }
                    }
                }
            }
        });
    }

    private void setDotStatus(){
        for(int i=0;i < mImageGroup.length ;i++){
            mImageGroup[i].setImageResource(R.drawable.banner_dot_normal);
        }
    }

    /**
     * Fades the gradient out toward mid-swipe and back in with the neighbour's color. Swiping
     * forward from page 0 at offset 0.3 shows page 0's color at alpha 0.4. At offset 0.8 it shows
     * page 1's color at alpha 0.6. When position lags behind the current index, the fade runs in
     * the other direction: at offset 0.9 the current page's color shows at alpha 0.8.
     */
    public void updateHomePageBgStatus(int position, float positionOffset) {
        if (currentIndicatorPosition < homePageViewPagerData.getHomePageItemList().size()) {
            String colorNow = homePageViewPagerData.getHomePageItemList().get(currentIndicatorPosition).getColor();
            if (currentIndicatorPosition == position) {
                if (position + 1 < homePageViewPagerData.getHomePageItemList().size()) {
                    String nextColor = homePageViewPagerData.getHomePageItemList().get(position + 1).getColor();
                    if (positionOffset <= 0.5f) {
                        float alpha = 1f - positionOffset * 2f;
                        changHomePageBgUI(colorNow, alpha);
                    } else {
                        float alpha = (positionOffset - 0.5f) * 2f;
                        changHomePageBgUI(nextColor, alpha);
                    }
                } else {
                    // The last page has no neighbour to blend into, so its own color is shown at
                    // full alpha.
                    if (position == homePageViewPagerData.getHomePageItemList().size() - 1) {
                        changHomePageBgUI(homePageViewPagerData.getHomePageItemList().get(position).getColor(), 1f);
                    }
                }
            } else {
                String lastColor = homePageViewPagerData.getHomePageItemList().get(position).getColor();
                if (positionOffset >= 0.5f) {
                    float alpha = (positionOffset - 0.5f) * 2f;
                    changHomePageBgUI(colorNow, alpha);
                } else {
                    float alpha = 1f - positionOffset * 2f;
                    changHomePageBgUI(lastColor, alpha);
                }
            }
        }
    }

    public void setLinearGradientView(LinearGradientView linearGradientView) {
        mLinearGradientView = linearGradientView;
    }

    private void changHomePageBgUI(@Nullable String color, float alpha) {
        if (mLinearGradientView != null) {
            // A null or empty color uses the default ad background color. Any other value must be
            // a string Color.parseColor accepts, such as "#fdeeee".
            if (color != null && !"".equals(color)) {
                int topColor = Color.parseColor(color);
                mLinearGradientView.setStartColor(topColor);
            } else {
                mLinearGradientView.setStartColor(getResources().getColor(R.color.color_home_page_ad_default_bg));
            }
            mLinearGradientView.setAlpha(alpha);
        }
    }

    public OperationClickCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(OperationClickCallBack callBack) {
        this.mCallBack = callBack;
        // This call requires setOpenSocialSwitch to have run, because it writes into the data
        // holder that method creates.
        homePageViewPagerData.setCallBack(mCallBack);
    }

    //是否预引导下一个广告
    private boolean mBoolPrepareNextSetting = false;

    //退入后台后，预设置到下一页
    public void onStop() {
        // With one banner the index stays 0. With three banners, index 2 wraps to 0.
        prepareNextBanner();
        //跳过此次切页的曝光统计
        if (mViewPager != null && mViewPager.getCurrentItem() != currentIndicatorPosition) {
            // The flag is set only when the page actually changes, because otherwise
            // onPageSelected would not fire to consume it.
            mBoolPrepareNextSetting = true;
            mViewPager.setCurrentItem(currentIndicatorPosition);
        }
    }

    public String getTopBannerPositionEventStr() {
        // Returns "top_<index>" for several banners, "top_default" for the built-in default alone,
        // "top_0" for a single remote banner, and an empty string before any data exists.
        String ret = "";
        if (homePageViewPagerData != null && homePageViewPagerData.getHomePageItemList().size() > 0) {
            if (homePageViewPagerData.getHomePageItemList().size() > 1) {
                ret = "top_" + String.valueOf(currentIndicatorPosition);
            } else {
                String imgUrl = homePageViewPagerData.getHomePageItemList().get(0).getImgUrl();
                if (!TextUtils.isEmpty(imgUrl) && imgUrl.equals(HomePageViewPagerData.DEFAULT_THUMB_URL)) {
                    ret = "top_default";
                } else {
                    ret = "top_0";
                }
            }
        }
        return ret;
    }

    public void prepareNextBanner() {
        // Returning early on an empty list avoids a modulo by zero below.
        if (homePageViewPagerData == null || homePageViewPagerData.getHomePageItemList().size() == 0) {
            return;
        }
        currentIndicatorPosition = (++currentIndicatorPosition) % homePageViewPagerData.getHomePageItemList().size();
    }
}
