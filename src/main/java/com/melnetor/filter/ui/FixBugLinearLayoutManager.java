/*
 * Catches IndexOutOfBoundsException from LinearLayoutManager's child layout, logs it with its
 * stack trace and returns, so the RecyclerView using this manager carries on.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A LinearLayoutManager that survives RecyclerView's "Inconsistency detected" error, which a list
 * changed while it lays out can throw: that layout pass is dropped, and the next one draws the
 * list as it is then.
 */
public class FixBugLinearLayoutManager extends LinearLayoutManager {

    public FixBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception from the layout pass
            // still reaches the caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("FixBugLinearLayoutManager", "layout dropped", e);
        }
    }
}
