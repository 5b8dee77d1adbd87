/*
 * Draws particle effects over the edited photo on an OpenGL ES 2 surface and saves the result back
 * into the edit engine. Touches, undo/redo taps, template picks, lifecycle calls and GL renderer
 * callbacks are passed to a ParticleOption, which loadImage builds from the engine's current
 * bitmap with the first local template. Until then, these calls are ignored apart from remembering
 * a picked template. Local templates come from ParticleImageEditInfoFactory, and shop packages of
 * resource type 17 are fetched asynchronously and handed to a horizontal RecyclerView adapter. On
 * confirm, templates found in purchase or share lists trigger an unlock dialog before save. Save
 * takes the finished bitmap from ParticleOption, records it in EditorHistory, reloads the engine
 * and notifies the handler.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.OnItemListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.melnetor.base.OnResultListener;
import com.ixtanex.hz.selfportrait.editor.particle.ParticleAdapter;
import com.ixtanex.hz.selfportrait.editor.particle.ParticleImageEditInfoFactory;
import com.ixtanex.hz.selfportrait.editor.particle.ParticleOption;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;

/**
 * As the GLSurfaceView renderer, its three callbacks run on the GL thread and forward to
 * mParticleOption; as OnItemListener, it receives template taps from the adapter.
 */
public class EditorViewParticle extends EditorViewBase implements GLSurfaceView.Renderer,OnItemListener<ParticleImageEditInfo>{
    public static final String SP_KEY_PARTICLE = "spkey_particle_180508";

    /**
     * Particle layout inflated without a parent and added at child index 0, above the bottom
     * panel.
     */
    private View mContextView;
    private GLSurfaceView mGlSurfaceView;
    private RecyclerView mRecyclerView = null;
    //粒子和系统编辑图数据
    private List<ParticleImageEditInfo> mListParticleImageEditInfos = new ArrayList<>();
    /**
     * Null until loadImage runs; every delegating method checks it, so touches, undo/redo and GL
     * callbacks before that are ignored.
     */
    private ParticleOption mParticleOption = null;
    private ParticleAdapter mParticleAdapter = null;
    private ParticleImageEditInfo mCurrentParticleImageEditInfo = null;
    /**
     * Filled by the confirm handler with templates found in the purchase list, and read by
     * getUsedPurchaseResourceInfoList.
     */
    List<String> usedPurchaseNames = new ArrayList<>();

    public EditorViewParticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    public EditorViewParticle(Context context, EditEngine editEngine, boolean imageLoaded) {
        super(context, editEngine, imageLoaded, 23);
        initControl();
    }

