/*
 * A compound view that inflates its own layout and wires a horizontal RecyclerView to a
 * WatermarkRecyclerAdapter. Its three setters only forward to the adapter or to the down button.
 * The host drives it: it pushes the current index in and receives selections and dismiss clicks
 * through the listeners it registers.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import best.sweet.selfie.R;

/**
 * A panel to pick the watermark: a button that puts the panel away above a row of the watermarks.
 */
public class WatermarkListView extends LinearLayout {

    private final WatermarkRecyclerAdapter mAdapter;
    private final View mDownButton;

    public WatermarkListView(Context context) {
        this(context, null);
    }

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view has to come before the findViewById calls, which look up the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.watermark_list, this, true);
        mDownButton = findViewById(R.id.watermark_list_down);
        RecyclerView list = (RecyclerView) findViewById(R.id.watermark_list_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new WatermarkRecyclerAdapter(context);
        list.setAdapter(mAdapter);
    }

    /**
     * The index is a position in WatermarkFactory's list; the adapter only highlights it and does
     * not report it back to the selection listener.
     */
    public void setCurrentIndex(int index) {
        mAdapter.setCurrentIndex(index);
    }

    public void setDownClickListener(View.OnClickListener listener) {
        mDownButton.setOnClickListener(listener);
    }

    public void setOnWaterSelectedListener(WatermarkRecyclerAdapter.OnWatermarkSelectedListener listener) {
        mAdapter.setOnWatermarkSelectedListener(listener);
    }
}
