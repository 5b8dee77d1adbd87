/*
 * A photo-editor panel that previews colour filters on the current edit bitmap and writes the
 * chosen one back into the edit engine. Construction inflates the bottom panel, builds the filter
 * adapter and list, adds a FilterView preview, a TouchControlView for swipe switching and a
 * name-hint overlay, and then selects the last-used filter. A filter can be chosen three ways:
 * setFilter for swipes and the first selection, the adapter's selection callback for taps, and
 * setOriginal while the compare button is held. All three share currentFilter, mCurrentPress and
 * mAppConfig.mFilterIndex. The seek bar changes strength live, and confirm either saves directly
 * or first routes through a share or purchase unlock dialog. The enter and leave animations
 * register and unregister the adapter on EventBus.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.faceeditor.R;
import com.melnetor.filter.BlingEffect;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterView;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.filter.ui.FilterRecyclerAdapter;
import com.melnetor.filter.ui.IRecommendResource;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_42;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.ui.RotateImageTextView;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditorViewFilter extends EditorViewBase implements Animation.AnimationListener, SeekBar.OnSeekBarChangeListener{
    /**
     * Resolved once, when the class loads, from the public DCIM directory.
     */
    private static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    private static final String TEMP_SAVE_DIRECTORY = DCIM + "/Camera/editor_filter_temp.jpg";
    /**
     * Filled by setFilterData from the engine's current edit bitmap and handed to the preview as
     * its source image.
     */
    private Bitmap mOriginBmp;
    private FilterView mFilterView = null;
    private TouchControlView mTouchView = null;
    /**
     * The filter the user last picked by swipe or tap. setOriginal(false) restores it, and onSave
     * records its English name in the engine.
     */
    private Filter currentFilter = null;
    public FilterListView mFilterRecyclerView;
    public FilterRecyclerAdapter mFilterRecyclerAdapter = null;
    private AppConfig mAppConfig = AppConfig.getInstance();
    private Animation mAnimShowHide = null;
    /**
     * Set only when confirm hits a locked filter, and cleared at the start of every confirm click,
     * so getUsedPurchaseResourceInfoList reports at most the last locked filter that was saved.
     */
    private String mUsedFilterName = null;

    protected RelativeLayout progressLayout;
    protected RotateImageTextView addHintView;
    protected Handler handler = new Handler();
    /**
     * Posted by showFilterHint 1000 ms after each hint. It sets the hint view to GONE and starts a
     * 500 ms fade-out set on it.
     */
    private Runnable hideProgressRunnable = new Runnable() {


        @Override
        public void run() {
            addHintView.setVisibility(GONE);
            Animation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(500L);
            AnimationSet hideAnimSet = new AnimationSet(true);
            hideAnimSet.addAnimation(hideAnimation);
            hideAnimSet.setFillEnabled(true);
            addHintView.startAnimation(hideAnimSet);
        }
    };

    /**
     * Host callbacks for selection, the store entry and unlock dialogs. Every call in this class
     * is guarded by a null check, so the XML constructor, which never sets a listener, still
     * works.
     */
    public interface OnDownFilterListener {
        void onFilterSelect(int index);
        void onDownFilterStore();
        int getLastFilterIndex();

        void showShareUnlockDialog(ResourceInfo resourceInfo, OnBoolResultListener listener);
        void showPurchaseUnlockDialog(boolean isUnlocked, OnBoolResultListener listener);
    }
    /**
     * Strength in the range 0 to 1 for the current filter. Each selection resets it from
     * filter.getPercent(), onStopTrackingTouch overwrites it from the seek bar, and
     * setOriginal(false) reapplies it. The initial 0.7 is replaced during construction by
     * setFilter.
     */
    private float mCurrentPress = 0.7f;
    private OnDownFilterListener mOnDownFilterListener;

    /**
     * With no listener, initControls falls back to AppConfig's stored filter index for the first
     * selection.
     */
    public EditorViewFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public EditorViewFilter(Context context, EditEngine editEngine,OnDownFilterListener listener, boolean showImage) {
        super(context, editEngine, showImage, 4);
        // Must be assigned before initControls, which asks this listener for the last filter
        // index.
        mOnDownFilterListener = listener;
        initControls();
    }

    private void initControls() {
        setTitle(R.string.edt_lbl_facetrim);
        inflate(getContext(), R.layout.editor_panel_filter_bottom, mBottomPanel);
        mFilterRecyclerView = (FilterListView) findViewById(R.id.filter_recyclerView_view);
        // setLayoutDirection exists only from API 17. This keeps the filter list left-to-right
        // even under a right-to-left locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mFilterRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mAnimShowHide = AnimationUtils.loadAnimation(mContext, com.melnetor.filter.R.anim.show_hide);
        mAnimShowHide.setAnimationListener(this);

        // setFilter below needs the adapter from initFilterList, and the preview and hint views
        // from addFilterView, so both must run before it.
        initActionButtons();
        initFilterList();
        addFilterView();
        int index = mOnDownFilterListener != null ? mOnDownFilterListener.getLastFilterIndex() : mAppConfig.mFilterIndex;
        // An increment of 1 means that a saved index at or past the end wraps to 0. For example, a
        // saved 12 with 10 filters selects index 0.
        setFilter(index, 1);

        Map<String, String> map = new HashMap<>();
        map.put("category", "filter");
        map.put("type", "local");
        // Relies on currentFilter having just been set by setFilter.
        map.put("filter", currentFilter.getEnglishName());
        OnEventKeys.onEventWithArgs(mContext, "editpage_resource_click", map);

        // A maximum of 100 makes onProgressChanged's progress / 100 land in 0 to 1.
        mStrengthBar.setMax(100);
        mStrengthBar.setOnSeekBarChangeListener(this);

        // Without mShowImage, the image is loaded later by onPanelShown.
        if (mShowImage) {
            setFilterData();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Both views are inserted at child index 0, before the panels inflated earlier. The touch
     * view, added second, ends up ahead of the filter view in child order.
     */
    private void addFilterView() {
        mFilterView = new FilterView(mContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // Stays hidden until onPanelShown or the end of the enter animation makes it visible.
        mFilterView.setVisibility(GONE);
        addView(mFilterView, 0, param);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParam.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        // Keeps the touch area 30 dp clear of the bottom panel.
        layoutParam.bottomMargin = DensityUtil.dip2px(mContext, 30f);
        mTouchView = new TouchControlView(mContext);
        mTouchView.setTouchControlListener(new TouchControlView.TouchControlListener() {
            @Override
            public void onTouchCapture() {

            }

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onChangeFilter(int offsetIndex) {
                // The sign of the offset chooses the wrap direction in setFilter. At index 0, an
                // offset of -1 gives -1, which wraps to count - 1.
                int newIndex = mFilterRecyclerAdapter.getCurrentIndex() + offsetIndex;
                setFilter(newIndex, offsetIndex > 0 ? 1 : -1);
            }
        });
        addView(mTouchView, 0, layoutParam);

        // Attached to this view so that progressLayout and addHintView can be found right after,
        // for showFilterHint.
        LayoutInflater.from(mContext).inflate(R.layout.layout_filter_hintview, this, true);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        addHintView = (RotateImageTextView) findViewById(R.id.add_hint_view);
    }

    /**
     * Rereads the engine's bitmap on every call, so the preview starts from whatever the engine
     * holds at that moment.
     */
    private void setFilterData() {
        mOriginBmp = mEditEngine.getEditBitmap().getBitmap();

        mFilterView.setImage(mOriginBmp);
    }

    @Override
    protected void onPanelShown() {
        // The same adapter registration also happens in startEnterAnimation.
        EventBus.getDefault().register(mFilterRecyclerAdapter);
        setFilterData();
        mBottomPanel.setVisibility(VISIBLE);
        mDispView.setVisibility(View.GONE);
        mFilterView.setVisibility(View.VISIBLE);
        mStrengthBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the index actually used after wrapping. It applies the filter with that filter's own
     * default strength, then updates the adapter mark, the hint, the scroll position and the seek
     * bar, in that order.
     */
    public int setFilter(int index, int incValue) {
        // wrap around at both ends of the list
        if (incValue < 0 && index < 0){
            index = mFilterRecyclerAdapter.getFilterCount() -1;
        }
        if (incValue > 0 && index >= mFilterRecyclerAdapter.getFilterCount()){
            index = 0;
        }

        Filter filter = mFilterRecyclerAdapter.getFilter(index);
        // When the adapter reports zero filters and the looked-up filter is the original one, the
        // stored index is forced to 0.
        if(filter != null && FilterFactory.isOriginalFilter(filter) && mFilterRecyclerAdapter.getFilterCount() == 0) {
            index = 0;
        }
        currentFilter = filter;
        mAppConfig.mFilterIndex = index;
        // Set before the preview takes a chosen filter, here, in the tap path and when setOriginal
        // restores the filter, but not when setOriginal shows the original.
        BlingEffect.SAVE_MASK = true;
        mFilterView.setFilter(filter);
        // Strength comes from the new filter itself, so a value set with the seek bar does not
        // carry over to the next filter.
        mCurrentPress = filter.getPercent();
        mFilterView.setStrength(mCurrentPress);

        mFilterRecyclerAdapter.setCurrentFilter(index);

        showFilterHint(mFilterRecyclerAdapter.getFilter(index).getName(), 30);

        scrollToCurrentFilter();

        setFilterSeekView(mCurrentPress);

        return mAppConfig.mFilterIndex;
    }

    /**
     * Reads from a private preferences file and returns an empty string when the key is absent.
     * The result only feeds the adapter's constructor.
     */
    private String getNewFilterNameList() {
        SharedPreferences sp = getContext().getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE);
        return sp.getString("newFilterNameList", "");
    }



    /**
     * The original filter hides both the seek row and the compare button. A bling filter hides
     * only the seek row. Any other filter shows both, with progress = percent * 100 truncated, so
     * 0.655 gives 65.
     */
    private void setFilterSeekView(float percent) {
        boolean isOriginalFilter = FilterFactory.isOriginalFilter(currentFilter);


        if (isOriginalFilter) {
            mFilterSeekLayout.setVisibility(View.GONE);
            mOriginalButton.setVisibility(View.GONE);
            mOriginalButton.setEnabled(false);
        } else {
            mFilterSeekLayout.setVisibility(View.VISIBLE);
            mStrengthBar.setProgress((int) (percent * 100));
            mOriginalButton.setVisibility(View.VISIBLE);
            mOriginalButton.setBackgroundResource(R.drawable.resume_btn_select);
            mOriginalButton.setEnabled(true);
        }
        // Runs after the first branch, so for bling filters it overrides the seek row's visibility
        // set there.
        if (mFilterView.isBlingFilter(currentFilter.mRoot)) {
            mFilterSeekLayout.setVisibility(View.GONE);
        } else if (!isOriginalFilter){
            mFilterSeekLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The adapter maps the stored filter index to a list position, and the raw index is used only
     * when no adapter exists. No scroll happens while isFirstLoadAfterUpdate reports true for that
     * key.
     */
    protected void scrollToCurrentFilter() {
        int finalCurIndexMapping = mAppConfig.mFilterIndex;
        if (mFilterRecyclerAdapter != null) {
            finalCurIndexMapping = mFilterRecyclerAdapter.getFinalCurrentIndex(mAppConfig.mFilterIndex);
        }

        if (!mAppConfig.isFirstLoadAfterUpdate("2_20b_filter_new")) {
            mFilterRecyclerView.scrollToPosition(finalCurIndexMapping);
        }
    }


    @Override
    protected void initActionButtons() {
        // The face-point image is not used by this panel, so it is hidden.
        mFacePointImage.setVisibility(GONE);
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is handled entirely by the editor handler through this message code.
                mEditorHandler.sendEmptyMessage(12294);
            }
        });

        // Ripple drawables need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mUsedFilterName = null;
                final Filter filter = mFilterView.getFilter();
                Map<String, String> map = new HashMap<>();
                map.put("category", OnEvent_2_61.getCategoryString(4));
                map.put("filter", filter.getEnglishName());
                OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_save", map);
                final String categoryPath = FilterFactory.getCategoryPath(filter);
                // A result of 0 means the filter's category is not on the purchase-or-share list,
                // and confirm saves straight away. VIP users, or a missing host listener, also
                // skip the dialog.
                final int purchaseType = ResourceOrder.containsInPurchaseOrShareList(4, categoryPath);
                if (purchaseType != 0 && !AppConfig.getInstance().isVipAds() && mOnDownFilterListener != null) {
                    // Recorded so getUsedPurchaseResourceInfoList can report this filter to the
                    // caller.
                    mUsedFilterName = filter.getEnglishName();
                    OnBoolResultListener listener = new OnBoolResultListener() {
                        @Override
                        public void onResultAttached(boolean isOk) {
                            // Nothing is saved when the dialog returns false, and the panel stays
                            // open. Only type 1 entries are removed from the list before saving.
                            if (isOk) {
                                if (purchaseType == 1) {
                                    ResourceOrder.deleteFromPurchaseOrShareList(purchaseType, 4, categoryPath);
                                }
                                EditorViewFilter.this.onSave();
                            }
                        }
                    };

                    // type 2 is unlocked by purchase, any other by sharing
                    if (purchaseType == 2) {
                        mOnDownFilterListener.showPurchaseUnlockDialog(false, listener);
                    } else {
                        mOnDownFilterListener.showShareUnlockDialog(new ResourceInfo(4, filter.getEnglishName()), listener);
                    }
                } else {
                    EditorViewFilter.this.onSave();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        List<ResourceInfo> removeArray;
        do {
            if (!TextUtils.isEmpty(mUsedFilterName)) {
                removeArray = new ArrayList();
                removeArray.add(new ResourceInfo(4, mUsedFilterName));
                break;
            }

            removeArray = super.getUsedPurchaseResourceInfoList();
        }while(false);
        return removeArray;

    }

    private void initFilterList() {
        String newFilterNameList = getNewFilterNameList();
        // The adapter gets the saved new-filter name list and callbacks for selection,
        // recommendations, downloads and unlock dialogs.
        mFilterRecyclerAdapter = new FilterRecyclerAdapter((Activity) mContext, newFilterNameList, new FilterRecyclerAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelectedListener(int index, Filter filter) {
                // Unlike setFilter, this path notifies the listener and logs a stat, but it does
                // not mark the adapter or scroll.
                if (mOnDownFilterListener != null) {
                    mOnDownFilterListener.onFilterSelect(index);
                }
                // Mirrors setFilter's state updates, so currentFilter, the strength and the stored
                // index stay consistent whichever path selected the filter.
                mAppConfig.mFilterIndex = index;
                BlingEffect.SAVE_MASK = true;
                mFilterView.setFilter(filter);
                float percent = filter.getPercent();
                mCurrentPress = percent;
                mFilterView.setStrength(percent);
                showFilterHint(filter.getName(), 30);

                currentFilter = filter;
                setFilterSeekView(percent);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("filter_name", filter.getName());
                // Logs the display name, whereas the other events in this class use the English
                // name.
                StatApi.onEvent(mAppConfig.appContext, "camera_select_filter", data);
            }

            @Override
            public void onFavoriteAdded() {
                mFilterRecyclerView.onFavoriteAdded();
            }

            @Override
            public void requestRecommendResource(IRecommendResource iRecommendResource) {
                // Each request builds a new presenter. Only non-empty results of type 4 are used,
                // and packages for which isResourceDownloaded returns 2 are left out of the
                // recommendation list.
                final ShopResourceRecommendPresenter presenter = new ShopResourceRecommendPresenter((Activity)mContext);
                presenter.registeListener(new IShopViews.IShopResourceRecommendView() {
                    @Override
                    public void onShopResourceInfoAttached(List<ShopResourcePackageV2> resourceList, int type) {
                        if (resourceList != null && !resourceList.isEmpty() && type == 4) {
                            final int temp = type;
                            final List tempList = new ArrayList<ResourceInfo>();
                            for (ShopResourcePackageV2 rp : resourceList) {
                                int status = ResourceUtil.isResourceDownloaded(mContext, rp);
                                if (status != 2) {
                                    tempList.add(rp.getResourceInfo());
                                }
                            }
                            // If the adapter does not exist yet, delivery is retried once after
                            // 300 ms, and the result is dropped if the adapter is still null.
                            if (mFilterRecyclerAdapter == null) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFilterRecyclerAdapter != null) {
                                            mFilterRecyclerAdapter.onShopResourceInfoAttached(tempList, temp);
                                        }
                                    }
                                }, 300);
                            } else {
                                mFilterRecyclerAdapter.onShopResourceInfoAttached(tempList, type);
                            }
                        }
                    }
                });
                presenter.requestReourcesAsync(4);
            }

            @Override
            public void downloadResourcePage(ResourceInfo resourceInfo, ResourceDownloadListener listener) {
                ShopResourceManager manager = new ShopResourceManager(mContext);
                // Each download creates its own manager and converts the ResourceInfo to the
                // shop's package type first.
                manager.downloadResourcePackage(ResourceUtil.translationTo(resourceInfo), false, listener);
            }

            @Override
            public void showShareUnlockDialog(ResourceInfo resourceInfo, OnBoolResultListener onBoolResultListener) {
                if (mOnDownFilterListener != null) {
                    mOnDownFilterListener.showShareUnlockDialog(resourceInfo, onBoolResultListener);
                }
            }
        }, 1000,mFilterRecyclerView);
        mFilterRecyclerView.setAdapter(mFilterRecyclerAdapter);
        mFilterRecyclerView.setOnStoreListeren(new FilterListView.OnFilterStoreListeren() {
            @Override
            public void onStoreClick() {
                // The store entry always logs the event, and only then forwards to the host when
                // one is set.
                OnEventKeys.onEventWithArgs(mContext, "filterlist_storeentry_click", "from", "editorpage");
                if (mOnDownFilterListener != null) {
                    mOnDownFilterListener.onDownFilterStore();
                }
            }
        });
    }

    /**
     * Fades progressLayout in from 0.1 to 1 alpha over 500 ms. Removing the pending hide first
     * means three switches within a second leave only the last hide, which runs 1000 ms after the
     * final switch.
     */
    protected void showFilterHint(String hintText, int size) {
        addHintView.setTextSizeAndTxt(size, hintText);
        addHintView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        addHintView.setLightIconVisible(false);
        AlphaAnimation showAnimation = new AlphaAnimation(0.1f, 1.0f);
        showAnimation.setDuration(500);
        AnimationSet showAnimSet = new AnimationSet(true);
        showAnimSet.addAnimation(showAnimation);
        showAnimSet.setFillEnabled(true);
        progressLayout.setAnimation(showAnimSet);
        showAnimSet.startNow();

        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 1000);
    }



    @Override
    public void startEnterAnimation() {
        Log.e("EditorViewFilter", "mFilterRecyclerAdapter == null : " + (mFilterRecyclerAdapter == null));
        // Registers the adapter on EventBus before the animations start.
        EventBus.getDefault().register(mFilterRecyclerAdapter);
        // The panel heights are read inside the posted runnable rather than immediately, since the
        // slide distances depend on them.
        mEditorHandler.post(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation topAnimation = new TranslateAnimation(0.0f, 0.0f, -mTopPanel.getHeight(), 0.0f);
                topAnimation.setDuration(300);
                mTopPanel.startAnimation(topAnimation);

                TranslateAnimation down2upAnimation = new TranslateAnimation(0.0f, 0.0f, mBottomPanel.getHeight(), 0.0f);
                down2upAnimation.setDuration(300);
                mBottomPanel.startAnimation(down2upAnimation);

                // The seek row shares the bottom panel's slide only when it is already visible.
                if (mFilterSeekLayout.getVisibility() == View.VISIBLE) {
                    mFilterSeekLayout.startAnimation(down2upAnimation);
                }

                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeInAnimation.setDuration(300);
                mFadeView.startAnimation(fadeInAnimation);
                // The swap from the display view to the filter preview waits until the 300 ms
                // fade-in has finished.
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mEditorHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mTopPanel.setVisibility(View.VISIBLE);
                                mBottomPanel.setVisibility(View.VISIBLE);
                                mFilterView.setVisibility(View.VISIBLE);
                                mDispView.setVisibility(View.GONE);

                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.99f);
                                alphaAnimation.setDuration(600);
                                mDispView.startAnimation(alphaAnimation);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mStrengthBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void startLeaveAnimation(final Animation.AnimationListener outAnimationListener) {
        // Unregistering comes first, matching the registration in startEnterAnimation.
        EventBus.getDefault().unregister(mFilterRecyclerAdapter);
        mEditorHandler.post(new Runnable() {
            @Override
            public void run() {
                // The bling effect is torn down before the preview is hidden and the plain display
                // view returns.
                mFilterView.uninitBlingEffect();
                mFilterView.setVisibility(View.GONE);
                mDispView.setVisibility(View.VISIBLE);

                TranslateAnimation lastTopAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -mTopPanel.getHeight());
                lastTopAnimation.setDuration(300);
                mTopPanel.startAnimation(lastTopAnimation);

                TranslateAnimation up2downAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, mBottomPanel.getHeight());
                up2downAnimation.setDuration(300);
                up2downAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The seek row is hidden only once the bottom panel's slide has finished,
                        // so it leaves together with the panel.
                        mFilterSeekLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mBottomPanel.startAnimation(up2downAnimation);

                if (mFilterSeekLayout.getVisibility() == View.VISIBLE) {
                    mFilterSeekLayout.startAnimation(up2downAnimation);
                }

                mDispView.moveDisplayToIdentify();

                AlphaAnimation fadeInAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeInAnimation.setDuration(300);
                mFadeView.startAnimation(fadeInAnimation);
                // The caller's listener rides on the 300 ms fade-out, so the caller learns when
                // the leave animation ends.
                if (outAnimationListener != null) {
                    fadeInAnimation.setAnimationListener(outAnimationListener);
                }
            }
        });

    }

    @Override
    protected void setOriginal(boolean down) {
        mOriginalButton.setVisibility(View.VISIBLE);
        if (down) {
            // Clears the last bling type before switching to the original filter.
            mFilterView.resetLastBlingType();
            mFilterView.setFilter(mFilterRecyclerAdapter.getOriginalFilter());
            mOriginalButton.setBackgroundResource(R.drawable.but_original_pressed);
        } else {
            BlingEffect.SAVE_MASK = true;
            mOriginalButton.setBackgroundResource(R.drawable.but_original_normal);
            mFilterView.setFilter(currentFilter);
            mFilterView.setStrength(mCurrentPress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mPercentTxt.clearAnimation();

        if(mEditorHandler != null){
            // Cancelling the pending message on every change keeps the percent text visible while
            // dragging. It then hides 500 ms after the last change.
            mEditorHandler.removeMessages(28673);
        }
        float intensity = progress / 100.0f;
        mFilterView.setStrength(intensity);

        mPercentTxt.setVisibility(VISIBLE);
        mPercentTxt.setText(progress+"%");

        // hide the percent text again after a short delay
        if(mEditorHandler != null){
            mEditorHandler.sendEmptyMessageDelayed(28673, 500L);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stored only on release, so that setOriginal(false) and onSave-adjacent flows see the
        // final strength.
        mCurrentPress = seekBar.getProgress() / 100.0f;

        OnEvent_2_42.onEventWithoutArgs(mContext.getApplicationContext(), "edit_filter_seekbar_use");
    }


    @Override
    public void onSave() {
        Bitmap editInfoBitmap = mEditEngine.getEditBitmap().getBitmap();

        Bitmap filterBitmap = Bitmap.createBitmap(editInfoBitmap.getWidth(), editInfoBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        mFilterView.save(editInfoBitmap, filterBitmap);

        mEditEngine.loadImage(filterBitmap);

        EditorHistory.getInstance().addHistory(mEditEngine.getEditBitmap().getBitmap());

        // The handler receives arg1 0 and arg2 -1 with this message code.
        Message message = Message.obtain(mEditorHandler, 12291, 0, -1);

        mEditorHandler.sendMessage(message);

        mEditEngine.mSaveFilterName = currentFilter.getEnglishName();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lifecycle calls are forwarded to the preview view, guarded in case the view has not been
        // created.
        if (mFilterView != null) {
            mFilterView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mFilterView != null) {
            mFilterView.onPause();
        }
    }
}
