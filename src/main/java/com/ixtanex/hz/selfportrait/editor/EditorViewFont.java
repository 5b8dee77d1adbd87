/*
 * A text-stamp panel that lets the user pick a font from a horizontal list and a color from a
 * color slider, and applies both to one text stamp through the edit engine. The font list combines
 * a local adapter with shop recommendations that arrive asynchronously, and the adapter is
 * registered on the EventBus while the panel is shown. addText retries every 100 ms until the
 * engine accepts the stamp. When the engine reports that all stamps were deleted, the panel
 * returns to its placeholder text. Saving checks whether the chosen font is locked behind a
 * purchase or a share, may show an unlock dialog, and saves only once it is allowed.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.ixtanex.hz.selfportrait.editor.engine.CtrlTransListWidget;
import com.ixtanex.hz.selfportrait.editor.engine.CtrlTransWidget;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.font.ColorSeekBar;
import com.ixtanex.hz.selfportrait.editor.font.TextEditAdapter;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditorViewFont extends EditorViewBase {
    private RecyclerView mTextRecyclerView;
    private TextEditAdapter mTextEditAdapter;

    /**
     * Initial stamp color; as an ARGB int, -1 is opaque white.
     */
    private int mColor = -1;
    private ColorSeekBar mColorSeekBar;

    /**
     * True while no stamp exists; it decides whether a font tap adds a new stamp or only changes
     * the typeface of the current one.
     */
    private boolean isTextEmpty = true;
    private String mCurrentFontName = null;
    /**
     * Stamp text, which holds the placeholder string until resetText supplies the user's text;
     * getText and saveState compare it against that placeholder.
     */
    private String mEditText;

    private Context mContext;

    public EditorViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initControl();
    }

    public EditorViewFont(Context context, EditEngine engine, boolean isNewPage) {
        super(context, engine, isNewPage, 21);
        mContext = context;
        initControl();
    }

    public void initControl() {
        this.inflate(getContext(), R.layout.editor_panel_font_bottom, this.contentContainer);
        this.initPanel();
        // A font tap scrolls the list to the tapped item. It adds a stamp in that font if none
        // exists, or otherwise retypefaces the existing stamp.
        mTextEditAdapter = new TextEditAdapter(mContext, new TextEditAdapter.OnClickListener() {
            @Override
            public void onClick(int pos) {
                if (mTextRecyclerView != null) {
                    mTextRecyclerView.scrollToPosition(pos);
                }
                if (isTextEmpty) {
                    addText();
                } else {
                    resetTypeface();
                }
            }
        });
        initTextRecyclerView();

        mEditText = mContext.getResources().getString(R.string.adv_editor_text_add);
        // When the engine deletes every stamp, the panel goes back to placeholder text and the
        // empty state, so the next font tap adds a fresh stamp.
        editEngine.setmDelectAllDataListeren(new CtrlTransListWidget.DeleteAllDataListener() {
            @Override
            public void deleteStamp(int i) {

            }

            @Override
            public void deleteAllData() {
                addButton.setEnabled(false);
                isTextEmpty = true;
                mEditText = mContext.getResources().getString(R.string.adv_editor_text_add);
                mTextEditAdapter.onTextClear();
            }

            @Override
            public void copyStamp(int i) {

            }
        });

        editEngine.setWidgetClickListener(new CtrlTransListWidget.WidgetClickListener() {
            @Override
            public void onWidgetClick(CtrlTransWidget ctrlTrans) {
                // A tap on a stamp widget is forwarded to the shared handler as message 12296.
                handler.sendEmptyMessage(12296);
            }
        });

        mColorSeekBar = (ColorSeekBar) findViewById(R.id.color_seekbar);
        mColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int process, boolean b) {
                Log.v("ColorSeekBar", "SeekBar:" + process);
                // Each slider position maps to a color through ColorSeekBar, and the thumb is
                // redrawn in that color. The color is applied to the stamp immediately, on every
                // change.
                mColor = mColorSeekBar.getColor(process);
                mColorSeekBar.setThumb(mColorSeekBar.getThumbDrawable(mContext, process));
                resetColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        addButton.setVisibility(View.GONE);

        // A new page gets its stamp at once and logs a resource-click event. If reading the font
        // name fails, the event is still sent, only without the font key.
        if (isNewPage) {
            addText();
            Map<String, String> map = new HashMap<>();
            map.put("category", OnEvent_2_61.getCategoryString(12));
            map.put("type", "local");
            try {
                map.put("font", mTextEditAdapter.getCurrentFontName());
            } catch (Exception e) {
                ;
            }
            OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", map);
        }
    }

    @Override
    protected void showPanel() {
        addText();
        contentContainer.setVisibility(View.VISIBLE);

        // The adapter receives EventBus events while the panel is visible; startLeaveAnimation
        // unregisters it.
        EventBus.getDefault().register(mTextEditAdapter);
    }

    private Runnable mDelayRunnableAddText = new Runnable() {
        @Override
        public void run() {
            addText();
        }
    };

    public void addText() {
        // Controls are hidden before the add attempt and shown again only if the stamp was
        // accepted.
        editEngine.showStampCtrl(false);
        // If addStamp returns false, the same runnable is posted again after 100 ms, and this
        // repeats until it succeeds; without a handler, no retry happens.
        if (editEngine.addStamp(mEditText)) {
            editEngine.setStampColor(mColor);

            mCurrentFontName = mTextEditAdapter.getCurrentFontName();
            editEngine.setStampTypeface(mTextEditAdapter.getCurrentTypeface());
            editEngine.showStampCtrl(true);
            mDispView.invalidate();
            // Once a stamp exists, later font taps only change its typeface.
            isTextEmpty = false;
        } else if (handler != null) {
            // retry until the stamp can be added
            handler.postDelayed(mDelayRunnableAddText, 100);
        }
    }

    public void resetTypeface() {
        // Without a selected typeface, the stamp is left as it is.
        if (mTextEditAdapter.getCurrentTypeface() != null) {
            mCurrentFontName = mTextEditAdapter.getCurrentFontName();
            editEngine.setStampTypeface(mTextEditAdapter.getCurrentTypeface());
            editEngine.showStampCtrl(true);
            mDispView.invalidate();
        }
    }

    public void resetColor() {
        editEngine.setStampColor(mColor);
        editEngine.showStampCtrl(true);
        mDispView.invalidate();
    }

    public String getText() {
        // Returns an empty string while the placeholder is shown, so callers never receive the
        // placeholder as user text.
        return mContext.getResources().getString(R.string.adv_editor_text_add).equals(mEditText) ? "" : mEditText;
    }

    /**
     * The old stamp is cleared and a new one is added, so the new text picks up the current color
     * and font.
     */
    public void resetText(String text) {
        mEditText = text;
        editEngine.clearStamp();
        this.addText();
    }

    private void initTextRecyclerView() {
        ShopResourceRecommendPresenter shopResourceRecommendPresenter = new ShopResourceRecommendPresenter((Activity) mContext);
        shopResourceRecommendPresenter.registeListener(new IShopViews.IShopResourceRecommendView() {
            @Override
            public void onShopResourceInfoAttached(List<ShopResourcePackageV2> list, final int type) {
                // Only non-empty results for type 12 are used. Packages for which
                // isResourceDownloaded returns anything other than 2 are turned into ResourceInfo
                // items.
                if (list == null || list.isEmpty()) {
                    return;
                }
                if (type != 12)
                    return;
                final List results = new ArrayList<>();
                for (ShopResourcePackageV2 pkg : list) {
                    if (ResourceUtil.isResourceDownloaded(mContext, pkg) != 2) {
                        results.add(pkg.getResourceInfo());
                    }
                }
                // If the adapter does not exist yet, delivery is tried once more after 300 ms,
                // followed by a scroll to the adapter's current item.
                if (mTextEditAdapter == null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mTextEditAdapter != null) {
                                mTextEditAdapter.onShopResourceInfoAttached(results, type);
                            }
                            if (mTextEditAdapter != null && mTextRecyclerView != null) {
                                mTextRecyclerView.scrollToPosition(mTextEditAdapter.getCurrentPosition());
                            }
                        }
                    }, 300);
                } else {
                    mTextEditAdapter.onShopResourceInfoAttached(results, type);
                    // The scroll is posted to run after the adapter has taken in the new list.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTextEditAdapter != null && mTextRecyclerView != null) {
                                mTextRecyclerView.scrollToPosition(mTextEditAdapter.getCurrentPosition());
                            }
                        }
                    });
                }
            }
        });

        // Results arrive later through the listener registered above.
        shopResourceRecommendPresenter.requestReourcesAsync(12);

        mTextRecyclerView = (RecyclerView) findViewById(R.id.editor_text_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(false);
        mTextRecyclerView.setLayoutManager(layoutManager);
        mTextRecyclerView.setVerticalFadingEdgeEnabled(false);
        mTextRecyclerView.setAdapter(mTextEditAdapter);
    }

    /**
     * Fonts that the last saveState found to be purchase-locked; getUsedPurchaseResourceInfoList
     * reports them.
     */
    List<String> purchasedFontNames = new ArrayList<String>();

    @Override
    protected void saveState() {
        purchasedFontNames.clear();
        // Placeholder text means nothing was typed, so message 12294 is sent and nothing is saved.
        if (mContext.getResources().getString(R.string.adv_editor_text_add).equals(mEditText)) {
            handler.sendEmptyMessage(12294);
            return;
        }
        // Without a font name, no lock check is possible, so the state is saved directly.
        if (TextUtils.isEmpty(mCurrentFontName)) {
            saveWithoutCheck();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("category", OnEvent_2_61.getCategoryString(12));
        map.put("font", mCurrentFontName);
        OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_save", map);

        // A result of 0 skips the dialogs. A result of 2 records the font as purchased and uses
        // the purchase-unlock dialog, and any other non-zero value uses the share-unlock dialog.
        final int a = ResourceOrder.containsInPurchaseOrShareList(12, mCurrentFontName);
        int gp = 0;
        if (a == 2) {
            purchasedFontNames.add(mCurrentFontName);
            gp = 1;
        }
        // VIP users, and cases where the adapter has no resource listener, skip the dialogs and
        // save directly.
        if (a != 0 && !AppConfig.getInstance().isVipAds()
                && mTextEditAdapter.getResourceListener() != null) {
            OnBoolResultListener onBoolResultListener = new OnBoolResultListener() {
                @Override
                public void onResultAttached(boolean bo) {
                    // Saving happens only when the dialog reports success; for result 1 the font
                    // is also removed from the purchase-or-share list first.
                    if (bo) {
                        if (a == 1) {
                            ResourceOrder.deleteFromPurchaseOrShareList(a, 12, mCurrentFontName);
                        }
                        saveWithoutCheck();
                    }
                }
            };
            if (a == 2) {
                mTextEditAdapter.getResourceListener().showPurchaseUnlockDialog(gp >= 2, onBoolResultListener);
            } else {
                mTextEditAdapter.getResourceListener().showShareUnlockDialog(new ResourceInfo<String>(12, mCurrentFontName), onBoolResultListener);
            }
            // Returns here so that saving waits for the dialog result.
            return;
        }
        saveWithoutCheck();
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        List<ResourceInfo> resourceInfoList = null;
        // Reports the fonts gathered by the last saveState if there are any, and otherwise falls
        // back to the base list.
        if (purchasedFontNames.size() > 0) {
            resourceInfoList = new ArrayList<>();
            for (String fontName : purchasedFontNames) {
                resourceInfoList.add(new ResourceInfo(12, fontName));
            }
        } else {
            resourceInfoList = super.getUsedPurchaseResourceInfoList();
        }
        return resourceInfoList;
    }

    private void saveWithoutCheck() {
        // Calls the base save and skips this class's placeholder and lock checks.
        super.saveState();
    }

    @Override
    public void startEnterAnimation() {
        // The adapter subscribes to EventBus events before the enter animation starts.
        EventBus.getDefault().register(mTextEditAdapter);
        super.startEnterAnimation();
    }

    @Override
    public void startLeaveAnimation(Animation.AnimationListener listener) {
        // Unsubscribing before the leave animation stops the adapter from receiving events after
        // the panel closes.
        EventBus.getDefault().unregister(mTextEditAdapter);
        super.startLeaveAnimation(listener);
    }
}
