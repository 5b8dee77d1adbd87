/*
 * Scrolls a RecyclerView so a chosen item ends at the top edge, whether the target is above,
 * inside or below the visible range. For a target below the screen, a second correction runs from
 * onScrolled after the first jump has laid it out.
 */
package com.cydelor.challenge.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LinearScrollHelper extends RecyclerView.OnScrollListener {
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    private boolean move = false;
    private int mIndex = 0;

    public LinearScrollHelper(RecyclerView recyclerView) {
        // The view must already have a LinearLayoutManager, because it is cast and kept here.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView parent, int dx, int dy) {
        super.onScrolled(parent, dx, dy);
        if (move) {
            move = false;
            // Converts the target position to a child index. For example, first visible 10 and
            // target 13 give child 3, whose top offset is then scrolled away.
            int n = mIndex - layoutManager.findFirstVisibleItemPosition();
            if (0 <= n && n < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(n).getTop();
                recyclerView.scrollBy(0, top);
            }
        }
    }


    public void moveToPosition(int n) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            recyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = recyclerView.getChildAt(n - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(n);
            layoutManager.scrollToPositionWithOffset(n, 0);
            move = true;
        }
    }
}
