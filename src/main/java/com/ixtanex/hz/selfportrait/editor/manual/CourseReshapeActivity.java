/*
 * Plays a scripted touch demonstration of the manual reshape tool on a bundled sample picture. A
 * background thread posts message 5 once per recorded step. For each one the handler builds a
 * MotionEvent, scaled from a 1440-pixel-wide reference to the screen width, moves a white dot to
 * match, and passes the event to the GL view. After the UP step, messages 1, 3 and 4 switch
 * compare mode on and then off, then either finish the activity in autoplay mode or reset it so
 * Play can run again. Renderer work goes through queueEvent, while view changes happen on the main
 * thread.
 */
package com.ixtanex.hz.selfportrait.editor.manual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.base.OnResultListener;
import com.melnetor.faceeditor.R;
import com.melnetor.util.ScreenSizeUtil;
import com.cydelor.facetune.gles.EffectRender;
import com.cydelor.facetune.gles.GLTextureViewImpl;

public class CourseReshapeActivity extends Activity{
    /**
     * One recorded touch step. actionType uses MotionEvent codes (0 down, 2 move, 1 up), and
     * points holds x then y in a coordinate space 1440 pixels wide.
     */
    public class ACTION{
        long delay;//时间间隔
        int actionType;
        float[] points;

        public ACTION(long delay,int action,float... points){
            this.delay = delay;
            actionType = action;
            this.points = points;
        }

        /**
         * Both coordinates are scaled by screenWidth/1440, so y uses the width as well and the
         * aspect ratio is kept. The main layout's left and top are then subtracted. On a 1080-wide
         * screen, (1109, 1335) becomes (831.75, 1001.25) before that offset. The step needs at
         * least two values in points.
         */
        public MotionEvent getMotionEvent(float lefttopX, float lefttopY) {
            float x = points[0]*ScreenSizeUtil.getScreenWidth()/1440f-lefttopX;
            float y = points[1]*ScreenSizeUtil.getScreenWidth()/1440f-lefttopY;
            MotionEvent motionEvent = MotionEvent.obtain(TIME,TIME,actionType,x,y,0);
            return motionEvent;
        }
    }
    public static final String KEY_AUTO_PLAY = "autoplay";

    /**
     * Fixed value used as both the down time and the event time of every synthetic MotionEvent.
     */
    private final long TIME = 2018l;

    // 教程视图
    private GLTextureViewImpl mGLTextureView = null;
    private EffectRender effectRender = null;

    //底部对比视图
    protected ImageView compareView = null;
    protected ImageView compareDotView = null;
    protected ImageView playView = null;
    protected ImageView whiteDotView = null;
    protected LinearLayout tabLayout = null;
    /**
     * Chooses which middle tabs setupTabs builds. The value 25 adds the reshape and refine tabs
     * and leaves out the eraser tab.
     */
    protected int editMode = 25;

    private boolean mBoolAutoPlay = false;

    private View mViewMainLayout = null;
    /**
     * Posted 1300 ms after creation when autoplay is requested. onPause removes it so playback
     * cannot start after the screen is left.
     */
    private Runnable mRunnablePlay = new Runnable() {
        public void run() {
            onPlay();
        }
    };

    /**
     * Counts the compare-on phases in a run. Case 1 raises it to 1, and then case 3 sees an odd
     * count and moves on to case 4, so each run shows exactly one before/after flash.
     * resetPlayback sets it back to 0.
     */
    private int mCompareTime = 0;

    private static final int STATUS_NONE = 0;
    private static final int STATUS_MOVE = 1;
    /**
     * Set to STATUS_MOVE by move() and back to STATUS_NONE by the worker thread after its last
     * post. The handler moves and shows the white dot only while this is STATUS_MOVE.
     */
    private int mStatus = STATUS_NONE;
    private Thread mThreadMove = null;

