/*
 * A full-screen dialog that plays a scripted demo of a manual beauty tool on a CourseView, picking
 * the script and the tab row from editType (17, 9 or 14). onPlay hides the play button, clears the
 * view, starts a zoom and posts a delayed ACTION_DELAY_DISPATCHACTION message. The handler turns
 * that message into timed touch Actions for CourseView, then flashes the before image twice and
 * finally resets or dismisses. Every step is a message on the one handler, so the dismiss listener
 * ends a run by removing all six message codes.
 */
package com.ixtanex.hz.selfportrait.editor.manual;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.base.OnResultListener;
import com.melnetor.faceeditor.R;
import com.melnetor.ui.CourseView;
import com.melnetor.util.ScreenSizeUtil;

public class CourseDialog extends Dialog {

    /**
     * Message codes for the handler. ACTION_DISPATCHACTION carries one CourseView.Action in obj
     * and is handled by the default branch.
     */
    public static final int ACTION_COMPARE = 1;
    public static final int ACTION_ERASER_WHITETEETH = 2;
    public static final int ACTION_COMPARE_CANCEL = 3;
    public static final int ACTION_RESET = 4;
    public static final int ACTION_DISPATCHACTION = 5;
    public static final int ACTION_DELAY_DISPATCHACTION = 6;

    /**
     * Chooses both the extra tabs in addItemViews and the demo script in onPlay and the handler.
     * Only 17, 9 and 14 have branches.
     */
    protected int editType;
    /**
     * 功能演示主控件
     */
    private CourseView mCourseView = null;
    /**
     * 对比按钮、对比白点和播放按钮，都是图片
     */
    protected ImageView compareView = null, compareDotView = null, playButton = null;

    /**
     * Tab row built by addItemViews. selectItem walks its children to mark the tab for the current
     * demo step.
     */
    protected LinearLayout itemLayout = null;

    /**
     * 对比动画结束的总次数
     */
    private int mCompareTime = 0;
    /**
     * Runs the demo as a chain of delayed messages. Compare flashes cycle: ACTION_COMPARE shows
     * the before image and queues CANCEL 1000 ms later. CANCEL hides it and bumps mCompareTime; an
     * odd count (1) queues another COMPARE and an even count (2) queues RESET. This gives two
     * flashes per run. The count is never cleared, but the parity check still gives two flashes on
     * a replay (3, then 4).
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COMPARE:
                    showCompare(true);
                    handler.sendEmptyMessageDelayed(ACTION_COMPARE_CANCEL, 1000);
                    break;
                case ACTION_ERASER_WHITETEETH:
                    onWhiteTeethEraser();
                    break;
                case ACTION_COMPARE_CANCEL:
                    showCompare(false);
                    mCompareTime++;
                    if (mCompareTime % 2 == 0) {
                        handler.sendEmptyMessageDelayed(ACTION_RESET, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(ACTION_COMPARE, 1000);
                    }
                    break;
                case ACTION_RESET:
                    // With mBoolEndToDismiss set, the run closes the dialog. Otherwise it returns
                    // to the idle state with the play button showing.
                    if (mBoolEndToDismiss) {
                        dismiss();
                    } else {
                        resetCourse();
                    }
                    break;
                case ACTION_DELAY_DISPATCHACTION: {
                    // 延迟拿出数组
                    CourseView.Action[] actions = null;
                    switch (msg.arg1) {
                        case 17: // 白牙
                            // arg2 is 1 for the teeth-brightening pass and 0 for the eraser pass
                            // that onWhiteTeethEraser posts afterwards.
                            actions = (msg.arg2 == 1) ? CourseView.actionsWhiteTeeth
                                    : CourseView.actionsEraserWhiteTeeth;
                            break;
                        case 9: // 亮眼
                            actions = CourseView.actionsBrightEyes;
                            break;
                        case 14: // 磨皮
                            actions = CourseView.actionsSoft;
                            break;
                    }

                    if (actions != null) {
                        long time = 0;
                        // 播放这数组
                        for (CourseView.Action action : actions) {
                            Message newMsg = Message.obtain();
                            newMsg.what = ACTION_DISPATCHACTION;
                            newMsg.obj = action;

                            // Each action is posted with its own action.time as the delay from
                            // now, not added to earlier delays. time ends as the last element's
                            // time, which is used to schedule the next step.
                            handler.sendMessageDelayed(newMsg, action.time);
                            time = action.time;
                        }

                        // The teeth script runs in two passes. After the first, the eraser pass
                        // starts 100 ms after the last action; every other script goes to the
                        // compare flashes 600 ms after its last action.
                        if (msg.arg1 == 17 && msg.arg2 == 1) {
                            // 美牙变身之后，再玩牙刷
                            handler.sendEmptyMessageDelayed(ACTION_ERASER_WHITETEETH, time + 100);
                        } else {
                            // 播放动画完毕后，点击对比图片
                            handler.sendEmptyMessageDelayed(ACTION_COMPARE, time + 600);
                        }
                    }
                    break;
                }
                default:
                    // Reached by ACTION_DISPATCHACTION. Any other unknown code would also land
                    // here and have its obj cast to an Action.
                    mCourseView.onTouchEvent((CourseView.Action) msg.obj);
                    break;
            }
        }
    };

    /**
     * 播放完动画后，是否退出播放页面
     *
     * @see CourseDialog#onPlay(boolean)
     */
    private boolean mBoolEndToDismiss = false;

