/*
 * Provides the sticker panel of the photo editor: a horizontal strip of sticker categories, a
 * pop-up grid of the chosen category's stickers, and the step that places a tapped sticker on the
 * image. Local categories come from StampCategoryFactory, and network packages arrive
 * asynchronously through the shop presenter into onShopResourceInfoAttached, which merges them
 * into the same category adapter. Picking a category either shows its stickers at once or
 * downloads them first, guarded by mCurrentCateRoot so late results for another category are
 * dropped. Each placed sticker is recorded as "category/position" in mStampList, which drives the
 * save statistics and the purchase or unlock checks run before onSave. Shop events reach the panel
 * through EventBus while it is registered between its enter and leave animations.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.OnItemClickListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.selfie.AppConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.onevent.OnEvent_2_20_A;
import com.melnetor.onevent.OnEvent_2_60;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.route.Router;
import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.MoveResHelper;
import com.melnetor.util.NewUtil;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.share.utils.ToastUtil;
import com.ixtanex.hz.selfportrait.editor.engine.CtrlTransListWidget;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.engine2.TimeCtrlManager;
import com.ixtanex.hz.selfportrait.editor.engine2.TimeCtrlTransWidget;
import com.cydelor.shop.core.ThumbMapManager;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.stamp.StampResManager;
import com.cydelor.shop.util.NetworkUtil;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;
import com.cydelor.stamp.StampCategoryFactory;
import com.cydelor.stamp.TimeStamp;
import com.cydelor.stamp.TimeStampCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 贴图编辑
 *
 */

public class EditorViewStamp extends EditorViewBase implements View.OnClickListener, StampRecycleAdapter.OnRecyclerViewItemClickListener, IShopViews.IShopResourceRecommendView
{

	/**
	 * Callbacks the host supplies for paid or locked stickers; both report the user's decision
	 * through OnBoolResultListener, and a true result lets checkPurchaseBeforeSave go on to
	 * onSave.
	 */
	public static interface OnEditorStampListener {
		public void unLockResource(ResourceInfo resourceInfo, OnBoolResultListener listener);
		public void showPurchaseUnlockDialog(boolean multi, OnBoolResultListener listener);
	}

    /**
     * Sent to the base class handler when the store entry of the category strip (a null item) is
     * tapped.
     */
    public static final int MSG_GOTO_STAMP_STORE = 1000;
    private StampCateAdapter mCateAdapter = null;
	private StampCategory mCategory = null;

    private View mPanelStampList = null;
    private RecyclerView mStampsGrid = null;
    private ImageView mStampsLoading = null;
    /**
     * Root of the category whose stickers are being shown or loaded; an empty string means no list
     * is open, so a pending download callback will not match it.
     */
    private String mCurrentCateRoot = "";

    Map<String, View> viewsByStickerType=new HashMap<String, View>();
    private boolean isStampReady = false;
    private OnEditorStampListener mOnEditorStampListener;
    private Context mContext;

    private RecyclerView mRecyclerViewStampCategory =null;
    /**
     * Adapter index of the open category, or -1 when the sticker list is closed; clicking the same
     * index again closes the list.
     */
    private int mCurrentCategoryPosition = -1;
    /**
     * Maps a network package id to whether its stickers have been loaded: false when the package
     * is listed from the shop, true after a successful download.
     */
    private Map<Integer, Boolean> mStampsMap = new HashMap<Integer, Boolean>();
    private ImageView mIvStampNewTag;

    private View mViewStore = null;
    private ShopResourceRecommendPresenter mShopResourceRecommendPresenter = null;

    /**
     * One "categoryName/gridPosition" entry per placed sticker, kept in placement order so the
     * delete and copy callbacks can edit it by the widget's index.
     */
    private List<String> mStampList = new ArrayList<String>();                          //使用贴纸列表
    private String fromActivity;

