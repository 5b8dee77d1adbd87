/*
 * Editor panel that lets the user put a frame around the image being edited and write the framed
 * result back into the edit engine. Construction resets the shared FrameState, inflates the bottom
 * panel, builds a FrameView over the engine's edit bitmap and wires a horizontal frame list whose
 * clicks set the view's frame and record the chosen name in the engine and FrameState. The enter
 * animation slides the panels in, then swaps the display view for the FrameView showing the first
 * blur frame. confirmFrame renders the FrameView into a square bitmap, reloads the engine with it,
 * adds it to history and reports statistics read from FrameState. Pause and resume are passed on
 * to the FrameView when it exists.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.base.OnItemListener;
import com.melnetor.faceeditor.R;
import com.melnetor.frame.Frame;
import com.melnetor.frame.FrameFactory;
import com.melnetor.frame.view.FrameView;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.selfie.AppConfig;
import com.cydelor.common.utils.stat.StatApi;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.frame.FrameAdapter;
import com.ixtanex.hz.selfportrait.frame.FrameListFactory;
import com.ixtanex.hz.selfportrait.frame.FrameState;

import java.util.HashMap;

/**
 * Uses fields inherited from EditorViewBase (topPanel, bottomPanel, mDispView, handler,
 * editEngine, context, frameEnabled), so these must be set up by the super constructor before
 * initControl runs.
 */
public class EditorViewFrame extends EditorViewBase {
    private int mCurrentBottomListType = -1;

    /**
     * frame 模块
     */
    private FrameView mFrameView;

    /**
     * Looked up from the inflated bottom panel in initTemplate, so it is null until that layout
     * has been inflated.
     */
    private RecyclerView mRecyclerView = null;
    /**
     * Supplies the frame items, and its click listener drives both the FrameView and the saved
     * frame name.
     */
    private FrameAdapter mFrameAdapter = null;


    // 两个控件
    private ImageView mConfirmImage;
    private ImageView mCancelImage;

    // frame 特有按钮
    private ImageView mResumeImage;

    /**
     * Loaded from resources in loadAnimations during initControl.
     */
    protected Animation pushInAnimation = null;
    protected Animation pushOutAnimation = null;
    FrameListFactory frameListFactory = new FrameListFactory();

    /**
     * FrameState is reset first so that crop, rotate, flip and blur values from an earlier session
     * do not reach the confirm statistics. The bottom panel must be inflated before initTemplate,
     * whose findViewById needs the recycler view from that layout. Elevation is set only on API 21
     * and up, where setElevation exists.
     */
    private void initControl() {
        FrameState.reset();
        inflate(getContext(), R.layout.editor_panel_frame_bottom, this.bottomPanel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.topPanel.setBackgroundColor(0xFFFFFFFF);
            this.topPanel.setElevation(DensityUtil.dip2px(getContext(), 4.0F));
        }

        // The reported name follows the same rule as the click listener: the scale type when the
        // English name is null or "front", otherwise the English name. An empty result sends no
        // event.
        if (this.frameEnabled) {
            initFrameView();
            Frame frame = new Frame(context,"frame/blur");
            String selectName;
            if(frame.getEnglishName() == null ||frame.getEnglishName().equals("front")) {
                selectName = frame.getScaleType();
            } else
                selectName = frame.getEnglishName();
            //first trigger
            if (!TextUtils.isEmpty(selectName))
                OnEventKeys.onEventWithArgs(getContext(), "editpage_item_action_click",
                        "frame", selectName);
        }

        // Runs after the optional frame view setup, and initTemplate must come after the inflate
        // above.
        this.loadAnimations();
        this.initTemplate();
        this.setupPanels();
    }

