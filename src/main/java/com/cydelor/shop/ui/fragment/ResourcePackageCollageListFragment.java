/*
 * Lists collage templates split by how many pictures a template holds, 2 through 9. A horizontal
 * strip of number tabs and a ViewPager share mCurrentPosition. Each pager page is a two-column
 * grid whose adapter is rebuilt with the items filtered by the cell count read from each package's
 * description. setItems drives the display: it picks the current page, rebuilds the pages and may
 * smooth-scroll to a target resource, but it stops early until initControls has created the pager.
 * Deletes from a manager page come back through onItemClickDelete to keep the full list in sync.
 */
package com.cydelor.shop.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.util.LocalizedString;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;
import com.cydelor.shop.ui.wideget.NoScrollViewPager;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于集集模板显示拼图列表界面的Frgment
 */
public class ResourcePackageCollageListFragment extends ResourcePackageListFragment{
    private RecyclerView mRecyclerViewCollageTab = null;//拼图张数
    private NoScrollViewPager mViewPager = null;//不同拼图张数的分页
    /**
     * Index i in this array is page i and tab i, e.g. nine pictures is index 7.
     */
    private int[] mArrayCollageNumbs = new int[]{2, 3, 4, 5, 6, 7, 8, 9};//拼图张数
    private int mCurrentPosition = 0;//记录当前选中拼图张数的索引
    private int mNumbTabItemWidth = 0;//拼图张数的尺寸
    /**
     * Built once per initControls call, one grid per entry of mArrayCollageNumbs, and reused
     * whenever the pager instantiates that page again.
     */
    private List<RecyclerView> mListViewContents = new ArrayList<RecyclerView>();//每个拼图张数分页中的内容

    /**
     * When true, the tab strip is hidden and the pager is told not to scroll, so only the page
     * chosen by setCollageCellCount is reachable.
     */
    private boolean mBooleanShowSingleCollageTab = false;//是否为只显示某一个拼图张数的拼图模板
    public ResourcePackageCollageListFragment(){

    }