    /**
     * Cursor into actionMove, which is never reset. Each run posts exactly actionMove.length
     * steps, so the modulo brings a later run back to the first DOWN step.
     */
    int actionIndex = 0;
    /**
     * Twenty-eight steps: one DOWN, 26 MOVEs drifting left and up, and one UP at the last MOVE
     * position. Only the UP step starts the compare sequence.
     */
    private ACTION[] actionMove = {
            new ACTION(0,0,1109,1335),
            new ACTION(242,2,1084.0645f,1325f),
            new ACTION(16,2,1081.8037f,1324f),
            new ACTION(34,2,1077.3676f,1324f),
            new ACTION(33,2,1071.6299f,1324f),
            new ACTION(34,2,1066.401f,1324f),
            new ACTION(17,2,1063.2556f,1323f),
            new ACTION(50,2,1053.6603f,1320f),
            new ACTION(20,2,1050.0721f,1319f),
            new ACTION(30,2,1044.4866f,1316.4866f),
            new ACTION(34,2,1040.0593f,1314.0593f),
            new ACTION(33,2,1034.5107f,1312.5107f),
            new ACTION(33,2,1031.0696f,1310.0696f),
            new ACTION(34,2,1027.2599f,1309f),
            new ACTION(34,2,1025f,1307.1016f),
            new ACTION(33,2,1023f,1304.5486f),
            new ACTION(33,2,1022f,1304.0487f),
            new ACTION(34,2,1021f,1302.2908f),
            new ACTION(33,2,1019.02765f,1301f),
            new ACTION(33,2,1017.5987f,1300f),
            new ACTION(34,2,1018f,1298.0306f),
            new ACTION(33,2,1015.6431f,1297f),
            new ACTION(34,2,1014.0263f,1295.0262f),
            new ACTION(33,2,1013f,1293.5f),
            new ACTION(33,2,1012f,1292.5f),
            new ACTION(34,2,1012f,1292f),
            new ACTION(33,2,1010.5f,1292f),
            new ACTION(41,1,1010.5f,1292f),
    };
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            // Message codes: 1 turns compare on, 3 turns it off, 4 ends the run, and 5 replays the
            // next touch step.
            switch (message.what) {
                case 1:
                    // Counted before compare is shown, so case 3 reads the updated parity.
                    mCompareTime++;
                    setCompareMode(true);
                    handler.sendEmptyMessageDelayed(3, 1000);
                    break;

                case 3:
                    setCompareMode(false);
                    // After the first compare phase the count is 1, which is odd, so the run ends
                    // after another second. An even count would loop back to case 1.
                    if (mCompareTime%2==1) {
                        handler.sendEmptyMessageDelayed(4, 1000);
                    }
                    else {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 4:
                    // Autoplay closes the tutorial. Otherwise the view is reset and the Play
                    // button is shown again.
                    if (mBoolAutoPlay) {
                        finish();
                    }
                    else {
                        resetPlayback();
                    }
                    break;
                case 5:
                    if (mGLTextureView != null) {
                        // Uses the main layout's current left and top, so the layout must already
                        // be placed for the offset to be meaningful.
                        MotionEvent motionEvent = actionMove[(actionIndex++) % actionMove.length].getMotionEvent(mViewMainLayout.getLeft(), mViewMainLayout.getTop());
                        if (mStatus == STATUS_MOVE) {
                            setWhiteDotMove(motionEvent.getX(), motionEvent.getY());
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                whiteDotView.setVisibility(View.VISIBLE);
                            }
                            else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                whiteDotView.setVisibility(View.INVISIBLE);
                                // Compare mode begins 600 ms after the finger lifts, which gives
                                // the reshape a moment on screen before the before/after toggle.
                                handler.sendEmptyMessageDelayed(1,600);
                            }
                        }
                        // The event is forwarded whether or not the status is STATUS_MOVE. The
                        // white dot only mirrors the touch during a run.
                        mGLTextureView.onTouch(mGLTextureView,motionEvent);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.ixtanex.hz.selfportrait.editor.manual.CourseReshapeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_manual_reshape_course);
        mViewMainLayout = findViewById(R.id.rl_mainlayout);
        mBoolAutoPlay = getIntent().getBooleanExtra(KEY_AUTO_PLAY, false);

        whiteDotView = (ImageView) findViewById(R.id.iv_whitedot_move);

        mGLTextureView = (GLTextureViewImpl) findViewById(R.id.texture_view);
        // The sample picture's own size sets up both the renderer and the view's picture size, so
        // the two stay the same.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_course_beforebeauty);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        effectRender = new EffectRender(width, height, bitmap, this);
        mGLTextureView.setIsCanTouch(true);
        mGLTextureView.setMoveFlag(true);
        mGLTextureView.setRenderer(effectRender);
        mGLTextureView.setPicSize(width, height);
        mGLTextureView.setHandler(handler);
        mGLTextureView.setEnabled(false);

        tabLayout = (LinearLayout) findViewById(R.id.ll_courser_manualitem_layout);
        compareView = (ImageView) findViewById(R.id.iv_course_compare);
        compareDotView = (ImageView) findViewById(R.id.iv_course_compare_whitedot);
        compareDotView.setVisibility(View.GONE);

