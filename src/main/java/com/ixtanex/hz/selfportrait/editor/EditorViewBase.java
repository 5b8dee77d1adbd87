/*
 * Builds the frame shared by every editing tool and leaves the work to overridable hooks. The
 * constructor inflates the layout, looks up every view and hooks up the compare button. The host
 * then passes its handler through setHandler and drives showing, saving, back and the panel
 * animations. Saving bakes the engine's result into the edit history before switching back to the
 * main screen, while back discards it with an engine reset. Every message and posted animation
 * goes through the host's handler, so setHandler must run before any button is pressed or any
 * animation is started.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.base.ResourceInfo;
import com.melnetor.faceeditor.R;
import com.melnetor.selfie.AppConfig;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

import java.util.List;

/**
 * A screen of the editor: the picture on a FacePointDisplayView between a top panel (cancel,
 * title, confirm) and a bottom panel that each tool fills. The tools were written against
 * several names for the same things; each group of names below is one thing.
 * <ul>
 * <li>Fields: every alias of a group holds the same object.</li>
 * <li>Hooks: the names of one hook call each other in a chain that ends in the default, so a
 * tool that overrides any one of them is called once wherever the chain is entered.</li>
 * </ul>
 * Messages to the host's handler: 12291 (arg1 = tool, 0 the main screen) switches, 12294 is
 * cancel (the host's back), 28673 hides the percent text.
 */
public class EditorViewBase extends RelativeLayout {
    /** The engine. */
    protected EditEngine mEngine, mEditEngine, editEngine, engine, editWidget;
    /** The host's handler, set by setHandler. */
    protected Handler mHandler, mEditorHandler, handler;
    protected Context mContext, context;
    /** True when the picture is loaded already and the tool applies itself at once. */
    protected final boolean mApplyEffect, mShowImage, isNewPage, frameEnabled, isEditMode, mImageLoaded, restoring;
    /**
     * The tool number; 0 means the main screen, which changes what back and compare do.
     */
    protected int mMode;
    protected AppConfig app;

    /** The panel each tool inflates its controls into. */
    protected ViewGroup mBottomPanel, bottomPanel, contentContainer;
    protected ViewGroup mTopPanel, topPanel;
    /** The before/after button. */
    protected View mCompareView, compareView, mOriginalButton, resetButton;
    protected View sidePanel, bottomBar, addButton, mFacePointImage, mFadeView, mFilterSeekLayout;
    protected SeekBar mStrengthBar;
    protected ImageView previousView, nextView;
    public FacePointDisplayView mDispView;
    public TextView mPercentTxt;
    protected Uri mUri = null;

    public EditorViewBase(Context context, AttributeSet attrs) {
        // Inflating from XML supplies no engine, so this passes a null engine, applies at once and
        // takes mode 0.
        this(context, null, attrs, true, 0);
    }

    public EditorViewBase(Context context, EditEngine editEngine, boolean applyNow, int mode) {
        this(context, editEngine, null, applyNow, mode);
    }