    /**
     * Layout-inflation constructor; no stamp listener is set here, so checkPurchaseBeforeSave
     * always saves directly for panels built this way.
     */
    public EditorViewStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initControls();
    }

	/**
	 * The listener is stored after initControls has built mCateAdapter, then handed to the adapter
	 * so category items can use it.
	 */
	public EditorViewStamp(Context context, EditEngine editEngine, OnEditorStampListener listener) {
		super(context, editEngine, true, 2);
        mContext = context;
        initControls();
		mOnEditorStampListener = listener;
        if (mCateAdapter != null) {
            mCateAdapter.setOnEditorStampListener(mOnEditorStampListener);
        }
	}

    /**
     * Builds the whole panel; the context must be an Activity because the shop presenter is
     * created with a cast. The order matters: bottomPanel is inflated before its children are
     * looked up, and the sticker list overlay is added before findViewById can reach its grid and
     * loading image.
     */
    private void initControls() {
        mShopResourceRecommendPresenter = new ShopResourceRecommendPresenter((Activity) mContext);
        mShopResourceRecommendPresenter.registeListener(this);
        setTitle(R.string.edt_lbl_stamp);
		inflate(getContext(), R.layout.editor_panel_stamp_bottom, bottomPanel);
		initBottomPanel();

        mIvStampNewTag = (ImageView) bottomPanel.findViewById(R.id.stamp_image_new_icon);

        mViewStore = bottomPanel.findViewById(R.id.ll_store);
        mViewStore.setOnClickListener(this);

		// The sticker list is an overlay placed above the bottom panel and starts hidden; it is
		// shown only by showStampList.
		mPanelStampList = inflate(getContext(), R.layout.editor_panel_stamp_list, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		mPanelStampList.setVisibility(GONE);
        // Tapping the overlay background or the bottom panel closes the open sticker list.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideStampList();
            }
        };
        mPanelStampList.setOnClickListener(listener);
        bottomPanel.setOnClickListener(listener);
		addView(mPanelStampList, layoutParams);

        mStampsGrid = (RecyclerView) findViewById(R.id.stamp_list);
        // Stickers are laid out three per row in a vertical grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3,GridLayoutManager.VERTICAL,false);
        mStampsGrid.setLayoutManager(gridLayoutManager);
        mStampsGrid.setVerticalFadingEdgeEnabled(false);

        mStampsLoading = (ImageView) findViewById(R.id.iv_stamp_loading);

        // The reset button stays hidden and disabled until onItemClick places a sticker.
        initStampCategory();
        resetButton.setVisibility(GONE);
        resetButton.setBackgroundResource(R.drawable.but_original_disable);
        resetButton.setEnabled(false);
        // Keeps the panel in step with the edit widget: clearing all stickers disables reset
        // again, and deleting or copying a sticker updates mStampList at the same index.
        editWidget.setmDelectAllDataListeren(new CtrlTransListWidget.DeleteAllDataListener() {
            @Override
            public void deleteAllData() {
                resetButton.setVisibility(GONE);
                resetButton.setBackgroundResource(R.drawable.but_original_disable);
                resetButton.setEnabled(false);
            }

            @Override
            public void deleteStamp(int position) {
                // Indexes outside mStampList are ignored, so a delete of an untracked sticker
                // leaves the list as is.
                if (mStampList != null && mStampList.size() > 0 && position < mStampList.size()) {
                    mStampList.remove(position);
                }
            }

            @Override
            public void copyStamp(int position) {
                // An out-of-range position makes get throw; the exception is swallowed so no entry
                // is copied. A valid copy appends the duplicate name to the end.
                try {
                    if (mStampList != null) {
                        mStampList.add(mStampList.get(position));
                    }
                } catch (Exception e) {
                }
            }
        });
        // Blocks the calling thread until a running resource move finishes, so category files are
        // read only after they are in place; an interruption is logged and loading continues.
        if (MoveResHelper.getInstance(mContext.getApplicationContext())
                .isMoveTaskRunnig()) {
            // 若迁移进行中就使其等待迁移结束
            try {
                MoveResHelper.getInstance(mContext.getApplicationContext()).waitForMoveWorkDone();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The new-content badge follows the stored flag "spkey_shop_newtag_7_enable", false by
        // default; onClick clears it when the store is opened.
        boolean hasNewStamp = (boolean)SharedPreferencesUtil.get(mContext, "spkey_shop_newtag_"+7+"_enable", false);
        mIvStampNewTag.setVisibility(hasNewStamp ? VISIBLE : GONE);
    }

    @Override
	public void onSave() {
        // The modified state is read before the widget's image is replaced by its own flattened
        // bitmap.
        boolean modify = isModified();
		if (editWidget != null) {
			editWidget.loadImage(editWidget.saveToBitmap());
			if (modify) { // 有修改记录
				EditorHistory.getInstance().addHistory(editWidget.getEditBitmap().getBitmap());
			}
			Message msg = Message.obtain(handler, 12291, 0, -1);
			handler.sendMessage(msg);
            int size = mStampList.size();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("_ice_", fromActivity);
            // Each tracked sticker becomes item1, item2, and so on; for mStampList
            // ["Cute/0","Cute/4"] the map gets item1=Cute/0 and item2=Cute/4 next to the source
            // activity.
            for (int i = 0; i < size; i++) {
                map.put("item" + (i + 1), mStampList.get(i));
            }
		    OnEvent_2_20_A.onEventWithArgs(this.getContext(), "edit_sticker_save_click", map);

            HashMap<String, String> event = new HashMap<String, String>();
            event.put("StampCount",editWidget.getStampCount()+"");
            StatApi.onEvent(getContext(), "advance_editor_stamp_confirm", event);
			super.onSave();
		}
	}

	@Override
	public boolean onBackPressed() {
        boolean canBack = false;
        if (mPanelStampList.getVisibility() == VISIBLE) {
            hideStampList();
            canBack = true;
        } else {
            canBack = super.onBackPressed();
        }
        return canBack;
	}

    /**
     * Handles a tap on the category strip. A null item is the store entry, so the list closes and
     * the handler opens the store. A network category needs a connection before anything else
     * happens. Tapping the open category again closes it; any other index opens that category.
     */
    public void onCategoryItemClick(int position,Object object) {
        if (object != null && object instanceof StampCategory
                && ((StampCategory) object).isYunStamp()
                && !NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showShortToast(mContext, R.string.common_network_error);
            return;
        }
        if (object == null) {// 跳转商店
            AppConfig.getInstance().useFeature("adstampshopedit_new");
            hideStampList();
            handler.sendEmptyMessage(MSG_GOTO_STAMP_STORE);
        } else {
            if (mCurrentCategoryPosition != position) {
                mCurrentCategoryPosition = position;
                showStampList((StampCategory) object);
                if (mCateAdapter != null) {
                    mCateAdapter.setSelect(mCurrentCategoryPosition);
                }
            } else {
                hideStampList();
            }
        }
    }

    /**
     * Opens the category whose name matches srcpath, if the adapter finds one, and scrolls the
     * strip to it. The scroll is posted so it runs after the strip has laid out the selection
     * change.
     */
    public void callOnClick(String srcpath) {
        if (mCateAdapter != null) {
            final int position = mCateAdapter.getPositionByName(srcpath);
			if(position != -1){
                onCategoryItemClick(position, mCateAdapter.getItem(position));
				if(mRecyclerViewStampCategory != null) {
	                mRecyclerViewStampCategory.post(new Runnable() {
	                        @Override
	                        public void run() {
	                            mRecyclerViewStampCategory.smoothScrollToPosition(position);
	                        }
	                });
				}
			}
		}
    }

    /**
     * Sets up the horizontal category strip from the local categories, then asks the shop for
     * network packages, whose answer arrives later in onShopResourceInfoAttached.
     */
    private void initStampCategory()
    {
        mRecyclerViewStampCategory =(RecyclerView) bottomPanel.findViewById(R.id.recyclerview_stamp_cate);
        LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerViewStampCategory.setLayoutManager(linearLayoutManager);
        // The factory is reset before getCates so the local categories are read again for this
        // panel.
        StampCategoryFactory.reset();
        List<StampCategory> categories = StampCategoryFactory.getCates(mContext);
        mCateAdapter = new StampCateAdapter(mContext, categories);
        mCateAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                onCategoryItemClick(position, data);
                if(data != null && data instanceof StampCategory){
                    try{
                        OnEvent_2_61.onEventWithArgs(mContext, "editpage_stickcateex_click", "stickcate_id",((StampCategory)data).getName().toLowerCase());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        mRecyclerViewStampCategory.setAdapter(mCateAdapter);
        getStampCategoryFromNet();
    }

    /**
     * Reloads the local categories while keeping the current selection index, then requests the
     * network packages again so they are merged back in.
     */
    public void updateStampCategory() {
        if (mCateAdapter != null) {
            //获取自身贴图
            List<StampCategory> categories = StampCategoryFactory.getCates(mContext);
            mCateAdapter.updateStampCategorys(categories, mCurrentCategoryPosition);

            getStampCategoryFromNet();
        }
    }

    private void getStampCategoryFromNet() {
        // Asynchronous request for resource category 7; its result comes back to
        // onShopResourceInfoAttached through the registered presenter listener.
        mShopResourceRecommendPresenter.requestReourcesAsync(7);
    }
    
    /**
     * For a time-stamp category, creates one TimeCtrlManager widget per stamp, sized to the edit
     * canvas rect, which onItemClick later fetches with getWidget.
     */
    private void createTimeStampEngine(StampCategory category) {
        if (category instanceof TimeStampCategory) {
            ArrayList<Stamp> stamps = category.getStamps();
            for (Stamp stamp : stamps) {
                TimeCtrlManager.getInstance().createWidget(mContext, (TimeStamp) stamp, editWidget.getRectCanv());
            }
        }
    }

    /**
     * Shows the sticker grid for a category. Any sticker download in progress is cancelled first.
     * Categories with missing local stickers are fetched over the network behind a loading
     * animation; other categories fill the grid at once. Time-stamp categories get a dark
     * translucent backdrop and others a light one.
     */
    private void showStampList(final StampCategory category) {
        if (category instanceof TimeStampCategory) {
            mPanelStampList.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            mPanelStampList.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        }
       boolean isNet = false;
       StampResManager stampResManager = StampResManager.getInstance();
       if(stampResManager != null){//停掉正在下载的资源
            stampResManager.cancelDownStamp();
        }
       // Set before the asynchronous load so its callback can check that this category is still
       // the one on screen.
       mCurrentCateRoot = category.mRoot;
			 
        // Without a connection the list closes with a network error instead of waiting for a
        // download that cannot start.
        if(category.isLocalStampsInvalid()){
            if (!CommonUtil.isNetworkAvailable(mContext)) {
                ToastUtil.showShortToast(mContext, R.string.common_network_error);
                hideStampList();
                return;
            }
            mPanelStampList.setVisibility(View.VISIBLE);
            mStampsGrid.setVisibility(GONE);
            mStampsLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mStampsLoading.getDrawable()).start();

            StampResManager.getInstance().getCateStampsUrl(mContext,category,
                    new ThumbMapManager.OnLoadThumbMapListener() {

						@Override
						public void onLoadThumbMapSucceed(
								List<String> thumbsGroup) {
							// A result for a category that is no longer current, either because
							// another one was picked or because the list closed and reset the root
							// to "", is ignored.
							if(category.mRoot.equals(mCurrentCateRoot)){
								StampRecycleAdapter adapter = new StampRecycleAdapter(mContext, category);
                                // adapter 为null 或者 item 长度为0，表示异常，走failed
                                if(adapter != null && adapter.getItemCount() != 0) {
                                    // Marks this package as loaded and passes the updated map to
                                    // the category adapter with a null list, so only the loaded
                                    // flags change.
                                    mStampsMap.put(category.getResId(), true);
                                    mCateAdapter.setNetCates(null, mStampsMap);
                                    mCateAdapter.notifyDataSetChanged();
                                    mStampsGrid.setAdapter(adapter);

                                    adapter.setOnItemClickListener(EditorViewStamp.this);
                                    mStampsGrid.setVisibility(View.VISIBLE);
                                    mStampsLoading.setVisibility(GONE);

                                    //统计该资源被使用
                                    ResourceOrder.add(category.getShopType(),7,category.getName().toLowerCase());
                                } else {
                                    hideStampList();
                                    ToastUtil.showShortToast(mContext, R.string.common_network_error);
                                }
							}
						}

						@Override
						public void onLoadThumbMapFailed() {
							hideStampList();
			                ToastUtil.showShortToast(mContext, R.string.common_network_error);
						}
					});
	        // Marks that a network load was started so updateServerStamps does not start a second
	        // request.
	        isNet = true;
        } else {
           // Local path: time-stamp widgets are built before the grid adapter, so they already
           // exist when a sticker is tapped.
           createTimeStampEngine(category);

           mPanelStampList.setVisibility(View.VISIBLE);
           StampRecycleAdapter adapter = new StampRecycleAdapter(mContext, category);
           mStampsGrid.setAdapter(adapter);

           adapter.setOnItemClickListener(this);
           mStampsGrid.setVisibility(View.VISIBLE);
           mStampsLoading.setVisibility(GONE);
        }
       updateServerStamps(isNet, category);

       // Remembered even after the list closes; onItemClick uses it for statistics and
       // hideStampList for clearing the selection.
       mCategory = category;
		}
    /**
     * Builds a key from the lowercased category name and every stamp path, each followed by ";": a
     * category "Hearts" with paths p1 and p2 gives "hearts;p1;p2;".
     */
    private String getUniqueStr(StampCategory category){
        ArrayList<Stamp> mStamps = category.getStamps();
        StringBuffer sb = new StringBuffer();
        sb.append(category.getName().toLowerCase()).append(";");
        if(mStamps != null && mStamps.size() > 0){
            for(Stamp s:mStamps){
                sb.append(s.getPath()).append(";");
            }
        }
        return sb.toString();
    }
	/**
	 * For a category shown from local files that reports it needs an update, refreshes its
	 * stickers in a background thread when online. The null listener means the result is not shown
	 * now; it is seen the next time the category opens.
	 */
	private void updateServerStamps(boolean isNet,final StampCategory category) {
        if (category.isNeedUpdate(mContext, category.getResId()) && !isNet) {
            if (CommonUtil.isNetworkAvailable(mContext)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StampResManager.getInstance().getCateStampsUrl(mContext, category, null);
                    }
                }, "updateServerStampsThread").start();
            }
        }
    }
   
    /**
     * Closes the list, clears the selection index to -1 and empties the current root, which also
     * makes any pending download callback ignore its result.
     */
    private void hideStampList() {
        mPanelStampList.setVisibility(View.GONE);
        mCurrentCategoryPosition = -1;
        // The strip selection is cleared only after some category has been shown once.
        if (mCategory != null ){
            mCateAdapter.setSelect(mCurrentCategoryPosition);
        }
        mCurrentCateRoot = "";
    }

    @Override
    public void onItemClick(View view,int position) {
        final Stamp stamp = (Stamp) view.getTag();
        if (stamp != null) {
            boolean ret = false;
            
            if(stamp instanceof TimeStamp) {
                TimeCtrlTransWidget lifeCycleTransWidget = TimeCtrlManager.getInstance().getWidget(mContext, (TimeStamp) stamp);
                if (lifeCycleTransWidget == null)
                    return;
                editWidget.showStampCtrl(false);
                ret = editWidget.addStamp(lifeCycleTransWidget);
            } else {
                Bitmap bitmap = stamp.createStamp();
                if (bitmap == null)
                    return;
                editWidget.showStampCtrl(false);
                ret = editWidget.addStamp(bitmap);
            }
            
            if(ret){
                editWidget.showStampCtrl(true);
                mDispView.invalidate();
                resetButton.setVisibility(View.VISIBLE);
                resetButton.setBackgroundResource(R.drawable.resume_btn_select);
                resetButton.setEnabled(true);            
            } else {
                ToastUtil.showShortToast(mContext, R.string.edt_tst_stamp_exceed_limit);
            }
            hideStampList();

            // Without a remembered category the sticker is placed but not recorded in mStampList
            // or the statistics.
            if (mCategory == null) {
                return;
            }

            // 统计 Start
            unCheckStampCategory();
            editWidget.mSaveStickerName = stamp.toString();
            // 原贴纸名称
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Stickers", editWidget.mSaveStickerName);
            OnEvent_2_18.onEvent(getContext(), "edit_sticker_use", map);

            // The tracking name joins category name and grid position: the fifth sticker of "Cute"
            // becomes "Cute/4" on a system whose separator is "/".
            String position1 = mCategory.getName() + File.separator + position;
                               
            HashMap<String, String> detailMap = new HashMap<String, String>();
            detailMap.put("_ice_", fromActivity);
            detailMap.put("StickerName", position1);
            OnEvent_2_20_A.onEventWithArgs(this.getContext(), "edit_sticker_detail_click", detailMap);

            mStampList.add(position1);
            Log.d("tp_onevent", "onItemClick " + position1);
        }
    }

    private void unCheckStampCategory() {
    }

    @Override
    public void onResume() {
        NewUtil.useFeature(getContext(), "sFUstampKe");
        super.onResume();
    }

	/**
	 * Keys are looked up lowercased, so entries must be stored lowercased; a null type throws.
	 */
	public View getViewByStickerType(String stampType)
	{
		return viewsByStickerType.get(stampType.toLowerCase());
	}

    /**
     * Always returns true.
     */
    public boolean isStampReady() {
        return true;
    }
    
    List<String> purchasedStickerNames = new ArrayList<String>();
    @Override
    protected void checkPurchaseBeforeSave() {
        purchasedStickerNames.clear();
        boolean unpurchased = false;
        int purchageCount = 0;
        String unsharedResourceName = null;
        // 最多统计两个付费贴纸
        for (String stampName : mStampList) {
            if (purchageCount >= 2) {
                break;
            }
            // Splits on the file separator, the same one onItemClick used to join the entry, so
            // values[0] is the category name.
            String values[] = stampName.split(File.separator);
            if(values!=null && values.length>0){
                String resName = values[0];
                HashMap<String,String> map = new HashMap<String,String>();
                map.put("category", OnEvent_2_61.getCategoryString(7));
                map.put("sticker", resName);
                OnEventKeys.onEventWithArgs(mContext.getApplicationContext(),"editpage_resource_save",map);

                if (!TextUtils.isEmpty(resName) && ResourceOrder.containsInPurchaseOrShareList(7, resName.toLowerCase()) == 2) {
                    purchasedStickerNames.add(resName.toLowerCase());
                    purchageCount++;
                }

                // When several categories give 1, the last one read is the one offered for unlock.
                if (!TextUtils.isEmpty(resName)&&ResourceOrder.containsInPurchaseOrShareList(7, resName.toLowerCase()) == 1){
                    unpurchased = true;
                    unsharedResourceName = resName.toLowerCase();
                }
            }
        }
        boolean hasPurchaseResource = purchageCount > 0;

        // Saves straight away when nothing needs payment or unlocking, for VIP users, or when no
        // adapter or listener is available to ask the user.
        if (!hasPurchaseResource && !unpurchased || com.melnetor.selfie.AppConfig.getInstance().isVipAds() || mCateAdapter == null || mOnEditorStampListener == null) {
            onSave();
        } else {
            final boolean isUnlockShare = unpurchased;
            final String unlockResourceName = unsharedResourceName;
            OnBoolResultListener resultListener = new OnBoolResultListener() {
                @Override
                public void onResultAttached(boolean ret) {
                    // A false result cancels the save; a true one first removes the unlocked
                    // category from list 1 of category 7 when this was the unlock path.
                    if (ret) {
                        if (isUnlockShare) {
                            ResourceOrder.deleteFromPurchaseOrShareList(1, 7, unlockResourceName);
                        }
                        onSave();
                    }
                }
            };
            // A paid sticker takes priority over an unlock, and the dialog is told whether two
            // paid entries were found.
            if (hasPurchaseResource) {
                mOnEditorStampListener.showPurchaseUnlockDialog(purchageCount == 2, resultListener);
            } else {
                mOnEditorStampListener.unLockResource(new ResourceInfo(7, unsharedResourceName), resultListener);
            }
        }
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        List<ResourceInfo> resultInfos=null;
        if(purchasedStickerNames.size()> 0){
            resultInfos= new ArrayList<ResourceInfo>();
            for(String resourceName:purchasedStickerNames){
                resultInfos.add(new ResourceInfo(7,resourceName));
            }
        }else {
            resultInfos = super.getUsedPurchaseResourceInfoList();
        }
        return resultInfos;
    }

    public void setFromActivity(String activity) {
        fromActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_store) {
            OnEvent_2_60.onEventWithoutArgs(mContext, "edit_sticker_shop_click");
            Router.getInstance().build("shop").putExtra("packageCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_STICKER).exec(mContext);
            if (mIvStampNewTag.getVisibility() == VISIBLE) {
                mIvStampNewTag.setVisibility(GONE);
                SharedPreferencesUtil.put(mContext, "spkey_shop_newtag_"+7+"_enable", false);
            }
        }
    }

    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo info) {
        if (info != null && info.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            if (mCateAdapter != null) {
                if (CommonUtil.DEBUG) {
                    Log.e("lena", "onShopResourceInfoEventAttached  resourceName = " + info.getResourceName());
                }
                switch (info.getAction()) {
                    case 1: {
                        if (CommonUtil.DEBUG) {
                            Log.e("lena", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                        }
                        updateStampCategory();
                        break;
                    }
                    case 2: {
                        if (CommonUtil.DEBUG) {
                            Log.e("lena", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                        }
                        final int position = mCateAdapter.getIndexByPath(ResourceUtil.getResourceLocalPath(info));
                        if (mCurrentCategoryPosition != position) {
                            onCategoryItemClick(position, mCateAdapter.getItem(position));
                            if (mRecyclerViewStampCategory != null) {
                                mRecyclerViewStampCategory.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerViewStampCategory.smoothScrollToPosition(position);
                                    }
                                });
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onShopResourceInfoAttached(List<ShopResourcePackageV2> infos, int categoryId) {
        // Turns each shop package into a network category marked not yet loaded, and gives the
        // list to the category adapter. Empty or missing results and other categories are ignored.
        if (infos != null && !infos.isEmpty() && mCateAdapter != null && categoryId == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            List<StampCategory> stampCategoryS = new LinkedList<StampCategory>();
            for (ShopResourcePackageV2 info : infos) {
                StampCategory stampCategory = new StampCategory(mContext, ResourceUtil.getResourceLocalPath(info));
                stampCategory.setShopResourcePackageV2(info.getResourceInfo());
                stampCategory.setResId(info.getId());
                stampCategory.setThumbNetUrl(info.getImgurl());
                stampCategory.setPackageNetUrl(info.getPackageurl());
                stampCategory.setName(info.getEventname());
                stampCategory.setYunStamp(true);
                mStampsMap.put(info.getId(), false);
                stampCategoryS.add(stampCategory);
            }
            StampCategoryFactory.reset();
            mCateAdapter.setNetCates(stampCategoryS, mStampsMap);
            // The selected index is shifted by the number of network categories, so 3 with four
            // packages becomes 7, keeping the highlight on the same category once setNetCates
            // rebuilds the adapter.
            if(mCurrentCategoryPosition != -1) {
                mCurrentCategoryPosition += stampCategoryS.size();
                //重置选定标识，匹配商店内资源回来之后要刷新adapter的构成，导致角标改变
                if (mCateAdapter != null) {
                    mCateAdapter.setSelect(mCurrentCategoryPosition);
                }
            }

            // The refresh is posted, and the scroll is limited to an index inside the adapter's
            // item count.
            post(new Runnable() {
                @Override
                public void run() {
                    mCateAdapter.notifyDataSetChanged();
                    // 重置刷新时滑动列表到正确的位置（选中项）
                    if (mRecyclerViewStampCategory != null && mCurrentCategoryPosition != -1 && (mCurrentCategoryPosition < mCateAdapter.getItemCount())) {
                        mRecyclerViewStampCategory.smoothScrollToPosition(mCurrentCategoryPosition);
                    }
                }
            });
        }
    }

    @Override
    public void startEnterAnimation() {
        super.startEnterAnimation();
        EventBus.getDefault().register(this);
    }

    @Override
    public void startLeaveAnimation(Animation.AnimationListener listener) {
        super.startLeaveAnimation(listener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPanelShown() {
        EventBus.getDefault().register(this);
		bottomPanel.setVisibility(VISIBLE);
    }
}
