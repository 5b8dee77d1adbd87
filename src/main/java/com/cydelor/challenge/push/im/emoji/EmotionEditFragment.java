/*
 * Builds a chat input bar with a text field, a four-page emoji grid, a hold-to-talk voice button,
 * and a button that either reports an image request or sends text, all reported through
 * OnEditFragmentListener. onCreateView inflates the layout, wires every widget in initViews, then
 * builds an EmotionKeyboard that switches between the soft keyboard and the emoji panel. A
 * touch-down on the voice button creates a new RecordManager and starts a self-reposting timer
 * runnable. The touch listener and the timer share recordManager, mIsRecording, recordStartTime
 * and mInCancel to decide when to start, pause, resume, finish, fail or cancel a recording.
 */
package com.cydelor.challenge.push.im.emoji;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.record.RecordManager;
import com.cydelor.challenge.push.im.ui.ExpressionCache;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 表情编辑界面
 */
public class EmotionEditFragment extends BaseFragment {

    /** UI Variables */
    IndicatorView indicatorView;
    /**
     * Toggles between text mode and voice mode; it shows the record icon in text mode and the
     * keyboard icon in voice mode.
     */
    private ImageView ivRecordOrKeyboard;
    /**
     * Hold-to-talk button, visible only in voice mode; its touch listener drives the whole
     * recording.
     */
    private TextView tvRecord;
    ViewPager viewPager;
    /** Key board Variable */
    private EmotionKeyboard mEmotionKeyboard;
    /**
     * Area handed to EmotionKeyboard; null until bindToContentView is called.
     */
    private View contentView;
    private ImageView ivEmotion;
    private ClipboardEditText etInput;
    /**
     * Shows the image icon while the input is blank and the send icon otherwise; mIsImage tracks
     * which one.
     */
    private ImageView ivSendOrImage;
    private RelativeLayout emotionView;
    /** Listener */
    public OnEditFragmentListener mListener;
    private View mRootView;
    /**
     * True while the input is empty or holds only spaces and newlines, so a tap calls onImageClick
     * instead of onSend.
     */
    private boolean mIsImage = true;
    /**
     * True in text mode, meaning the next tap on ivRecordOrKeyboard switches to voice mode; false
     * in voice mode.
     */
    private boolean mIsVoice = true;

    /**
     * Replaced on every touch-down of the voice button, so it is null until the first press and
     * afterwards refers to the latest recording.
     */
    RecordManager recordManager;
    ExpressionPagerAdapter expressionPagerAdapter;
    /**
     * Sent as the state value of the analytics event logged when switching to voice mode.
     */
    private int mChatType;

    /**
     * Reaching this length only shows a toast in afterTextChanged; the text itself is not cut.
     */
    private static final int MAX_MESSAGE_SIZE = 500;
    /**
     * Set on touch-down and cleared on release, on cancel, and by the timer when the recording
     * finishes or fails. The timer stops reposting itself once it is false.
     */
    private boolean mIsRecording = false;
    /**
     * Y coordinate at touch-down; a later Y more than 20dp above it counts as sliding up to
     * cancel.
     */
    float recordStartY = 0f;
    /**
     * Time of touch-down; the timer waits until 500 ms after it before starting the recorder.
     * Reset to 0 on release and cancel.
     */
    long recordStartTime = 0;
    /**
     * Handed to each new RecordManager at touch-down.
     */
    private String fileTag = "";