    private EditorViewBase(Context context, EditEngine editEngine, AttributeSet attrs, boolean applyNow, int mode) {
        super(context, attrs);
        // Each alias group is assigned in a single chain, so its names cannot start out pointing
        // at different objects.
        this.mContext = this.context = context;
        this.mEngine = this.mEditEngine = this.editEngine = this.engine = this.editWidget = editEngine;
        this.mApplyEffect = this.mShowImage = this.isNewPage = this.frameEnabled = this.isEditMode
                = this.mImageLoaded = this.restoring = applyNow;
        this.mMode = mode;
        this.app = AppConfig.getInstance();

        // This runs an overridable hook from the constructor, so a subclass override executes
        // before that subclass's own field initializers; every findViewById below depends on the
        // layout it inflates.
        inflateBaseLayout();
        mTopPanel = topPanel = (ViewGroup) findViewById(R.id.editor_panel_top);
        mBottomPanel = bottomPanel = contentContainer = (ViewGroup) findViewById(R.id.editor_panel_bottom);
        mCompareView = compareView = mOriginalButton = resetButton = findViewById(R.id.editor_button_ba);
        sidePanel = findViewById(R.id.editor_side_panel);
        bottomBar = findViewById(R.id.editor_bottom_bar);
        addButton = findViewById(R.id.editor_button_add);
        mFacePointImage = findViewById(R.id.face_point_image);
        mFadeView = findViewById(R.id.editor_fade_view);
        mFilterSeekLayout = findViewById(R.id.editor_filter_seek_layout);
        mStrengthBar = (SeekBar) findViewById(R.id.editor_strength_bar);
        mDispView = (FacePointDisplayView) findViewById(R.id.editor_display_view);
        mPercentTxt = (TextView) findViewById(R.id.editor_percent_txt);
        mDispView.setEditEngine(editEngine);

        // Returning true claims the whole gesture, which is what delivers the later UP or CANCEL;
        // a press ended by cancel also restores the edit picture.
        mCompareView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    setOriginal(true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    setOriginal(false);
                }
                return true;
            }
        });
        // A tool opened before its picture is loaded keeps its controls hidden until
        // startFaceBeauty reaches showEditor.
        if (!applyNow) {
            mBottomPanel.setVisibility(INVISIBLE);
        }
    }

    // ---- layout: inflateBaseLayout -> inflateContent ----

    protected void inflateBaseLayout() {
        inflateContent();
    }

    protected void inflateContent() {
        inflate(getContext(), R.layout.editor_view_base, this);
    }

    // ---- buttons: initButtons -> initActionButtons -> initButtonListeners -> bindButtons ----

    protected void initButtons() {
        initActionButtons();
    }

    protected void initActionButtons() {
        initButtonListeners();
    }

    protected void initButtonListeners() {
        bindButtons();
    }

    /** Cancel asks the host to go back; confirm saves. */
    protected void bindButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mHandler must already be set by setHandler when this is clicked.
                mHandler.sendEmptyMessage(12294);
            }
        });
        findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Cancel and confirm get their listeners only when one of the button chain's entries is
     * called; the constructor calls none of them.
     */
    protected void initBottomPanel() {
        initButtons();
    }

    protected void initPanel() {
        initButtons();
    }

    protected void setupPanels() {
        initButtons();
    }

    // ---- show, once the picture is there: showCropPanel -> ... -> showEditor ----

    /** Called by the host when the tool was opened before the picture was loaded. */
    public void startFaceBeauty() {
        showCropPanel();
    }

    protected void showCropPanel() {
        onPanelShown();
    }

    protected void onPanelShown() {
        showPanel();
    }

    protected void showPanel() {
        showFrameEditor();
    }

    protected void showFrameEditor() {
        onShow();
    }

    protected void onShow() {
        showEditor();
    }

    protected void showEditor() {
        // This is the whole default for showing; a subclass that overrides an earlier link in the
        // chain without calling super never reaches it.
        mBottomPanel.setVisibility(VISIBLE);
        mDispView.invalidate();
    }

    // ---- save: save -> checkPurchaseBeforeSave -> saveState -> onSaveState -> confirmFrame ----

    protected void save() {
        checkPurchaseBeforeSave();
    }

    protected void checkPurchaseBeforeSave() {
        saveState();
    }

    protected void saveState() {
        onSaveState();
    }

    protected void onSaveState() {
        confirmFrame();
    }

    /**
     * A modified result (the edit bitmap with its stamps) becomes the source of a new step in the
     * history and the host goes back to the main screen; an unmodified one is a cancel.
     */
    protected void confirmFrame() {
        // isModified is always true in this class, so only a tool that overrides it can turn
        // confirm into a cancel.
        if (isModified()) {
            // Loading the rendered result first makes the history step and the edit bitmap the
            // same picture.
            mEngine.loadImage(mEngine.saveToBitmap());
            EditorHistory.getInstance().addHistory(mEngine.getEditBitmap().getBitmap());
            onSave();
            // arg1 0 returns to the main screen; arg2 is -1 here and 0 when leaving through back.
            mHandler.sendMessage(Message.obtain(mHandler, 12291, 0, -1));
        } else {
            mHandler.sendEmptyMessage(12294);
        }
        // This runs after the host has been messaged, on both the save path and the cancel path.
        onFinishEdit();
    }

    /** Told when the result is saved (into the history, or by the host into a file). */
    public void onSave() {
    }

    protected void onFinishEdit() {
    }

    public boolean isModified() {
        return true;
    }

    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        return null;
    }

    // ---- leave: onExit -> onLeave ----

    protected void onExit() {
        onLeave();
    }

    protected void onLeave() {
    }

    /**
     * Back in a tool drops what it drew and returns to the main screen; on the main screen back
     * is the host's. A zoomed picture is first zoomed out.
     */
    public boolean onBackPressed() {
        if (mDispView.onBackPressed()) {
            return true;
        }
        // On the main screen back is not consumed, so the host's own back handling runs.
        if (mMode == 0) {
            return false;
        }
        onExit();
        // Resetting the engine throws away the tool's unsaved changes before the switch message is
        // sent.
        mEngine.reset();
        mHandler.sendMessage(Message.obtain(mHandler, 12291, 0, 0));
        return true;
    }

    // ---- compare ----

    /** While pressed, the picture as it was before this screen's changes is shown. */
    protected void setOriginal(boolean original) {
        mCompareView.setBackgroundResource(original ? R.drawable.but_original_pressed : R.drawable.but_original_normal);
        // Passing null ends the comparison and brings back the edit bitmap with its stamps; the
        // history is told whether this is the main screen (mMode 0).
        mDispView.showOriginal(original ? EditorHistory.getInstance().original(mMode == 0) : null);
    }

    // ---- host calls ----

    public void setHandler(Handler h) {
        mHandler = mEditorHandler = handler = h;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.editor_title)).setText(resId);
    }

    /** Fades the picture in once the host has loaded it. */
    public void startDisplayViewAnim() {
        // Making the view visible before the fade is what lets the 300 ms fade-in be seen.
        mDispView.setVisibility(VISIBLE);
        mDispView.invalidate();
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        mDispView.startAnimation(fadeIn);
    }

    public void startPercentPushOnAnim() {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        mPercentTxt.startAnimation(fadeOut);
        // The text is marked GONE as soon as the fade starts, so it stops taking layout space.
        mPercentTxt.setVisibility(GONE);
    }

    public void whetherFaceDetected(boolean detected) {
        mFacePointImage.setVisibility(detected ? VISIBLE : GONE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }

    public void startEnterAnimation() {
        // Posting runs this later on the host handler's thread, after the current work, so the
        // panel heights below are read from a finished layout rather than a possibly unmeasured 0.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDispView.invalidate();
                // Each panel slides in from its own height beyond its edge: the top one from
                // above, the bottom one from below, both over 300 ms.
                Animation top = new TranslateAnimation(0, 0, -mTopPanel.getHeight(), 0);
                top.setDuration(300);
                mTopPanel.startAnimation(top);
                Animation bottom = new TranslateAnimation(0, 0, mBottomPanel.getHeight(), 0);
                bottom.setDuration(300);
                mBottomPanel.startAnimation(bottom);
            }
        });
    }

    public void startLeaveAnimation(final Animation.AnimationListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Animation top = new TranslateAnimation(0, 0, 0, -mTopPanel.getHeight());
                top.setDuration(300);
                mTopPanel.startAnimation(top);
                Animation bottom = new TranslateAnimation(0, 0, 0, mBottomPanel.getHeight());
                bottom.setDuration(300);
                // Only the bottom animation carries the listener; both last 300 ms, so its end
                // marks the end of the whole leave.
                if (listener != null) {
                    bottom.setAnimationListener(listener);
                }
                mBottomPanel.startAnimation(bottom);
            }
        });
    }
}