    /**
     * 最后一个参数是editType
     */
    public CourseDialog(@NonNull Context context, int theme, int editType) {
        super(context, theme);
        init(context, editType);
    }

    public CourseDialog(@NonNull Context context, int editType) {
        // Uses the dialog theme from the library's resources when no theme is given.
        this(context, R.style.Theme_dialog, editType);
    }

    /**
     * The content view must be set before the findViewById calls, and itemLayout and editType must
     * be set before addItemViews reads them. The CourseView gets the before image, the after image
     * and the white touch dot, and starts in mode 1.
     */
    protected void init(Context context, int editType) {
        setCanceledOnTouchOutside(false);
        this.editType = editType;
        Resources res = context.getResources();
        setContentView(R.layout.dialog_manual_course);
        mCourseView = (CourseView) findViewById(R.id.courseview);
        Bitmap original = BitmapFactory.decodeResource(res, R.drawable.ic_course_beforebeauty);
        Bitmap side = BitmapFactory.decodeResource(res, R.drawable.ic_course_afterbeauty);
        Bitmap dot = BitmapFactory.decodeResource(res, R.drawable.ic_touch_whitedot);
        mCourseView.setBitmap(original, side, dot);
        mCourseView.setMode(1);

        itemLayout = (LinearLayout) findViewById(R.id.ll_courser_manualitem_layout);

        compareView = (ImageView) findViewById(R.id.iv_course_compare);
        compareDotView = (ImageView) findViewById(R.id.iv_course_compare_whitedot);
        compareDotView.setVisibility(View.GONE);
        playButton = (ImageView) findViewById(R.id.iv_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay(false);
            }
        });
        addItemViews(context);
        // Sizes the window to the full screen width and height reported by ScreenSizeUtil.
        Window w = getWindow();
        WindowManager.LayoutParams params = w.getAttributes();
        params.width = ScreenSizeUtil.getScreenWidth();
        params.height = ScreenSizeUtil.getScreenHeight();
        w.setAttributes(params);

        /**
         * 当dialog消失时移除消息队列中的所以动画演示项
         */
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing every code stops queued steps from driving the views after the dialog
                // is gone, including Actions already posted with long delays.
                if (handler != null) {
                    handler.removeMessages(ACTION_COMPARE);
                    handler.removeMessages(ACTION_ERASER_WHITETEETH);
                    handler.removeMessages(ACTION_COMPARE_CANCEL);
                    handler.removeMessages(ACTION_RESET);
                    handler.removeMessages(ACTION_DISPATCHACTION);
                    handler.removeMessages(ACTION_DELAY_DISPATCHACTION);
                }
            }
        });
    }

    protected void addItemViews(Context context) {
        Resources res = context.getResources();
        ColorStateList colorStateList = res.getColorStateList(R.color.color_textview);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each tab gets weight 1, so the tabs share the row's space equally.
        params.weight = 1;
        /**
         * 普通toolsbar
         */
        TextView moveView = createTab(context, colorStateList,
                R.string.string_editbeauty_manualmove,
                res.getDrawable(R.drawable.editor_beauty_manual_move_selector));
        moveView.setId(R.id.editor_beauty_manual_move);
        // The move tab starts selected, matching the first step of every demo.
        moveView.setSelected(true);
        TextView courseView = createTab(context, colorStateList,
                R.string.string_editbeauty_manualcourse,
                res.getDrawable(R.drawable.editor_beauty_manual_course_selector));
        courseView.setId(R.id.editor_beauty_manual_course);
        TextView eraserView = createTab(context, colorStateList,
                R.string.string_editbeauty_manualeraser,
                res.getDrawable(R.drawable.editor_beauty_manual_eraser_selector));
        eraserView.setId(R.id.editor_beauty_manual_eraser);

        /**
         * 特定功能的toolbar
         */
        itemLayout.addView(moveView, params);
        // Row order is move, then the tool tabs for this editType, then eraser, then course. Any
        // other editType gets only the three common tabs.
        switch (editType) {
            case 17: {
                TextView whiteteethView = createTab(context, colorStateList,
                        R.string.string_editbeauty_manualwhiteteeth,
                        res.getDrawable(R.drawable.edit_btn_teeth_white_select));
                whiteteethView.setId(R.id.editor_beauty_manual_whiteteeth);
                itemLayout.addView(whiteteethView, params);
                break;
            }
            case 14: {
                TextView smoothView = createTab(context, colorStateList,
                        R.string.string_editbeauty_manualsmooth,
                        res.getDrawable(R.drawable.edit_btn_skin_soft_select));
                smoothView.setId(R.id.editor_beauty_manual_smooth);
                TextView smootherView = createTab(context, colorStateList,
                        R.string.string_editbeauty_manualsmoother,
                        res.getDrawable(R.drawable.editor_beauty_manual_smoother_selector));
                smootherView.setId(R.id.editor_beauty_manual_smoother);
                itemLayout.addView(smoothView, params);
                itemLayout.addView(smootherView, params);
                break;
            }
            case 9: {
                TextView brightEyeView = createTab(context, colorStateList,
                        R.string.eye_bright,
                        res.getDrawable(R.drawable.edit_btn_eye_bright_select));
                brightEyeView.setId(R.id.editor_beauty_manual_brighteye);
                itemLayout.addView(brightEyeView, params);
                break;
            }
        }
        itemLayout.addView(eraserView, params);
        itemLayout.addView(courseView, params);
    }

    /**
     * The ColorStateList makes the text colour follow the selected state that selectItem sets. The
     * icon sits above the 10 dip label.
     */
    protected TextView createTab(Context context, ColorStateList colorStateList, int textId,
                                 Drawable drawable) {
        TextView textView = new TextView(context);
        textView.setTextColor(colorStateList);
        textView.setGravity(Gravity.CENTER);
        textView.setText(textId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return textView;
    }

    /**
     * Selects only the child whose id matches and clears all the others. If no child has that id,
     * for example a tab absent for this editType, nothing stays selected.
     */
    protected void selectItem(int id) {
        int childSize = itemLayout.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View childView = itemLayout.getChildAt(i);
            if (childView.getId() == id) {
                childView.setSelected(true);
            } else {
                childView.setSelected(false);
            }
        }
    }

    /**
     * Null checks allow the call even if init did not find the views. Showing the play button
     * again lets the user replay the demo.
     */
    protected void resetCourse() {
        if (mCourseView != null) {
            mCourseView.setMode(1);
            mCourseView.clear();
        }
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The compare button's selected state and the white dot mirror whether CourseView shows the
     * before image.
     */
    protected void showCompare(boolean isCompare) {
        if (isCompare) {
            mCourseView.showOriginal(true);
            compareView.setSelected(true);
            compareDotView.setVisibility(View.VISIBLE);
        } else {
            compareView.setSelected(false);
            mCourseView.showOriginal(false);
            compareDotView.setVisibility(View.GONE);
        }
    }

    /**
     * First pass of the teeth demo. The zoom to 1.8x is started now, and the white-teeth tab is
     * selected only when its callback reports true. The script itself is posted 1300 ms later with
     * arg2 = 1, which also makes the handler chain into the eraser pass.
     */
    public void onWhiteTeeth() {
        selectItem(R.id.editor_beauty_manual_move);
        mCourseView.setMode(1);
        mCourseView.clear();
        mCourseView.smoothToScale(800, 1.8f, new OnResultListener<Boolean>() {
            @Override
            public void onResultAttached(Boolean result) {
                if (result) {
                    selectItem(R.id.editor_beauty_manual_whiteteeth);
                }
            }
        });
        Message msg = Message.obtain();
        msg.what = ACTION_DELAY_DISPATCHACTION;
        msg.arg1 = editType;
        msg.arg2 = 1;
        handler.sendMessageDelayed(msg, 1300);
    }

    /**
     * Called by the handler after the teeth script. Mode 0 is set with no clear, so the brightened
     * result stays on screen. Its script, posted with arg2 = 0 after 1200 ms, leads to the compare
     * flashes.
     */
    public void onWhiteTeethEraser() {
        selectItem(R.id.editor_beauty_manual_eraser);
        mCourseView.setMode(0);
        Message msg = Message.obtain();
        msg.what = ACTION_DELAY_DISPATCHACTION;
        msg.arg1 = editType;
        msg.arg2 = 0;
        handler.sendMessageDelayed(msg, 1200);
    }

    /**
     * Same zoom-then-script pattern as onWhiteTeeth, selecting the bright-eye tab. arg2 is not set
     * because the handler ignores it for editType 9.
     */
    public void onBrightEyes() {
        selectItem(R.id.editor_beauty_manual_move);
        mCourseView.setMode(1);
        mCourseView.clear();
        mCourseView.smoothToScale(800, 1.8f, new OnResultListener<Boolean>() {
            @Override
            public void onResultAttached(Boolean result) {
                if (result) {
                    selectItem(R.id.editor_beauty_manual_brighteye);
                }
            }
        });
        Message msg = Message.obtain();
        msg.what = ACTION_DELAY_DISPATCHACTION;
        msg.arg1 = editType;
        handler.sendMessageDelayed(msg, 1300);
    }

    /**
     * Same pattern for editType 14, selecting the smooth tab and running actionsSoft.
     */
    public void onSoft() {
        selectItem(R.id.editor_beauty_manual_move);
        mCourseView.setMode(1);
        mCourseView.clear();
        mCourseView.smoothToScale(800, 1.8f, new OnResultListener<Boolean>() {
            @Override
            public void onResultAttached(Boolean result) {
                if (result) {
                    selectItem(R.id.editor_beauty_manual_smooth);
                }
            }
        });
        Message msg = Message.obtain();
        msg.what = ACTION_DELAY_DISPATCHACTION;
        msg.arg1 = editType;
        handler.sendMessageDelayed(msg, 1300);
    }

    /**
     * Stores whether the run should end by dismissing, which the handler reads at ACTION_RESET;
     * the play button's own click passes false. The play button is hidden before the switch, so an
     * editType with no branch leaves it hidden and schedules nothing.
     */
    public void onPlay(boolean boolEndToDismiss) {
        mBoolEndToDismiss = boolEndToDismiss;

        playButton.setVisibility(View.GONE);
        switch (editType) {
            case 17: {
                // 白牙演示效果
                onWhiteTeeth();
                break;
            }
            case 9: {
                // 眼部增光效果
                onBrightEyes();
                break;
            }
            case 14: {
                // 平滑效果演示
                onSoft();
                break;
            }
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }
}
