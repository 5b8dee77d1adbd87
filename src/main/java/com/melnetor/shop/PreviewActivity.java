/*
 * Shows the preview screen for one shop resource package and builds the result that puts the
 * package to use. initFromIntent looks for the package first in a serialized extra, then in a
 * SharedPreferences cache keyed by category and id, then through a network request via ApiManager,
 * and writes whatever it finds back to the cache. initControl picks a preview view mode by
 * mCategory and sets its root view as the content; resume and destroy are passed on to that view
 * mode. onUseResource either returns the package to the caller or, for push launches, builds the
 * target screen's intent in jumpToUseResource.
 */
package com.melnetor.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.util.Util;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.util.CameraConfig;
import com.melnetor.selfie.makeup.MKCameraActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.update.UpdateUtil;
import com.melnetor.util.LocalizedString;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.share.utils.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.lanrovo.detect.R;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.extension.model.ApiManager;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.model.ShopResourceJumpListener;
import com.cydelor.shop.ui.viewmode.PreviewBaseViewMode;
import com.cydelor.shop.ui.viewmode.PreviewCollageExViewMode;
import com.cydelor.shop.ui.viewmode.PreviewFilterViewMode;
import com.cydelor.shop.ui.viewmode.PreviewMakeupViewMode;
import com.cydelor.shop.ui.viewmode.PreviewStickerViewMode;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewActivity extends BaseActivity implements ShopResourceJumpListener {

    private static final String TAG = "PreviewActivity";

    /**
     * -1 marks a missing extra: onCreate finishes when the category is -1, and initFromIntent
     * skips the cache and the network when either value is -1.
     */
    private int mCategory = -1;
    private int mId = -1;
    private boolean mBooleanFromPush = false;

    private PreviewBaseViewMode mViewMode;
    private ShopResourcePackageV2 mShopResourcePackageV2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.PreviewActivity");
        super.onCreate(savedInstanceState);

        // initFromIntent can leave the package null while a network request is pending;
        // initControl then runs from the request callback instead of here.
        initFromIntent();
        if (mCategory == -1) {
            showToast(R.string.common_network_error);
            Log.e(TAG, "Get resource package failed.");
            finish();
        } else if (mShopResourcePackageV2!=null){
            initControl();
        }
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        intent.getAction();

        mCategory = intent.getIntExtra("packageCategoryId", -1);
        mId = intent.getIntExtra("packageId", -1);
        mBooleanFromPush = intent.getBooleanExtra("extra_key_shop_from_push",false);

        mShopResourcePackageV2 = (ShopResourcePackageV2) intent.getSerializableExtra("mShopResourcePackageV2");

        // The cache and the network are tried only when the intent carried no package and both ids
        // are known.
        if (mShopResourcePackageV2 == null && mId != -1 && mCategory != -1) {
            mShopResourcePackageV2 = getFromCacheShopResourcePackageV2(mCategory, mId);

            if (mShopResourcePackageV2 == null) {
                // This request completes after onCreate has returned, so the callback must call
                // initControl itself and also send the detail event that onResume skipped while
                // the package was null.
                ApiManager.getInstance().getShopDetailReource(mId, new Callback<ShopDetailResourceResponse>() {
                    @Override
                    public void onResponse(Call<ShopDetailResourceResponse> call, Response<ShopDetailResourceResponse> response) {
                        // A null response, null body, unsuccessful body or null data all fall
                        // through to the error toast and finish below.
                        if (response != null && response.body() != null && response.body().isConnectSuccessful()) {
                            mShopResourcePackageV2 = response.body().getData();
                            if (mShopResourcePackageV2 != null) {
                                // The fetched package gets the category from the intent, so the
                                // cached copy and later getCategory calls agree with mCategory.
                                mShopResourcePackageV2.setCategory(mCategory);
                                putToCacheShopResourcePackageV2(mCategory, mId, mShopResourcePackageV2);
                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        initControl();
                                        if (mShopResourcePackageV2 != null) {
                                            Map<String, String> args = new HashMap<String, String>();
                                            String from = getIntent().getStringExtra("frompage");
                                            String category = OnEvent_2_61.getCategoryStringById(mShopResourcePackageV2.getCategory());
                                            args.put("category", category);
                                            args.put(category, mShopResourcePackageV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? mShopResourcePackageV2.getTitle() : mShopResourcePackageV2.getEventname());
                                            args.put("category", category);
                                            args.put("from", TextUtils.isEmpty(from)?"shopnormal":from);
                                            OnEvent_2_61.onEventWithArgs(getApplicationContext(), "shop_detail_onresume", args);
                                        }

                                    }
                                });
                                return;
                            }
                        }
                        showToast(R.string.common_network_error);
                        finish();

                    }

                    @Override
                    public void onFailure(Call<ShopDetailResourceResponse> call, Throwable t) {
                        showToast(R.string.common_network_error);
                        finish();
                    }
                });
            }
        }

        // Also runs for packages from the extra or the cache: it overwrites their category with
        // mCategory and rewrites the cache entry. While a request is still in flight the package
        // is null here, so nothing is written.
        if (mShopResourcePackageV2 != null) {
            mShopResourcePackageV2.setCategory(mCategory);
            putToCacheShopResourcePackageV2(mCategory, mId, mShopResourcePackageV2);
        }

    }

    /**
     * 显示toast
     * @param resId
     */
    private void showToast(final int resId) {
        // The network callbacks may call this off the main thread, so the toast is posted to the
        // UI thread unless the call is already on it; the check uses Glide's Util.
        if(Util.isOnMainThread()){
            ToastUtil.showShortToast(this, resId);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(PreviewActivity.this, resId);
                }
            });
        }
    }

    private ShopResourcePackageV2 getFromCacheShopResourcePackageV2(int category, int id) {
        String key = getSpKeyByIds(category, id);
        ShopResourcePackageV2 resourcePackageV2 = SharedPreferencesUtil.getObject(getApplicationContext(), key, ShopResourcePackageV2.class);
        return resourcePackageV2;
    }


    private void putToCacheShopResourcePackageV2(int category, int id, ShopResourcePackageV2 object) {
        String key = getSpKeyByIds(category, id);
        SharedPreferencesUtil.putObject(getApplicationContext(), key, object);
    }

    private String getSpKeyByIds(int category, int id) {
        // For category 2 and id 15 the key is "sp_key_2_15", so the same id under another category
        // is a separate entry.
        return String.format("sp_key_%d_%d", category, id);
    }

    /**
     * Requires a non-null mShopResourcePackageV2; the switch uses mCategory rather than the
     * package's own category, and initFromIntent makes the two equal.
     */
    private void initControl() {

        switch (mCategory) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                // A filter package without an event name gets no preview, and the activity closes.
                if (TextUtils.isEmpty(mShopResourcePackageV2.getEventname())) {
                    finish();
                    return;
                }
                mViewMode = new PreviewFilterViewMode(this, mShopResourcePackageV2);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                mViewMode = new PreviewMakeupViewMode(this, mShopResourcePackageV2);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                mViewMode = new PreviewStickerViewMode(this, mShopResourcePackageV2);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                mViewMode = new PreviewCollageExViewMode(this, mShopResourcePackageV2);
                break;
            // For an unknown category the activity closes without a content view, and mViewMode
            // stays null, so resume and destroy skip it.
            default:
                Log.e(TAG, "Resource package class not fit.");
                finish();
                return;

        }
        setContentView(mViewMode.getRootView());

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.PreviewActivity");
        super.onResume();

        // EVENT
        if (mShopResourcePackageV2 != null) {
            // Sent on every resume once a package exists. The collage category reports the package
            // title, the others report the event name, and "from" is "shopnormal" when the intent
            // has no "frompage".
            Map<String, String> args = new HashMap<String, String>();
            String from = getIntent().getStringExtra("frompage");
            String category = OnEvent_2_61.getCategoryStringById(mShopResourcePackageV2.getCategory());
            args.put("category", category);
            args.put(category, mShopResourcePackageV2.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX ? mShopResourcePackageV2.getTitle() : mShopResourcePackageV2.getEventname());
            args.put("category", category);
            args.put("from", TextUtils.isEmpty(from)?"shopnormal":from);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(), "shop_detail_onresume", args);
        }

        // mViewMode stays null until initControl succeeds, for example while the network request
        // is still pending.
        if (mViewMode != null) {
            mViewMode.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mViewMode != null) {
            mViewMode.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //////////////////////////////////ShopResourceJumpListener//////////////////////////////////////////////////////

    @Override
    public void onUseResource(ShopResourcePackageV2 shopResourcePackageV2) {
        // Push launches go through jumpToUseResource, which prepares the target screen's intent.
        // Other launches return the package and its category to the caller, with
        // "key_use_shop_resource_ornot" set to true.
        if (mBooleanFromPush) {
            jumpToUseResource(this, shopResourcePackageV2);
        } else {
            Intent data = new Intent();
            data.putExtra("key_use_shop_resource_ornot", true);
            data.putExtra("key_use_shop_resource_package", shopResourcePackageV2);
            data.putExtra("packageCategoryId", shopResourcePackageV2.getCategory());
            setResult(Activity.RESULT_OK, data);
            finish();
        }

    }

    @Override
    public boolean isResourceLocked(ShopResourcePackageV2 shopResourcePackageV2) {
        // Every package is reported as unlocked.
        return false;
    }

    @Override
    public void unLockResource(ShopResourcePackageV2 shopResourcePackageV2, OnBoolResultListener onBoolResultListener) {

    }

    /**
     * Builds the intent for the screen that uses the package, always with "packageCategoryId",
     * then sets it as this activity's OK result and finishes; nothing is started here. A category
     * outside the four cases yields an intent that has only that extra and no target class.
     */
    public void jumpToUseResource(Activity activity, ShopResourcePackageV2 shopResourcePackageV2) {

        Intent intent = new Intent();
        intent.putExtra("packageCategoryId", shopResourcePackageV2.getCategory());

        switch (shopResourcePackageV2.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER: {
                String folder = null;
                // Bundled packages are read from their assets path, downloaded ones from their
                // local resource path.
                if (ResourceUtil.isResourceInAssert(activity, shopResourcePackageV2)) {
                    folder = ResourceUtil.getAssetsPath(shopResourcePackageV2);
                } else {
                    folder = ResourceUtil.getResourceLocalPath(shopResourcePackageV2);
                }
                FilterCategory filterCategory = new FilterCategory(activity.getApplicationContext(),
                        folder);
                Filter filter = null;
                // The package's first filter becomes the camera's last filter index; without a
                // filter list the stored index is left unchanged.
                if (filterCategory.getFilters() != null) {
                    filter = filterCategory.getFilters().get(0);
                }
                // set last filter
                CameraConfig cameraConfig = CameraConfig.getInstance(activity.getApplicationContext());
                if (filter != null) {
                    cameraConfig.setLastFilterIndex(FilterFactory.getFilterIndex(filter));
                    UpdateUtil.isFirstUpdate(activity.getApplicationContext(), UpdateUtil.FILTERLIST);
                }
                intent.setClass(activity, CameraActivity.class);
                intent.putExtra("shopNewFilterEn", true);
            }
            break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                intent.setClass(activity, MKCameraActivity.class);
                intent.putExtra("makeup_resfolder_name", shopResourcePackageV2.getEventname());
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                intent.putExtra("go_to_sticker", true);
                intent.putExtra("sticker_type", shopResourcePackageV2.getEventname());
                // The router builds a new intent for the "gallery" route and copies the extras set
                // above onto it, replacing the local intent.
                intent = Router.getInstance().build("gallery").putExtras(intent).getIntent(activity);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                intent.setClass(activity, GalleryCollageActivity.class);
                // The localized description is passed on as the limit text, and
                // TemplateCollageCategory derives the collage cell count from that same text.
                String titleToShow = new LocalizedString(shopResourcePackageV2.getDescription()).getString();
                intent.putExtra("the_number_of_collage_limit_desc", titleToShow);

                intent.putExtra("the_number_of_collage_limit", TemplateCollageCategory.getCellCountFromTitle(titleToShow));

                break;
        }

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.PreviewActivity");
        super.onStart();
    }
}
