/*
 * A builder-style helper: with, then the bind and set calls, then build, which starts with the
 * panel hidden and the keyboard closed. After that, OnEmotionClick, touches on the text field and
 * interceptBackPress switch between the two. They change the panel's visibility and ask
 * InputMethodManager to show or hide the keyboard. The listener is told of emoji clicks and field
 * touches.
 */
package com.cydelor.challenge.push.im.emoji;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches the chat input between the soft keyboard and the emoji panel: one of them shows at a
 * time, under the content view.
 */
public class EmotionKeyboard {

    private final Activity mActivity;
    private final InputMethodManager mInputManager;
    private View mEmotionLayout;
    private EditText mEditText;
    private View mContentView;
    private EmotionEditFragment.OnEditFragmentListener mListener;

    private EmotionKeyboard(Activity activity) {
        mActivity = activity;
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmotionKeyboard with(Activity activity) {
        return new EmotionKeyboard(activity);
    }

    public EmotionKeyboard setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    public EmotionKeyboard bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    /**
     * A touch on the text field closes the emoji panel and brings the keyboard.
     */
    public EmotionKeyboard bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift acts, so one tap switches once. Returning false leaves the
                // touch to the field itself for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isEmotionShown()) {
                        hideEmotionLayout(true);
                    }
                    if (mListener != null) {
                        mListener.onEditTextTouch();
                    }
                }
                return false;
            }
        });
        return this;
    }

    /**
     * The button's clicks are handled by its fragment, which calls OnEmotionClick.
     */
    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        return this;
    }

    public EmotionKeyboard bindListener(EmotionEditFragment.OnEditFragmentListener listener) {
        mListener = listener;
        return this;
    }

    public EmotionKeyboard build() {
        if (mEmotionLayout != null) {
            mEmotionLayout.setVisibility(View.GONE);
        }
        hideSoftInput();
        return this;
    }

    /**
     * The emoji button: opens the panel in place of the keyboard, or closes it and brings the
     * keyboard back.
     */
    public void OnEmotionClick() {
        if (isEmotionShown()) {
            hideEmotionLayout(true);
        } else {
            // The keyboard is hidden before the panel shows, so the two are never on screen
            // together.
            hideSoftInput();
            if (mEmotionLayout != null) {
                mEmotionLayout.setVisibility(View.VISIBLE);
            }
        }
        // The listener hears every click, whichever way it switched.
        if (mListener != null) {
            mListener.onEmojiClick();
        }
    }

    public void showSoftInput() {
        if (mEditText == null) {
            return;
        }
        mEditText.requestFocus();
        // Posted to the field's message queue, so the show request runs after the current event is
        // handled rather than inside it.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        });
    }

    public void hideSoftInput() {
        // Without a bound field the focused view's window token is used; with neither, nothing is
        // hidden.
        View view = mEditText != null ? mEditText : mActivity.getCurrentFocus();
        if (view != null) {
            mInputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideEmotionLayout(boolean showSoftInput) {
        if (mEmotionLayout != null && mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.setVisibility(View.GONE);
        }
        // The keyboard is requested whether or not the panel was visible.
        if (showSoftInput) {
            showSoftInput();
        }
    }

    /**
     * Back closes the emoji panel first; true when it did.
     */
    public boolean interceptBackPress() {
        if (isEmotionShown()) {
            // false keeps the keyboard closed, so back only takes the panel away.
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    private boolean isEmotionShown() {
        return mEmotionLayout != null && mEmotionLayout.getVisibility() == View.VISIBLE;
    }
}
