/*
 * Inflates the shop's layout and builds four category tabs in a fixed order; a tab's position is
 * also its pager page and its slot in the new-mark arrays, and indexOf turns a category id into
 * that position. Target info and the static default category are read only in
 * initFragmentViewPager, so they must be set before it runs, and updateDate and
 * setCollageCellCount do nothing before it. Tab taps go to the item listener when one is set,
 * otherwise straight to the pager; page changes move the highlight and report the category. The
 * banner shows only while it is enabled and has a non-empty list.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopHomePageBanner;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.fragment.ResourcePackageCollageListFragment;
import com.cydelor.shop.ui.fragment.ResourcePackageListFragment;
import com.melnetor.base.ResourceInfo;
import com.melnetor.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's body: the banner carousel, a row of category tabs (filter, sticker, collage, makeup)
 * and a pager with one package list per category. Categories are named by their ids.
 */
public class ShopCategoryLayout extends LinearLayout {

    /**
     * Pairs a category id with the string resource handed to its list fragment.
     */
    public static class CategoryItem {
        public int category;
        /**
         * The text shown when the category's list is empty in the manager.
         */
        public int textNoneResId;

        public CategoryItem(int category, int textNoneResId) {
            this.category = category;
            this.textNoneResId = textNoneResId;
        }
    }

    /**
     * onItemClick replaces the default page switch on a tab tap; postCurrentCategory gets the
     * category id on each page selection.
     */
    public interface OnItemClickListener {
        void onItemClick(CategoryItem item, int position);

        void postCurrentCategory(int current);
    }

    /**
     * Told on every visibility update, not only when the visibility changes.
     */
    public interface onBannerLayoutListener {
        void onBannerLayoutShow(boolean isShow);
    }

    /**
     * Marks "no target" in the target fields and in the id given to fragments.
     */
    private static final int NO_TARGET = -9999;
    /**
     * Static, so one value serves every layout; 4 is the filter category's id in the list below.
     */
    private static int sDefaultCategory = 4;

    private final List<CategoryItem> mItems = new ArrayList<>();
    private final List<ResourcePackageListFragment> mFragments = new ArrayList<>();
    private final List<View> mTabs = new ArrayList<>();
    /**
     * Indexed by tab position, with four slots for the four categories.
     */
    private final String[] mNewTagKeys = new String[4];
    private final String[] mNewTagValues = new String[4];

    private BannerViewLayout mBanner;
    private LinearLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private boolean mBannerEnabled = true;
    private boolean mHasBanners = false;
    /**
     * Set by setTargetResourceInfo and read once, when the fragments are made.
     */
    private int mTargetId = NO_TARGET;
    private int mTargetTab = NO_TARGET;
    private int mTargetSubTab = NO_TARGET;
    private OnItemClickListener mOnItemClickListener;
    private onBannerLayoutListener mOnBannerLayoutListener;

    public ShopCategoryLayout(Context context) {
        this(context, null);
    }

