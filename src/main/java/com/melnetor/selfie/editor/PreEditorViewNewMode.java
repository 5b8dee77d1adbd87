/*
 * Binds the pre-editor panel to PreEditorActivity and the filter view. The constructor inflates
 * the panel, wires the buttons and the brightness bar to this object, and builds the filter strip,
 * whose adapter callbacks apply filters, fetch shop recommendations and start downloads. Filter
 * changes from taps, from setFilter and from notfiyFilterWithoutScroll all pass through
 * applyFilter. Every button except back and the filter toggle saves first and then branches on the
 * save result. The adapter is registered on the EventBus while the strip is built and must be
 * released through destroy.
 */
package com.melnetor.selfie.editor;

import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.cydelor.share.utils.ToastUtil;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.filter.BlingEffect;
import com.melnetor.filter.Filter;
import com.melnetor.filter.PreviewEditorFilterView;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.filter.ui.FilterRecyclerAdapter;
import com.melnetor.filter.ui.IRecommendResource;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.util.CameraConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The pre-editor's controls over the picture: the filter strip (with the shop's recommended filter
 * packs and the store entry), the brightness bar, and the back, save, edit and share buttons.
 * Save writes the picture through PreEditorActivity.savePicture and then shows the save toast;
 * edit and share save first and hand the saved picture to the editor or the share page. Started
 * for another app's capture request, only save is offered, and it returns the picture.
 */
