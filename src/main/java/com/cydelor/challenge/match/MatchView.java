/*
 * A swipeable stack of user cards that keeps an ordered list of MatchUser entries and shows the
 * head of the list on four layered item views, with index 0 as the front card. Touch moves drive
 * the front card's translation and tilt and pull the two cards behind it forward. On release the
 * gesture becomes a click, a swipe out to the left or right, or a snap back. While an animation
 * runs, mOnAniming blocks touches and the public animation calls. A finished swipe-out posts the
 * removal of the head user, re-lays the cards through refreshItems and then notifies the listener.
 */
package com.cydelor.challenge.match;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchView extends RelativeLayout implements View.OnTouchListener {
    private final String TAG = MatchView.class.getSimpleName();
    /**
     * Layered card views, front to back; only slots 0 and 1 are ever bound to a user, while slots
     * 2 and 3 are only positioned, scaled and shown or hidden.
     */
    private final MatchItemView[] mItemView = new MatchItemView[4];
    /**
     * Tilt limit in degrees for dragging; swipe-outs also end at plus or minus this value.
     */
    private final float mMaxRotation = 15.0f;

    /**
     * Set by onAnimOut and onAnimBack and cleared when their end callbacks run.
     */
    private boolean mOnAniming = false;
    /**
     * Off-screen target for the front card's translation; stays 0 until the first measure, and
     * while it is 0 no onSwiping callbacks are sent.
     */
    private float mAnimOutWidth;
    private float mActionDownX;
    /**
     * Float.MIN_VALUE and Long.MIN_VALUE in these two fields mark a gesture that has already
     * ended.
     */
    private long mActionDownTime;

    private OnItemTouchListener mOnItemTouchListener;
    private final List<MatchUser> mMatchUserList = new ArrayList<>();
    private boolean mEnableSwiped = true;

    public MatchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_match, this);

        mItemView[0] = (MatchItemView) findViewById(R.id.miv_match_item_0);
        mItemView[1] = (MatchItemView) findViewById(R.id.miv_match_item_1);
        mItemView[2] = (MatchItemView) findViewById(R.id.miv_match_item_2);
        mItemView[3] = (MatchItemView) findViewById(R.id.miv_match_item_3);

        setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured width of 1000 px gives 1200, so a card moved that far is fully off
        // screen.
        mAnimOutWidth = MeasureSpec.getSize(widthMeasureSpec) * 1.2f;
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Returning true still consumes the gesture, so an animation or an empty list makes
        // touches do nothing.
        if (mOnAniming || mMatchUserList.size() == 0) {
            return true;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mActionDownX = event.getX();
            mActionDownTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_MOVE: {
            // Both sentinels are set only after an up or cancel, so moves that arrive before a new
            // down are ignored.
            if (mActionDownX == Float.MIN_VALUE
                && mActionDownTime == Long.MIN_VALUE) {
                Log.d(TAG, "need reset action x and time");
                break;
            }

            float deltaX = event.getX() - mActionDownX;

            mItemView[0].setTranslationX(deltaX);
            // Rotation is 120 * deltaX / width and is clamped to plus or minus 15 degrees; with
            // width 1000, deltaX 50 gives 6 degrees and the cap is reached at 125 px, one eighth
            // of the width.
            float currentRotation = mMaxRotation * 8 * deltaX / getWidth();
            currentRotation = currentRotation > mMaxRotation ? mMaxRotation
                    : currentRotation;
            currentRotation =
                    currentRotation < -mMaxRotation ? -mMaxRotation
                            : currentRotation;
            mItemView[0].setRotation(currentRotation);
            // percent runs from 0 to 1 as the tilt grows: card 1 scales from 0.9 to 1 and rises
            // from 0.07h to 0, and card 2 scales from 0.8 to 0.9 and rises from 0.14h to 0.07h, so
            // each card moves up one slot.
            float percent = Math.abs(currentRotation) / mMaxRotation;
            mItemView[1].setScaleX(0.9f + 0.1f * percent);
            mItemView[1].setScaleY(0.9f + 0.1f * percent);
            mItemView[1].setTranslationY(getHeight() * 0.07f * (1 - percent));
            mItemView[1].showUserInfo();
            mItemView[2].setScaleX(0.8f + 0.1f * percent);
            mItemView[2].setScaleY(0.8f + 0.1f * percent);
            mItemView[2].setTranslationY(getHeight() * 0.07f * 1
                +  getHeight() * 0.07f * (1 - percent));
            // The 8 px dead zone matches the click threshold; the percent passed to the listener
            // is deltaX / mAnimOutWidth and is not clamped.
            if (Math.abs(deltaX) > 8) {
                if (mOnItemTouchListener != null && mAnimOutWidth != 0) {
                    mOnItemTouchListener.onSwiping(mMatchUserList.get(0),
                            deltaX, deltaX / mAnimOutWidth);
                }
                mItemView[0].onSwiping(deltaX, percent);
            }
        }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (mActionDownX == Float.MIN_VALUE
                && mActionDownTime == Long.MIN_VALUE) {
                Log.d(TAG, "need reset action x and time");
                break;
            }

            float deltaX = event.getX() - mActionDownX;
            // Speed is in px per millisecond.
            long usedTime = System.currentTimeMillis() - mActionDownTime;
            float speed = deltaX / usedTime;
            // Checks run in order: a click (under 8 px and under 200 ms), then right (past one
            // eighth of the width or faster than 1 px/ms), then left. With width 1000, 130 px in
            // 400 ms goes right by distance alone. Swipes that mEnableSwiped disables snap back
            // instead.
            if (Math.abs(deltaX) < 8 && usedTime < 200) { // click
                if (mOnItemTouchListener != null && mMatchUserList.size() > 0) {
                    mOnItemTouchListener.onClick(mMatchUserList.get(0));
                }
                onAnimBack(deltaX);
            } else if (deltaX > getWidth() * 0.125 || speed > 1) { // onRight
                LogUtils.d("MatchView", "ACTION_UP right mEnableSwiped = "
                        + mEnableSwiped);
                if (mEnableSwiped) {
                    onRightAnimOut(deltaX);
                } else {
                    onAnimBack(deltaX);
                }
            } else if (deltaX < -getWidth() * 0.125 || speed < -1) { // left
                LogUtils.d("MatchView", "ACTION_UP left mEnableSwiped = "
                        + mEnableSwiped);
                if (mEnableSwiped) {
                    onLeftAnimOut(deltaX);
                } else {
                    onAnimBack(deltaX);
                }
            } else {
                onAnimBack(deltaX);
            }

            // Marks the gesture as ended so that stray moves are ignored until the next down.
            mActionDownX = Float.MIN_VALUE;
            mActionDownTime = Long.MIN_VALUE;
        }
            break;
        default:
            break;
        }

        return true;
    }

    public void setEnableSwiped(boolean enableSwiped) {
        LogUtils.d("MatchView", "setEnableSwiped mEnableSwiped = "
                + enableSwiped);
        mEnableSwiped = enableSwiped;
    }

    /**
     * Card 1's user info is dismissed even when the call is rejected. The front card animates from
     * deltaX and its current tilt back to 0 over 200 ms, and only this animator clears mOnAniming.
     * Cards 1 and 2 return to their rest slots at the same time.
     */
    private void onAnimBack(float deltaX) {
        mItemView[1].dismissUserInfo();
        if (!mOnAniming) {
            mOnAniming = true;
            PropertyValuesHolder x;
            PropertyValuesHolder r;
            ObjectAnimator animator;
            x = PropertyValuesHolder.ofFloat("translationX", deltaX, 0);
            r = PropertyValuesHolder.ofFloat("rotation",
                    mItemView[0].getRotation(), 0);
            animator = ObjectAnimator.ofPropertyValuesHolder(mItemView[0], x, r)
                    .setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mOnAniming = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

            onAnimBackItem(1);
            onAnimBackItem(2);

            mItemView[0].onAnimBack();
        }
    }

    /**
     * Rest slot for card n is translationY 0.07h * n and scale 1 - 0.1n, so card 1 sits at 0.07h
     * with scale 0.9 and card 2 at 0.14h with scale 0.8.
     */
    private void onAnimBackItem(int number) {
        PropertyValuesHolder y =
                PropertyValuesHolder.ofFloat("translationY",
                        mItemView[number].getTranslationY(), getHeight() * 0.07f
                        * number);
        PropertyValuesHolder sx =
                PropertyValuesHolder.ofFloat("scaleX",
                        mItemView[number].getScaleX(), 1 - 0.1f * number);
        PropertyValuesHolder sy =
                PropertyValuesHolder.ofFloat("scaleY",
                        mItemView[number].getScaleY(), 1 - 0.1f * number);
        ObjectAnimator
                .ofPropertyValuesHolder(mItemView[number], y, sx, sy)
                .setDuration(200).start();
    }

    /**
     * Programmatic swipe: it runs only while the front card is at rest and idle, and it uses a
     * slower 500 ms animation than the 250 ms of a touch swipe.
     */
    public void onLeftAnimOut() {
        if (mItemView[0].getTranslationX() == 0 && !mOnAniming) {
            onAnimOut(0, -mAnimOutWidth, mItemView[0].getRotation(),
                    -mMaxRotation, 500);
        } else {
            Log.d(TAG, "onLeftAnimOut failed, translationX need zero");
        }
    }

    public void onRightAnimOut() {
        if (mItemView[0].getTranslationX() == 0 && !mOnAniming) {
            onAnimOut(0, mAnimOutWidth, mItemView[0].getRotation(),
                    mMaxRotation, 500);
        } else {
            Log.d(TAG, "onRightAnimOut failed, translationX need zero");
        }
    }

    public void onLeftAnimBack(MatchUser user) {
        onAnimBack(user, -mAnimOutWidth);
    }

    public void onRightAnimBack(MatchUser user) {
        onAnimBack(user, mAnimOutWidth);
    }

    /**
     * Rewind: the user is put back at the head, the cards are laid out with the front card offset
     * by outWidth, and onAnimBack(outWidth) slides it in. It is rejected for a null user, or when
     * the list is non-empty and the front card is displaced or an animation is running.
     */
    public void onAnimBack(MatchUser user, float outWidth) {
        if (((mItemView[0].getTranslationX() != 0 || mOnAniming)
                && mMatchUserList.size() != 0) || user == null) {
            Log.d(TAG, "onAnimBack failed");
            return;
        }
        mMatchUserList.add(0, user);

        // Walks from the back card forward; slots beyond the list size are hidden. Card 2 starts
        // at scale 0.9 and translationY 0.04h, and onAnimBackItem then moves it to its rest slot.
        for (int i = mItemView.length - 1; i >= 0; i--) {
            if (mMatchUserList.size() > i) {
                if (i == 0 || i == 1) {
                    mItemView[i].setMatchUser(mMatchUserList.get(i));
                }
                mItemView[i].setScaleX(1 - 0.1f * (i == 2 ? 1 : 0));
                mItemView[i].setScaleY(1 - 0.1f * (i == 2 ? 1 : 0));
                mItemView[i].setTranslationX(i == 0 ? outWidth : 0);
                mItemView[i].setTranslationY(getHeight() * 0.04f
                        * (i == 2 ? 1 : 0));
                mItemView[i].setRotation(0);
                mItemView[i].setVisibility(VISIBLE);
            } else {
                mItemView[i].setVisibility(INVISIBLE);
            }
        }

        onAnimBack(outWidth);
    }

    private void onLeftAnimOut(float deltaX) {
        onAnimOut(deltaX, -mAnimOutWidth, mItemView[0].getRotation(),
                -mMaxRotation);
    }

    private void onRightAnimOut(float deltaX) {
        onAnimOut(deltaX, mAnimOutWidth, mItemView[0].getRotation(), mMaxRotation);
    }

    /**
     * Touch-initiated swipe-outs use 250 ms.
     */
    private void onAnimOut(float x1, final float x2, final float r1,
            final float r2) {
        onAnimOut(x1, x2, r1, r2, 250);
    }

    /**
     * Only the translation animator carries the end listener. Rotation runs on a separate animator
     * for one fifth of the duration (500 ms gives 100 ms), so the tilt reaches its limit early.
     */
    private void onAnimOut(float x1, final float x2, final float r1,
            final float r2, long duration) {
        if (!mOnAniming) {
            mOnAniming = true;

            PropertyValuesHolder x =
                    PropertyValuesHolder.ofFloat("translationX",
                            x1, x2);
            PropertyValuesHolder r =
                    PropertyValuesHolder.ofFloat("rotation", r1, r2);
            ObjectAnimator animator = ObjectAnimator
                    .ofPropertyValuesHolder(mItemView[0], x)
                    .setDuration(duration);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posted to the view's queue, so the list change and the rebinding happen
                    // after the animation callback returns. user can be null if the list was
                    // emptied meanwhile. mOnAniming is cleared before the listener runs, so the
                    // listener can start the next animation.
                    MatchView.this.post(new Runnable() {
                        public void run() {
                            MatchUser user = null;
                            if (mMatchUserList.size() > 0) {
                                user = mMatchUserList.remove(0);
                            }
                            refreshItems();

                            mOnAniming = false;
                            if (mOnItemTouchListener != null) {
                                // The sign of the target decides the direction: a negative x2
                                // means left.
                                if (x2 < 0) {
                                    mOnItemTouchListener.onLeftSwiped(user);
                                } else {
                                    mOnItemTouchListener.onRightSwiped(user);
                                }
                            }
                            mItemView[0].onSwiped();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

            ObjectAnimator
                    .ofPropertyValuesHolder(mItemView[0], r)
                    .setDuration(duration / 5).start();

            onAnimOutItem(1);
            onAnimOutItem(2);
        }
    }

    /**
     * Advances card n one slot: card 1 goes to translationY 0 with scale 1, and card 2 goes to
     * 0.07h with scale 0.9.
     */
    private void onAnimOutItem(int number) {
        PropertyValuesHolder y =
                PropertyValuesHolder.ofFloat("translationY",
                        mItemView[number].getTranslationY(), getHeight()
                        * 0.07f * (number - 1));
        PropertyValuesHolder sx =
                PropertyValuesHolder.ofFloat("scaleX",
                        mItemView[number].getScaleX(),
                        1 - 0.1f * (number - 1));
        PropertyValuesHolder sy =
                PropertyValuesHolder.ofFloat("scaleY",
                        mItemView[number].getScaleY(),
                        1 - 0.1f * (number - 1));
        ObjectAnimator
                .ofPropertyValuesHolder(mItemView[number], y, sx, sy)
                .setDuration(200).start();
    }

    /**
     * Resets every slot from the list, back to front, and leaves card 1's user info hidden.
     */
    public void refreshItems() {
        for (int i = mItemView.length - 1; i >= 0; i--) {
            refreshItem(i);
        }
        mItemView[1].dismissUserInfo();
    }

    /**
     * Slot 3 shares slot 2's offset and scale (number - 1), so it waits hidden beneath card 2.
     * With height 1000, the translations are 0, 70, 140 and 140 px and the scales are 1, 0.9, 0.8
     * and 0.8. Indexes past the last slot are ignored.
     */
    public void refreshItem(int number) {
        if (number >= mItemView.length) {
            return;
        }

        if (mMatchUserList.size() > number) {
            if (number == 0 || number == 1) {
                mItemView[number].setMatchUser(mMatchUserList.get(number));
            }
            mItemView[number].setScaleX(1 - 0.1f
                    * (number < mItemView.length - 1 ? number : number - 1));
            mItemView[number].setScaleY(1 - 0.1f
                    * (number < mItemView.length - 1 ? number : number - 1));
            mItemView[number].setTranslationX(0);
            mItemView[number].setTranslationY(getHeight()
                    * 0.07f
                    * (number < mItemView.length - 1 ? number : number - 1));
            mItemView[number].setRotation(0);
            mItemView[number].setVisibility(VISIBLE);
        } else {
            mItemView[number].setVisibility(INVISIBLE);
        }
    }

    /**
     * Recreating replaces the list and refreshes on a posted runnable, after layout, so that
     * getHeight is valid. Appending only adds users, and they appear at the next refreshItems, for
     * example after a swipe.
     */
    public void updateMatchList(List<MatchUser> users,
            boolean isRecreate) {
        if (isRecreate) {
            mMatchUserList.clear();
        }
        if (users != null) {
            mMatchUserList.addAll(users);
        }

        if (isRecreate) {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshItems();
                }
            });
        }
    }

    /**
     * Inserts at the head and re-lays all cards on the next message-loop pass.
     */
    public void addToTop(MatchUser user) {
        mMatchUserList.add(0, user);
        post(new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        });
    }

    public void setOnItemTouchListener(
            OnItemTouchListener onItemTouchListener) {
        mOnItemTouchListener = onItemTouchListener;
    }

    /**
     * Returns null for an index at or past the list size.
     */
    public MatchUser getMatchUser(int number) {
        return mMatchUserList != null && mMatchUserList.size() > number ? mMatchUserList
                .get(number) : null;
    }

    /**
     * Returns null for an index of 4 or more.
     */
    public MatchItemView getMatchItem(int number) {
        MatchItemView item = null;
        if (number < mItemView.length) {
            item = mItemView[number];
        }
        return item;
    }

    /**
     * onSwiping fires during a drag, onClick on a tap, and the swiped callbacks only after the
     * user has been removed from the list.
     */
    public interface OnItemTouchListener {
        void onClick(MatchUser user);

        void onLeftSwiped(MatchUser user);

        void onRightSwiped(MatchUser user);

        void onSwiping(MatchUser user, float deltaX, float percent);
    }
}