    /**
     * 初始化View
     */
    private void initControl(){

        // bindButtons dispatches to this class's override, so the bottom panel just inflated must
        // already hold the cancel and confirm buttons.
        inflate(getContext(), R.layout.editor_panel_particle_bottom, bottomPanel);
        bindButtons();

        bottomBar.setVisibility(GONE);

        // Inflated with a null parent, so it is only attached by addView below, with explicit
        // layout params.
        mContextView = inflate(getContext(), R.layout.editor_particle_view, null);
        mGlSurfaceView = (GLSurfaceView) mContextView.findViewById(R.id.gl_surface_view);
        previousView = (ImageView) mContextView.findViewById(R.id.particle_previous_iv);
        previousView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mParticleOption != null)  {
                    mParticleOption.undo();
                }
            }
        });
        nextView = (ImageView) mContextView.findViewById(R.id.particle_next_iv);
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mParticleOption != null){
                    mParticleOption.redo();
                }
            }
        });
        // Fills the view but stops above the bottom panel; index 0 places it first among the
        // children, so later children draw over it.
        RelativeLayout.LayoutParams lpItems = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpItems.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(mContextView, 0, lpItems);
        // Returning true consumes every touch, even before mParticleOption exists, so gestures
        // never fall through to views beneath.
        mGlSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mParticleOption != null){
                    mParticleOption.onDispatchTouch(event);
                }
                return true;
            }
        });
        // GLSurfaceView requires the client version and config chooser before setRenderer, and the
        // render mode after it; the config is RGBA 8-8-8-8 with no depth or stencil buffer.
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mGlSurfaceView.setRenderer(this);
        // With RENDERMODE_WHEN_DIRTY, onDrawFrame runs only when a render is requested, not
        // continuously.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        BZParticleUtil.releaseParticleFragment();
        // Must be filled before loadImage, which takes element 0 as the default template.
        mListParticleImageEditInfos = ParticleImageEditInfoFactory.getListParticleImageEditInfo(context);
        if(mImageLoaded)
            loadImage();
        initTemplate();
    }
    /**
     * Shows editor_previous_enable when BZParticleUtil reports no fragments and
     * editor_previous_select otherwise; only the undo button changes.
     */
    public void updateUnDoAndRedoStatus(){
        if(BZParticleUtil.getParticleFragmentSize() <= 0){
            previousView.setImageResource(R.drawable.editor_previous_enable);

        } else {
            previousView.setImageResource(R.drawable.editor_previous_select);
        }
    }
    public void loadImage(){
        // Each call builds a fresh ParticleOption bound to the GL surface and the undo/redo
        // buttons; both initControl and onShow call it.
        mParticleOption = new ParticleOption(mGlSurfaceView);
        mParticleOption.setMoveBackMenu(previousView, nextView);
        // Throws if the factory returned an empty list.
        mCurrentParticleImageEditInfo = mListParticleImageEditInfos.get(0);
        mParticleOption.setParticleVideoEditInfo(mCurrentParticleImageEditInfo);
        //资源点击数据
        Map<String, String> map = new HashMap<>();
        // Type code 17 is the same one used for the shop request and for the purchase and share
        // lookups.
        map.put("category", OnEvent_2_61.getCategoryString(17));
        map.put("type", "local");
        if(mCurrentParticleImageEditInfo!=null)
            map.put("particle", mCurrentParticleImageEditInfo.getName());
        OnEventKeys.onEventWithArgs(context.getApplicationContext(), "editpage_resource_click", map);
        mParticleOption.setCallback(new ParticleOption.ParticleCallback() {
            @Override
            public void onPathListChange() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        });
        // The bitmap must be set before getBmpWidth and getBmpHeight are read below.
        mParticleOption.setBitmap(editEngine.getEditBitmap().getBitmap());
        // Available height is the screen height minus 140dp for the panels. For example, 1080x1920
        // at density 3 gives 1920-420=1500 and a view ratio of 0.72.
        int viewHight = ScreenSizeUtil.getScreenHeight() - DensityUtil.dip2px(context, 140);
        int viewWidth = ScreenSizeUtil.getScreenWidth();
        float viewRation = viewWidth * 1.0f / viewHight;
        float bmpHeight = mParticleOption.getBmpHeight();
        float bmpWidth = mParticleOption.getBmpWidth();
        float bmpRation = bmpWidth * 1.0f / bmpHeight;
        ViewGroup.LayoutParams params = mGlSurfaceView.getLayoutParams();
        // A bitmap narrower than the view fills its height: 1000x2000 (ratio 0.5) gets height 1500
        // and width 1500*1000/2000=750. Otherwise it fills the width: 3000x4000 (ratio 0.75) gets
        // width 1080 and height 1080*4000/3000=1440. The int arithmetic truncates.
        if(bmpRation < viewRation)
        {
            params.height = viewHight;
            params.width = params.height * mParticleOption.getBmpWidth() / mParticleOption.getBmpHeight();
        } else {
            params.width = ScreenSizeUtil.getScreenWidth();
            params.height = params.width * mParticleOption.getBmpHeight() / mParticleOption.getBmpWidth();
        }
        mGlSurfaceView.setLayoutParams(params);
    }

    /**
     * 根据网络上的分类填充数据
     */
    private void initTemplate(){
        // The context is cast to Activity, so this view needs an Activity context.
        ShopResourceRecommendPresenter presenter = new ShopResourceRecommendPresenter((Activity) context);
        presenter.registeListener(new IShopViews.IShopResourceRecommendView() {
            @Override
            public void onShopResourceInfoAttached(final List<ShopResourcePackageV2> shopResourceInfoList, final int resourceType) {
                // Only non-empty results for type 17 are used; other callbacks are ignored.
                if(shopResourceInfoList!=null&&!shopResourceInfoList.isEmpty()&&resourceType == 17){
                    final List<ResourceInfo> list = new ArrayList<>();
                    for(ShopResourcePackageV2 shopResourceInfo:shopResourceInfoList){
                        int ret = ResourceUtil.isResourceDownloaded(context, shopResourceInfo);
                        // Packages for which isResourceDownloaded returns 2 are left out of the
                        // list given to the adapter.
                        if(ret != 2){
                            list.add(shopResourceInfo.getResourceInfo());
                        }
                    }
                    // The request is sent before the adapter is created further down, so a
                    // response can find it still null.
                    if(mParticleAdapter!=null) {
                        //有数据更新刷新数据
                        mParticleAdapter.onShopResourceInfoAttached(list, resourceType);
                        // Scrolling is posted so it runs after the adapter update, moving to the
                        // adapter's current position.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if(mParticleAdapter!=null&&mRecyclerView!=null)
                                    mRecyclerView.scrollToPosition(mParticleAdapter.getPosition());
                            }
                        });
                    }else{
                        //适配器尚未创建，延迟处理
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mParticleAdapter!=null)
                                    mParticleAdapter.onShopResourceInfoAttached(list, resourceType);
                                if(mParticleAdapter!=null&&mRecyclerView!=null)
                                    mRecyclerView.scrollToPosition(mParticleAdapter.getPosition());
                            }
                        }, 300);
                    }
                }
            }
        });
        presenter.requestReourcesAsync(17);

        mRecyclerView = (RecyclerView) findViewById(R.id.particle_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setVerticalFadingEdgeEnabled(false);
        mParticleAdapter = new ParticleAdapter(context, mListParticleImageEditInfos);
        // Taps on the horizontal template strip come back to onItemClick.
        mParticleAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mParticleAdapter);
    }

    @Override
    protected void onShow() {
        // Rebuilds the ParticleOption from the current edit bitmap, hides mDispView so the GL
        // surface shows the image, and subscribes the adapter to EventBus.
        loadImage();
        bottomPanel.setVisibility(View.VISIBLE);
        mDispView.setVisibility(View.GONE);
        EventBus.getDefault().register(mParticleAdapter);
    }

    /**
     * Replaces the base bindings: cancel sends message 12294 to the handler, and confirm runs the
     * unlock check below before saving.
     */
    @Override
    protected void bindButtons(){
        findViewById(R.id.editor_button_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(12294);
                    }
                });
        // Ripple backgrounds are set only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collected over all used templates; shareName keeps the last share-listed
                        // name.
                        boolean shareExist = false;
                        String shareName = null;
                        boolean purchaseExist = false;
                        int purchaseCount = 0;
                        // With no ParticleOption yet, confirm does nothing.
                        if(mParticleOption!=null){
                            List<String> usedTemplete = mParticleOption.getUsedTemplateNameList();
                            if(usedTemplete!=null){
                                for(String name:usedTemplete) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("category", OnEvent_2_61.getCategoryString(17));
                                    map.put("particle", name);
                                    // Each used template is logged as a save event even if the
                                    // save is later declined.
                                    OnEventKeys.onEventWithArgs(context.getApplicationContext(), "editpage_resource_save", map);
                                    // A lookup result of 2 counts the template as purchase-listed
                                    // and 1 as share-listed; both are checked for each name.
                                    if(ResourceOrder.containsInPurchaseOrShareList(17,name) == 2)
                                    {
                                        purchaseExist = true;
                                        usedPurchaseNames.add(name);
                                        purchaseCount++;
                                    }
                                    if(ResourceOrder.containsInPurchaseOrShareList(17,name) == 1)
                                    {
                                        shareExist = true;
                                        shareName = name;
                                    }
                                }
                            }
                            // A dialog is shown only when some template is listed, AppConfig
                            // reports no VIP ads, and the adapter has a resource listener;
                            // otherwise save runs at once.
                            if((purchaseExist||shareExist)&&!AppConfig.getInstance().isVipAds()&&mParticleAdapter.getResourceListener()!=null){
                                //显示弹窗
                                final boolean finalShareExist = shareExist;
                                final String finalShareName = shareName;
                                // On true, a share-unlocked template is removed from the share
                                // list before saving; on false, nothing is saved.
                                OnBoolResultListener listener = new OnBoolResultListener() {
                                    @Override
                                    public void onResultAttached(boolean result) {
                                        if (result) {
                                            //分享解锁的资源从列表中移除
                                            if (finalShareExist)
                                                ResourceOrder.deleteFromPurchaseOrShareList(1, 17, finalShareName);
                                            save();
                                        }
                                    }
                                };
                                // Purchase takes precedence over share; the flag is true for two
                                // or more paid templates, for example purchaseCount 2.
                                if(purchaseExist){
                                    mParticleAdapter.getResourceListener().showPurchaseUnlockDialog(purchaseCount>=2,listener);
                                }else{
                                    mParticleAdapter.getResourceListener().showShareUnlockDialog(new ResourceInfo(17,shareName),listener);
                                }
                            }else {
                                save();
                            }
                        }
                    }
                });
    }
    /**购买过的资源*/
    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Wraps each recorded purchase name as a type-17 ResourceInfo, or defers to the base class
        // when none were recorded.
        List<ResourceInfo> list;
        if (usedPurchaseNames.size() > 0) {
            list = new ArrayList<>();
            for(String name :usedPurchaseNames){
                list.add(new ResourceInfo(17,name));
            }
        } else {
            return super.getUsedPurchaseResourceInfoList();
        }
        return list;
    }
    /**
     * On a usable bitmap, it goes into EditorHistory, is loaded into the engine, and message 12291
     * with arg1 0 and arg2 -1 is sent to the handler; nothing happens when ClickUtil.isClickable()
     * returns false.
     */
    protected void save(){
        if (ClickUtil.isClickable()) {
            onSave(new OnResultListener<Bitmap>() {
                @Override
                public void onResultAttached(Bitmap bmp) {
                    if (bmp != null && !bmp.isRecycled()) {
                        EditorHistory.getInstance().addHistory(bmp);
                        editEngine.loadImage(bmp);
                        Message msg = Message.obtain(handler, 12291, 0, -1);
                        handler.sendMessage(msg);
                    } else {
                        // On a null or recycled bitmap, the failure toast is posted through the
                        // handler instead of being shown directly from the callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(app.appContext, R.string.file_save_failed);
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Without a ParticleOption, the listener is never called.
     */
    public void onSave(OnResultListener<Bitmap> onResultListener){
        if(mParticleOption!=null){
            mParticleOption.save(onResultListener);
        }
    }

    @Override
    public void onItemClick(View view, int position, ParticleImageEditInfo item) {
        // The pick is remembered even before loadImage, but it is applied and scrolled to only
        // once mParticleOption exists.
        mCurrentParticleImageEditInfo =item;
        if(mParticleOption!=null){
            mParticleOption.setParticleVideoEditInfo(item);
            if(mRecyclerView!=null)
                mRecyclerView.scrollToPosition(position);
        }
    }
    /**
     * Lifecycle calls are passed on only once a ParticleOption exists.
     */
    @Override
    public void onResume(){
        if(mParticleOption!=null)
            mParticleOption.onResume();
    }
    @Override
    public void onPause(){
        if(mParticleOption!=null){
            mParticleOption.onPause();
        }
    }
    @Override
    public void onDestory(){
        if(mParticleOption!=null){
            mParticleOption.onDestroy();
        }
    }
    // GLSurfaceView 回调函数
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Renderer callbacks run on the GL thread, and each is a no-op until loadImage has created
        // mParticleOption.
        if(mParticleOption!=null)
            mParticleOption.onSurfaceCreated();
    }
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if(mParticleOption!=null)
            mParticleOption.onSurfaceChanged(width,height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(mParticleOption!=null)
            mParticleOption.onDrawFrame();
    }

    @Override
    public void startEnterAnimation() {
        // The adapter is subscribed on entry and unsubscribed in startLeaveAnimation.
        EventBus.getDefault().register(mParticleAdapter);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The top panel slides down from one panel height above and the bottom panel
                // slides up from one panel height below, both over 300 ms.
                Animation anim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                anim.setDuration(300);
                topPanel.startAnimation(anim);

                anim = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                anim.setDuration(300);
                bottomPanel.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When the bottom slide ends, mDispView is hidden so only the GL
                                // surface shows; the 1.0 to 0.99 alpha animation barely changes
                                // opacity.
                                bottomPanel.setVisibility(View.VISIBLE);
                                mDispView.setVisibility(View.GONE);
                                Animation anim = new AlphaAnimation(1.0f, 0.99f);
                                anim.setDuration(600);
                                mDispView.startAnimation(anim);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    @Override
    public void startLeaveAnimation(Animation.AnimationListener listener) {
        // Unsubscribes the adapter, then hides the GL layout and shows mDispView again before both
        // panels slide out over 300 ms.
        EventBus.getDefault().unregister(mParticleAdapter);
        handler.post(new Runnable() {
            @Override
            public void run() {
                mContextView.setVisibility(View.GONE);
                mDispView.setVisibility(VISIBLE);
                Animation anim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                anim.setDuration(300);
                topPanel.startAnimation(anim);

                anim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                bottomPanel.startAnimation(anim);
                // setAnimationListener replaces the empty listener above; it is set in the same
                // posted run as startAnimation, before the animation's first frame, so the caller
                // still gets onAnimationEnd.
                if (listener != null) {
                    anim.setAnimationListener(listener);
                }
            }
        });
    }

}