    /**
     * True while the finger is in the slide-up cancel zone; forwarded to onRecording on each
     * progress report.
     */
    private boolean mInCancel = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_edit_with_emoji, container, false);
        // initViews must run first because the keyboard builder below needs emotionView, etInput
        // and ivEmotion. The builder receives whatever mListener holds at this moment, so
        // setListener has to be called before the view is created for the keyboard to get it.
        initViews();
        //对整个EmotionKeyboard进行绑定
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setEmotionView(emotionView)//绑定表情面板
                .bindToContent(contentView)//绑定内容view
                .bindToEditText(etInput)//判断绑定那种EditView
                .bindToEmotionButton(ivEmotion)//绑定表情按钮
                .bindListener(mListener)//界面交互
                .build();
        return mRootView;
    }

    /**
     * Works before or after onCreateView: the view is stored for the keyboard build, and if the
     * keyboard already exists it is bound directly.
     */
    public void bindToContentView(View content) {
        contentView = content;
        if (mEmotionKeyboard != null) {
            mEmotionKeyboard.bindToContent(contentView);
        }
    }

    public void setChatType(int type) {
        mChatType = type;
    }

    /** 初始化时绑定控件 */
    protected void initViews() {
        etInput = mRootView.findViewById(R.id.et_input_text);
        ivRecordOrKeyboard = mRootView.findViewById(R.id.iv_record_and_keyboard);
        tvRecord = mRootView.findViewById(R.id.tv_input_voice);
        ivSendOrImage = mRootView.findViewById(R.id.iv_send_or_image);

        emotionView = mRootView.findViewById(R.id.rl_expression_view);
        ivEmotion = mRootView.findViewById(R.id.iv_expression);

        viewPager = mRootView.findViewById(R.id.vp_expression);
        indicatorView = mRootView.findViewById(R.id.idv_index);
        // Four dots, one per emoji page added to the pager below; onPageSelected keeps the
        // highlighted dot in step with the page.
        indicatorView.setSize(4);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each page is a 7-column grid over its own EmotionGridViewAdapter page index, 0 to 3.
        // With 28 cells per page that gives four rows. All four click listeners hand the grid's
        // adapter to onEmojiItemClick.
        GridView gridView = new GridView(getContext());
        gridView.setGravity(Gravity.CENTER);
        gridView.setNumColumns(7);
        EmotionGridViewAdapter adapter = new EmotionGridViewAdapter(getContext(), 0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmotionGridViewAdapter) {
                    onEmojiItemClick(position, (EmotionGridViewAdapter) adapter);
                }
            }
        });
        gridView.setAdapter(adapter);

        GridView gridView1 = new GridView(getContext());
        gridView1.setGravity(Gravity.CENTER);
        gridView1.setNumColumns(7);
        EmotionGridViewAdapter adapter1 = new EmotionGridViewAdapter(getContext(), 1);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmotionGridViewAdapter) {
                    onEmojiItemClick(position, (EmotionGridViewAdapter) adapter);
                }
            }
        });
        gridView1.setAdapter(adapter1);

        GridView gridView2 = new GridView(getContext());
        gridView2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView2.setGravity(Gravity.CENTER);
        gridView2.setNumColumns(7);
        EmotionGridViewAdapter adapter2 = new EmotionGridViewAdapter(getContext(), 2);
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmotionGridViewAdapter) {
                    onEmojiItemClick(position, (EmotionGridViewAdapter) adapter);
                }
            }
        });
        gridView2.setAdapter(adapter2);

        GridView gridView3 = new GridView(getContext());
        gridView3.setGravity(Gravity.CENTER);
        gridView3.setNumColumns(7);
        EmotionGridViewAdapter adapter3 = new EmotionGridViewAdapter(getContext(), 3);
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmotionGridViewAdapter) {
                    onEmojiItemClick(position, (EmotionGridViewAdapter) adapter);
                }
            }
        });
        gridView3.setAdapter(adapter3);

        // List order sets pager positions 0 to 3, the same order as the adapter page indices.
        List<View> list = new ArrayList<>();
        list.add(0, gridView);
        list.add(1, gridView1);
        list.add(2, gridView2);
        list.add(3, gridView3);

        expressionPagerAdapter =  new ExpressionPagerAdapter(list);
        viewPager.setAdapter(expressionPagerAdapter);

        etInput.setVisibility(View.VISIBLE);
        ivRecordOrKeyboard.setVisibility(View.VISIBLE);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank means empty after removing spaces and newlines. For example, two spaces
                // and a newline strip to an empty string and keep the image icon, while a space
                // followed by a letter switches to the send icon.
                if (s.length() == 0 || StringUtils.isEmpty(s.toString().replace(" ", "").replace("\n", ""))){
                    ivSendOrImage.setImageResource(R.drawable.selector_image);
                    mIsImage = true;
                } else {
                    mIsImage = false;
                    ivSendOrImage.setImageResource(R.drawable.selector_send_message);

                    // Toasts on every change while the text is at or above 500 characters,
                    // including deletions that still leave 500 or more.
                    if (s.length() >= MAX_MESSAGE_SIZE) {
                        ToastUtils.showShortToast(mRootView.getContext(), UIUtils.getString(mRootView.getContext(), R.string.toast_message_too_long));
                    }
                }
            }
        });

        ivRecordOrKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode switches are ignored while the recorder reports status code 2; the same
                // guard sits on the emoji and send buttons.
                if (recordManager != null && recordManager.getStatCode() == 2) {
                    return;
                }
                onRecorderClick();
            }
        });

        tvRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    // Touch-down creates a fresh recorder, reports onRecordCreate and starts the
                    // timer, which starts the recorder itself only after 500 ms. mInCancel is
                    // cleared for the new press.
                    case MotionEvent.ACTION_DOWN:
                        recordStartTime = System.currentTimeMillis();
                        recordStartY = event.getY();
                        recordManager = new RecordManager(fileTag);
                        mIsRecording = true;
                        if (mListener != null){
                            mListener.onRecordCreate();
                        }
                        startTimer();
                        tvRecord.setText(R.string.text_release_to_send);
                        tvRecord.setBackgroundResource(R.drawable.background_half_round_corner_gray_half);
                        mInCancel = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // sliding up far enough pauses the recording, sliding back resumes it
                        mInCancel = (recordStartY - event.getY() - UIUtils.dp2px(getContext(), 20.0F)) > 0;
                        if (mInCancel){
                            if (recordManager.getStatCode() == 2){
                                recordManager.pauseRecorder();
                            }
                        } else {
                            if (recordManager.getStatCode() == 6){
                                recordManager.resumeRecorder();
                            }
                        }
                        break;
                    // The system took the gesture away: the recording is dropped without any slide
                    // check, and the button text and background return to idle.
                    case MotionEvent.ACTION_CANCEL:
                        recordStartTime = 0;
                        mIsRecording = false;
                        recordManager.cancelRecorder();
                        mListener.onRecordCanceled();
                        tvRecord.setText(R.string.text_hold_to_talk);
                        tvRecord.setBackgroundResource(R.drawable.background_half_round_corner_gray);
                        break;
                    case MotionEvent.ACTION_UP:
                        recordStartTime = 0;
                        // Captured before clearing, because the timer clears mIsRecording when the
                        // recording has already ended or failed. In that case, and when no
                        // listener is set, the release only resets the button.
                        boolean wasRecording = mIsRecording;
                        mIsRecording = false;
                        tvRecord.setText(R.string.text_hold_to_talk);
                        tvRecord.setBackgroundResource(R.drawable.background_half_round_corner_gray);
                        if (mListener != null && wasRecording){
                            // The release checks run in order. Releasing more than 20dp above the
                            // start cancels the recording. A recorder failure, status code 3, or a
                            // record time of 0 or less reports onRecordFail. Only otherwise is the
                            // file delivered through onRecordEnd. Each path stops or cancels the
                            // recorder before notifying.
                            if (recordStartY - event.getY() > UIUtils.dp2px(getContext(), 20.0F)) {
                                recordManager.cancelRecorder();
                                mListener.onRecordCanceled();
                            } else if (recordManager.isReCordFail()){
                                recordManager.stopRecorder();
                                mListener.onRecordFail(recordManager.getFailCode());
                            } else {
                                if (recordManager.getStatCode() == 3 || recordManager.getRecordTime()<=0) {
                                    recordManager.stopRecorder();
                                    mListener.onRecordFail(recordManager.getFailCode());
                                } else {
                                    recordManager.stopRecorder();
                                    mListener.onRecordEnd(recordManager.getRecordTime(), recordManager.getRecorderFile());
                                }
                            }
                        }
                        break;
                }

                // Returning true for every action, ACTION_DOWN included, is what makes the view
                // receive the MOVE and UP events of the same gesture.
                return true;
            }
        });

        ivEmotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordManager != null && recordManager.getStatCode() == 2) {
                    return;
                }

                // Opening emojis from voice mode first restores text mode, so the input that the
                // panel feeds is visible.
                if (tvRecord.getVisibility() == View.VISIBLE) {
                    tvRecord.setVisibility(View.GONE);
                    etInput.setVisibility(View.VISIBLE);
                    ivRecordOrKeyboard.setImageResource(R.drawable.selector_record);
                    mIsVoice = true;
                }

                mEmotionKeyboard.OnEmotionClick();

                if (mListener != null) {
                    mListener.onEditTextTouch();
                }
            }
        });

        ivSendOrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordManager != null && recordManager.getStatCode() == 2) {
                    return;
                }

                if (mListener != null) {
                    if (mIsImage) {
                        mListener.onImageClick();
                    } else {
                        // Emoji in the input go through ExpressionUtils.StringToUnicode before
                        // sending. Clearing the text afterwards fires afterTextChanged, which
                        // turns the button back to the image icon. The input is cleared only when
                        // a listener is set.
                        mListener.onSend(ExpressionUtils.StringToUnicode(etInput.getText().toString()));
                        etInput.setText("");
                    }
                }
            }
        });
    }

    /**
     * Toggles input mode according to mIsVoice. Entering voice mode needs both permissions.
     * Because of the || short circuit, the storage permission is requested only when the audio one
     * returns true, and either refusal leaves the mode unchanged and shows a toast.
     */
    private void onRecorderClick() {
        if (mIsVoice) {
            if (!PackageUtils.requestPermission(getActivity(), Manifest.permission.RECORD_AUDIO, 1) ||
                    !PackageUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)){
                ToastUtils.showShortToast(getContext(), R.string.toast_request_permission);
            } else {
                // Voice mode hides the text input, the soft keyboard and the emoji panel, resets
                // the emoji button icon, then logs an analytics event carrying the chat type.
                tvRecord.setVisibility(View.VISIBLE);
                etInput.setVisibility(View.GONE);
                ivRecordOrKeyboard.setImageResource(R.drawable.selector_keyboard);
                mEmotionKeyboard.hideSoftInput();
                mEmotionKeyboard.hideEmotionLayout(false);
                ivEmotion.setImageResource(R.drawable.selector_emoji);
                mIsVoice = false;

                HashMap<String, String> stringMap = new HashMap<>();
                stringMap.put("state", String.valueOf(mChatType));
                stringMap.put("from", "voice_btn");
                SelfieRouterInterface.onEvent("chat_chat_user_click", stringMap);
            }
        } else {
            // Back to text mode: the soft keyboard opens for the input and onEditTextTouch is
            // reported.
            tvRecord.setVisibility(View.GONE);
            etInput.setVisibility(View.VISIBLE);
            ivRecordOrKeyboard.setImageResource(R.drawable.selector_record);
            mEmotionKeyboard.showSoftInput();
            mIsVoice = true;

            if (mListener != null) {
                mListener.onEditTextTouch();
            }
        }
    }

    /**
     * Holds the latest timer runnable. Each startTimer replaces it, so a runnable still queued
     * from an earlier press finds timer != this and stops.
     */
    private Runnable timer = null;
    /**
     * Runs the new runnable once right away on touch-down; after that it reposts itself on the
     * main thread until mIsRecording is false or the listener is null.
     */
    private void startTimer(){
        timer = new Runnable(){
            @Override
            public void run() {
                if (mListener != null && timer == this && mIsRecording) {
                    LogUtils.d("timer", recordManager.isFail()+"   "+ mIsRecording +" "+recordManager.getRecordTime());

                    // The checks run in order. A recorder failure ends everything. A record time
                    // of 30 or more stops and delivers the file. Status code 0 with 500 ms passed
                    // since touch-down starts the recorder. Otherwise progress is reported at
                    // status code 2 and the check repeats in 200 ms. Example: press at t=0; the
                    // runs at 0, 200 and 400 ms fall below 500 and repost, so the recorder starts
                    // on the run near 600 ms, and the next check follows 500 ms later.
                    if (recordManager.isFail()){
                        mIsRecording = false;
                        mListener.onRecordFail(recordManager.getFailCode());
                        recordManager.stopRecorder();
                    } else if (mIsRecording) {
                        if (recordManager.getRecordTime() >= 30) {
                            mIsRecording = false;
                            recordManager.stopRecorder();
                            mListener.onRecordEnd(recordManager.getRecordTime(), recordManager.getRecorderFile());
                        } else if (recordManager.getStatCode() == 0 && System.currentTimeMillis() - recordStartTime >= 500){
                            recordManager.startRecorder();
                            mListener.onRecordStart();
                            UIUtils.postToMain(timer, 500);
                        } else {
                            if (recordManager.getStatCode() == 2) {
                                mListener.onRecording(recordManager.getRecordTime(), mInCancel);
                            }
                            LogUtils.d("timer", recordManager.getRecordTime());
                            UIUtils.postToMain(timer, 200);
                        }
                    }
                }
            }
        };

        timer.run();
    }

    /**
     * Position 27, the last of the 28 cells, acts as delete on every page. It sends a single DEL
     * key-down to the input, which removes text as a backspace key would.
     */
    private void onEmojiItemClick(int position, EmotionGridViewAdapter emotionGridViewAdapter) {
        if (position == emotionGridViewAdapter.getCount() - 1) {
            etInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (position < ExpressionCache.icon.length) {
            String expression = emotionGridViewAdapter.getItem(position);
            // Logged for every cell that gets this far, including the blank ones that return an
            // empty string.
            SelfieRouterInterface.onEvent("social_chat_emoji_item_click", "value", expression);
            if (!StringUtils.isEmpty(expression)) {
                int index = etInput.getSelectionStart();
                StringBuilder builder = new StringBuilder(etInput.getText().toString());
                // The emoji string is inserted at the selection start and the whole text is
                // re-rendered. The cursor then moves past the insert by its UTF-16 length, for
                // example from 2 to 4 for a code point that needs a surrogate pair.
                builder.insert(index, expression);
                etInput.setText(ExpressionUtils.unicodeToImage(mRootView.getContext(), etInput, builder.toString()));
                etInput.setSelection(index + expression.length());
            }
        }
    }

    /**
     * Delegates to the emotion keyboard, so it needs onCreateView to have built it.
     */
    public boolean isInterceptBackPress() {
        return mEmotionKeyboard.interceptBackPress();
    }

    /**
     * A voice press reports onRecordCreate on touch-down, onRecordStart when the recorder starts
     * after 500 ms, and onRecording every 200 ms while status code 2 holds. It ends with
     * onRecordEnd, onRecordFail or onRecordCanceled.
     */
    public interface OnEditFragmentListener {
        void onSend(String s);
        void onImageClick();
        void onEmojiClick();
        void onEditTextTouch();
        void onRecordCreate();
        void onRecordStart();
        void onRecording(int second, boolean mInCancel);
        void onRecordEnd(int second, final String file);
        void onRecordFail(int code);
        void onRecordCanceled();
    }

    public void setListener(OnEditFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Read at each touch-down, so a new tag applies from the next recording on.
     */
    public void setFileTag(String tag) {
        this.fileTag = tag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the recorder from the latest press when the view goes away.
        if (recordManager != null) {
            recordManager.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback through the static RecordManager player whenever the fragment pauses.
        RecordManager.stopPlayer();
    }
}