    public ShopCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this makes the inflated views children of this layout, so findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_shop_category, this, true);
        mBanner = (BannerViewLayout) findViewById(R.id.banner_shop_category);
        mTabLayout = (LinearLayout) findViewById(R.id.ll_shop_category_tabs);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_shop_category);
        // The order of these adds fixes each category's position: ids 4, 7, 9 and 16 land at 0 to
        // 3.
        mItems.add(new CategoryItem(4, R.string.shop_manager_none_filter));
        mItems.add(new CategoryItem(7, R.string.shop_manager_none_sticker));
        mItems.add(new CategoryItem(9, R.string.shop_manager_none_collage));
        mItems.add(new CategoryItem(16, R.string.shop_manager_none_makeup));
        for (int i = 0; i < mItems.size(); i++) {
            // A final copy of the index for the click listener to capture.
            final int position = i;
            View tab = LayoutInflater.from(context).inflate(R.layout.layout_shop_category_tab, mTabLayout, false);
            ((TextView) tab.findViewById(R.id.tv_shop_category_tab)).setText(getCategoryNameByCategory(mItems.get(i).category));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearNewTag(position);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mItems.get(position), position);
                    } else {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            mTabLayout.addView(tab);
            mTabs.add(tab);
        }
        // Hidden until setBannerList brings a non-empty list.
        mBanner.setVisibility(GONE);
    }

    /**
     * The category a new layout opens on.
     */
    public static void setDefaultIndex(int category) {
        // Takes a category id, not a position; an id not in the list opens the first tab, because
        // indexOf maps it to 0.
        sDefaultCategory = category;
    }

    /**
     * Any unknown id maps to 0, so updateDate or setEableNewTag with one acts on the filter tab.
     */
    private int indexOf(int category) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).category == category) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Any id other than the three named constants, the filter's included, gets the filter's name.
     */
    public String getCategoryNameByCategory(int category) {
        switch (category) {
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                return getContext().getString(R.string.shop_category_sticker);
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                return getContext().getString(R.string.shop_category_collage);
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                return getContext().getString(R.string.shop_category_makeup);
            default:
                return getContext().getString(R.string.shop_category_filter);
        }
    }

    /**
     * Shows one category only: no tabs, no swiping to the others.
     */
    public void singleCategory(boolean single) {
        mTabLayout.setVisibility(single ? GONE : VISIBLE);
        // Only the tabs and swiping change; the page currently shown stays.
        mViewPager.setNoScroll(single);
    }

    public void enableBanner(boolean enable) {
        mBannerEnabled = enable;
        updateBannerVisibility();
    }

    private void updateBannerVisibility() {
        boolean show = mBannerEnabled && mHasBanners;
        mBanner.setVisibility(show ? VISIBLE : GONE);
        if (mOnBannerLayoutListener != null) {
            mOnBannerLayoutListener.onBannerLayoutShow(show);
        }
    }

    public void setBannerList(List<ShopHomePageBanner> banners) {
        // Null or empty hides the banner, yet the list is still passed on to it.
        mHasBanners = banners != null && !banners.isEmpty();
        mBanner.setList(banners);
        updateBannerVisibility();
    }

    public void setOnBannerLayoutListener(onBannerLayoutListener listener) {
        mOnBannerLayoutListener = listener;
    }

    public void setBannerLayoutOnItemClickListener(com.melnetor.base.OnItemClickListener listener) {
        mBanner.setOnItemClickListener(listener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The package to scroll to once its list arrives: its id, its category and, for collages, the
     * index of the cell-count page.
     */
    public void setTargetResourceInfo(int id, int tab, int subTab) {
        mTargetId = id;
        mTargetTab = tab;
        mTargetSubTab = subTab;
    }

    /**
     * Makes one list fragment per category; listType 257 is the shop, 258 the manager. After a
     * rotation or a process restore it takes the fragments the FragmentManager restored for the
     * pager, since the pager shows those and not new ones.
     */
    public void initFragmentViewPager(FragmentManager fragmentManager, int listType) {
        // Cleared so that a repeated call does not stack fragments.
        mFragments.clear();
        for (CategoryItem item : mItems) {
            // Only the category matching the target tab gets the target id; the sub tab goes to
            // the collage fragment either way.
            int targetId = item.category == mTargetTab ? mTargetId : NO_TARGET;
            // FragmentPagerAdapter's tag for the page at this position.
            Fragment restored = fragmentManager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mFragments.size());
            // A restored fragment is reused as is, so the target id and sub tab of this call are
            // not given to it.
            if (restored != null) {
                mFragments.add((ResourcePackageListFragment) restored);
            } else if (item.category == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX) {
                mFragments.add(new ResourcePackageCollageListFragment(item, listType, targetId, mTargetSubTab));
            } else {
                mFragments.add(new ResourcePackageListFragment(item, listType, targetId));
            }
        }
        // A limit equal to the page count keeps all four pages alive while switching.
        mViewPager.setOffscreenPageLimit(mItems.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight in step with swipes as well as taps.
                selectTab(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.postCurrentCategory(mItems.get(position).category);
                }
            }
        });
        // setCurrentItem also selects the tab itself, since the pager reports no page change when
        // the page is already current, such as the first tab on a fresh pager.
        setCurrentItem(sDefaultCategory);
    }

    /**
     * Takes a category id: for example, 9 maps to position 2, the collage page.
     */
    public void setCurrentItem(int category) {
        int position = indexOf(category);
        mViewPager.setCurrentItem(position, false);
        selectTab(position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setSelected(i == position);
        }
    }

    /**
     * Reaches only the collage fragment, and nothing before the fragments exist.
     */
    public void setCollageCellCount(int count) {
        for (ResourcePackageListFragment fragment : mFragments) {
            if (fragment instanceof ResourcePackageCollageListFragment) {
                ((ResourcePackageCollageListFragment) fragment).setCollageCellCount(count);
            }
        }
    }

    /**
     * Hands a category its packages.
     */
    public void updateDate(List<ShopResourcePackageV2> packages, int category) {
        if (!mFragments.isEmpty()) {
            mFragments.get(indexOf(category)).setItems(packages);
        }
    }

    /**
     * Shows or hides the "new" mark of a category's tab; opening the tab stores the value under
     * the key, so the same packages mark it no more.
     */
    public void setEableNewTag(int category, boolean enable, String spKey, String spValue) {
        // For example, category 7 fills slot 1 and marks the second tab.
        int position = indexOf(category);
        mNewTagKeys[position] = spKey;
        mNewTagValues[position] = spValue;
        mTabs.get(position).findViewById(R.id.iv_shop_category_newtag).setVisibility(enable ? VISIBLE : GONE);
    }

    private void clearNewTag(int position) {
        View tag = mTabs.get(position).findViewById(R.id.iv_shop_category_newtag);
        // Writes only when the mark was showing and a key was set, storing the value and key +
        // "_enable" = false; tapping an unmarked tab stores nothing.
        if (tag.getVisibility() == VISIBLE && mNewTagKeys[position] != null) {
            SharedPreferencesUtil.put(getContext(), mNewTagKeys[position], mNewTagValues[position]);
            SharedPreferencesUtil.put(getContext(), mNewTagKeys[position] + "_enable", false);
        }
        // Hidden in any case once the tab is tapped.
        tag.setVisibility(GONE);
    }

    public void onDestroy() {
        mBanner.onDestory();
    }
}
