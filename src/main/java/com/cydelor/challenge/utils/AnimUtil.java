/*
 * Static helpers that build and run view animations for a matching screen, a dating action panel
 * and several small effects. Most methods drive ObjectAnimator or ValueAnimator on the views
 * passed in and share one base duration, sAnimDuration. The methods that take a View array depend
 * on the caller's argument order and count; on any other count they call DebugUtils.Assert(false)
 * and start nothing. onMatcherAnimIn and onMatcherAnimOut compute the same geometry, so one ends
 * where the other starts. The dating methods find child views by id under a root, switch
 * visibility from listeners, and return an AnimatorSet the caller must start, reporting completion
 * through OnAnimListener.
 */
package com.cydelor.challenge.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.UIUtils;

/**
 * 匹配页面动画类
 */
public class AnimUtil {
    /**
     * Base duration in milliseconds shared by the matcher and toolbar animations. Several callers
     * divide it: sAnimDuration / 2 is 200 ms and sAnimDuration / 3 is 133 ms after integer
     * division.
     */
    private static int sAnimDuration = 400;

    /**
     * 匹配界面进入动画
     *
     * @param context
     * @param listener
     * @param args
     */
    public static void onMatcherAnimIn(Context context, Animator.AnimatorListener listener,
                                       final View... args) {
        // Needs exactly four views. args[0] moves and scales into place, args[1] fades in after a
        // delay, args[2] slides up after a delay, and args[3] fades in at once. A null array or
        // any other length reaches the else branch and nothing animates.
        if (args != null && args.length == 4) {
            final int padding = 16;
            int cardHeightPadding = 233;
            // The side of a square inset 16 dp from each screen edge. Example: a 1080 px wide
            // screen at density 3 gives 16 dp = 48 px, so 1080 - 96 = 984 px.
            int videoLayoutSize = UIUtils.getScreenWidth(context) -
                    UIUtils.dp2px(context, padding) * 2;
            // The vertical space left after 233 dp and the status bar are removed. Example: a 1920
            // px screen at density 3 with a 72 px status bar gives 1920 - 699 - 72 = 1149 px.
            int totalHeight = UIUtils.getScreenHeight(context)
                    - UIUtils.dp2px(context, cardHeightPadding) - BaseActivity.getStatusBarHeight(context);
            // The offset that centres the square vertically in totalHeight. With the numbers
            // above, (1149 - 984) / 2 = 82 px after integer division.
            int startTop = (totalHeight - videoLayoutSize) / 2;
            // The cast makes this a float division. Without it, 984 / 1080 would be 0 in integer
            // arithmetic. With it the result is about 0.911.
            float startScale = (float) videoLayoutSize / UIUtils.getScreenWidth(context);

            // args[0] starts shifted down by startTop and shrunk to startScale, then grows to full
            // size at its laid-out position over 400 ms.
            PropertyValuesHolder property1 = PropertyValuesHolder.ofFloat("translationY", startTop, 0);
            PropertyValuesHolder property2 = PropertyValuesHolder.ofFloat("scaleX", startScale, 1.0f);
            PropertyValuesHolder property3 = PropertyValuesHolder.ofFloat("scaleY", startScale, 1.0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(args[0], property1,
                    property2, property3).setDuration(sAnimDuration);
            // The caller's listener is attached only to this 400 ms animator. Its end callback
            // therefore fires while args[1] is still fading (it runs from 400 to 800 ms) and
            // args[2] is still sliding (it runs from 400 to 600 ms).
            animator.addListener(listener);
            animator.start();

            // Alpha is set to 0 now so args[1] stays hidden through the 400 ms start delay. A
            // delayed animator does not apply its start value until the delay ends.
            args[1].setAlpha(0);
            PropertyValuesHolder property_alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(args[1],
                    property_alpha).setDuration(sAnimDuration);
            alphaAnimator.setStartDelay(sAnimDuration);
            alphaAnimator.start();


            // For the same reason as the alpha above, args[2] is pushed 122 dp down right away. It
            // then waits 400 ms and slides back to 0 in 200 ms.
            int likeViewStartTop = 122;
            args[2].setTranslationY(UIUtils.dp2px(context, likeViewStartTop));

            PropertyValuesHolder property_y = PropertyValuesHolder.ofFloat("translationY",
                    UIUtils.dp2px(context, likeViewStartTop), 0);
            ObjectAnimator timeLineAnimator = ObjectAnimator.ofPropertyValuesHolder(args[2],
                    property_y).setDuration(sAnimDuration / 2);
            timeLineAnimator.setStartDelay(sAnimDuration);
            timeLineAnimator.start();

            // The only entrance animation with no delay apart from args[0]. It runs in step with
            // the card over the same 400 ms.
            args[3].setAlpha(0);
            PropertyValuesHolder property = PropertyValuesHolder.ofFloat("alpha", 0, 1f);
            ObjectAnimator.ofPropertyValuesHolder(args[3], property)
                    .setDuration(sAnimDuration)
                    .start();

        } else {
            // Reached for a null array or a wrong count. What the assertion does is up to
            // DebugUtils; this method starts no animation here.
            DebugUtils.Assert(false);
        }
    }

    /**
     * 匹配界面退出动画
     *
     * @param context
     * @param listener
     * @param args
     */
    public static void onMatcherAnimOut(Context context, Animator.AnimatorListener listener,
                                        View... args) {
        // Needs exactly five views. args[0] reverses the entrance in onMatcherAnimIn, args[1]
        // fades out, args[2] fades in, args[3] slides down, and args[4] fades out. All of them
        // start together with no delay.
        if (args != null && args.length == 5) {
            final int padding = 16;
            int cardHeightPadding = 233;
            int videoLayoutSize = UIUtils.getScreenWidth(context) -
                    UIUtils.dp2px(context, padding) * 2;
            int totalHeight = UIUtils.getScreenHeight(context)
                    - UIUtils.dp2px(context, cardHeightPadding) - BaseActivity.getStatusBarHeight(context);
            // This must stay identical to the calculation in onMatcherAnimIn. Otherwise the exit
            // would not end at the same offset and scale the entrance starts from.
            int startTop = (totalHeight - videoLayoutSize) / 2;
            float startScale = (float) videoLayoutSize / UIUtils.getScreenWidth(context);

            PropertyValuesHolder property1 = PropertyValuesHolder.ofFloat("translationY", 0, startTop);
            PropertyValuesHolder property2 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, startScale);
            PropertyValuesHolder property3 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, startScale);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(args[0], property1,
                    property2, property3).setDuration(sAnimDuration);
            animator.addListener(listener);
            animator.start();

            // args[1] fades out over the full 400 ms. Its alpha jumps to 1 when the animator
            // starts.
            PropertyValuesHolder property_alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            ObjectAnimator.ofPropertyValuesHolder(args[1], property_alpha)
                    .setDuration(sAnimDuration)
                    .start();

            // args[2] fades in over 133 ms, which is 400 / 3 after integer division. It is fully
            // shown well before the card has finished shrinking.
            PropertyValuesHolder property_alpha1 = PropertyValuesHolder.ofFloat("alpha", 0, 1f);
            ObjectAnimator.ofPropertyValuesHolder(args[2], property_alpha1)
                    .setDuration(sAnimDuration / 3)
                    .start();

            // args[3] moves 122 dp down over 400 ms. 122 dp is the same offset that
            // onMatcherAnimIn and onMatchToolbarAnimIn slide views up from.
            PropertyValuesHolder property_y = PropertyValuesHolder.ofFloat("translationY", 0,
                    UIUtils.dp2px(context, 122));
            ObjectAnimator.ofPropertyValuesHolder(args[3], property_y)
                    .setDuration(sAnimDuration)
                    .start();

            // args[4] fades out in half the base duration, 200 ms.
            PropertyValuesHolder property = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            ObjectAnimator.ofPropertyValuesHolder(args[4], property)
                    .setDuration(sAnimDuration / 2)
                    .start();
        } else {
            DebugUtils.Assert(false);
        }
    }

    /**
     * 点击提示消失动画
     *
     * @param view
     */
    public static void onInfoAnimOut(View view) {
        // A null view skips the animation and goes to the assertion. The 100 ms fade keeps the
        // tip's disappearance quick.
        if (view != null) {
            PropertyValuesHolder property = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            ObjectAnimator.ofPropertyValuesHolder(view, property).setDuration(100).start();
        } else {
            DebugUtils.Assert(false);
        }
    }

    /**
     * 点击提示出现动画
     *
     * @param view
     */
    public static void onInfoAnimIn(View view) {
        // This mirrors onInfoAnimOut with alpha reversed. The same null handling and 100 ms
        // duration apply.
        if (view != null) {
            PropertyValuesHolder property = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator.ofPropertyValuesHolder(view, property).setDuration(100).start();
        } else {
            DebugUtils.Assert(false);
        }
    }

    /**
     * The view waits 350 ms, then fades in over 50 ms, so it finishes at 400 ms, the same as
     * sAnimDuration. Alpha is not set beforehand, so during the delay the view shows at whatever
     * alpha it already has. There is no null check here, unlike the info helpers.
     */
    public static void onVoteViewAnimIn(View view) {
        PropertyValuesHolder property_alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(view, property_alpha)
                .setDuration(50);
        alphaAnimator.setStartDelay(350);
        alphaAnimator.start();
    }

    /**
     * This uses the same timing as args[2] in onMatcherAnimIn: a 400 ms delay, then a 200 ms slide
     * up from 122 dp. The view is not moved down beforehand, so it stays where it is until the
     * delay ends.
     */
    public static void onMatchToolbarAnimIn(View view) {
        int height = 122;
        PropertyValuesHolder property1 = PropertyValuesHolder.ofFloat("translationY", UIUtils.dp2px(view
                .getContext(), height), 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, property1).setDuration
                (sAnimDuration / 2);
        animator.setStartDelay(sAnimDuration);
        animator.start();
    }

    /**
     * The reverse of onMatchToolbarAnimIn with no delay. It moves the view 122 dp down over 200
     * ms.
     */
    public static void onMatchToolbarAnimOut(View view) {
        int height = 122;
        PropertyValuesHolder property1 = PropertyValuesHolder.ofFloat("translationY", 0, UIUtils
                .dp2px(view.getContext(), height));
        ObjectAnimator.ofPropertyValuesHolder(view, property1).setDuration(sAnimDuration / 2).start();
    }


    /**
     * A 50 ms fade out with no delay. It is the counterpart of onVoteViewAnimIn.
     */
    public static void onVoteViewAnimOut(View view) {
        PropertyValuesHolder property_alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);
        ObjectAnimator.ofPropertyValuesHolder(view, property_alpha).setDuration(50).start();
    }

    /**
     * A slower 300 ms fade in, starting at once.
     */
    public static void onVoteViewRefreshAnimIn(final View view) {
        PropertyValuesHolder property_alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1);
        ObjectAnimator.ofPropertyValuesHolder(view, property_alpha)
                .setDuration(300)
                .start();
    }

    /**
     * Over 200 ms, fades the view out and shrinks it to half size around its pivot. The listener
     * is optional; null skips the attach.
     */
    public static void onMatchFragmentAnimOut(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f))
                .setDuration(200);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * The mirror of onMatchFragmentAnimOut. It grows from half size while fading in over 200 ms,
     * with the same optional listener.
     */
    public static void onMatchFragmentAnimIn(View view, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f))
                .setDuration(200);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }


    public static void onMatchSuccessDialogAnim(View... args) {
        // Needs exactly six views, all animated for 300 ms at once. args[0] pops up from scale 0,
        // args[1] and args[2] slide in from opposite sides, args[3] fades in, and args[4] and
        // args[5] rise from below.
        if (args != null && args.length == 6) {
            PropertyValuesHolder property_scale = PropertyValuesHolder.ofFloat("scaleX", 0, 1.0f);
            PropertyValuesHolder property_scale2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1.0f);
            ObjectAnimator.ofPropertyValuesHolder(args[0], property_scale, property_scale2)
                    .setDuration(300)
                    .start();

            // args[1] starts half a screen width to the left. Example: on a 1080 px screen it
            // moves from -540 px to 0.
            PropertyValuesHolder property_translation = PropertyValuesHolder.ofFloat("translationX",
                    -UIUtils.getScreenWidth(
                            args[1].getContext()) / 2, 0f);
            ObjectAnimator.ofPropertyValuesHolder(args[1], property_translation)
                    .setDuration(300)
                    .start();

            // The screen width is read from args[1]'s context, but args[2] is the view that is
            // animated. args[2] starts half a screen width to the right, for example from 540 px
            // to 0.
            PropertyValuesHolder property_translation1 = PropertyValuesHolder.ofFloat("translationX",
                    UIUtils.getScreenWidth(
                            args[1].getContext()) / 2, 0f);
            ObjectAnimator.ofPropertyValuesHolder(args[2], property_translation1)
                    .setDuration(300)
                    .start();

            PropertyValuesHolder property_alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1.0f);
            ObjectAnimator.ofPropertyValuesHolder(args[3], property_alpha)
                    .setDuration(300)
                    .start();

            // args[4] starts 192 dp below its position and moves up to 0. At density 3 that is 576
            // px.
            PropertyValuesHolder property_translation2 = PropertyValuesHolder.ofFloat("translationY",
                    UIUtils.dp2px(
                            args[4].getContext(), 192), 0f);
            ObjectAnimator.ofPropertyValuesHolder(args[4], property_translation2)
                    .setDuration(300)
                    .start();

            // args[5] reuses the same holder, so it rises from the same 192 dp offset over the
            // same 300 ms.
            ObjectAnimator.ofPropertyValuesHolder(args[5], property_translation2)
                    .setDuration(300)
                    .start();

        } else {
            DebugUtils.Assert(false);
        }

    }

    /**
     * Uses the older android.view.animation classes. These change only how the circles are drawn,
     * not their view properties. circle1 and circle2 loop, each growing from its centre while
     * fading out. circle3 to circle5 each scale in once, 300 ms apart.
     */
    public static void showFindingAnimation(View circle1, View circle2, View circle3, View
            circle4, View circle5) {
        // circle1 grows from 0 to full size around its centre while its alpha drops from 1 to 0.
        // The cycle lasts 1500 ms and restarts forever.
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
        scaleAnimation1.setDuration(1500);
        animation1.setDuration(1500);
        scaleAnimation1.setRepeatMode(Animation.RESTART);
        scaleAnimation1.setRepeatCount(Animation.INFINITE);
        animation1.setRepeatMode(Animation.RESTART);
        animation1.setRepeatCount(Animation.INFINITE);

        // circle2 runs the same grow-and-fade effect on a shorter 1000 ms cycle. Its first run
        // waits for a 1000 ms offset.
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f);
        scaleAnimation2.setDuration(1000);
        animation2.setDuration(1000);
        scaleAnimation2.setStartOffset(1000);
        animation2.setStartOffset(1000);
        scaleAnimation2.setRepeatMode(Animation.RESTART);
        scaleAnimation2.setRepeatCount(Animation.INFINITE);
        animation2.setRepeatMode(Animation.RESTART);
        animation2.setRepeatCount(Animation.INFINITE);

        // circle3, circle4 and circle5 each scale in once over 500 ms. Their offsets are 300, 600
        // and 900 ms, so they appear one after another and finish at 800, 1100 and 1400 ms.
        ScaleAnimation scaleAnimation3 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation3.setDuration(500);
        scaleAnimation3.setStartOffset(300);

        ScaleAnimation scaleAnimation4 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation4.setDuration(500);
        scaleAnimation4.setStartOffset(600);

        ScaleAnimation scaleAnimation5 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation5.setDuration(500);
        scaleAnimation5.setStartOffset(900);


        // false means each child keeps its own interpolator instead of sharing the set's. The
        // scale and the fade of one circle therefore run side by side with independent timing
        // settings.
        AnimationSet animationSet1 = new AnimationSet(false);
        animationSet1.addAnimation(scaleAnimation1);
        animationSet1.addAnimation(animation1);
        AnimationSet animationSet2 = new AnimationSet(false);
        animationSet2.addAnimation(scaleAnimation2);
        animationSet2.addAnimation(animation2);
        circle1.startAnimation(animationSet1);
        circle2.startAnimation(animationSet2);
        circle3.startAnimation(scaleAnimation3);
        circle4.startAnimation(scaleAnimation4);
        circle5.startAnimation(scaleAnimation5);
    }

    /**
     * Grows to 1.2 times around the centre in 500 ms. One repeat with REVERSE shrinks it back,
     * giving a single pulse of 1000 ms. With fill-after off, the transform is not kept once the
     * animation ends.
     */
    public static void startScaleAnimation(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(false);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }


    /**
     * Two repeats give three 500 ms passes: grow, shrink, grow, for 1500 ms in all. The last pass
     * ends at 1.2 times, but with fill-after off the view is drawn at normal size once the
     * animation finishes.
     */
    public static void startScaleAnimationTwice(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation
                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(false);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * Turns the view one full turn around its centre every 1000 ms. The animation repeats until
     * the view's animation is cleared or replaced.
     */
    public static void rotateAnimation(View view) {
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }

    /**
     * Returned unstarted, so the caller starts it and must cancel it, because it repeats without
     * end. Each 1000 ms cycle grows the view from half to full scale while fading it from 1 to 0.
     */
    public static ObjectAnimator getCircleOptAnim(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f))
                .setDuration(1000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        return objectAnimator;
    }

    /**
     * Spins the view from -180 degrees to upright while it scales up from nothing, all in 600 ms.
     */
    public static void startSuperLikeAnimation(View view) {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("rotation", -180f, 0),
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1),
                PropertyValuesHolder.ofFloat("scaleY", 0, 1))
                .setDuration(600)
                .start();
    }

    //再次过滤引导动画
    public static void startRewindAnimation(Context context, View root) {
        // All three ImageViews are looked up under root. The ids must exist in root's layout for
        // the animators below to have targets.
        final ImageView avatarImageView = (ImageView) root.findViewById(R.id.sc_iv_rewind_tips_avatar);
        ImageView rewindImageView = (ImageView) root.findViewById(R.id.sc_iv_rewind_tips_icon);
        ImageView btnImageView = (ImageView) root.findViewById(R.id.sc_iv_rewind_tips_btn);

        // The keyframes are evenly spaced. Because the set's 2000 ms duration replaces the 1800 ms
        // here, each of the three segments lasts about 667 ms. The avatar fades to 0.5 while
        // moving from -20 dp to -10 dp, holds there, then reaches alpha 1 at its own position.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(avatarImageView,
                PropertyValuesHolder.ofFloat("alpha", 0f, 0.5f, 0.5f, 1f),
                PropertyValuesHolder.ofFloat("translationX",
                        -UIUtils.dp2px(context, 20),
                        -UIUtils.dp2px(context, 10),
                        -UIUtils.dp2px(context, 10), 0f))
                .setDuration(1800);
        // The avatar becomes visible only when its animator starts, that is after the set's 200 ms
        // delay. By then the first frame has set its alpha to 0, so it does not flash in.
        objectAnimator1.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                avatarImageView.setVisibility(View.VISIBLE);
            }
        });

        // Keyframes 0, -360, -360, -720 give one counter-clockwise turn, a pause of about 667 ms,
        // and a second turn.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(rewindImageView,
                PropertyValuesHolder.ofFloat("rotation", 0f, -360f, -360f, -720f))
                .setDuration(1800);

        // Seven values make six segments of about 333 ms over 2000 ms. The button dips to 0.95 and
        // back, holds for two segments, then dips once more.
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(btnImageView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.95f, 1f, 1f, 1f, 0.95f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.95f, 1f, 1f, 1f, 0.95f, 1f))
                .setDuration(1800);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimator1, objectAnimator2, objectAnimator3);
        // AnimatorSet.setDuration overrides each child's 1800 ms, so all three run for 2000 ms.
        animatorSet.setDuration(2000);
        // The whole sequence begins 200 ms after start, and the avatar listener waits for that
        // delay too.
        animatorSet.setStartDelay(200);
        animatorSet.start();

    }

    /**
     * The caller must start the returned set. In the first 300 ms, the tips, banner and join views
     * fade out. From 300 to 600 ms, the cancel and waiting views fade in and the motion effect
     * appears at 300 ms. The action container narrows over the full 600 ms. actionOptView's parent
     * must be a RelativeLayout, because its layout params are cast to RelativeLayout.LayoutParams
     * on every frame.
     */
    public static AnimatorSet onDatingAnimStart(final View root, final OnAnimListener listener) {
        final View bannerOptView = root.findViewById(R.id.sc_view_dating_banner_front);
        final RelativeLayout tipsOptView = (RelativeLayout) root.findViewById(R.id.sc_rl_dating_tips);
        final TextView joinOptView = (TextView) root.findViewById(R.id.sc_tv_dating_action_join);
        final TextView cancelOptView = (TextView) root.findViewById(R.id.sc_tv_dating_action_cancel);
        final ImageView motionEffectsImageView = (ImageView) root.findViewById(R.id.sc_iv_dating_motion_effect);
        final RelativeLayout waitingOptView = (RelativeLayout) root.findViewById(R.id.rl_dating_tips_waiting);
        final RelativeLayout actionOptView = (RelativeLayout) root.findViewById(R.id.sc_ll_dating_action_container);

        //TipsView 动画
        final ObjectAnimator tipsOptAnim = ObjectAnimator.ofPropertyValuesHolder(tipsOptView,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        ).setDuration(300);
        // Each view is made visible when its animator starts, so the fade is seen even if the view
        // was hidden. The tips view is left visible at alpha 0 afterwards.
        tipsOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                tipsOptView.setVisibility(View.VISIBLE);
            }
        });


        //Banner 动画
        final ObjectAnimator bannerOptAnim = ObjectAnimator.ofPropertyValuesHolder(bannerOptView,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                PropertyValuesHolder.ofFloat("translationX", 0, 220))
                .setDuration(300);
        // translationX is reset to 0 at start before the banner moves 220 px to the right while
        // fading. The 220 here is raw pixels, not dp.
        bannerOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bannerOptView.setVisibility(View.VISIBLE);
                bannerOptView.setTranslationX(0);
            }
        });

        //ActionToolBar 动画
        final ValueAnimator actionOptAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
        // The caller's onAnimEnd is tied to this 600 ms animator, the longest-running member
        // without a delay. Cancelling this animator also ends in onAnimationEnd, so the callback
        // fires then as well.
        actionOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        });
        actionOptAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The width is computed in whole dp because the cast truncates. Example: value 0.5
                // gives 120 - 20 = 100 dp, and value 0.99 gives 80.4, truncated to 80 dp. Setting
                // new layout params on every frame triggers a fresh layout, which is what visibly
                // narrows the container from 120 dp to 80 dp.
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionOptView.getLayoutParams();
                params.width = UIUtils.dp2px(root.getContext(), (int) (120f - 40f * value));
                actionOptView.setLayoutParams(params);
            }
        });

        //join动画
        final ObjectAnimator joinOptAnim = ObjectAnimator.ofPropertyValuesHolder(joinOptView,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        ).setDuration(300);
        // Setting join to GONE at the end takes it out of the layout, so it no longer takes space
        // or touches in the narrowed container.
        joinOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                joinOptView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                joinOptView.setVisibility(View.GONE);
            }
        });

        //Cancel动画
        final ObjectAnimator cancelOptAnim = ObjectAnimator.ofPropertyValuesHolder(cancelOptView,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
                .setDuration(300);
        cancelOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cancelOptView.setVisibility(View.VISIBLE);
            }
        });
        // The delay lets cancel fade in only after join has finished fading out, because both last
        // 300 ms.
        cancelOptAnim.setStartDelay(300);

        //等待动画
        final ObjectAnimator waitingOptAnim = ObjectAnimator.ofPropertyValuesHolder(waitingOptView,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f))
                .setDuration(300);
        waitingOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                waitingOptView.setVisibility(View.VISIBLE);
            }
        });
        waitingOptAnim.setStartDelay(300);

        //运动效果
        final ValueAnimator motionEffectAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(100);
        // This ValueAnimator has no update listener. It only times the 300 ms delayed switch that
        // shows the motion effect, and it ends at 400 ms.
        motionEffectAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                motionEffectsImageView.setVisibility(View.VISIBLE);
            }
        });
        motionEffectAnim.setStartDelay(300);

        AnimatorSet animatorSet = new AnimatorSet();
        // All seven animators start together. Their own start delays are measured from the set's
        // start, which is how the two 300 ms phases line up.
        animatorSet.playTogether(tipsOptAnim, bannerOptAnim, actionOptAnim, joinOptAnim, cancelOptAnim, waitingOptAnim, motionEffectAnim);
        return animatorSet;
    }

    /**
     * Undoes onDatingAnimStart. The motion effect hides at once, and waiting and cancel fade out
     * while the container widens back from 80 dp to 120 dp. After 300 ms, join and tips fade back
     * in, while the banner slides back from 220 px over the first 300 ms. The caller must start
     * the returned set, and the same RelativeLayout parent requirement applies to actionOptView.
     */
    public static AnimatorSet onDatingAnimCancel(final View root, final OnAnimListener listener) {
        final View bannerOptView = root.findViewById(R.id.sc_view_dating_banner_front);
        final RelativeLayout tipsOptView = (RelativeLayout) root.findViewById(R.id.sc_rl_dating_tips);
        final TextView joinOptView = (TextView) root.findViewById(R.id.sc_tv_dating_action_join);
        final TextView cancelOptView = (TextView) root.findViewById(R.id.sc_tv_dating_action_cancel);
        final ImageView motionEffectsImageView = (ImageView) root.findViewById(R.id.sc_iv_dating_motion_effect);
        final RelativeLayout waitingOptView = (RelativeLayout) root.findViewById(R.id.rl_dating_tips_waiting);
        final RelativeLayout actionOptView = (RelativeLayout) root.findViewById(R.id.sc_ll_dating_action_container);


        //运动效果
        final ValueAnimator motionEffectAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        // The motion effect is hidden as soon as the set starts. The 300 ms duration otherwise has
        // no visible effect.
        motionEffectAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                motionEffectsImageView.setVisibility(View.GONE);
            }
        });


        //等待动画
        final ObjectAnimator waitingOptAnim = ObjectAnimator.ofPropertyValuesHolder(waitingOptView,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
                .setDuration(300);
        // The waiting view is forced visible, then faded to alpha 0. It is not set to GONE, so it
        // keeps its place in the layout.
        waitingOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                waitingOptView.setVisibility(View.VISIBLE);
            }
        });

        //ActionToolBar 动画
        final ValueAnimator actionOptAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
        actionOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }
        });
        actionOptAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionOptView.getLayoutParams();
                // The reverse of the start width formula. Example: value 0.25 gives 80 + 10 = 90
                // dp, and value 1 restores 120 dp.
                params.width = UIUtils.dp2px(root.getContext(), (int) (80f + 40f * value));
                actionOptView.setLayoutParams(params);
            }
        });

        //Cancel动画
        final ObjectAnimator cancelOptAnim = ObjectAnimator.ofPropertyValuesHolder(cancelOptView,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
                .setDuration(300);
        // cancel becomes GONE after fading out, mirroring how join is removed in
        // onDatingAnimStart.
        cancelOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cancelOptView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cancelOptView.setVisibility(View.GONE);
            }
        });

        //join动画
        final ObjectAnimator joinOptAnim = ObjectAnimator.ofPropertyValuesHolder(joinOptView,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).setDuration(300);
        joinOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                joinOptView.setVisibility(View.VISIBLE);
            }
        });
        // join waits 300 ms so it reappears only after cancel has faded and been removed.
        joinOptAnim.setStartDelay(300);

        //TipsView 动画
        final ObjectAnimator tipsOptAnim = ObjectAnimator.ofPropertyValuesHolder(tipsOptView,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).setDuration(300);
        tipsOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                tipsOptView.setVisibility(View.VISIBLE);
            }
        });
        // The tips fade back in during the second 300 ms, in step with join.
        tipsOptAnim.setStartDelay(300);

        //Banner 动画
        final ObjectAnimator bannerOptAnim = ObjectAnimator.ofPropertyValuesHolder(bannerOptView,
                PropertyValuesHolder.ofFloat("alpha", 0.8f, 1f),
                PropertyValuesHolder.ofFloat("translationX", 220, 0))
                .setDuration(300);
        // The banner slides back from 220 px while its alpha rises from 0.8, not from 0, so it
        // never fully disappears during the return.
        bannerOptAnim.addListener(new AnimatorListenerImp() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bannerOptView.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The members match those in onDatingAnimStart, and the caller's callback again fires when
        // the 600 ms width animator ends.
        animatorSet.playTogether(tipsOptAnim, bannerOptAnim, actionOptAnim, joinOptAnim, cancelOptAnim, waitingOptAnim, motionEffectAnim);
        return animatorSet;
    }


    /**
     * Callback for the dating animations. It is invoked from the end of the width animator,
     * whether that animator runs to completion or is cancelled.
     */
    public interface OnAnimListener {
        void onAnimEnd();
    }

    /**
     * An adapter whose four callbacks do nothing, so the anonymous listeners above override only
     * the events they need. Their super calls have no effect.
     */
    static class AnimatorListenerImp implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
