/*
 * RecyclerView for the bottom banner list that never scrolls itself: its vertical linear layout
 * manager refuses vertical scrolling and nested scrolling is off. It only stores the click
 * callback that BottomListData.itemClick forwards to.
 */
package com.melnetor.homepage.bottomlist;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.melnetor.homepage.OperationClickCallBack;

/**
 * 首页底部 banner 列表
 */
public class BottomListView extends RecyclerView {

    private OperationClickCallBack mCallBack;

    public OperationClickCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(OperationClickCallBack callBack) {
        this.mCallBack = callBack;
    }

    public BottomListView(Context context) {
        this(context, null);
    }

    public BottomListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Tells RecyclerView that adapter content changes do not resize this view itself.
        setHasFixedSize(true);
        setNestedScrollingEnabled(false);

        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁止垂直方向滚动
            }
        });
    }
}
