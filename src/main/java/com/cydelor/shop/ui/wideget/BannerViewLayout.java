/*
 * Shows a paged banner carousel. setList builds a PagerAdapter over the banners, adds one
 * indicator dot per banner when there are two or more, and shows a placeholder image when the list
 * is empty. mCurrent tracks the selected page and drives both the highlighted dot and the
 * auto-scroll runnable, which advances one page every mDelayTime ms and wraps with a modulo.
 * Dragging pauses auto-scroll and going idle re-arms it. Page shows and banner taps are sent to
 * analytics, and taps also reach the registered OnItemClickListener together with the banner
 * object.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.base.OnItemClickListener;
import com.melnetor.onevent.OnEvent_2_42;
import com.melnetor.onevent.OnEvent_2_60;
import com.melnetor.util.Downloader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.util.DensityUtil;

import java.util.List;

public class BannerViewLayout extends FrameLayout{

    private boolean mAutoScroll = true;
    /**
     * Milliseconds between automatic page advances.
     */
    private long mDelayTime = 5000;
    private LinearLayout mLlDotLayout = null;
    private ViewPager mViewPager = null;
    /**
     * -1 means no dot is selected yet, so the first setSelectDot has no previous dot to reset.
     */
    private int mCurrent = -1;
    private int mListSize = 0;
    private Downloader mDownloader = new Downloader();
    private ImageView mIvNullData = null;

    /**
     * Advances from mCurrent, and setItem wraps the result; with 3 banners, page 2 goes to 3 % 3 =
     * 0.
     */
    private Runnable mRunnableScrollBanner = new Runnable() {
        @Override
        public void run() {
            setItem(mCurrent + 1);
        }
    };
    private OnItemClickListener mOnItemClickListener = null;
    public BannerViewLayout(@NonNull Context context) {
        super(context);
        initControls();
    }

    public BannerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    private void initControls() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_bannerlayout,this);
        mLlDotLayout = (LinearLayout) findViewById(R.id.ll_dot_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_banner);
        mIvNullData = (ImageView) findViewById(R.id.null_data_view);
    }

    public void setAutoScroll(boolean autoScroll){
        mAutoScroll = autoScroll;
    }

    /**
     * A null list leaves the view unchanged; an empty list only shows the placeholder and returns
     * before the adapter, dots or auto-scroll are touched.
     */
    public void setList(final List<ShopHomePageBanner> list){
        if(list == null){
            return;
        }
        mListSize = list.size();

        if (mListSize == 0) {
            mIvNullData.setVisibility(View.VISIBLE);
            return;
        }else{
            mIvNullData.setVisibility(View.GONE);
        }
        
        mLlDotLayout.removeAllViews();

        int padding = 0;
        final Context context = getContext();
        padding = DensityUtil.dip2px(context,2.5f);

        // A single banner gets no dots; setSelectDot's bounds checks then skip highlighting.
        if(mListSize != 1){
            for(int i = 0;i < mListSize;i++){
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.banner_dot_normal);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding,0,padding,0);
                mLlDotLayout.addView(imageView,layoutParams);
            }
        }

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(R.drawable.ic_defualt_banner);
                container.addView(imageView);
                // The default banner image stays until the Downloader fills the ImageView from the
                // banner's icon URL.
                final ShopHomePageBanner data = list.get(position);
                mDownloader.loadBitmap(getContext(),data.getActIcon(),imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener receives the tapped view, its position and the banner;
                        // analytics failures are swallowed so they cannot break the tap.
                        if(mOnItemClickListener != null){
                            mOnItemClickListener.onItemClick(view, position,data);
                        }
                        try {
                            String banner_i1 = list.get(position).category + "_" + list.get(position).shopId;
                            OnEvent_2_42.onEventWithArgs(getContext(), "shop_top_banner_click", "banner_name", banner_i1);
                        } catch (Exception e) {
                        }
                        if(position == 0) {
                            OnEvent_2_60.onEventWithoutArgs(getContext(), "shop_top_banner_0_click");
                        }
                    }
                });;
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    OnEvent_2_60.onEventWithoutArgs(getContext(), "shop_top_banner_0_show");
                }
                setSelectDot(position);

                if(getContext() != null){
                    String banner_i1 = null;
                    try {
                        banner_i1 = list.get(position).category + "_" + list.get(position).shopId;
                        OnEvent_2_60.onEventWithArgs(getContext(),"shop_top_banner_show","banner_name",banner_i1);

                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mAutoScroll){
                    // Dragging cancels the pending advance; going idle with more than one banner
                    // replaces any pending advance with a fresh one mDelayTime later, so the timer
                    // restarts after each scroll.
                    if(state == ViewPager.SCROLL_STATE_DRAGGING){
                        BannerViewLayout.this.removeCallbacks(mRunnableScrollBanner);
                    }else if(state == ViewPager.SCROLL_STATE_IDLE){
                        if(mListSize > 1){
                            BannerViewLayout.this.removeCallbacks(mRunnableScrollBanner);
                            BannerViewLayout.this.postDelayed(mRunnableScrollBanner,mDelayTime);
                        }
                    }
                }
            }
        });


        // Selects page 0 and its dot, then logs the first banner's show events here directly.
        setSelectDot(0);
        setItem(0);
        if(!(list.isEmpty())) {
            ShopHomePageBanner shopBanner = list.get(0);
            String banner_i1 = null;
            if(shopBanner != null) {
                banner_i1 = shopBanner.category + "_" + shopBanner.shopId;
            }
            if (!TextUtils.isEmpty(banner_i1) && getContext()!= null) {
                OnEvent_2_60.onEventWithArgs(getContext(),"shop_top_banner_show","banner_name",banner_i1);
            }
            OnEvent_2_60.onEventWithoutArgs(getContext(), "shop_top_banner_0_show");
        }

        // Queues the first auto-advance; with one banner it lands on 1 % 1 = 0, and the idle
        // handler does not re-post it.
        if (mAutoScroll){
            postDelayed(mRunnableScrollBanner,mDelayTime);
        }
    }

    private void setItem(int position){
        // Guards the modulo below against division by zero.
        if(mListSize == 0) {
            return;
        }

        mViewPager.setCurrentItem(position %  mListSize,true);
    }

    /**
     * Drops any queued auto-advance, so none runs after the banner is torn down.
     */
    public void onDestory(){
        removeCallbacks(mRunnableScrollBanner);
    }

    /**
     * Only dots that exist are changed, so positions such as -1 or any position with no dot (a
     * single banner) only update mCurrent.
     */
    private void setSelectDot(int position){
        if (mCurrent != position){
            if(mCurrent >= 0 && mCurrent < mLlDotLayout.getChildCount()){
                ImageView imageView = (ImageView) mLlDotLayout.getChildAt(mCurrent);
                if(imageView != null){
                    imageView.setImageResource(R.drawable.banner_dot_normal);
                }
            }

            mCurrent = position;
            if(mCurrent >=0 && mCurrent < mLlDotLayout.getChildCount()){
                ImageView imageView = (ImageView) mLlDotLayout.getChildAt(mCurrent);
                if(imageView != null){
                    imageView.setImageResource(R.drawable.banner_dot_pressed);
                }
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

}
