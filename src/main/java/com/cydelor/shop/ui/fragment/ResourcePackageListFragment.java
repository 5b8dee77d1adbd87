/*
 * Shows a two-column grid of resource packages for one shop category, either as the plain shop
 * list or, for list type 258, as the manager list whose adapter reports deletions back here.
 * Category, list type and an optional target id travel in the fragment arguments. Views are found
 * in initControls once the activity is created, and setItems may arrive before or after that; the
 * adapter and empty view are updated by whichever of the two runs later. When a target id is set,
 * the next setItems after the views exist marks the matching package and smooth-scrolls to it half
 * a second later, then forgets the target.
 */
package com.cydelor.shop.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ResourceAdapter;
import com.cydelor.shop.ui.adapter.ResourceManagerAdapter;
import com.cydelor.shop.ui.wideget.ShopCategoryLayout;

import java.util.List;

public class ResourcePackageListFragment extends Fragment implements
        ResourceManagerAdapter.onItemDeleteClickListener {

    protected RecyclerView recyclerView = null;
    protected ShopCategoryLayout.CategoryItem categoryItem = null;
    protected ResourceAdapter adapter = null;
    /**
     * The current packages; null until setItems receives a list, and handed to the adapter as the
     * same list object.
     */
    protected List<ShopResourcePackageV2> items = null;
    // 257: shop list, 258: resource manager list
    protected int listType = 257;
    protected LinearLayout noneAlterLayout = null;
    protected TextView noneAlterText = null;
    protected View noneAlterRootView = null;
    /**
     * Created in initControls, so a non-null value also means recyclerView has been found.
     */
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * -9999 means no target; any other value is a package id to scroll to, reset to -9999 once it
     * has been looked up.
     */
    protected int targetId = -9999;

    public ResourcePackageListFragment() {

    }

    /**
     * These values are also kept in the arguments, so a fragment the system rebuilds through the
     * no-argument constructor (after a rotation or a process restore) takes them back in onCreate.
     */
    public ResourcePackageListFragment(
            ShopCategoryLayout.CategoryItem item, int listType,
            int targetId) {
        this.categoryItem = item;
        this.listType = listType;
        this.targetId = targetId;
        Bundle args = new Bundle();
        args.putInt("category", item.category);
        args.putInt("textNoneResId", item.textNoneResId);
        args.putInt("listType", listType);
        args.putInt("targetId", targetId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fragment rebuilt by the system lacks its category; it gets its values back here.
        if (categoryItem == null) {
            Bundle args = getArguments();
            categoryItem = new ShopCategoryLayout.CategoryItem(args.getInt("category"), args.getInt("textNoneResId"));
            listType = args.getInt("listType");
            targetId = args.getInt("targetId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_resourse_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initControls finds views through
        // getView(), which only returns the inflated layout after onCreateView has returned.
        initControls();
    }

    public void initControls() {
        noneAlterRootView = getView().findViewById(R.id.rl_root_none_alter);
        recyclerView = (RecyclerView) getView().findViewById(
                R.id.recyclerview_list);
        smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START makes the smooth scroll stop with the target item aligned to the
                // top of the list, not just brought into view.
                return SNAP_TO_START;
            }

            @Override
            protected void onStop() {
                super.onStop();
                // Moves the list one more pixel once the smooth scroll stops, so scroll listeners
                // get a final onScrolled call.
                recyclerView.scrollBy(0, 1);
            }

        };
        GridLayoutManager layoutManager = null;
        if (this.listType == 257) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else {
            layoutManager = new GridLayoutManager(getContext(), 2);
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter = null;
        if (this.listType == 257) {
            // this.items is still null here if setItems has not run yet; setItems later hands the
            // list over through updateData.
            adapter = new ResourceAdapter(getActivity(), this.items);
        } else {
            // The manager adapter gets this fragment as its delete listener, so removals come back
            // through onItemClickDelete; storing it in the ResourceAdapter field means it extends
            // ResourceAdapter.
            adapter = new ResourceManagerAdapter(getActivity(), this.items,
                    this);
        }
        // Only the manager list gets a left padding, equal to the adapter's item spacing; the shop
        // list sits flush.
        recyclerView.setPadding(
                listType == 258 ? adapter
                        .getItemSpaceWidth() : 0, 0, 0, 0);
        recyclerView.addItemDecoration(adapter.getItemDecoration());
        recyclerView.setAdapter(adapter);

        noneAlterLayout = (LinearLayout) getView().findViewById(
                R.id.root_none_alter);
        noneAlterText = (TextView) getView().findViewById(R.id.tv_none_alter);

        if (categoryItem != null) {
            try {
                if (listType == 258) {
                    // The manager list shows the category's own empty text, while the shop list's
                    // empty view shows the network error text.
                    noneAlterText.setText(categoryItem.textNoneResId);
                } else {
                    noneAlterText.setText(R.string.common_network_error);
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

        }
        // Applies the empty state for items that arrived before the views existed.
        updateNoneAlterVisibility(this.items);
    }

    public void setItems(List<ShopResourcePackageV2> items) {
        // A null list keeps the previous items and adapter data and only shows the empty view.
        if (items == null) {
            if (noneAlterLayout != null) {
                noneAlterLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        this.items = items;
        // Before initControls the adapter is null; the stored list is picked up when the adapter
        // is created.
        if (adapter != null) {
            adapter.updateData(this.items);
        }
        updateNoneAlterVisibility(this.items);
        // smoothScroller is non-null only after initControls, which also means recyclerView is set
        // for the posted scroll.
        if (-9999 != targetId && null != smoothScroller) {
            // The index is found now, outside the Runnable, so the item is marked and targetId
            // cleared before the 500 ms delay starts.
            final int targetIndex = getTargetResourceIndex();
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScroller.setTargetPosition(targetIndex);
                    recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                }
            }, 500);
        }

    }

    /**
     * Linear search for the package whose id equals targetId. For ids [7, 42, 9] and targetId 42
     * it marks the second item to show its target mask, resets targetId to -9999 and returns 1. No
     * match also resets targetId and returns 0, so each target is used at most once.
     */
    private int getTargetResourceIndex() {
        if (-9999 != targetId) {
            for (int i = 0; i < items.size(); ++i) {
                if (targetId == items.get(i).getId()) {
                    items.get(i).setShowTargetMask(true);
                    targetId = -9999;
                    return i;

                }
            }
            targetId = -9999;
        }

        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds every item each time the fragment resumes.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void updateNoneAlterVisibility(
            List<ShopResourcePackageV2> items) {
        // Null and empty lists both show the empty view; the null checks on noneAlterLayout make
        // this do nothing before initControls.
        if (items == null || (items != null && items.isEmpty())) {
            if (noneAlterLayout != null) {
                noneAlterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (noneAlterLayout != null) {
                noneAlterLayout.setVisibility(View.GONE);
            }
        }
    }

    public ViewGroup getScrollContentView() {
        return recyclerView;
    }

    @Override
    public void onItemClickDelete(ShopResourcePackageV2 item) {
        if (item != null && items != null) {
            // Removes the package from the list held in items, then re-checks whether that list is
            // now empty; a null item or list only re-checks.
            items.remove(item);
        }
        updateNoneAlterVisibility(items);
    }

    public void setInnerFragmentNoAlterHeight(int height) {
        // Does nothing before initControls has found the root view.
        if (noneAlterRootView != null) {
            ViewGroup.LayoutParams params = noneAlterRootView.getLayoutParams();
            params.height = height;
            noneAlterRootView.setLayoutParams(params);
        }
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

}
