/*
 * Subclasses supply each position's view type, create views and bind them. instantiateItem takes a
 * pooled view of that type or creates a new one, binds it and adds it. destroyItem removes the
 * view and returns it to its type's pool.
 */
package com.melnetor.gallery.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.gallery.R;

import java.util.LinkedList;

/**
 * A PagerAdapter whose pages are views that are kept when a page is destroyed and bound again for
 * a later page of the same view type, as a RecyclerView does.
 */
public abstract class RecyclerViewPagerAdapter extends PagerAdapter {
    /**
     * There is one pool per view type, created on the first destroy of that type. Views go in at
     * the end and are taken from the front.
     */
    private final SparseArray<LinkedList<View>> mRecycled = new SparseArray<LinkedList<View>>();

    public abstract int getViewType(int position);

    public abstract View onCreateView(ViewGroup container, int viewType);

    public abstract void onBindView(int position, View view);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getViewType(position);
        LinkedList<View> pool = mRecycled.get(viewType);
        View view = pool == null || pool.isEmpty() ? onCreateView(container, viewType) : pool.removeFirst();
        // The type is stored on the view so that destroyItem can find its pool. So destroyItem
        // expects only views that this method returned.
        view.setTag(R.id.type, viewType);
        onBindView(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = (Integer) view.getTag(R.id.type);
        LinkedList<View> pool = mRecycled.get(viewType);
        if (pool == null) {
            pool = new LinkedList<View>();
            mRecycled.put(viewType, pool);
        }
        pool.add(view);
    }
}
