/*
 * Binds one match card. It inflates the card layout and fills the cover, name, super-like badge,
 * gender and age, distance and activity text, photo count and recommendation reason from a
 * MatchUser. It also reacts to swipe progress by fading like or dislike stamps. onMeasure shrinks
 * the card once so its height exceeds its width by 75dp. Callers drive onSwiping during a drag,
 * then either onSwiped or onAnimBack when the drag ends; onAnimBack fades the stamps out and then
 * restores the same resting state as onSwiped.
 */
package com.cydelor.challenge.match;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MatchItemView extends FrameLayout {

    MatchCoverView coverView;

    ImageView likeView;

    ImageView dislikeView;

    RelativeLayout userInfoView;

    FrameLayout userInfoBackground;

    public TextView tvDistance;

    LinearLayout superLikeLayout;

    TextView nameView;

    TextView imageCountView;

    LinearLayout imageCountLayout;

    LinearLayout genderAndAgeLayout;

    ImageView genderView;

    TextView ageView;

    TextView recReasonView;

    /**
     * Latched once the size adjustment runs on a screen wider than 480px. Narrower screens repeat
     * the adjustment on each measure, which leaves the sizes unchanged once the gap is exactly
     * 75dp.
     */
    private boolean isAspectSetTo34 = false;

    public MatchItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.layout_match_item, this);
        // The cover gets the placeholder before any image arrives; because that bitmap is static
        // in MatchCoverView, the first card's decode serves all cards.
        coverView = (MatchCoverView) findViewById(R.id.iv_avatar);
        coverView.setPlaceHoldImage(R.drawable.placehold_image_720);

        likeView = (ImageView) findViewById(R.id.iv_like);
        dislikeView = (ImageView) findViewById(R.id.iv_dislike);

        nameView = (TextView) findViewById(R.id.tv_name);

        userInfoView = (RelativeLayout) findViewById(R.id.rl_user_info);
        userInfoBackground = (FrameLayout) findViewById(R.id.fl_user_info_background);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        superLikeLayout = (LinearLayout) findViewById(R.id.ll_super_like);

        nameView = (TextView) findViewById(R.id.tv_name);
        imageCountView = (TextView) findViewById(R.id.tv_image_count);
        imageCountLayout = (LinearLayout) findViewById(R.id.ll_image_count);

        genderAndAgeLayout = (LinearLayout) findViewById(R.id.ll_gender_and_age);
        genderView = (ImageView) findViewById(R.id.iv_user_info_gender);
        ageView = (TextView) findViewById(R.id.iv_user_info_age);

        recReasonView = (TextView) findViewById(R.id.tv_user_info_rec_reason);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width != 0 && height != 0 && !isAspectSetTo34) {
            if (UIUtils.getScreenWidth(getContext()) > 480) {
                isAspectSetTo34 = true;
            }

            // Trims one side so that height minus width equals 75dp. With 75dp = 150px, a 300x350
            // card has a diff of 50, so its width drops by 100 to 200. A 300x500 card has a diff
            // of 200, so its height drops by 50 to 450.
            int diff = height - width;
            if (diff < UIUtils.dp2px(getContext(), 75)) {
                width -= (UIUtils.dp2px(getContext(), 75)  - diff);
            } else {
                height -= (diff - UIUtils.dp2px(getContext(), 75));
            }

            // Writing the layout params and requesting layout makes the parent measure again with
            // the trimmed size.
            getLayoutParams().width = width;
            getLayoutParams().height = height;
            requestLayout();
        }
    }

    public void setMatchUser(MatchUser user) {
        // A null user leaves the card showing its previous content.
        if (null != user) {
            // Clearing the cover first shows the placeholder instead of the previous user's photo
            // while the new one loads.
            coverView.setImageBitmap(null);
            // The tag records which URL this card now expects, so the callback can drop a bitmap
            // that arrives after the card was rebound to another user.
            coverView.setTag(user.getHeadImageUrl());
            GlideUtil.getInstance(getContext().getApplicationContext())
                    .setImageUrl(user.getHeadImageUrl())
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, String url) {
                            if (null != coverView.getTag() && EqualsUtil.equals(coverView.getTag().toString(), url)) {
                                coverView.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed() {}
                    })
                    .download();

            if (!StringUtils.isEmpty(user.userName)) {
                nameView.setText(user.userName);
                nameView.setVisibility(VISIBLE);
            } else {
                nameView.setVisibility(GONE);
            }

            // A likeState of 2 shows the super-like badge; any other value hides it.
            if (user.likeState == 2) {
                superLikeLayout.setVisibility(VISIBLE);
            } else {
                superLikeLayout.setVisibility(GONE);
            }

            // Every branch makes the gender icon visible; unknown or unexpected codes get the
            // neutral icon and a gray background.
            switch (user.gender) {
                case 1 :  // 男
                    genderView.setVisibility(VISIBLE);
                    genderView.setImageResource(R.drawable.icon_gender_male_translate);
                    genderAndAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_blue);
                    break;
                case 2 :  // 女
                    genderView.setVisibility(VISIBLE);
                    genderView.setImageResource(R.drawable.icon_gender_female_translate);
                    genderAndAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_red);
                    break;
                default :
                    genderView.setVisibility(VISIBLE);
                    genderView.setImageResource(R.drawable.icon_unkown);
                    genderAndAgeLayout.setBackgroundResource(R.drawable.background_shape_corner_litter_gray);
                    break;
            }

            // Long.MIN_VALUE marks a missing birth time and hides the age.
            if (user.birthTime != Long.MIN_VALUE) {
                // Formatting to a date string and parsing it back drops the time of day, leaving
                // midnight of the birth date in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String birthday = sdf.format(user.birthTime);

                try {
                    // getYear() returns the year minus 1900, so subtracting 1900 again gives the
                    // current year minus the birth year, less one before this year's birthday.
                    Calendar calendar = Calendar.getInstance();
                    Date birthdayDate = sdf.parse(birthday);
                    int age = calendar.get(Calendar.YEAR) - birthdayDate.getYear() - 1900;
                    // Month*100+day orders dates within a year, and both month fields are
                    // zero-based. For example, 5 March today gives 205 and a 10 June birthday
                    // gives 510; since 205 < 510, one year is taken off.
                    if (calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH)
                            < birthdayDate.getMonth() * 100 + birthdayDate.getDate()) {
                        age--;
                    }
                    ageView.setVisibility(View.VISIBLE);
                    ageView.setText("" + age);
                } catch (ParseException e) {
                    e.printStackTrace();
                    ageView.setVisibility(View.GONE);
                }

            } else {
                ageView.setVisibility(View.GONE);
            }

            if (genderView.getVisibility() == View.VISIBLE || ageView.getVisibility() == View.VISIBLE) {
                genderAndAgeLayout.setVisibility(View.VISIBLE);
            } else {
                genderAndAgeLayout.setVisibility(View.GONE);
            }

            StringBuilder sb = new StringBuilder();
            // A value of -1 marks an unknown distance. Under 1000 the value shows in meters, e.g.
            // 850 as 850m; otherwise it shows in kilometers with one decimal, e.g. 1234 as 1.2km.
            if (user.distance != -1) {
                long distance =  user.distance;
                String distanceStr;
                if (distance < 1000) {
                    distanceStr = String.format("%dm", distance);
                } else {
                    distanceStr = String.format("%.1fkm", distance / 1000.0);
                }

                if (sb.length() == 0) {
                    sb.append(distanceStr);
                } else {
                    sb.append(", ").append(distanceStr);
                }
            }

            // A negative afterLastActTime skips the activity text. Otherwise the CacheUtil
            // description, if non-empty, follows any distance after a " , " separator and ends
            // with the localized "ago" string.
            if (user.afterLastActTime >= 0) {
                String timeDes = CacheUtil.getTimeDescription(user.afterLastActTime);
                if (!StringUtils.isEmpty(timeDes)) {
                    if (!StringUtils.isEmpty(sb.toString())) {
                        sb.append(" , ");
                    }

                    sb.append(timeDes).append(" ").append(UIUtils.getString(getContext(), R.string.profile_activetime_ago));
                }
            }

            // With neither part present, the line is emptied and hidden.
            if (sb.length() == 0) {
                tvDistance.setText("");
                tvDistance.setVisibility(View.GONE);
            } else {
                tvDistance.setText(sb);
                tvDistance.setVisibility(View.VISIBLE);
            }

            // Only more than one photo shows the count. The text is cleared otherwise because
            // onSwiped reads it to decide whether to show the count again.
            if (user.headImgNum > 1) {
                imageCountView.setText("" + user.headImgNum);
                imageCountLayout.setVisibility(VISIBLE);
            } else {
                imageCountView.setText("");
                imageCountLayout.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(user.recReason)) {
                recReasonView.setVisibility(View.VISIBLE);
                recReasonView.setText(user.recReason);
            } else {
                recReasonView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A negative offset drives the dislike stamp and a positive one the like stamp. Within 0.1 of
     * zero the stamp stays fully transparent as a dead zone: -0.05 gives dislike alpha 0, while
     * -0.3 uses the given alpha. The photo count is hidden during any drag, and an offset of
     * exactly 0 restores the resting state.
     */
    public void onSwiping(float offset, float alpha) {
        if (offset < 0) {
            if (offset > -0.1) {
                dislikeView.setAlpha(0);
            } else {
                dislikeView.setAlpha(alpha);
            }

            imageCountLayout.setVisibility(GONE);
        } else if (offset > 0) {
            if (offset < 0.1) {
                likeView.setAlpha(0);
            } else {
                likeView.setAlpha(alpha);
            }

            imageCountLayout.setVisibility(GONE);
        } else {
            onSwiped();
        }
    }

    /**
     * Swaps the info panel for its background placeholder; showUserInfo does the reverse.
     */
    public void dismissUserInfo(){
        userInfoView.setVisibility(GONE);
        userInfoBackground.setVisibility(VISIBLE);
    }

    public void showUserInfo(){
        userInfoView.setVisibility(VISIBLE);
        userInfoBackground.setVisibility(GONE);
    }

    /**
     * Sets the resting state after a swipe ends: both stamps transparent, the distance line shown,
     * and the photo count shown only if setMatchUser left text in it.
     */
    public void onSwiped() {
        dislikeView.setAlpha(0);
        likeView.setAlpha(0);

        tvDistance.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(imageCountView.getText())) {
            imageCountLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * One listener is shared by both animators, and its counter starts at the number of views
     * passed below, so onSwiped runs only after both fades finish. Animator.cancel also delivers
     * onAnimationEnd, so a cancelled fade still counts down.
     */
    public void onAnimBack() {
        onAnimBack(new Animator.AnimatorListener() {

            int pendingAnimations = 2;

            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                pendingAnimations--;
                if (pendingAnimations == 0) {
                    onSwiped();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        }, dislikeView, likeView);
    }

    /**
     * Fades each view's alpha from its current value to 0 over 200ms, attaching the same listener
     * to every animator.
     */
    private void onAnimBack(Animator.AnimatorListener listener, View... views) {
        for (View view : views) {
            ObjectAnimator objectAnimator = ObjectAnimator
                    .ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", view.getAlpha(), 0))
                    .setDuration(200);
            objectAnimator.addListener(listener);
            objectAnimator.start();
        }
    }
}
