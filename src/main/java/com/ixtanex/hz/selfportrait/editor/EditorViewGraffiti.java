/*
 * A graffiti editing panel that lays a drawing canvas above the bottom controls. It lets the user
 * pick one of four brush widths, the eraser, or a graffiti item from a horizontal list, and it
 * offers undo and redo. initControls builds everything at construction: layouts, the default
 * brush, and the resource list, which is extended with shop items that arrive asynchronously.
 * After 200 ms it applies the adapter's current item and logs a click event. The confirm button
 * checks which templates were drawn with and routes purchased or shared ones through an unlock
 * dialog before save, which pushes the rendered bitmap into history and the engine and notifies
 * the handler. The enter and leave animations register and unregister the adapter on the EventBus.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.graffiti.GraffitiAdapter;
import com.ixtanex.hz.selfportrait.editor.graffiti.GraffitiView;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditorViewGraffiti extends EditorViewBase {

    private ImageView mErase;
    private GraffitiView mGraffitiView;

    /**
     * Brush-size rows. Index i lines up with mPaintRlResId[i], mPaintIv[i] and mPaintSize[i].
     */
    private RelativeLayout[] mPaintRl = new RelativeLayout[4];
    private int[] mPaintRlResId = { R.id.paint_size_1_rl, R.id.paint_size_2_rl,
            R.id.paint_size_3_rl, R.id.paint_size_4_rl };

    private ImageView[] mPaintIv = new ImageView[4];
    private int[] mPaintIvResId = { R.id.paint_size_1, R.id.paint_size_2,
            R.id.paint_size_3, R.id.paint_size_4 };

    /**
     * Brush widths in pixels, converted in initControls from 10, 18, 26 and 32 dp and indexed 0 to
     * 3.
     */
    private float[] mPaintSize;
    /**
     * The selected brush row as a 1-based index. It starts at 2 to match the second row being
     * pre-selected and setOnPaintSizeSelect(1). For example, tapping the fourth row deselects
     * mPaintIv[1], selects mPaintIv[3], applies mPaintSize[3] and stores 4.
     */
    private int mLastPaintSize = 2;

    private RecyclerView mGraffitiRecyclerView;
    private GraffitiAdapter mGraffitiAdapter;
    private ImageView mPrevious, mNext;
    private LinearLayout graffitiLayout;

    public EditorViewGraffiti(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    /**
     * setHandler runs before initControls because initControls posts its delayed setup onto that
     * handler.
     */
    public EditorViewGraffiti(Context context, EditEngine engine, Handler handler, boolean isEditMode) {
        // 22: graffiti edit mode
        super(context, engine, isEditMode, 22);
        setHandler(handler);
        initControls();
    }

    private void initControls() {
        inflate(getContext(), R.layout.editor_panel_graffiti_bottom,
                bottomPanel);

        // Only the bottom panel and the canvas are shown while this panel is built; the display
        // view is hidden.
        this.sidePanel.setVisibility(View.GONE);
        this.mDispView.setVisibility(View.GONE);

        mGraffitiRecyclerView = (RecyclerView)findViewById(R.id.graffiti_recyclerview);
        // The canvas layout is inflated without a parent. It is then added at child index 0 with a
        // rule placing it above the bottom panel, so it fills the space over the controls and is
        // drawn before the other children.
        View graffitiView = inflate(getContext(), R.layout.editor_graffiti_view, null);
        mGraffitiView = (GraffitiView)graffitiView.findViewById(R.id.graffitiview);
        mPrevious = (ImageView)graffitiView.findViewById(R.id.graffiti_previous_iv);
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mGraffitiView.canUnDo()) {
                        mGraffitiView.undo();
                        updateUnDoAndRedoStatus();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        graffitiLayout = (LinearLayout)graffitiView.findViewById(R.id.graffiti_layout);
        // The undo/redo bar starts hidden. It is shown or hidden only through the canvas's
        // showGraffitiButton callback, installed in initGraffitiView.
        graffitiLayout.setVisibility(View.GONE);

        mNext = (ImageView)graffitiView.findViewById(R.id.graffiti_next_iv);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGraffitiView.canReDo()) {
                    mGraffitiView.redo();
                    updateUnDoAndRedoStatus();
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(graffitiView, 0, params);

        mErase = (ImageView) findViewById(R.id.erase);
        mErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 selects the eraser; see setMode.
                setMode(0);
            }
        });
        initActionButtons();

        for (int i = 0; i < mPaintRl.length; ++i) {
            mPaintRl[i] = (RelativeLayout) findViewById(mPaintRlResId[i]);
            mPaintIv[i] = (ImageView) findViewById(mPaintIvResId[i]);
            // Captured as a 1-based row number so it can be compared directly with mLastPaintSize.
            final int paintSizeIndex = i + 1;
            mPaintRl[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLastPaintSize != paintSizeIndex) {
                        // A tap on the row that is already selected does nothing, so re-tapping
                        // never resets the width.
                        mPaintIv[mLastPaintSize - 1].setSelected(false);
                        mPaintIv[paintSizeIndex - 1].setSelected(true);
                        setOnPaintSizeSelect(paintSizeIndex - 1);
                        mLastPaintSize = paintSizeIndex;
                    }
                }
            });
            // Row index 1 starts selected, matching mLastPaintSize = 2 and the width applied
            // below.
            if (i == 1) {
                mPaintIv[i].setSelected(true);
            }
        }

        // In edit mode the canvas gets the bitmap and callback now; otherwise showPanel does this
        // when the panel appears.
        if (isEditMode) {
            initGraffitiView();
        }

        initGraffitiRecyclerView();

        // mPaintSize must exist before the setOnPaintSizeSelect(1) call below, which indexes it;
        // size-row taps read it only later.
        mPaintSize = new float[] { DensityUtil.dip2px(context, 10f),
                DensityUtil.dip2px(context, 18f),
                DensityUtil.dip2px(context, 26f),
                DensityUtil.dip2px(context, 32f) };

        // Sets the initial undo/redo icons, before any stroke exists.
        updateUnDoAndRedoStatus();

        setOnPaintSizeSelect(1);

        // After 200 ms the adapter's current item is applied to the canvas again, if it has
        // thumbnails. The step then reports a resource-click event of type "local". When the name
        // lookup throws, the event is sent without the "graffiti" key.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                final int currentPosition = mGraffitiAdapter
                        .getCurrentPosition();
                Bitmap[] thumb = mGraffitiAdapter
                        .getGraffiti(currentPosition);
                if (thumb != null) {
                    mGraffitiView.setMode(mGraffitiAdapter
                            .getMode(currentPosition));
                    mGraffitiView.setThumb(thumb);
                    mErase.setSelected(false);
                }
                Map<String, String> args = new HashMap<String, String>();
                args.put("category", OnEvent_2_61.getCategoryString(14));
                args.put("type", "local");
                try {
                    args.put("graffiti", mGraffitiAdapter.getGraffitiName(currentPosition));
                } catch (Exception e) {}
                OnEventKeys.onEventWithArgs(context.getApplicationContext(), "editpage_resource_click", args);
            }
        }, 200);
    }

    @Override
    protected void showPanel() {
        initGraffitiView();
        bottomPanel.setVisibility(View.VISIBLE);
        this.mDispView.setVisibility(View.GONE);
        EventBus.getDefault().register(mGraffitiAdapter);
    }

    /**
     * Passes the mode to the canvas and keeps the eraser icon's selected state in step. Choosing
     * the eraser also calls clear on the adapter, while any other mode only removes the eraser
     * highlight.
     */
    public void setMode(int mode) {
        mGraffitiView.setMode(mode);
        // mode 0: eraser
        if (mode == 0) {
            mErase.setSelected(true);
            mGraffitiAdapter.clear();
        } else {
            mErase.setSelected(false);
        }
    }

    /**
     * type is a 0-based index into mPaintSize, so only 0 to 3 are valid; initControls calls it
     * with 1, which gives 18 dp.
     */
    public void setOnPaintSizeSelect(int type) {
        mGraffitiView.setPaintWidth(mPaintSize[type]);
    }

    /**
     * Gives the canvas the engine's current bitmap as its source. The callback refreshes the
     * undo/redo icons whenever the canvas's path list changes and toggles the undo/redo bar.
     */
    private void initGraffitiView() {
        mGraffitiView.setOrigBitmap(engine.getEditBitmap().getBitmap());
        mGraffitiView.setCallback(new GraffitiView.GraffitiCallback() {
            @Override
            public void onPathListChange() {
                updateUnDoAndRedoStatus();
            }

            @Override
            public void showGraffitiButton(boolean show) {
                Log.d("EditorViewGraffiti", "-----showButton--- " + show);
                if (graffitiLayout != null) {
                    if (show) {
                        graffitiLayout.setVisibility(View.VISIBLE);
                    } else {
                        graffitiLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Only swaps the icons between the "select" and "enable" drawables. Clicks stay live, and the
     * listeners themselves check canUnDo and canReDo before acting.
     */
    public void updateUnDoAndRedoStatus() {

        if (mGraffitiView.canUnDo()) {
            mPrevious.setImageResource(R.drawable.editor_previous_select);
        } else {
            mPrevious.setImageResource(R.drawable.editor_previous_enable);
        }
        if (mGraffitiView.canReDo()) {
            mNext.setImageResource(R.drawable.editor_next_select);
        } else {
            mNext.setImageResource(R.drawable.editor_next_enable);
        }
    }

    /**
     * Shop graffiti resources are requested before the adapter is created, so the result can
     * arrive while mGraffitiAdapter is still null. In that case delivery is retried once after 300
     * ms; otherwise the items go straight to the adapter and the scroll is posted to the next
     * frame.
     */
    private void initGraffitiRecyclerView() {
        //获取资源商店绘画资源加入到资源列表
        ShopResourceRecommendPresenter resourceRecommendPresenter = new ShopResourceRecommendPresenter((Activity) this.context);
        resourceRecommendPresenter.registeListener(new IShopViews.IShopResourceRecommendView() {
            @Override
            public void onShopResourceInfoAttached(List<ShopResourcePackageV2> resourceList, int categoryId) {
                // Empty lists and results for any other category are ignored.
                if (resourceList != null && !resourceList.isEmpty() && categoryId == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
                    final List downloadable = new ArrayList<>();
                    // Only packages whose download status is not 2 are collected, so
                    // already-downloaded ones are left out of what is passed to the adapter.
                    for (ShopResourcePackageV2 shopResourcePackage: resourceList) {
                        // 2: already downloaded
                        if (ResourceUtil.isResourceDownloaded(context, shopResourcePackage) != 2) {
                            downloadable.add(shopResourcePackage.getResourceInfo());
                        }
                    }
                    if (mGraffitiAdapter == null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mGraffitiAdapter != null)
                                    mGraffitiAdapter.onShopResourceInfoAttached(downloadable, categoryId);
                                if (mGraffitiAdapter != null && mGraffitiRecyclerView != null)
                                    mGraffitiRecyclerView.scrollToPosition(mGraffitiAdapter.getCurrentPosition());
                            }
                        }, 300);

                    } else {
                        mGraffitiAdapter.onShopResourceInfoAttached(downloadable, categoryId);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mGraffitiAdapter != null && mGraffitiRecyclerView != null)
                                    mGraffitiRecyclerView.scrollToPosition(mGraffitiAdapter.getCurrentPosition());
                            }
                        });
                    }
                }

            }
        });
        // Category 14 is the graffiti category used throughout this class for events and the
        // purchase and share lists.
        resourceRecommendPresenter.requestReourcesAsync(14);
        // A horizontal list without smooth scrollbars or a vertical fading edge.
        LinearLayoutManager ms = new LinearLayoutManager(this.context);
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        ms.setSmoothScrollbarEnabled(false);
        mGraffitiRecyclerView.setLayoutManager(ms);
        mGraffitiRecyclerView.setVerticalFadingEdgeEnabled(false);
        // Taps in the list are forwarded to this class's onGraffitiSelect.
        mGraffitiAdapter = new GraffitiAdapter(context,
                new GraffitiAdapter.GraffitiAdapterCallback() {
                    @Override
                    public void onGraffitiSelect(int position) {
                        EditorViewGraffiti.this.onGraffitiSelect(position);
                    }
                });
        // When the adapter's initial current item has thumbnails, they are applied to the canvas
        // together with its mode and name, and the list scrolls to that item.
        Bitmap[] thumb = mGraffitiAdapter.getGraffiti(mGraffitiAdapter
                .getCurrentPosition());
        if (thumb != null) {
            mGraffitiView.setMode(mGraffitiAdapter.getMode(mGraffitiAdapter
                    .getCurrentPosition()));
            mGraffitiView.setThumb(thumb);
            mGraffitiView.setGraffitiName(mGraffitiAdapter.getGraffitiName(mGraffitiAdapter.getCurrentPosition()));
            mErase.setSelected(false);
            mGraffitiRecyclerView.scrollToPosition(mGraffitiAdapter
                    .getCurrentPosition());
        }
        mGraffitiRecyclerView.setAdapter(mGraffitiAdapter);

    }

    /**
     * A position whose thumbnails are null leaves the canvas unchanged. Otherwise the canvas takes
     * that item's mode, thumbnails and name, the eraser highlight is cleared, and the list scrolls
     * to the item.
     */
    public void onGraffitiSelect(int position) {

        Bitmap[] thumb = mGraffitiAdapter.getGraffiti(position);
        if (thumb != null) {
            mGraffitiView.setMode(mGraffitiAdapter.getMode(position));
            mGraffitiView.setThumb(thumb);
            mGraffitiView.setGraffitiName(mGraffitiAdapter.getGraffitiName(position));
            mErase.setSelected(false);
            mGraffitiRecyclerView.scrollToPosition(position);
        }
    }

    public void destroy() {
        // Releases both the canvas state and the adapter.
        mGraffitiView.clear();
        mGraffitiAdapter.destroy();
    }

    @Override
    protected void initActionButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        handler.sendEmptyMessage(12294);
                    }
                });
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(
                    R.drawable.ripple_round_faceditor_bg);
        }


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(
                    R.drawable.ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Cleared on every confirm, so getUsedPurchaseResourceInfoList reflects
                        // only the latest attempt.
                        usedPurchaseNames.clear();
                        if (mGraffitiView == null) return;
                        boolean isResourceConsumption = false;
                        String _shareResourceName = null;
                        boolean isResourceShared = false;
                        int purchaseCount = 0;
                        // Each template name drawn with is logged as a save event and checked
                        // against the purchase and share lists. A name repeated in the list is
                        // counted each time: ["a","a"], both purchased, gives purchaseCount 2 and
                        // two entries in usedPurchaseNames. When several shared names occur, only
                        // the last one is kept.
                        final List<String> list = mGraffitiView.getListUsedTemplateName();
                        if (list != null) {
                            for (String string : list) {
                                Map<String, String> args = new HashMap<>();
                                args.put("category", OnEvent_2_61.getCategoryString(14));
                                args.put("graffiti",string);
                                OnEventKeys.onEventWithArgs(context.getApplicationContext(), "editpage_resource_save", args);
                                // 2: purchased resource, 1: shared resource
                                if (ResourceOrder.containsInPurchaseOrShareList(14, string) == 2) {
                                    usedPurchaseNames.add(string);
                                    isResourceConsumption = true;
                                    purchaseCount++;
                                }
                                if (ResourceOrder.containsInPurchaseOrShareList(14, string) == 1) {
                                    isResourceShared = true;
                                    _shareResourceName = string;
                                }
                            }
                        }
                        Log.e("tester", "graffiti isResourceConsumption = " + isResourceConsumption + ", !AppConfig.getInstance().isVipAds() = " + !AppConfig.getInstance().isVipAds() + ", mGraffitiAdapter.getResourceListener() != null = " + (mGraffitiAdapter.getResourceListener() != null));
                        // The unlock dialog appears only when a purchased or shared template was
                        // used, isVipAds() is false, and the adapter has a resource listener;
                        // otherwise the image is saved straight away.
                        if ((isResourceConsumption || isResourceShared) && !AppConfig.getInstance().isVipAds() && mGraffitiAdapter.getResourceListener() != null) {
                            // Effectively final copies so the anonymous listener can capture the
                            // loop results.
                            boolean finalIsResourceShared = isResourceShared;
                            String finalShareResourceName = _shareResourceName;
                            boolean finalIsResourceConsumption = isResourceConsumption;
                            OnBoolResultListener onBoolResultListener = new OnBoolResultListener() {
                                @Override
                                public void onResultAttached(boolean isFinish) {
                                    // On a false result nothing is saved. On success, a shared
                                    // resource is first removed from the share list (type 1,
                                    // category 14), and then the image is saved.
                                    if (isFinish) {

                                        if (finalIsResourceShared) {
                                            ResourceOrder.deleteFromPurchaseOrShareList(1, 14, finalShareResourceName);
                                        }
                                        save();
                                    }

                                }
                            };
                            // When both kinds were used, the purchase dialog wins; the shared
                            // entry is still deleted on success. multiple is true only from two
                            // purchased uses up, so a count of 1 gives false.
                            if (finalIsResourceConsumption) {
                                boolean multiple = purchaseCount < 2 ? false : true;
                                mGraffitiAdapter.getResourceListener().showPurchaseUnlockDialog(multiple, onBoolResultListener);
                            } else {
                                // Reached only with shared use and no purchase, so
                                // _shareResourceName holds the last shared name found.
                                mGraffitiAdapter.getResourceListener().showShareUnlockDialog(new ResourceInfo<String>(14, _shareResourceName), onBoolResultListener);
                            }
                        } else {
                            save();
                        }
                    }
                });
    }

    /**
     * Filled by the confirm handler with every purchased template name used, duplicates included.
     */
    List<String> usedPurchaseNames = new ArrayList<>();
    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        List<ResourceInfo> results = null;
        if (usedPurchaseNames.size() > 0 ) {
            results = new ArrayList<>();
            for (String s: usedPurchaseNames)
                results.add(new ResourceInfo(14, s));
        } else {
            results = super.getUsedPurchaseResourceInfoList();
        }
        return results;
    }

    protected void save() {
        // Proceeds only when ClickUtil.isClickable() returns true, and does nothing when the
        // canvas returns a null bitmap.
        if (ClickUtil.isClickable()) {
            Bitmap bitmap = mGraffitiView.getGraffitiBitmap();
            if (bitmap != null) {
                // The rendered result is added to history, and the makeup engine is reset before
                // the bitmap becomes the engine's new image.
                EditorHistory.getInstance().addHistory(bitmap);
                engine.resetMakeupEngine();

                engine.loadImage(bitmap);

                // Tells the handler with what = 12291, arg1 = 0 and arg2 = -1.
                Message msg = Message.obtain(handler,
                        12291, 0, -1);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void startEnterAnimation() {
        // Subscribes the adapter to EventBus events, as showPanel does.
        EventBus.getDefault().register(mGraffitiAdapter);
        // Posted so the slide distances use the panel heights at the time the runnable runs, not
        // at the time of the call.
        handler.post(new Runnable() {
            public void run() {
                // The top panel slides in from its own height above and the bottom panel from its
                // own height below, both over 300 ms.
                Animation transAnimDown = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                transAnimDown.setDuration(300);
                topPanel.startAnimation(transAnimDown);
                Animation bottmAnimUp = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                bottmAnimUp.setDuration(300);
                bottomPanel.startAnimation(bottmAnimUp);
                bottmAnimUp.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the bottom slide ends, the bottom panel is made visible and the
                        // display view hidden again.
                        handler.post(new Runnable() {
                            public void run() {
                                bottomPanel.setVisibility(View.VISIBLE);
                                mDispView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void startLeaveAnimation(final Animation.AnimationListener listener) {
        // Stops EventBus delivery to the adapter before the panel leaves.
        EventBus.getDefault().unregister(mGraffitiAdapter);
        handler.post(new Runnable() {
            public void run() {
                // The canvas is hidden and the display view shown before the panels slide out by
                // their own heights over 300 ms.
                mGraffitiView.setVisibility(View.GONE);
                mDispView.setVisibility(View.VISIBLE);
                Animation transAnimDown = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                transAnimDown.setDuration(300);
                topPanel.startAnimation(transAnimDown);

                Animation bottmAnimUp = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                bottmAnimUp.setDuration(300);
                bottmAnimUp.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

                bottomPanel.startAnimation(bottmAnimUp);
                // The caller's listener, when given, replaces the empty one set above after the
                // animation has started, so it still receives the end callback.
                if (listener != null)
                    bottmAnimUp.setAnimationListener(listener);
            }
        });
    }
}
