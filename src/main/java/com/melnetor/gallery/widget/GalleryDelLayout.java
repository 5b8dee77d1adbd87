/*
 * Hosts a horizontal RecyclerView whose PhotoAdapter draws square cells a fifth of the screen
 * wide. The layout is also the adapter's style controller, and it reports a delete-only strip: no
 * edit mode, no long click, no browsing, and an edit list that stays empty. updateData builds the
 * adapter on the first call, only passes new lists to it afterwards, and then scrolls to the last
 * item. setLayoutParams() edits the params that a parent assigned, so it does nothing until the
 * view has them.
 */
package com.melnetor.gallery.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.data.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of photos chosen for a collage, in one scrolling row. Its cells are in the DEL style:
 * a tap posts PhotoEvent(DEL) for that photo, and the strip redraws the list it was given, which
 * the receiver has shortened by then.
 */
public class GalleryDelLayout extends FrameLayout implements IStyleController {
    private static final int CELLS_ACROSS = 5;

    private final RecyclerView mRecyclerView;
    /**
     * Cell side in pixels is the screen width divided by 5, e.g. 1080 / 5 = 216; the same value
     * serves as the adapter's cell size and the strip height.
     */
    private final int mItemWidth;
    private PhotoAdapter mAdapter;
    /**
     * Never filled, because addIntoEditList does nothing; getEditList always hands out this one
     * empty list.
     */
    private final List<PhotoInfo> mNoEditList = new ArrayList<PhotoInfo>();

    public GalleryDelLayout(Context context) {
        this(context, null);
    }

    public GalleryDelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemWidth = getResources().getDisplayMetrics().widthPixels / CELLS_ACROSS;
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the strip one cell high.
     */
    public void setLayoutParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // The height equals one cell width because the cells are square; with null params the
            // method changes nothing.
            params.height = mItemWidth;
            setLayoutParams(params);
        }
    }

    /**
     * Shows the list itself (not a copy), newest choice last.
     */
    public void updateData(List<PhotoInfo> list) {
        if (mAdapter == null) {
            // The adapter is built once, with this view as its style controller; findActivity
            // passes null when the context wraps no Activity.
            mAdapter = new PhotoAdapter(findActivity(getContext()), this, mItemWidth, list);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // Later calls give the new list to the existing adapter instead of creating another
            // one.
            mAdapter.updateImg(list);
        }
        if (list != null && !list.isEmpty()) {
            // Scrolls so that the newest choice, which sits at the end, is in view; a null or
            // empty list skips this because there is no position -1.
            mRecyclerView.scrollToPosition(list.size() - 1);
        }
    }

    private static Activity findActivity(Context context) {
        // Peels off ContextWrapper layers, such as a themed wrapper, until it reaches an Activity
        // or a context that is not a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public Style getStyle() {
        return Style.DEL;
    }

    @Override
    public boolean changeMode() {
        return false;
    }

    @Override
    public boolean isNormalMode() {
        return false;
    }

    @Override
    public boolean containsInEditList(PhotoInfo info) {
        return false;
    }

    @Override
    public void addIntoEditList(PhotoInfo info) {
    }

    @Override
    public void removeFromEditList(PhotoInfo info) {
    }

    @Override
    public List<PhotoInfo> getEditList() {
        return mNoEditList;
    }

    @Override
    public boolean enableLongClick() {
        return false;
    }

    @Override
    public boolean enableBrowse() {
        return false;
    }
}