public class PreEditorViewNewMode implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Selects what save does once the picture is written: show a toast only, open the editor, or
     * open the share page.
     */
    private static final int AFTER_SAVE_TOAST = 0;
    private static final int AFTER_SAVE_EDIT = 1;
    private static final int AFTER_SAVE_SHARE = 2;
    /** EditorActivity's extra_switch_mode of its sticker tool. */
    private static final int EDITOR_MODE_STICKER = 2;
    /**
     * Used for the recommendation request, to drop answers of other categories, and as the store's
     * packageCategoryId.
     */
    private static final int SHOP_CATEGORY_FILTER = 4;

    /**
     * Set in initFilterList, and it is the object registered on the EventBus until destroy.
     */
    public FilterRecyclerAdapter mFilterRecyclerAdapter;
    public View mFilterListLayout;

    private final PreEditorActivity mActivity;
    private final PreviewEditorFilterView mFilterView;
    private final CameraConfig mCameraConfig;
    private final float mAspect;
    private final View mRootView;
    private final View mBottomBar;
    private final FilterListView mFilterListView;
    private final SeekBar mBrightBar;

    /**
     * beauty and fromCamera are not read. The strip is filled last, after the views it uses have
     * been found.
     */
    public PreEditorViewNewMode(PreEditorActivity activity, PreviewEditorFilterView filterView, String filter,
                                float beauty, boolean captureIntent, boolean fromCamera, float aspect) {
        mActivity = activity;
        mFilterView = filterView;
        mAspect = aspect;
        mCameraConfig = CameraConfig.getInstance(activity.getApplicationContext());
        mRootView = LayoutInflater.from(activity).inflate(R.layout.pre_editor_mode_view, null);
        mBottomBar = mRootView.findViewById(R.id.pre_edit_bottom_bar);
        mFilterListLayout = mRootView.findViewById(R.id.pre_edit_filter_list_layout);
        mFilterListView = (FilterListView) mRootView.findViewById(R.id.pre_edit_filter_list);
        mBrightBar = (SeekBar) mRootView.findViewById(R.id.pre_edit_bright_seekbar);
        mBrightBar.setOnSeekBarChangeListener(this);
        for (int id : new int[]{R.id.pre_edit_back, R.id.pre_edit_filter_btn, R.id.pre_edit_save,
                R.id.pre_edit_edit, R.id.pre_edit_share}) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        // A capture request only wants the picture back.
        if (captureIntent) {
            mRootView.findViewById(R.id.pre_edit_edit).setVisibility(View.GONE);
            mRootView.findViewById(R.id.pre_edit_share).setVisibility(View.GONE);
        }
        initFilterList(filter);
    }

    /**
     * The adapter's callbacks tie the strip to the activity and the shop; after that, the starting
     * filter is marked.
     */
    private void initFilterList(String filterPath) {
        mFilterRecyclerAdapter = new FilterRecyclerAdapter(mActivity, null,
                new FilterRecyclerAdapter.OnFilterSelectedListener() {
                    @Override
                    public void onFilterSelectedListener(int index, Filter filter) {
                        applyFilter(index, filter);
                    }

                    @Override
                    public void onFavoriteAdded() {
                        mFilterListView.onFavoriteAdded();
                    }

                    @Override
                    public void requestRecommendResource(final IRecommendResource recommendResource) {
                        // A new presenter is made for each request. The list is built in its
                        // callback and handed to the strip through runOnUiThread, so the strip is
                        // only touched on the UI thread.
                        ShopResourceRecommendPresenter presenter = new ShopResourceRecommendPresenter(mActivity);
                        presenter.registeListener(new IShopViews.IShopResourceRecommendView() {
                            @Override
                            public void onShopResourceInfoAttached(List<ShopResourcePackageV2> resourceList, int type) {
                                // Null answers and answers for other categories are dropped, and
                                // the strip gets nothing.
                                if (resourceList == null || type != SHOP_CATEGORY_FILTER) {
                                    return;
                                }
                                // Packs already on the device are not recommended.
                                final List<ResourceInfo> infos = new ArrayList<ResourceInfo>();
                                for (ShopResourcePackageV2 pkg : resourceList) {
                                    if (ResourceUtil.isResourceDownloaded(mActivity, pkg) != 2) {
                                        infos.add(pkg.getResourceInfo());
                                    }
                                }
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recommendResource.onShopResourceInfoAttached(infos, SHOP_CATEGORY_FILTER);
                                    }
                                });
                            }
                        });
                        // The listener is registered before the request goes out, so no answer can
                        // arrive without a listener.
                        presenter.requestReourcesAsync(SHOP_CATEGORY_FILTER);
                    }

                    @Override
                    public void downloadResourcePage(ResourceInfo resourceInfo, ResourceDownloadListener listener) {
                        // The strip's pack info is translated to the shop's package type, and the
                        // download reports through the strip's own listener.
                        new ShopResourceManager(mActivity).downloadResourcePackage(
                                ResourceUtil.translationTo(resourceInfo), false, listener);
                    }

                    @Override
                    public void showShareUnlockDialog(ResourceInfo resourceInfo, OnBoolResultListener listener) {
                        new ResourceUnlockUtil().showShareUnlockDialog(mActivity, resourceInfo, listener);
                    }
                }, 1000, mFilterListView);
        mFilterListView.setAdapter(mFilterRecyclerAdapter);
        mFilterListView.setOnStoreListeren(new FilterListView.OnFilterStoreListeren() {
            @Override
            public void onStoreClick() {
                // Opens the store on the filter category under CALLER_PREDITOR_ACTIVITY, the
                // request code the activity sees when the store returns.
                Router.getInstance().build("shop")
                        .putExtra("packageCategoryId", SHOP_CATEGORY_FILTER)
                        .exec(mActivity, PreEditorActivity.CALLER_PREDITOR_ACTIVITY);
            }
        });
        // Registered here and unregistered only in destroy. Until then the bus keeps a reference
        // to the adapter.
        EventBus.getDefault().register(mFilterRecyclerAdapter);

        // The strip starts on the filter the camera shot with; without one (a picture from the
        // gallery) on the original filter, which the picture then shows.
        Filter start = filterPath != null ? null : mFilterRecyclerAdapter.getOriginalFilter();
        // Example: a null filterPath gives start as the original filter, which is matched by
        // equals. A camera path is matched by getPath. A path that is not in the list marks
        // nothing and scrolls nowhere.
        for (int i = 0; i < mFilterRecyclerAdapter.getFilterCount(); i++) {
            Filter filter = mFilterRecyclerAdapter.getFilter(i);
            if (filter.equals(start) || filter.getPath().equals(filterPath)) {
                mFilterRecyclerAdapter.setCurrentFilter(i);
                mFilterListView.scrollToPosition(i);
                break;
            }
        }
        // Only the gallery case sets a filter on the activity here; with a camera path nothing is
        // applied at this point.
        if (start != null) {
            mActivity.setFilter(start);
        }
    }

    /**
     * Shared by taps in the strip and by setFilter. The activity gets the filter, the view gets
     * its strength from getPercent, and the camera config stores the index as the last filter
     * index.
     */
    private void applyFilter(int index, Filter filter) {
        BlingEffect.SAVE_MASK = true;
        mActivity.setFilter(filter);
        mFilterView.setStrength(filter.getPercent());
        mCameraConfig.setLastFilterIndex(index);
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * With little room under the picture (its height is the width over the aspect), the bottom
     * bar lies over the picture and gets a see-through background.
     */
    public void lowDpiUi(final RectF rect) {
        // Posted so that the bar has been laid out and getHeight returns its real height.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                // Example: a rect 1080 wide and 1920 high at aspect 0.75 gives a picture 1440
                // high, leaving 480; a bar taller than 480 counts as over.
                float pictureHeight = rect.width() / mAspect;
                boolean over = rect.height() - pictureHeight < mBottomBar.getHeight();
                mBottomBar.setBackgroundColor(over ? Color.parseColor("#80000000") : Color.BLACK);
            }
        });
    }

    public void resume() {
        // The flag is cleared before opening, so a later resume does not open the editor again.
        if (mActivity.mJumpToSticker && mActivity.mSaveUri != null) {
            // The share page asked for the stickers: the saved picture opens in the editor's
            // sticker tool.
            mActivity.mJumpToSticker = false;
            openEditor(mActivity.mSaveUri, EDITOR_MODE_STICKER);
        }
    }

    public void pause() {
        // The bar comes back only through showOrHideBrightSeekbar, which rereads the brightness.
        mBrightBar.setVisibility(View.GONE);
    }

    public void destroy() {
        // The check stops a second destroy, or a destroy without registration, from unregistering
        // an adapter that is not on the bus.
        if (EventBus.getDefault().isRegistered(mFilterRecyclerAdapter)) {
            EventBus.getDefault().unregister(mFilterRecyclerAdapter);
        }
    }

    public boolean isMenuVisible() {
        return mFilterListLayout.getVisibility() == View.VISIBLE;
    }

    public void hideMenus() {
        mFilterListLayout.setVisibility(View.GONE);
    }

    public void showFilterList() {
        mBrightBar.setVisibility(View.GONE);
        mFilterListLayout.setVisibility(View.VISIBLE);
    }

    public void showOrHideBrightSeekbar() {
        if (mBrightBar.getVisibility() == View.VISIBLE) {
            mBrightBar.setVisibility(View.GONE);
        } else {
            // Progress is the view's brightness scaled to the bar: 0.5 with max 100 gives 50. This
            // setProgress does not write back, since onProgressChanged ignores changes that do not
            // come from the user.
            mBrightBar.setProgress((int) (mFilterView.getBrightness() * mBrightBar.getMax()));
            mBrightBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the filter at index, which wraps at the end it moves toward (direction +1 or -1),
     * and scrolls the strip to it.
     */
    public void setFilter(int index, int direction) {
        // Example with 10 filters: index 10 moving +1 wraps to 0, and index -1 moving -1 wraps to
        // 9. Other out-of-range indexes are clamped in notfiyFilterWithoutScroll, so 12 moving -1
        // becomes 9.
        int count = mFilterRecyclerAdapter.getFilterCount();
        if (count == 0) {
            return;
        }
        if (direction < 0 && index < 0) {
            index = count - 1;
        }
        if (direction > 0 && index >= count) {
            index = 0;
        }
        notfiyFilterWithoutScroll(index, direction);
        scrollFilterVeiw(index);
    }

    /**
     * Applies the filter at index (kept inside the list) and marks it in the strip.
     */
    public void notfiyFilterWithoutScroll(int index, int direction) {
        int count = mFilterRecyclerAdapter.getFilterCount();
        if (count == 0) {
            return;
        }
        // Clamped to the range 0 to count-1, so callers may pass an index past either end.
        index = Math.max(0, Math.min(index, count - 1));
        mFilterRecyclerAdapter.setCurrentFilter(index);
        applyFilter(index, mFilterRecyclerAdapter.getFilter(index));
    }

    public void scrollFilterVeiw(int position) {
        // Clamped to the adapter's last item.
        mFilterListView.scrollToPosition(Math.min(position, mFilterRecyclerAdapter.getItemCount() - 1));
    }

    /**
     * Back from the store that the strip opened: the strip shows again at the current filter.
     */
    public void backFromShop() {
        showFilterList();
        // Scrolls to the index the adapter holds as current.
        scrollFilterVeiw(mFilterRecyclerAdapter.getCurrentIndex());
    }

    /**
     * Back closes the filter strip first; true when it did.
     */
    public boolean onBackClick() {
        if (isMenuVisible()) {
            hideMenus();
            return true;
        }
        return false;
    }

    /**
     * The pre-editor's panel holds no ad.
     */
    public void clearAdView() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pre_edit_back) {
            // Back goes through the activity's onBackPressed; onBackClick is not used here.
            mActivity.onBackPressed();
        } else if (id == R.id.pre_edit_filter_btn) {
            if (isMenuVisible()) {
                hideMenus();
            } else {
                showFilterList();
            }
        } else if (id == R.id.pre_edit_save) {
            save(AFTER_SAVE_TOAST);
        } else if (id == R.id.pre_edit_edit) {
            save(AFTER_SAVE_EDIT);
        } else if (id == R.id.pre_edit_share) {
            save(AFTER_SAVE_SHARE);
        }
    }

    /**
     * The picture is saved on every call, even for edit and share; then picks the step once
     * savePicture reports back.
     */
    private void save(final int then) {
        mActivity.savePicture(new PreEditorActivity.saveDoneCallback() {
            @Override
            public void saveDone(String path, Uri uri) {
                // A null path or uri means the save failed: the failure toast shows and nothing
                // opens.
                if (path == null || uri == null) {
                    ToastUtil.showShortToast(mActivity, R.string.save_failed_tips);
                    return;
                }
                if (then == AFTER_SAVE_EDIT) {
                    openEditor(uri, 0);
                } else if (then == AFTER_SAVE_SHARE) {
                    // Share gets the uri as data and the file path as shareImagePath, under
                    // REQUEST_CODE_SHARE.
                    Router.getInstance().build("share")
                            .setData(uri)
                            .putExtra("shareImagePath", path)
                            .exec(mActivity, PreEditorActivity.REQUEST_CODE_SHARE);
                } else {
                    mActivity.showSaveToast();
                }
            }
        });
    }

    /**
     * Edit passes 0 and the sticker jump passes EDITOR_MODE_STICKER, both as extra_switch_mode,
     * under REQUEST_CODE_EDIT.
     */
    private void openEditor(Uri uri, int mode) {
        Router.getInstance().build("editor")
                .setData(uri)
                .putExtra("extra_switch_mode", mode)
                .exec(mActivity, PreEditorActivity.REQUEST_CODE_EDIT);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's drags change the view: progress 30 of max 100 sets brightness 0.3.
        if (fromUser) {
            mFilterView.setBrightness(progress * 1.0f / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