        playView = (ImageView) findViewById(R.id.iv_play);
        playView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPlay();
            }
        });

        setupTabs();
        selectTab(R.id.editor_beauty_manual_reshape);

        // initReshape must run on the GL thread, so it is queued. It receives the inverse of the
        // view's scale.
        if (mGLTextureView!=null) {
            mGLTextureView.queueEvent(new Runnable() {
                public void run() {
                    if (effectRender != null) {
                        effectRender.initReshape(1.0f / mGLTextureView.getScale(), 0, 0);
                    }
                }
            });

            mGLTextureView.setMoveFlag(false);
        }
        // Autoplay starts the demonstration 1300 ms after creation, not immediately.
        if (mBoolAutoPlay) {
            handler.postDelayed(mRunnablePlay, 1300);
        }
    }

    /**
     * Marks only the child whose id equals tagid as selected and clears all the others. An id not
     * present leaves every tab unselected.
     */
    protected void selectTab(int tagid) {
        int tabnum = tabLayout.getChildCount();
        for (int i = 0; i < tabnum; i++) {
            View tab = tabLayout.getChildAt(i);
            if (tab.getId() == tagid) {
                tab.setSelected(true);
            }
            else {
                tab.setSelected(false);
            }
        }
    }

    /**
     * Adds tabs in this order: move, the mode tabs, the eraser unless editMode is 25, then the
     * course tab last. With 25 the result is move, reshape, refine, course. Each call appends new
     * views, so it is meant to run once per layout.
     */
    protected void setupTabs() {
        Resources res = getResources();

        ColorStateList colorsText = res.getColorStateList(R.color.color_textview);
        // One params object is shared by every tab, each with weight 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        //手绘移动
        TextView textView = createTab(colorsText, R.string.string_editbeauty_manualmove, res.getDrawable(R.drawable.editor_beauty_manual_move_selector));
        textView.setId(R.id.editor_beauty_manual_move);
        //手绘教程
        TextView textView2 = createTab(colorsText, R.string.string_editbeauty_manualcourse, res.getDrawable(R.drawable.editor_beauty_manual_course_selector));
        textView2.setId(R.id.editor_beauty_manual_course);

        tabLayout.addView(textView, params);

        // An editMode with no matching case adds no middle tabs, leaving move, eraser and course.
        switch (editMode) {
            case 14:
                TextView textView3 = createTab(colorsText, R.string.string_editbeauty_manualsmooth, res.getDrawable(R.drawable.edit_btn_skin_soft_select));
                textView3.setId(R.id.editor_beauty_manual_smooth);

                TextView textView4 = createTab(colorsText, R.string.string_editbeauty_manualsmoother, res.getDrawable(R.drawable.editor_beauty_manual_smoother_selector));
                textView4.setId(R.id.editor_beauty_manual_smoother);

                tabLayout.addView(textView3,params);
                tabLayout.addView(textView4, params);

                break;
            case 9:
                TextView textView5 = createTab(colorsText, R.string.eye_bright, res.getDrawable(R.drawable.edit_btn_eye_bright_select));
                textView5.setId(R.id.editor_beauty_manual_brighteye);

                tabLayout.addView(textView5,params);
                break;

            case 25:
                TextView textView6 = createTab(colorsText, R.string.edt_lbl_reshape_reshape, res.getDrawable(R.drawable.edit_btn_reshape_select));
                textView6.setId(R.id.editor_beauty_manual_reshape);

                TextView textView7 = createTab(colorsText, R.string.edt_lbl_reshape_refine, res.getDrawable(R.drawable.editor_beauty_manual_refine_selector));
                textView7.setId(R.id.editor_beauty_manual_refine);

                tabLayout.addView(textView6,params);
                tabLayout.addView(textView7,params);
                break;
            case 17:
                TextView textView8 = createTab(colorsText, R.string.string_editbeauty_manualwhiteteeth, res.getDrawable(R.drawable.edit_btn_teeth_white_select));
                textView8.setId(R.id.editor_beauty_manual_whiteteeth);

                tabLayout.addView(textView8,params);
                break;
        }

        //橡皮擦，（大眼，瘦脸不支持）
        if (editMode!=25) {
            TextView textView9 = createTab(colorsText, R.string.string_editbeauty_manualeraser, res.getDrawable(R.drawable.editor_beauty_manual_eraser_selector));
            textView9.setId(R.id.editor_beauty_manual_eraser);

            tabLayout.addView(textView9, params);
        }
        tabLayout.addView(textView2, params);
    }

    /**
     * Builds a tab with the icon drawn above centered 10 dip text. The ColorStateList lets the
     * text color follow the selected state that selectTab sets.
     */
    protected TextView createTab(ColorStateList colors, @StringRes int titleResid, Drawable icon) {
        TextView text = new TextView(this);
        text.setTextColor(colors);
        text.setGravity(Gravity.CENTER);
        text.setText(titleResid);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        text.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        return text;
    }

    public void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.ixtanex.hz.selfportrait.editor.manual.CourseReshapeActivity");
        super.onResume();

        if (mGLTextureView!=null) {
            mGLTextureView.onResume();
        }
    }

    /**
     * Removes the play runnable and every handler message code, so no queued step or compare
     * toggle runs after the pause. The activity then finishes, so the tutorial does not survive
     * leaving the screen.
     */
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(mRunnablePlay);
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.removeMessages(5);
        }

        if (mGLTextureView!=null) {
            mGLTextureView.onPause();
        }

        finish();
    }

    /**
     * Interrupts the worker thread and queues destroyEffect before the view's own onDestroy, so
     * the effect is released on the GL thread.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mThreadMove != null) {
            try {
                mThreadMove.interrupt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (mGLTextureView!=null) {
            mGLTextureView.queueEvent(new Runnable() {
                public void run() {
                    if (effectRender!=null) {
                        effectRender.destroyEffect();
                    }
                }
            });
            mGLTextureView.onDestroy();
        }
    }

    /**
     * Only delegates to the default dispatch and adds no touch handling.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Places the white dot at 0.9 times the event coordinates. An event at x = 800 gives a
     * translation of 720.
     */
    private void setWhiteDotMove(float x, float y) {
        whiteDotView.setTranslationX(x*0.9f);
        whiteDotView.setTranslationY(y*0.9f);
    }

    /**
     * Hides the Play button so it cannot start a second worker during a run. resetPlayback shows
     * it again.
     */
    public void onPlay() {
        playView.setVisibility(View.GONE);
        move(null);
    }

    /**
     * Clears the compare count, then on the GL thread cancels the effect and starts a fresh
     * reshape at the inverse scale. It then requests a render, clears the drawn path, and shows
     * Play.
     */
    protected void resetPlayback() {
        mCompareTime = 0;
        if (mGLTextureView!=null) {
            mGLTextureView.queueEvent(new Runnable() {
                public void run() {
                    if (effectRender!=null) {
                        effectRender.cancel();
                        effectRender.initReshape(1/mGLTextureView.getScale(), 0,0);
                    }
                }
            });
            mGLTextureView.requestRender();
            mGLTextureView.clearPath();
        }
        if (playView != null) {
            playView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends compare(1) or compare(0) to the renderer on the GL thread and requests a redraw. While
     * compare is on, the compare button is selected and its dot is shown. Nothing happens if the
     * GL view is null.
     */
    protected void setCompareMode(boolean mode) {
        if (mGLTextureView!=null) {
            if (mode) {
                mGLTextureView.queueEvent(new Runnable() {
                    public void run() {
                        if (effectRender!=null) {
                            effectRender.compare(1);
                        }
                    }
                });
                mGLTextureView.requestRender();

                compareView.setSelected(true);
                compareDotView.setVisibility(View.VISIBLE);
            }
            else{
                mGLTextureView.queueEvent(new Runnable() {
                    public void run() {
                        if (effectRender!=null) {
                            effectRender.compare(0);
                        }
                    }
                });
                mGLTextureView.requestRender();

                compareView.setSelected(false);
                compareDotView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a worker that posts one message 5 per entry in actionMove, waiting 35 ms on the
     * thread object between posts. It then sets the status back to STATUS_NONE and, if a listener
     * was given, reports true on the worker thread. onPlay passes null.
     */
    public void move(final OnResultListener<Boolean> listener) {
        mStatus = STATUS_MOVE;
        mThreadMove = new Thread("CourseReshapeActivityMove") {
            public void run() {
                for (int i = 0; i < actionMove.length; i++) {
                    // Only posts a message; the touch replay itself runs on the main thread in the
                    // handler.
                    handler.sendEmptyMessage(5);
                    synchronized(this) {
                        try {
                            this.wait(35);
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                mStatus = STATUS_NONE;
                if (listener != null) {
                    listener.onResultAttached(true);
                }
            }
        };

        mThreadMove.start();
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.ixtanex.hz.selfportrait.editor.manual.CourseReshapeActivity");
        super.onStart();
    }
}