    public ResourcePackageCollageListFragment(ShopCategoryLayout.CategoryItem categoryItem, int type, int subType,int targetIndex) {
        super(categoryItem, type, subType);
        targetResourceId = subType;
        targetRecyclerViewIndex = targetIndex;
        // Writes into the bundle returned by getArguments(), so that bundle must exist once the
        // super constructor returns; onCreate reads it back when the fragment is rebuilt without a
        // category.
        getArguments().putInt("targetIndex", targetIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Like the list type, a rebuilt fragment's scroll target and sub tab come back from the
        // arguments.
        if (categoryItem == null) {
            targetResourceId = getArguments().getInt("targetId");
            targetRecyclerViewIndex = getArguments().getInt("targetIndex");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 设置拼图小图片的数量，只显示对应张数的拼图模板
     * @param collageCellCount
     */
    public void setCollageCellCount(int collageCellCount){
        // Only counts from 2 to 9 select a single tab; any other value, such as 1 or 10, clears
        // the flag and changes nothing else.
        mBooleanShowSingleCollageTab = collageCellCount > 1 && collageCellCount <= 9;
        if(mBooleanShowSingleCollageTab){
            int indexCache = 0;
            // Every count from 2 to 9 is in the array, so the loop always finds it, e.g. 5 gives
            // index 3.
            for(int i = 0; i < mArrayCollageNumbs.length; i++){
                if(mArrayCollageNumbs[i] == collageCellCount){
                    indexCache = i;
                    break;
                }
            }

            mCurrentPosition = indexCache;

            // If the view is not built yet, the flag alone is enough, because initControls checks
            // it and hides the strip then.
            if(mRecyclerViewCollageTab != null){
                Log.e("ShopDebug","ResourcePackageCollageListFragment setCollageCellCount singleCollageTab");
                mRecyclerViewCollageTab.setVisibility(View.GONE);
            }

            // Re-runs with the current list so the pager jumps to the chosen page; before
            // initControls it returns early.
            setItems(items);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resourse_collage_list, container, false);
    }

    @Override
    public void initControls(){
        noneAlterRootView = getView().findViewById(R.id.rl_root_none_alter);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        mRecyclerViewCollageTab = (RecyclerView) getView().findViewById(R.id.recyclerview_collage);
        if(mBooleanShowSingleCollageTab){
            Log.e("ShopDebug","ResourcePackageCollageListFragment initControls singleCollageTab");
            mRecyclerViewCollageTab.setVisibility(View.GONE);
        }else {
            // Tab sizes scale from a 720-pixel design width: on a 1080-pixel screen a tab is 75
            // pixels, top and bottom padding 37 each, and the strip 150 high. spaceItem is (1080 -
            // 75 * 8) / 18 = 26, used both as the strip's side padding and as each tab's left and
            // right offset.
            mNumbTabItemWidth = (int) (50.f * screenWidth / 720);
            int topspace = mNumbTabItemWidth / 2;//上图间隔距离以item大小决定
            int bottomspace = mNumbTabItemWidth / 2;//上图间隔距离以item大小决定
            int spaceItem = (screenWidth - mNumbTabItemWidth * mArrayCollageNumbs.length) / (((mArrayCollageNumbs.length + 1) * 2));
            mRecyclerViewCollageTab.setPadding(spaceItem, topspace, spaceItem, bottomspace);
            mRecyclerViewCollageTab.getLayoutParams().height = mNumbTabItemWidth * 2;
            mRecyclerViewCollageTab.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewCollageTab.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = outRect.right = spaceItem;
                }
            });
            mRecyclerViewCollageTab.setAdapter(mAdapterCollageNumbTab);
        }

        //初始化拼图列表内容
        mViewPager = (NoScrollViewPager) getView().findViewById(R.id.viewpager_list);
        // Clearing first keeps a second initControls call from appending another set of pages.
        mListViewContents.clear();
        final int spaceitem = (int) getContext().getResources().getDimension(R.dimen.dimen_shop_category_adpateritem_spaceitem);//2:1的图
        for(int i = 0; i < mArrayCollageNumbs.length; i++){
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2);
            RecyclerView.ItemDecoration itemDecoration = null;
            // listType 257 splits the horizontal gap by column: with spaceitem 20, even positions
            // get 20 left and 10 right, odd ones 10 left and 20 right. Both outer edges and the
            // space between the two columns then come to 20. Other list types get only bottom
            // spacing.
            if(listType != 257){
                itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.bottom = spaceitem;
                    }
                };
            }else{
                //2列，大于2列重新设置
                itemDecoration = new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view,RecyclerView parent, RecyclerView.State state) {
                        int position =  parent.getChildLayoutPosition(view);
                        outRect.left  = position % 2 == 0 ? spaceitem : spaceitem / 2;
                        outRect.right = position % 2 == 0 ? spaceitem / 2 : spaceitem;
                        outRect.bottom = spaceitem;
                    }
                };
            }
            RecyclerView recyclerView = new RecyclerView(getContext());
            // Only listType 258 gets left padding, equal to spaceitem.
            recyclerView.setPadding((listType == 258?  spaceitem : 0), 0, 0, 0);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            mListViewContents.add(recyclerView);
        }

        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mListViewContents.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each time a page is instantiated it gets a fresh adapter over a freshly filtered
                // list.
                final RecyclerView recyclerView = resetRecyclerAdapter(position);
                container.addView(recyclerView);
                return recyclerView;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate the
                // pages, which is how setItems and onResume give each page a new adapter.
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the RecyclerView stays in mListViewContents for reuse.
                container.removeView((View) object);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // setItem updates mCurrentPosition first, so the event below logs the count of the
                // page just selected.
                setItem(position);
                //统计点击次数
                OnEvent_2_61.onEventWithArgs(getContext(), "shop_collageex_tab",
                        "shop_collageex_tab_number",""+ mArrayCollageNumbs[mCurrentPosition]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager exists now, so this first call actually fills it.
        setItems(items);

        noneAlterLayout = (LinearLayout) getView().findViewById(R.id.root_none_alter);
        noneAlterText = (TextView) getView().findViewById(R.id.tv_none_alter);

        // The empty-state text is the category's own text for listType 258 and the network error
        // string otherwise; a NullPointerException here is printed and ignored.
        if(categoryItem != null) {
            try {
                if (this.listType == 258) {
                    noneAlterText.setText(categoryItem.textNoneResId);
                } else {
                    noneAlterText.setText(R.string.common_network_error);
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        updateNoneAlterVisibility(items);
    }

    private RecyclerView resetRecyclerAdapter(int position){
        // When no activity is attached, the page keeps whatever adapter it had. listType 257 gets
        // a plain ResourceAdapter; any other type gets a ResourceManagerAdapter with this fragment
        // as delete listener.
        final RecyclerView recyclerView =  mListViewContents.get(position);
        if(getActivity() != null) {
            List<ShopResourcePackageV2> items = getListShopResourceByCollageNumber(mArrayCollageNumbs[position]);
            RecyclerView.Adapter adapter = listType == 257?
                    new ResourceAdapter(getActivity(), items) : new ResourceManagerAdapter(getActivity(), items, this);
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }

    private void setItem(int position) {
        // Out-of-range positions and calls made before initControls are ignored.
        if(mViewPager == null || position < 0 || position >= mArrayCollageNumbs.length){
            return;
        }

        mCurrentPosition = position;
        // Stores the selected count as a string in a static field of OnEvent_2_61, e.g. "4" for
        // index 2.
        OnEvent_2_61.COLLAGE_TAB_NUMBER = "" + mArrayCollageNumbs[mCurrentPosition];
        // If this changes the page, the listener's onPageSelected runs and calls setItem again
        // with the same position.
        mViewPager.setCurrentItem(position);
        if(mAdapterCollageNumbTab != null){
            // Rebinds the tabs so their selected state follows mCurrentPosition.
            mAdapterCollageNumbTab.notifyDataSetChanged();
        }

        List<ShopResourcePackageV2> items = getListShopResourceByCollageNumber(mArrayCollageNumbs[mCurrentPosition]);
        updateNoneAlterVisibility(items);
    }

    @Override
    public void setItems(List<ShopResourcePackageV2> items) {
        this.items = items;
        // A null list, or a call before the pager exists, only shows the empty-state layout, if
        // that layout has been found.
        if(this.items == null || mViewPager == null) {
            if(noneAlterLayout != null) {
                noneAlterLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Swiping is disabled exactly when a single count was chosen.
        mViewPager.setNoScroll(mBooleanShowSingleCollageTab);
        // -9999 means no target page; a target at or above the page count is ignored and the
        // current page is kept.
        if(-9999 != targetRecyclerViewIndex && targetRecyclerViewIndex < mListViewContents.size()){
            //直接打开指定的拼图分页列表
            //例：拼四张图，传入值为：targetRecyclerViewIndex = 2
            mCurrentPosition = targetRecyclerViewIndex;
        }

        // Order: select the page, force the pager to rebuild its pages, then give the current page
        // a fresh adapter, so that scrollToTargetPosition asks the adapter actually shown.
        setItem(mCurrentPosition);
        mViewPager.getAdapter().notifyDataSetChanged();
        RecyclerView recyclerView = resetRecyclerAdapter(mCurrentPosition);
        scrollToTargetPosition(recyclerView);

        // The modulo keeps the array index in range.
        List<ShopResourcePackageV2> targetCollageType = getListShopResourceByCollageNumber(mArrayCollageNumbs[mCurrentPosition % mArrayCollageNumbs.length]);

        updateNoneAlterVisibility(targetCollageType);
    }

    /**
     * -9999 marks both targets as unset; targetResourceId is passed to the adapter's
     * getTargetResourceIndex and cleared once a scroll finishes.
     */
    private int targetRecyclerViewIndex = -9999;
    protected int targetResourceId = -9999;

    public void setTargetRecyclerViewIndex(int index){
        targetRecyclerViewIndex = index;
    }

    private RecyclerView.SmoothScroller  smoothScroller;
    /**
     * Runs only while a target resource is set and the page holds a ResourceAdapter, which
     * includes its subclass ResourceManagerAdapter.
     */
    private void scrollToTargetPosition(final RecyclerView recyclerView){
        if (-9999 == targetResourceId){
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ResourceAdapter)){
            return;
        }

        final int targetResourceIndex = ((ResourceAdapter)adapter).getTargetResourceIndex(targetResourceId);

         smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            //滚动结束时目标项对齐到顶部
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected void onStop() {
                super.onStop();
                //滚动结束后再滚动1像素
                recyclerView.scrollBy(0,1);
                // Clearing the target here means later setItems calls no longer scroll.
                targetResourceId = -9999;//reset
            }
        };

        // The scroll starts 600 ms later, posted on the RecyclerView, using the index computed
        // now.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScroller.setTargetPosition(targetResourceIndex);
                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        },600);
    }

    /**
     * Returns null when there is no list. For listType 257, when the first item's isDefaultType()
     * is true, the whole list is returned unfiltered, so every page shows the same packages.
     * Otherwise a new list holds only the packages whose localized description yields the wanted
     * cell count.
     */
    private List<ShopResourcePackageV2> getListShopResourceByCollageNumber(int collageNumber){
        if(this.items == null)
            return null;

        //如果为default模板，默认显示所有default模板
        if(listType == 257 && !items.isEmpty() && items.get(0) != null && items.get(0).isDefaultType()){
            return items;
        }

        //按拼图张数过滤items
        List<ShopResourcePackageV2> filterCollageResource = new ArrayList<ShopResourcePackageV2>();
        for(ShopResourcePackageV2 resourcePackageV2 : items){
            int temp = TemplateCollageCategory.getCellCountFromTitle
                    (new LocalizedString(resourcePackageV2.getDescription()).getString());
            if(temp == collageNumber){
                filterCollageResource.add(resourcePackageV2);
            }
        }
        return filterCollageResource;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because pages report POSITION_NONE, this rebuilds each live page with a fresh adapter
        // when the fragment comes back.
        notifyViewPager();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void notifyViewPager(){
        if(mViewPager != null && mViewPager.getAdapter() != null){
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public ViewGroup getScrollContentView() {
        // Null until initControls fills the list; otherwise the grid of the page the pager
        // currently shows.
        return mListViewContents.isEmpty() ? null : mListViewContents.get(mViewPager.getCurrentItem());
    }

    @Override
    public void onItemClickDelete(ShopResourcePackageV2 item) {
        // The manager adapter has already removed the package from its own filtered list. Removing
        // it here from the full list keeps later filtering from bringing it back, and the empty
        // state is then judged on the current page.
        if(item != null && this.items != null){
            this.items.remove(item);
        }

        List<ShopResourcePackageV2> targetCollageType = getListShopResourceByCollageNumber(mArrayCollageNumbs[mCurrentPosition % mArrayCollageNumbs.length]);
        updateNoneAlterVisibility(targetCollageType);
    }

    /**
     * 拼图张数选择adapter
     */
    private RecyclerView.Adapter mAdapterCollageNumbTab = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CollageNumbTabViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_shop_fragment_collageex_numberadapter_item,null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CollageNumbTabViewHolder holder1 = (CollageNumbTabViewHolder) holder;
            holder1.numberText.setText(String.valueOf(mArrayCollageNumbs[position]));
            holder1.numberText.setSelected(position == mCurrentPosition);
            holder1.numberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArrayCollageNumbs.length;
        }

        class CollageNumbTabViewHolder extends RecyclerView.ViewHolder{
            TextView numberText = null;
            public CollageNumbTabViewHolder(View itemView) {
                super(itemView);
                numberText = (TextView) itemView.findViewById(R.id.textview);
                ViewGroup.LayoutParams layoutParams = numberText.getLayoutParams();
                // mNumbTabItemWidth is set in initControls before this adapter is attached to the
                // strip, so tabs do not get the initial 0.
                layoutParams.width = mNumbTabItemWidth;
                layoutParams.height = mNumbTabItemWidth;
                numberText.setLayoutParams(layoutParams);
            }
        }
    };
}