    public EditorViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Shares the whole setup path with the engine-based constructor below.
        initControl();
    }

    public EditorViewFrame(Context context, EditEngine editEngine, boolean applyNow) {
        super(context, editEngine, applyNow, 16);
        this.initControl();
    }

    /**
     * initFrameView creates a new FrameView and, when the bitmap is ready, adds it to this layout
     * on every call, before the first blur frame is applied.
     */
    @Override
    protected void showFrameEditor() {
        this.initFrameView();

        this.topPanel.setVisibility(View.VISIBLE);
        this.bottomPanel.setVisibility(View.VISIBLE);

        mFrameView.setFrame(FrameFactory.createBlurFrameList(getContext()).get(0));

        this.mDispView.setVisibility(View.GONE);
        this.mFrameView.setVisibility(View.VISIBLE);
    }

    /**
     * Blocks the calling thread while polling for the edit bitmap: num rises 1 to 10 with a 300 ms
     * sleep each, and the check num > 9 then breaks, so the wait is at most ten sleeps, about 3
     * seconds.
     */
    private void initFrameView() {
        mFrameView = new FrameView(this.getContext());

        int num = 0;
        try {
            // wait up to ten times for the edit bitmap to be ready
            while (editEngine.getEditBitmap() == null) {
                if (num > 9) {
                    break;
                }
                ++num;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            // Message 12294 goes to the handler if the bitmap or its image is still missing; any
            // exception in this block is swallowed.
            if (null == editEngine || null == editEngine.getEditBitmap()
                    || (null != editEngine.getEditBitmap()
                    && null == editEngine.getEditBitmap().getBitmap())) {
                this.handler.sendEmptyMessage(12294);
            }
        } catch (Exception e) {
        }

            // A repeat of the check that returns early, so the new FrameView stays assigned to
            // mFrameView but is never given an image or added to the layout.
            if ((null == editEngine)
                || null== editEngine.getEditBitmap()
                || (null==editEngine.getEditBitmap()
                || null== editEngine.getEditBitmap().getBitmap())) {
                if (null != handler) {
                    handler.sendEmptyMessage(12294);
                }
                return;
            }
        // From here on the engine, its edit bitmap and that bitmap's image are known to be
        // present. The view starts on an empty frame until one is picked.
        mFrameView.asFrameSurface().setImage(editEngine.getEditBitmap().getBitmap());

        mFrameView.setFrame(FrameFactory.createEmptyFrame(this.getContext()));

        // These rules place the frame view between the top and bottom panels, and index 0 draws it
        // beneath the other children.
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        localLayoutParams.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        localLayoutParams.addRule(RelativeLayout.BELOW, R.id.editor_panel_top);

        this.addView(mFrameView, 0, localLayoutParams);
    }

    /**
     * onSave runs before anything else, then the FrameView output replaces the engine's image.
     */
    @Override
    protected void confirmFrame() {
        this.onSave();

        // FIXME: A work around for the size of rotated bitmap
        //        should  always be square at first
        int width = mFrameView.asFrameSurface().getImageWidth();
        int height = mFrameView.asFrameSurface().getImageHeight();
        // Both sides take the larger dimension, so an 800x600 image gives an 800x800 ARGB_8888
        // target.
        int start = width > height ? width : height;
        int end = width > height ? width : height;
        Bitmap bitmap = Bitmap.createBitmap(start, end, Bitmap.Config.ARGB_8888);

        // The FrameView draws the framed image into the square bitmap created above.
        mFrameView.save(bitmap);

        // load the framed bitmap into the engine
        editEngine.resetMakeupEngine();
        editEngine.loadImage(bitmap);
        // History receives the engine's bitmap after loadImage, not the local bitmap.
        EditorHistory.getInstance().addHistory(editEngine.getEditBitmap().getBitmap());

        // Message 12291 carries arg1 0 and arg2 -1 to the handler.
        Message msg = Message.obtain(this.handler, 12291, 0, -1);
        handler.sendMessage(msg);

        // Statistics run after the image is already committed, and every exception here is
        // swallowed, so a failure cannot undo the confirm.
        try {
            //Statistic for the frame settings.
            HashMap<String,String> tDataMap = new HashMap<String, String>();
            String key_1 = "isScaling";
            tDataMap.put(key_1,""+FrameState.isCrop);
            String key_2 = "rotateDegree";
            tDataMap.put(key_2,""+FrameState.rotate);
            String key_3 = "isXTurn";
            tDataMap.put(key_3,""+FrameState.isXTurn);
            String key_4 = "isYTurn";
            tDataMap.put(key_4,""+FrameState.isYTurn);
            // The blur frame name is sent only when not cropping and a frame was clicked, since
            // blurNameString is set in the list click handler.
            if (!FrameState.isCrop) {
                if (FrameState.blurNameString != null) {
                    String key_5 = "blurFrameName";
                    tDataMap.put(key_5,""+FrameState.blurNameString);
                }
            }
            String tSendKey = "advance_editor_frame_confirm";
            StatApi.onEvent(this.getContext(), tSendKey, tDataMap);

            // The literal string "null" is replaced with "blur" after the stats are sent.
            if (editEngine.mSaveFrameName.equals("null")) {
                editEngine.mSaveFrameName = "blur";
            }
        } catch (Exception ex) {}
    }

    /**
     * Both animations come from resources, and nothing else in this class reads them.
     */
    protected void loadAnimations() {
        this.pushInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_in);
        this.pushOutAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_out);
    }

    private void initTemplate() {

        mRecyclerView = (RecyclerView) this.findViewById(R.id.frame_recyclerview);
        // A horizontal, smooth-scrolling list is used for the frame thumbnails.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setVerticalFadingEdgeEnabled(false);

        mFrameAdapter = new FrameAdapter(context);
        mFrameAdapter.setOnItemClickListener(new OnItemListener<Frame>() {

            @Override
            public void onItemClick(View view, int position, Frame f) {

                // A null item is ignored, leaving the current frame and the saved name as they
                // were.
                if (f != null) {
                    FrameState.blurNameString = f.getName();
                    mFrameView.setFrame(f);

                    HashMap<String,String> tDataMap = new HashMap<String, String>();
                    String key = "Frame";
                    // A null or "front" English name falls back to the scale type, and that value
                    // is stored in the engine and reported to both event APIs.
                    if (f.getEnglishName()==null||f.getEnglishName().equals("front")) {
                        editEngine.mSaveFrameName = f.getScaleType();
                    } else {
                        editEngine.mSaveFrameName = f.getEnglishName();
                    }
                    tDataMap.put(key,editEngine.mSaveFrameName);
                    OnEvent_2_18.onEvent(EditorViewFrame.this.getContext(), "edit_Frame_use", tDataMap);
                    //Sent click item message
                    OnEventKeys.onEventWithArgs(EditorViewFrame.this.getContext(), "editpage_item_action_click",
                            "frame", editEngine.mSaveFrameName);
                }

            }
        });
        mRecyclerView.setAdapter(mFrameAdapter);
    }

    /**
     * Runs only when AppConfig reports a first load for "frame_guide". It scrolls to the end of
     * the list at 500 ms and back to the start at 1000 ms to show that the list scrolls.
     */
    private void startGuiderAnimation() {
        AppConfig config = AppConfig.getInstance();
        if (config.isFirstLoadWithAutoChanged("frame_guide")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mRecyclerView && null != mFrameAdapter) {
                        mRecyclerView.smoothScrollToPosition(mFrameAdapter.getItemCount());
                    }
                }
            }, 500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mRecyclerView) {
                        mRecyclerView.smoothScrollToPosition(0);
                    }
                }
            }, 1000);

        }
    }

    /**
     * The whole sequence is posted to the handler. The top panel slides from minus its height to 0
     * and the bottom panel from plus its height to 0, over 300 ms each.
     */
    @Override
    public void startEnterAnimation() {

        this.handler.post(new Runnable() {
            public void run() {
                EditorViewFrame.this.findViewById(R.id.editor_button_ba).setVisibility(View.GONE);
                EditorViewFrame.this.findViewById(R.id.face_point_image).setVisibility(View.GONE);
                EditorViewFrame.this.mDispView.setVisibility(View.GONE);

                Animation topAnim = new TranslateAnimation(0, 0, -EditorViewFrame.this.topPanel.getHeight(), 0);
                topAnim.setDuration(300);
                EditorViewFrame.this.topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(0, 0, EditorViewFrame.this.bottomPanel.getHeight(), 0);
                bottomAnim.setDuration(300);
                EditorViewFrame.this.bottomPanel.startAnimation(bottomAnim);

                // Only the end of the bottom slide is handled. It posts the swap that shows the
                // FrameView with the first blur frame and then starts the guide.
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        EditorViewFrame.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                EditorViewFrame.this.topPanel.setVisibility(View.VISIBLE);
                                EditorViewFrame.this.bottomPanel.setVisibility(View.VISIBLE);
                                mFrameView.setFrame(FrameFactory.createBlurFrameList(getContext()).get(0));
                                EditorViewFrame.this.mDispView.setVisibility(View.GONE);
                                EditorViewFrame.this.mFrameView.setVisibility(View.VISIBLE);
                                startGuiderAnimation();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        });
    }

    /**
     * Reverses the enter sequence, but the display view comes back at once, before the panels
     * slide out over 300 ms.
     */
    @Override
    public void startLeaveAnimation(final Animation.AnimationListener listener) {

        this.handler.post(new Runnable() {

            public void run() {
                EditorViewFrame.this.findViewById(R.id.editor_button_ba).setVisibility(View.GONE);
                EditorViewFrame.this.findViewById(R.id.face_point_image).setVisibility(View.GONE);
                EditorViewFrame.this.mFrameView.setVisibility(View.GONE);
                EditorViewFrame.this.mDispView.setVisibility(View.VISIBLE);

                Animation topAnim = new TranslateAnimation(0, 0, 0, -EditorViewFrame.this.topPanel.getHeight());
                topAnim.setDuration(300);
                EditorViewFrame.this.topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(0, 0, 0, EditorViewFrame.this.bottomPanel.getHeight());
                bottomAnim.setDuration(300);
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {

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
                EditorViewFrame.this.bottomPanel.startAnimation(bottomAnim);
                // A non-null caller listener replaces the empty listener set above, so the caller
                // learns when the bottom slide ends.
                if (null != listener) {
                    bottomAnim.setAnimationListener(listener);
                }
            }
        });
    }

    /**
     * The null check covers the case where initFrameView never ran because frameEnabled was false.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mFrameView) {
            mFrameView.onPause();
        }
    }

    /**
     * Resume is guarded the same way as pause, since mFrameView may never have been created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mFrameView) {
            mFrameView.onResume();
        }
    }
}
