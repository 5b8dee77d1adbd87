/*
 * Builds the shop screen: it inflates a top bar and a ShopCategoryLayout, picks the starting
 * category from the launching Intent or from the one saved at the last destroy, and hands that
 * category to a ShopHomePagePresenterImpl. The presenter returns packages, banners and new-tag
 * info through the IShopHomePageView callbacks, which post onto mHandler before touching the
 * layout. Category taps and page changes come back through the item-click and postCurrentCategory
 * callbacks. These update mCurrentCategory and ask the presenter for that category's resources.
 * Banner taps open a preview screen with the banner's category and package id.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.base.OnItemClickListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.onevent.OnEvent_2_42;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopHomePagePresenterImpl;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;
import com.cydelor.shop.util.DensityUtil;

import java.util.List;

public class ShopViewMode extends BaseViewMode implements OnItemClickListener, IShopViews.IShopHomePageView,
        ShopCategoryLayout.OnItemClickListener {

    private static final String TAG = "ShopViewMode";
    /**
     * Key under which destroy saves mCurrentCategory and from which getLstCategory reads it back.
     */
    private static final String SP_KEY_SHOP_LST_CATGORY = "sp_key_shop_lst_category";
    private FragmentManager mFragmentManger;

    /**
     * Sentinel for "no cell count": a cellnumber extra that is missing or equal to it finishes the
     * activity.
     */
    private int DEFAULT = 0;

    private int shopTabIndex;
    private int collageSubTabIndex;
    private int shopResourceId;
    private int mCollageCellCount = DEFAULT;
    /**
     * Starting category when neither preferences nor the Intent supply one; it is also the
     * fallback for both category extras.
     */
    public int mCurrentCategory = 4;
    private ShopHomePagePresenterImpl mShopHomePagePresenter = null;
    /**
     * Created on the constructing thread, so posted runnables run on that thread's looper;
     * presenter callbacks go through it before touching views.
     */
    private Handler mHandler = new Handler();

    private View mViewTopbar = null;
    private TextView mTvTitle = null;
    private ImageView mIvManager = null;
    private ShopCategoryLayout mShopCategoryLayout = null;
    /**
     * Loads the saved category, falling back to the current mCurrentCategory when nothing is
     * stored; the cast expects the stored value to be an Integer.
     */
    public void getLstCategory() {
        mCurrentCategory = (Integer)SharedPreferencesUtil.get(activity.getApplicationContext(), SP_KEY_SHOP_LST_CATGORY, mCurrentCategory);
    }

    public void setLstCategory(int cat) {
        SharedPreferencesUtil.put(activity.getApplicationContext(), SP_KEY_SHOP_LST_CATGORY, cat);
    }

    private boolean mBooleanIsShowSingleCategory = false;
    
    public ShopViewMode(Activity activity, FragmentManager fragmentManger){
        super(activity);
        mFragmentManger = fragmentManger;
        Intent intent = activity.getIntent();
        // Order matters: the saved category is read first, so a packageToCategoryId extra applied
        // next takes precedence over it.
        getLstCategory();
        if(intent.hasExtra("packageToCategoryId")){
            mCurrentCategory = intent.getIntExtra("packageToCategoryId", 4);
        }
        ShopCategoryLayout.setDefaultIndex(mCurrentCategory);
        // Missing extras become -9999; these fields must be set before initControl, which passes
        // them to setTargetResourceInfo.
        collageSubTabIndex = intent.getIntExtra("collageSubTabIndex", -9999);
        shopTabIndex = intent.getIntExtra("packageToCategoryId", -9999);

        shopResourceId = intent.getIntExtra("packageId", -9999);

        initControl();

        // a single category was requested
        if(intent.hasExtra("packageCategoryId")){
            // Single-category mode replaces the category chosen above, hides the manager button
            // and the banner, and shows that category's name as the title.
            mBooleanIsShowSingleCategory = true;
            mCurrentCategory = intent.getIntExtra("packageCategoryId", 4);

            if(mCurrentCategory == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                mCollageCellCount = intent.getIntExtra("cellnumber", DEFAULT);

                // A cellnumber that is missing or 0 finishes the host activity.
                if(mCollageCellCount == DEFAULT) {
                    activity.finish();
                }

                // Only a two-cell collage keeps COLLAGE_TAB_NUMBER; for example, cellnumber 3
                // clears it, so onEventAttached then skips the shop_collageex_tab event.
                if(mCollageCellCount != 2 ) {
                    OnEvent_2_61.COLLAGE_TAB_NUMBER = null;
                }
            }

            mShopCategoryLayout.singleCategory(true);
            mShopCategoryLayout.enableBanner(false);
            mIvManager.setVisibility(View.GONE);
            mTvTitle.setText(mShopCategoryLayout.getCategoryNameByCategory(mCurrentCategory));
            mShopCategoryLayout.setCollageCellCount(mCollageCellCount);
        }

        // The filter category logs its show event here at startup; other categories are logged
        // when postCurrentCategory reports them.
        if(mCurrentCategory == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            onEventAttached(mCurrentCategory);
        }
        mShopCategoryLayout.setCurrentItem(mCurrentCategory);

        // The presenter is built last, once the layout exists, because its callbacks post updates
        // straight to mShopCategoryLayout.
        mShopHomePagePresenter = new ShopHomePagePresenterImpl(activity,mCurrentCategory);
        mShopHomePagePresenter.registeListener(this);
        mShopHomePagePresenter.initialize();
    }
    
    @Override
    public void destroy() {
        super.destroy();
        // Saving here makes the next ShopViewMode open on the last viewed category unless the
        // Intent overrides it.
        setLstCategory(mCurrentCategory);
        if(mShopCategoryLayout != null ) {
            mShopCategoryLayout.onDestroy();
        }
    }

    private void initControl(){
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_shop, null);
        mViewTopbar = rootView.findViewById(R.id.rl_top_bar);
        mIvManager = (ImageView) rootView.findViewById(R.id.iv_manager);
        mIvManager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentShopManger = new Intent("android.intent.action.selfie.shop.manager");
                intentShopManger.setPackage("best.sweet.selfie");
                activity.startActivity(intentShopManger);
                OnEvent_2_42.onEventWithoutArgs(activity, "shop_manager_click");
            }
        });
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_download_title);
        mTvTitle.setText(R.string.mainact_str_shop);
        mShopCategoryLayout = (ShopCategoryLayout) rootView.findViewById(R.id.shop_category_layout);
        // Top bar elevation switches between 4dp while the banner shows and 0.5dp otherwise;
        // setElevation exists only from Lollipop (API 21).
        final int topElevation = DensityUtil.dip2px(activity, 4.0f);
        final int bottomElevation = DensityUtil.dip2px(activity, 0.5f);
        mShopCategoryLayout.setOnBannerLayoutListener(new ShopCategoryLayout.onBannerLayoutListener() {
            @Override
            public void onBannerLayoutShow(boolean isShow) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mViewTopbar.setElevation(isShow ? topElevation : bottomElevation);
                }
            }
        });
        // Relies on the constructor having already read the three target extras from the Intent.
        mShopCategoryLayout.setTargetResourceInfo(shopResourceId,shopTabIndex,collageSubTabIndex);
        mShopCategoryLayout.initFragmentViewPager(mFragmentManger,257);
        mShopCategoryLayout.setOnItemClickListener(ShopViewMode.this);
        mShopCategoryLayout.setBannerLayoutOnItemClickListener(this);
        
        rootView.findViewById(R.id.iv_download_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP){
            rootView.findViewById(R.id.iv_download_title_back).setBackgroundResource(R.drawable.ripper_round_shop_bg);
        }
    }


    @Override
    public void onItemClick(ShopCategoryLayout.CategoryItem item, int position) {
    	// Forwards a category tab tap to the private onItemClick(int).
    	onItemClick(item.category);
    }

    @Override
    public void postCurrentCategory(int current) {
        // Logs before updating the field, so onEventAttached receives the incoming category.
        onEventAttached(current);
        mCurrentCategory = current;
    }

    /**
     * Always sends shop_category_show with the category's string; for the collage category it
     * first sends the tab number when one is set.
     */
    public void onEventAttached(int current) {
        String cetegory = OnEvent_2_61.getCategoryString(current);
        if(current == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX && !TextUtils.isEmpty(OnEvent_2_61.COLLAGE_TAB_NUMBER)) {
            OnEvent_2_61.onEventWithArgs(activity.getApplicationContext(), "shop_collageex_tab", "shop_collageex_tab_number", OnEvent_2_61.COLLAGE_TAB_NUMBER);
        }
        OnEvent_2_61.onEventWithArgs(activity.getApplicationContext(), "shop_category_show", "category", cetegory);
    }

    /**
     * Moves the layout to the category, reapplies the collage cell count and asks the presenter to
     * load that category's resources, passing true.
     */
    private void onItemClick(int category){
        mCurrentCategory =  category;
        mShopCategoryLayout.setCurrentItem(category);
        mShopCategoryLayout.setCollageCellCount(mCollageCellCount);
        mShopHomePagePresenter.requestReources(category,true);
    }


    @Override
    public void onShopResourceInfoAttached(final List<ShopResourcePackageV2> packages, final int categoryIndex) {
        // Null lists are dropped; non-null ones reach the layout through mHandler.
        if (packages != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mShopCategoryLayout.updateDate(packages,categoryIndex);
                }
            });
        }
    }

    @Override
    public void onShopResourceBannerInfoAttached(final List<ShopHomePageBanner> banners) {
        if (banners != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mShopCategoryLayout != null) {
                        mShopCategoryLayout.setBannerList(banners);
                    }
                }
            });
        }
    }

    @Override
    public void onShopCategoryNewTagInfoAttached(final int category, final boolean eableTag, final String adclickurl, final String displaylink) {
        // Posted unconditionally, with no null check on the layout, unlike the banner callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mShopCategoryLayout.setEableNewTag(category, eableTag, adclickurl, displaylink);
            }
        });
    }

    @Override
    public void onItemClick(View v, int position, Object data) {
        // Only banner taps are handled; any other data type is ignored.
        if(data instanceof ShopHomePageBanner){
            jumpToPreviewDetailPage((ShopHomePageBanner) data);
        }
    }

    private void jumpToPreviewDetailPage(ShopHomePageBanner shopBanner) {
        shopBanner.getDetailImgUrl();
        // The intent names its target package explicitly; the result comes back to the host
        // activity with REQUEST_PREVIEW, and frompage marks the banner as the source.
        Intent intent = new Intent("android.intent.action.selfie.shopdetail.preview");
        intent.setPackage("best.sweet.selfie");
        intent.putExtra("packageCategoryId", shopBanner.getCategory());
        intent.putExtra("packageId", shopBanner.getShopId());
        intent.putExtra("frompage", "shopbanner");
        activity.startActivityForResult(intent, ResourceAdapter.REQUEST_PREVIEW);
    }

    /**
     * True only when the launching Intent carried packageCategoryId.
     */
    public boolean isShowSingleCategory(){
        return mBooleanIsShowSingleCategory;
    }
    
    
}
