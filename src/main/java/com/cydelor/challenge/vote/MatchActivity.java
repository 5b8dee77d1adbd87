/*
 * Runs the swipe-to-match screen: it pages recommended users from the server into a MatchView card
 * stack and turns swipes and toolbar taps into like, dislike, super like and rewind requests. The
 * daily counters for these actions are loaded from ConfigManager in initData and then replaced by
 * the server's likeStat reply. They are also trimmed by each action's reply and written back to
 * ConfigManager in onStop. When a limit is hit, an out-of-like or purchase dialog with a
 * one-second countdown is shown, and GooglePayManager results feed back through initBilling. A
 * menu panel on the left and a chat list on the right slide over the card stack by animating
 * shared title buttons and containers. An FCM listener, registered in onStart and removed in
 * onDestroy, drives the chat-button badge. Matches are queued in mMatchedList and shown one dialog
 * at a time.
 */
package com.cydelor.challenge.vote;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.selfie.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.chat.ChatListFragment;
import com.cydelor.challenge.help.HelpActivity;
import com.cydelor.challenge.login.LoginActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.GooglePayManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.match.MatchView;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.emoji.ExpressionUtils;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.push.pushCore.NotifyManager;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.server.model.UserSettingRespond;
import com.cydelor.challenge.setting.SettingActivity;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.userprofile.UserProfileEditHistory;
import com.cydelor.challenge.userprofile.fragment.MatchPageProfileFragment;
import com.cydelor.challenge.userprofile.fragment.MatcherProfileFragment;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.BitmapMixFactory;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.challenge.utils.PermissionUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.StringUtil;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.LoginHelper;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 投票页面Activity
 */
@Activity(path = "challenge/vote/homepage")
public class MatchActivity extends BaseActivity<MatchActivity.ActivityBundleInfo> {

    /**
     * Product type handed to showPurchaseDialog and GooglePayManager.launchPurchase; onBuyResult
     * compares against it and on success sets the bought super like count to 10.
     */
    public static final int TYPE_SUPER_LIKE = 1002;
    /**
     * Product type for bought rewinds, used the same way as TYPE_SUPER_LIKE; a successful purchase
     * sets mBuyCancelTimes to 10.
     */
    public static final int TYPE_CANCEL = 1003;

    // 每次推荐请求的数量
    public static final int PAGE_SIZE_ONE_REQUEST = 10;

    /**
     * Request codes for startActivityForResult; onActivityResult has branches for LOGIN, EDIT,
     * CHAT, OPEN_FIRST and SETTING and sends every other code to the menu-refresh fallback.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 1;
    public static final int ACTIVITY_RESULT_CODE_EDIT = 2;
    public static final int ACTIVITY_RESULT_CODE_CHAT = 3;
    public static final int ACTIVITY_RESULT_CODE_LOGIN_FOR_BUY = 4;
    public static final int ACTIVITY_RESULT_CODE_DATING_RULES = 5;
    public static final int ACTIVITY_RESULT_CODE_SETTING = 6;

    /**
     * Request code passed with the fine-location request from showPermissionDialog;
     * onRequestPermissionsResult does not branch on it.
     */
    public static final int PERMISSION_REQUEST = 12;
    public static final int ACTIVITY_RESULT_CODE_OPEN_FIRST = 4;
    /**
     * The one request code that onRequestPermissionsResult acts on: a first result of
     * PERMISSION_GRANTED forwards to matcherProfileFragment.onShareClick.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN_IN_LIST = 101;
    public static final int ACTIVITY_RESULT_CODE_USER_CENTER = 5;
    public static final int ACTIVITY_RESULT_CODE_MATCH = 3;
    /**
     * Countdown text views, re-bound every time the out-of-like or purchase dialog is built, so
     * the timer runnable writes into whichever of the two was built last.
     */
    private TextView tvSeconds;
    private TextView tvMinute;
    private TextView tvHour;
    /**
     * Seconds left until the counters reset, taken from the server's ttl; the timer runnable
     * lowers it by one per tick and reloads the counters once it drops below zero.
     */
    private long lastTime;
    private ImageView ivCancel;
    private ImageView ivDisLike;
    private ImageView ivLike;
    private ImageView ivSuperLike;
    /**
     * Holds a user whose like was deferred because login or profile editing came first;
     * resetImageData replays the like, and a non-valid edit result puts the user back on top of
     * the stack.
     */
    private MatchUser likeUser;
    /**
     * Re-read from UserManager in initView, initData, onResume, resetImageData and after login or
     * edit; null means logged out, which sends likes, super likes and rewinds to the login dialog.
     */
    private UserInfo myAccount;
    private GooglePayManager mGooglePayManager;
    private ImageView ivUserA;
    private ImageView ivUserB;
    private ImageView ivUserC;
    /**
     * Container for the card stack and toolbar; the side panels slide it a full screen width away
     * and hide it once their slide ends.
     */
    private RelativeLayout rlMatchView;
    /**
     * Empty-state panel shown when a page comes back with zero users and no network error is
     * showing.
     */
    private RelativeLayout rlNoData;

    private MatchView mMatchView;
    /**
     * Overlay that holds both the first-load finding animation (rlImages) and the spinner used for
     * later loads (llLoading).
     */
    private FrameLayout mFlFinding;
    private LinearLayout llLoading;

    /**
     * Network error panel; while it is visible, dismissFindingDialog leaves rlNoData alone and
     * onSwiped hides the card stack.
     */
    private LinearLayout mLayoutNetworkErr;
    /**
     * Page number for the recommend API: 1 means the first page, which replaces the stack. It goes
     * up after each successful page and is set back to 1 by resetImageData.
     */
    private int mRequestIndex = 1;
    /**
     * Index in mData of the user just swiped, used to prefetch the next page and to detect the end
     * of the list.
     */
    private int mPhotoIndex = 0;
    private OnMessageListener onMessageListener;
    /**
     * Circle highlight animators behind the rewind and super like buttons; the guidance dialogs
     * start them and cancelSuperLikeRewindAnim ends them when the user does anything else.
     */
    private ObjectAnimator mRewindBgAnim;
    private ObjectAnimator mSuperLikeBgAnim;
    /**
     * True once someone has liked the user, from an FCM type 5 message or a recommended user with
     * a non-zero likeState; it keeps the badge visible until the chat list is closed.
     */
    private boolean mHasLikedNum;

    /**
     * Called by the base activity as a gate: with no logged-in user it opens LoginActivity with
     * jumpToMatch set and fromPage "first", finishes without animation and returns false.
     */
    @Override
    protected boolean isValid() {
        if (!UserProfileEditHistory.getInstance().checkUserLoginStatus()) {
            LoginActivity.ActivityBundleInfo loginInfo = new LoginActivity.ActivityBundleInfo();
            loginInfo.jumpToMatch = true;
            loginInfo.fromPage = "first";
            ActivityManager.startActivity(this, LoginActivity.class, loginInfo);
            finishWithoutAnim();
            return false;
        }

        return true;
    }

    /**
     * Records the launcher onCreate time before super.onCreate. If fine location is not granted it
     * shows the explanation dialog, whose Allow button makes the system request, and swallows any
     * exception from building it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.vote.MatchActivity");
        super.onCreate(savedInstanceState);
        LogUtils.d("MatchPage", "onCreate bundle = " + savedInstanceState);
        if (!PermissionUtil.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                showPermissionDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the layout and takes the bottom bar at once, because getViewAndBindListener looks
     * up all four action buttons inside mLLToolBar.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_match_new);
        mLLToolBar = findViewById(R.id.layout_bottom_bar);
    }

    /**
     * Setup order matters here. Views and listeners must be bound before initData, whose
     * requestImage touches flHeader, mMatchView and the overlays, and before initVoteRecyclerView
     * attaches the swipe listener.
     */
    @Override
    protected void initView() {
        // An "activity_data" extra marks a launch from a notification, so the notification with id
        // NOTIFY_ID[2] is removed from the tray.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            service.cancel(NotifyManager.NOTIFY_ID[2]);
        }
        myAccount = UserManager.getInstance().getMyAccount();
        getViewAndBindListener();
        postEvent();
        initData();
        initVoteRecyclerView();
        initBilling();

        // The flag was saved in onDestroy of the previous session. When it is set, the badge is
        // shown 500 ms later and popped with a scale of 0 to 1.2 to 1 over 600 ms on both axes.
        if (ConfigManager.getReceiveNewMessage(this)) {
            UIUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    ivRightTips.setVisibility(View.VISIBLE);
                    ObjectAnimator scaleX = ObjectAnimator
                            .ofFloat(ivRightTips, "scaleX", new float[]{0.0f, 1.2f, 1f})
                            .setDuration(600);
                    ObjectAnimator scaleY = ObjectAnimator
                            .ofFloat(ivRightTips, "scaleY", new float[]{0.0f, 1.2f, 1f})
                            .setDuration(600);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(scaleX).with(scaleY);
                    animatorSet.start();
                }
            }, 500L);
        }
        // Passing true delays an opening of the chat list from extras by 2000 ms on a fresh
        // launch; onNewIntent passes false for no delay.
        isJumpOther(true);
    }

    /**
     * Shows the how-to overlay, which hides itself on tap, and saves the shown state at once so
     * needShowGuidance turns false for later launches.
     */
    private void showGuidance() {
        llGuidance.setVisibility(View.VISIBLE);
        llGuidance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llGuidance.setVisibility(View.GONE);
            }
        });
        ConfigManager.saveShowGuidance(this);
    }

    /**
     * 打点正常匹配页
     */
    private void postEvent() {
        if (ConfigManager.needShowGuidance(this)) {
            if (myAccount == null) {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "first_with_logout");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "first_with_login");
            }
        } else {
            if (myAccount == null) {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "with_logout");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "with_login");
            }
        }
    }

    /**
     * 支付初始化
     */
    private void initBilling() {
        mGooglePayManager = new GooglePayManager(this);
        mGooglePayManager.setmBuyResultListener(new GooglePayManager.onBuyResultListener() {
            @Override
            public void onBuyResult(int type, int code) {
                if (code == 200) {
                    if (type == TYPE_SUPER_LIKE) {
                        mBuySuperLikeTimes = 10;
                    }
                    if (type == TYPE_CANCEL) {
                        mBuyCancelTimes = 10;
                    }
                    requestInitData();
                } else if (code == 303) {
                    DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_purchase_superlike_rewind_order_fail),
                            UIUtils.getString(MatchActivity.this, R.string.text_dialog_cancel),
                            UIUtils.getString(MatchActivity.this, R.string.sc_button_swipe_page_retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mGooglePayManager.syncOrder();
                                }
                            });

                }
            }
        });

    }

    /**
     * 初始化投票页面的MatchView
     */
    private void initVoteRecyclerView() {
        // Hands the stack the current mData with the reset flag true; later pages come through
        // dealImageData, which appends instead.
        mMatchView.updateMatchList(mData, true);

        mMatchView.setOnItemTouchListener(new MatchView.OnItemTouchListener() {

            // Tapping a card opens its profile in fl_other and records whether the empty-state
            // panel was visible, so mOnAnimListener can restore it. It then animates the stack,
            // the top card's distance label and the toolbar out.
            @Override
            public void onClick(MatchUser item) {
                if (item != null) {
                    cancelSuperLikeRewindAnim();

                    SelfieRouterInterface.onEvent("social_homepage_other_profile_pv");
                    matcherProfileFragment.setMatcherInfo(getApplicationContext(), item);
                    matcherProfileFragment.show(R.id.fl_other);

                    mIsNoDataShow = rlNoData.getVisibility() == View.VISIBLE;
                    AnimUtil.onVoteViewAnimOut(mMatchView);
                    AnimUtil.onInfoAnimOut(mMatchView.getMatchItem(0).tvDistance);
                    AnimUtil.onMatchToolbarAnimOut(mLLToolBar);

                    rlNoData.setVisibility(View.GONE);
                }
            }

            // mCancelType 1 records a right swipe, so a later rewind sends direction 1 and
            // animates the card back from the right. postLikeEvent(false, false) is skipped once
            // when a button tap already logged the like.
            @Override
            public void onRightSwiped(MatchUser user) {
                LogUtils.d("MatchView", "onRightSwiped");
                cancelSuperLikeRewindAnim();
                mCancelType = 1;
                requestLike(user, 1);
                onSwiped(user);
                postLikeEvent(false, false);
                // The scale is reset first because onSwiping may have left it at up to 1.2; the
                // pulse then runs 1.2 to 1.0 about the centre over 500 ms and fillAfter keeps it
                // at 1.0.
                ivLike.setScaleX(1.0f);
                ivLike.setScaleY(1.0f);
                ScaleAnimation animation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                ivLike.startAnimation(animation);
            }

            // Mirror of onRightSwiped for a left swipe: mCancelType 2 and a dislike request of
            // type 2, so a rewind brings the card back from the left.
            @Override
            public void onLeftSwiped(MatchUser user) {
                LogUtils.d("MatchView", "onLeftSwiped");
                cancelSuperLikeRewindAnim();
                mCancelType = 2;
                requestLike(user, 2);
                onSwiped(user);
                postDisLikeEvent(false, false);
                ivDisLike.setScaleX(1.0f);
                ivDisLike.setScaleY(1.0f);
                ScaleAnimation animation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setFillAfter(true);
                ivDisLike.startAnimation(animation);
            }

            // Fires while a card is dragged; the sign of moveX picks the side. Passing one eighth
            // of the view width for the first time ever opens a one-time guide dialog and locks
            // swiping. progress grows the like or dislike icon up to a cap of 1.2.
            @Override
            public void onSwiping(MatchUser user, float moveX, float progress) {
                if (moveX > 0) {
                    // Threshold example: on a 1080 px wide stack the guide opens once moveX passes
                    // 135 px, provided no guide is showing and the right-swipe guide was never
                    // shown.
                    if (moveX > mMatchView.getWidth() * 0.125 && !mIsShowSwipeDialog && !ConfigManager.hasShownSwipeGuide(MatchActivity.this, false)) {
                        LogUtils.d("MatchView", "ShowSwipeRightDialog");
                        // The guide state is saved and swiping locked before the dialog appears,
                        // so it cannot open twice even if the drag keeps moving.
                        ConfigManager.saveSwipeGuideState(MatchActivity.this, false);
                        mMatchView.setEnableSwiped(false);
                        mIsShowSwipeDialog = true;
                        DialogUtil.showTipsDialogNormal(MatchActivity.this, getString(R.string.sc_dialog_new_title_swiperight),
                                String.format(getString(R.string.sc_dialog_new_content_swiperight), mMatchView.getMatchUser(0).userName,
                                        StringUtil.getEmojiByCode(0x2764)),
                                R.drawable.sc_tips_swipe_like, getString(R.string.sc_dialog_new_button_swiperight_cancel),
                                getString(R.string.sc_dialog_new_button_swiperight_like),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm button unlocks swiping and finishes the
                                        // right swipe; the cancel button does nothing itself and
                                        // relies on the dismiss listener below to unlock.
                                        mMatchView.setEnableSwiped(true);
                                        mIsShowSwipeDialog = false;
                                        mMatchView.onRightAnimOut();

                                    }
                                }, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mMatchView.setEnableSwiped(true);
                                        mIsShowSwipeDialog = false;
                                    }
                                }).setCancelable(false);
                    }
                    ivLike.setScaleType(ImageView.ScaleType.CENTER);
                    // Example: progress 0.1 gives a scale of 1.1; any progress from 0.2 up holds
                    // the icon at 1.2.
                    if (progress < 0.2f) {
                        ivLike.setScaleX(1.0f + progress);
                        ivLike.setScaleY(1.0f + progress);
                    } else {
                        ivLike.setScaleX(1.2f);
                        ivLike.setScaleY(1.2f);
                    }
                } else {
                    // Left side uses the mirrored threshold, so on a 1080 px stack the dislike
                    // guide opens once moveX goes below -135 px.
                    if (moveX < -mMatchView.getWidth() * 0.125 && !mIsShowSwipeDialog && !ConfigManager.hasShownSwipeGuide(MatchActivity.this, true)) {
                        LogUtils.d("MatchView", "ShowSwipeLeftDialog");
                        ConfigManager.saveSwipeGuideState(MatchActivity.this, true);
                        mMatchView.setEnableSwiped(false);
                        mIsShowSwipeDialog = true;
                        DialogUtil.showTipsDialogNormal(MatchActivity.this, getString(R.string.sc_dialog_new_title_swipeleft),
                                String.format(getString(R.string.sc_dialog_new_content_swipeleft), mMatchView.getMatchUser(0).userName,
                                        StringUtil.getEmojiByCode(0x1f610)),
                                R.drawable.sc_tips_swipe_dislike, getString(R.string.sc_dialog_new_button_swipeleft_cancel),
                                getString(R.string.sc_dialog_new_button_swipeleft_dislike),
                                new DialogInterface.OnClickListener() {
                                    // Both buttons clear mIsShowSwipeDialog and unlock swiping;
                                    // only the confirm button also completes the left swipe.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mIsShowSwipeDialog = false;
                                        mMatchView.setEnableSwiped(true);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mIsShowSwipeDialog = false;
                                        mMatchView.setEnableSwiped(true);
                                        mMatchView.onLeftAnimOut();
                                    }
                                }).setCancelable(false);
                    }
                    ivDisLike.setScaleType(ImageView.ScaleType.CENTER);
                    // progress is negative on this side, so 1.0 - progress grows the icon: -0.15
                    // gives 1.15, and anything at or below -0.2 holds 1.2.
                    if (progress > -0.2f) {
                        ivDisLike.setScaleX(1.0f - progress);
                        ivDisLike.setScaleY(1.0f - progress);
                    } else {
                        ivDisLike.setScaleX(1.2f);
                        ivDisLike.setScaleY(1.2f);
                    }
                }
            }

            // Called by both swipe handlers. It prefetches the next page when the swiped user is
            // third from the end and more pages may exist, and it handles reaching the end of the
            // list. It also stores the user as the rewind target.
            public void onSwiped(MatchUser user) {
                mPhotoIndex = mData.indexOf(user);
                // Example: with 10 users loaded, swiping the user at index 7 requests the next
                // page. indexOf returns -1 for a user not in mData, and that never triggers the
                // prefetch.
                if (mPhotoIndex == mData.size() - 3 && !mImageOver) {
                    requestImage();
                }
                // When a card is still on top and the swiped user was not the last one loaded,
                // nothing else is needed.
                if (mMatchView.getMatchUser(0) != null && mPhotoIndex != mData.size() - 1) {
                    // 正常滑动,不等待
                } else {
                    // At the end of the list a spinner is shown if a recommend request is still
                    // running; otherwise dismissFindingDialog(0) shows the empty state, and the
                    // stack is hidden if the network error panel is up.
                    if (mIsRequestImage) {
                        showLoadingDialog();
                    } else {
                        dismissFindingDialog(0);
                        if (mLayoutNetworkErr.getVisibility() == View.VISIBLE) {
                            mMatchView.setVisibility(View.GONE);
                        }
                    }
                }
                // The last swiped user becomes the only rewind target, replacing any earlier one.
                mCacheUser = user;
            }
        });
    }

    /**
     * Bottom bar holding the rewind, dislike, like and super like buttons; dismissFindingDialog
     * hides it when a page brings no users.
     */
    private View mLLToolBar;
    private FrameLayout flHeader;
    private FrameLayout flTitle;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView ivCenter;
    /**
     * Badge over the chat button; refreshRedPoint shows it while UserManager reports something new
     * or mHasLikedNum is set.
     */
    private ImageView ivRightTips;
    /**
     * How-to overlay shown once on the first finished load, and closed first by onBackPressed.
     */
    private LinearLayout llGuidance;
    private FrameLayout flRightView;
    private FrameLayout flLeftView;

    /**
     * Binds the title bar first, because it attaches the fragment managers, then wires the profile
     * fragment's callbacks, finds the main views, binds the action buttons and builds the FCM
     * listener.
     */
    private void getViewAndBindListener() {
        initTitleBar();
        matcherProfileFragment.setFragmentManager(getSupportFragmentManager());
        matcherProfileFragment.setAnimStatus(mOnAnimListener);
        matcherProfileFragment.setOnHeadImageChangeListener(mOnHeadImageChangeListener);
        matcherProfileFragment.setOnToolbarClickListener(mOnMatchFragmentClickListener);

        flHeader = (FrameLayout) findViewById(R.id.fl_header_in_main);
        flRightView = (FrameLayout) findViewById(R.id.fl_main_layout_right);
        flLeftView = (FrameLayout) findViewById(R.id.fl_main_layout_left);
        llGuidance = (LinearLayout) findViewById(R.id.ll_guidance_how_to_use);
        rlMatchView = (RelativeLayout) findViewById(R.id.layout_match_and_button);

        mMatchView = (MatchView) findViewById(R.id.mv_match_view);
        rlNoData = (RelativeLayout) findViewById(R.id.rl_background_no_user);

        mLayoutNetworkErr = (LinearLayout) findViewById(R.id.ll_network_error);
        // Moves the network error panel 100 dp down from its layout position.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutNetworkErr.getLayoutParams();
        params.topMargin = UIUtils.dp2px(this, 100F);
        mLayoutNetworkErr.setLayoutParams(params);
        TextView tvRetry = (TextView) findViewById(R.id.tv_network_error_retry);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does nothing while the network is still down; once connected it hides the
                // panel and reloads from page 1.
                if (!CacheUtil.isNetworkDisconnect(MatchActivity.this)) {
                    mLayoutNetworkErr.setVisibility(View.GONE);
                    resetImageData();

                }

            }
        });

        ivCancel = (ImageView) mLLToolBar.findViewById(R.id.iv_cancel);
        ivDisLike = (ImageView) mLLToolBar.findViewById(R.id.iv_dislike);
        ivLike = (ImageView) mLLToolBar.findViewById(R.id.iv_like);
        ivSuperLike = (ImageView) mLLToolBar.findViewById(R.id.iv_super_like);

        View superLikeBg = mLLToolBar.findViewById(R.id.view_super_like_circle_bg);
        View rewindBg = mLLToolBar.findViewById(R.id.view_rewind_circle_bg);

        // Both circle animators are created and ended at once so they rest at their final values
        // until a guidance dialog starts them.
        mSuperLikeBgAnim = AnimUtil.getCircleOptAnim(superLikeBg);
        mSuperLikeBgAnim.end();

        mRewindBgAnim = AnimUtil.getCircleOptAnim(rewindBg);
        mRewindBgAnim.end();

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });

        ivDisLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scale pulse runs only when onDislikeClick accepted the tap, which needs a
                // top card with a uid.
                if (onDislikeClick()) {
                    AnimUtil.startScaleAnimation(ivDisLike);
                }
            }
        });

        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLikeClick()) {
                    AnimUtil.startScaleAnimation(ivLike);
                }
            }
        });

        ivSuperLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Super like has no scale pulse here; requestSuperLike plays it after passing its
                // login and profile checks.
                onSuperLikeClick();
            }
        });
        // The spinner and the first-load finding group live in the same overlay; showFindingDialog
        // and showLoadingDialog switch between them.
        mFlFinding = (FrameLayout) findViewById(R.id.rl_background_animation);
        llLoading = (LinearLayout) mFlFinding.findViewById(R.id.ll_loading);
        // 正在查找
        rlImages = (RelativeLayout) mFlFinding.findViewById(R.id.rl_finding);

        // The listener is built here and again in onStart only if it is null, so the same instance
        // is registered and later unregistered.
        initFCMMessageListener();
    }

    /**
     * Builds the FCM listener. Chat messages refresh the badge and go to the chat list if its
     * fragment is attached. Type 5 messages reload the stored total_liked_num, set mHasLikedNum,
     * refresh the badge and pop it when it is visible.
     */
    private void initFCMMessageListener() {

        onMessageListener = new OnMessageListener() {
            @Override
            public void onReceive(FireBaseMessage message) {
                //收到 fcm 消息
                if (message.isChatMessage()) {
                    //收到聊天的消息
                    refreshRedPoint();
                    if (mChatListFragment.isAdded()) {
                        mChatListFragment.dealReceiveMessage(message);
                    }
                } else if (message.type == 5) {
                    LogUtils.d("message", "onReceive liked, refreshRedPoint");

                    // The count is read back from the user property that requestInitData saved,
                    // parsed from a string with "0" as the default.
                    mTotalBeLikedTimes = Integer.parseInt(LoginHelper.getUserProperty(MatchActivity.this,
                            "total_liked_num", "0"));
                    mHasLikedNum = true;
                    refreshRedPoint();
                    if (ivRightTips.getVisibility() == View.VISIBLE) {
                        ObjectAnimator scaleX = ObjectAnimator
                                .ofFloat(ivRightTips, "scaleX", new float[]{0.0f, 1.2f, 1f})
                                .setDuration(600);
                        ObjectAnimator scaleY = ObjectAnimator
                                .ofFloat(ivRightTips, "scaleY", new float[]{0.0f, 1.2f, 1f})
                                .setDuration(600);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.play(scaleX).with(scaleY);
                        animatorSet.start();
                    }
                }
            }

            @Override
            public void onSendSuccess(ChatMessageModel chatMessage) {
                //fcm 发送消息成功的回调
            }

            @Override
            public void onError(int code, ChatMessageModel chatMessage) {
                //收到 fcm 的发送失败的回调
            }

            @Override
            public String getChatUid() {
                return "";
            }

            @Override
            public boolean dealDatingNotify() {
                return false;
            }
        };
    }

    /**
     * Reverses the exit animations that the card tap started when the profile page closes. The
     * stack and toolbar come back as the close starts, and the distance label returns as it ends,
     * when rlNoData is also set back from mIsNoDataShow.
     */
    private MatchPageProfileFragment.OnAnimListener mOnAnimListener = new MatchPageProfileFragment.OnAnimListener() {

        @Override
        public void onAnimationOutStart() {
            AnimUtil.onVoteViewAnimIn(mMatchView);
            AnimUtil.onMatchToolbarAnimIn(mLLToolBar);
        }

        @Override
        public void onAnimationOutEnd() {
            AnimUtil.onInfoAnimIn(mMatchView.getMatchItem(0).tvDistance);

            if (mIsNoDataShow) {
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                rlNoData.setVisibility(View.GONE);
            }
        }

    };

    /**
     * When the profile page selects another head image for the user on top (same uid, different
     * URL), the card's headImg is replaced and item 0 redrawn; other uids and unchanged URLs are
     * ignored.
     */
    private MatcherProfileFragment.OnHeadImageChangeListener mOnHeadImageChangeListener = new MatcherProfileFragment.OnHeadImageChangeListener() {
        @Override
        public void onHeadImageSelected(String matcherUid, String headImageUrl) {
            MatchUser matcher = mMatchView.getMatchUser(0);
            if (matcher != null && EqualsUtil.equals(matcher.uid, matcherUid)) {
                if (!EqualsUtil.equals(matcher.headImg, headImageUrl)) {
                    matcher.headImg = headImageUrl;
                    mMatchView.refreshItem(0);
                }
            }
        }
    };

    /**
     * Toolbar taps inside the profile page reuse the main handlers; super like is routed through
     * ivSuperLike.callOnClick so it takes the same path as the bottom button.
     */
    private MatchPageProfileFragment.OnToolbarClickListener mOnMatchFragmentClickListener = new MatchPageProfileFragment.OnToolbarClickListener() {
        @Override
        public void onDislikeClick(View view) {
            MatchActivity.this.onDislikeClick();
        }

        @Override
        public void onLikeClick(View view) {
            MatchActivity.this.onLikeClick();
        }

        @Override
        public void onSuperLikeClick(View view) {
            AnimUtil.startScaleAnimation(view);
            ivSuperLike.callOnClick();
        }
    };

    /**
     * Fragments are created with the activity; their fragment managers are attached in
     * initTitleBar and getViewAndBindListener before any show call.
     */
    private MenuFragment mMenuFragment = new MenuFragment();
    private ChatListFragment mChatListFragment = new ChatListFragment();
    private MatchPageProfileFragment matcherProfileFragment = new MatchPageProfileFragment();

    /**
     * 顶部按钮的设置，左按钮进入Menu界面，右按钮进入聊天列表页面
     */
    private void initTitleBar() {
        mChatListFragment.setFragmentManager(getSupportFragmentManager());
        mMenuFragment.setFragmentManager(getSupportFragmentManager());
        flTitle = (FrameLayout) findViewById(R.id.fl_title_match);
        ivLeft = (ImageView) flTitle.findViewById(R.id.iv_left_button);
        ivRight = (ImageView) flTitle.findViewById(R.id.iv_right_button);
        ivCenter = (ImageView) flTitle.findViewById(R.id.iv_center_button);
        ivRightTips = (ImageView) flTitle.findViewById(R.id.iv_right_msg_tips);
        FrameLayout.LayoutParams rtLayoutParam = (FrameLayout.LayoutParams) flTitle.getLayoutParams();

        if (VersionManager.isSelfie(this)) {
            rtLayoutParam.height = UIUtils.dp2px(this, 50f);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rtLayoutParam.height = UIUtils.dp2px(this, 50f) + getStatusBarHeight();
            } else {
                rtLayoutParam.height = UIUtils.dp2px(this, 50f);
            }
        }
        flTitle.setLayoutParams(rtLayoutParam);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换到Menu界面
                showMenuFragment();
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("social_homepage_messagelist_click");
                // 切换到ChatList界面
                showChatListFragment();
            }
        });

        // The centre button returns to the card stack from whichever panel is open; it is disabled
        // while the stack itself is showing.
        ivCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("social_homepage_personpage_click");
                if (mMenuFragment.isShow) {
                    dismissMenuFragment();
                } else if (mChatListFragment.isShow) {
                    dismissChatListFragment();
                }
            }
        });

        // The enabled states mark the current page: on the card stack the side buttons are enabled
        // and the centre one is not, and each show or dismiss method flips them.
        ivRight.setEnabled(true);
        ivLeft.setEnabled(true);
        ivCenter.setEnabled(false);

        // Going back from the chat list closes it, and refreshItem true additionally reloads
        // recommendations from page 1.
        mChatListFragment.setmFragmentListener(new ChatListFragment.FragmentListener() {
            @Override
            public void onBackClick(boolean refreshItem) {
                dismissChatListFragment();
                if (refreshItem) {
                    resetImageData();
                }
            }
        });
    }


    /**
     * 关闭左侧Menu界面
     */
    private void dismissMenuFragment() {
        // Shift example: on a 1080 px screen at 3.0 density, 1080 / 2 - 75 = 465 px; the halving
        // is integer division before the float cast.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", (float) (UIUtils.getScreenWidth(this) / 2 - UIUtils.dp2px(this, 25)), 0f);
        ObjectAnimator.ofPropertyValuesHolder(ivCenter, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivLeft, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivRight, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivRightTips, translationX).setDuration(300).start();
        // 开启新的滑动动画
        translationX = PropertyValuesHolder.ofFloat("translationX", 0f, -1f * UIUtils.getScreenWidth(this));
        ObjectAnimator.ofPropertyValuesHolder(flLeftView, translationX).setDuration(300).start();

        translationX = PropertyValuesHolder.ofFloat("translationX", (float) UIUtils.getScreenWidth(this), 0f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(rlMatchView, translationX).setDuration(300);

        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // match页显示，左侧frameLayout隐藏
                rlMatchView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The left panel is hidden only after the slide finishes, so it stays visible
                // while moving out.
                flLeftView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.start();

        mMenuFragment.setDismiss();

        // Visibility and button states are set at once as well, so the card stack is usable
        // without waiting for the animator callbacks.
        rlMatchView.setVisibility(View.VISIBLE);
        ivLeft.setEnabled(true);
        ivCenter.setEnabled(false);
    }

    /**
     * 显示左侧Menu界面
     */
    private void showMenuFragment() {
        cancelSuperLikeRewindAnim();
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0f, (float) (UIUtils.getScreenWidth(this) / 2 - UIUtils.dp2px(this, 25)));

        ObjectAnimator.ofPropertyValuesHolder(ivCenter, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivLeft, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivRight, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivRightTips, translationX).setDuration(300).start();

        translationX = PropertyValuesHolder.ofFloat("translationX", 0f, (float) UIUtils.getScreenWidth(this));
        ObjectAnimator.ofPropertyValuesHolder(rlMatchView, translationX).setDuration(300).start();


        // The fragment is added to fl_main_layout_left before its container starts sliding, so
        // content is present during the slide.
        mMenuFragment.show(R.id.fl_main_layout_left);

        translationX = PropertyValuesHolder.ofFloat("translationX", -1f * UIUtils.getScreenWidth(this), 0f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(flLeftView, translationX).setDuration(300);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                flLeftView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The card stack is hidden only when the panel slide ends, after it has moved off
                // screen.
                rlMatchView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.start();

        ivLeft.setEnabled(false);
        ivCenter.setEnabled(true);
    }

    /**
     * Closes the chat list, mirroring dismissMenuFragment with a left shift. It clears
     * mHasLikedNum and the match tips and tells the fragment it is hidden. It reloads
     * recommendations if the list asked for it, marks the list as opened in UserManager and
     * refreshes the badge.
     */
    private void dismissChatListFragment() {
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", -1f * (float) (UIUtils.getScreenWidth(this) / 2 - UIUtils.dp2px(this, 25)), 0f);
        ObjectAnimator.ofPropertyValuesHolder(ivCenter, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivLeft, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivRight, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivRightTips, translationX).setDuration(300).start();
        // 开启新的滑动动画
        translationX = PropertyValuesHolder.ofFloat("translationX", 0f, (float) UIUtils.getScreenWidth(this));
        ObjectAnimator.ofPropertyValuesHolder(flRightView, translationX).setDuration(300).start();

        translationX = PropertyValuesHolder.ofFloat("translationX", -1f * (float) UIUtils.getScreenWidth(this), 0f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(rlMatchView, translationX).setDuration(300);

        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // match页显示，右侧frameLayout隐藏
                rlMatchView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flRightView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.start();

        mChatListFragment.setDismiss();

        ivCenter.setEnabled(false);
        ivRight.setEnabled(true);

        rlMatchView.setVisibility(View.VISIBLE);
        mHasLikedNum = false;

        mChatListFragment.clearMatchListMsgTips();
        mChatListFragment.onDismiss();
        // needRefreshMatchList is consumed here and reset, so one change seen while the list was
        // open causes exactly one reload.
        if (mChatListFragment.needRefreshMatchList) {
            resetImageData();
            mChatListFragment.needRefreshMatchList = false;
        }
        UserManager.getInstance().setHasOpenedChatList(true);
        refreshRedPoint();
    }


    /**
     * Opens the chat list: the title buttons shift left by screenWidth / 2 - 25 dp, the card stack
     * slides off to the left and fl_main_layout_right slides in from +screenWidth over 300 ms.
     */
    private void showChatListFragment() {
        cancelSuperLikeRewindAnim();
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 0f, -1f * (float) (UIUtils.getScreenWidth(this) / 2 - UIUtils.dp2px(this, 25)));
        ObjectAnimator.ofPropertyValuesHolder(ivCenter, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivLeft, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivRight, translationX).setDuration(300).start();
        ObjectAnimator.ofPropertyValuesHolder(ivRightTips, translationX).setDuration(300).start();


        translationX = PropertyValuesHolder.ofFloat("translationX", 0f, -1f * UIUtils.getScreenWidth(this));
        ObjectAnimator.ofPropertyValuesHolder(rlMatchView, translationX).setDuration(300).start();

        mChatListFragment.show(R.id.fl_main_layout_right);

        translationX = PropertyValuesHolder.ofFloat("translationX", (float) UIUtils.getScreenWidth(this), 0f);
        ObjectAnimator translateAnimator = ObjectAnimator.ofPropertyValuesHolder(flRightView, translationX).setDuration(300);
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 显示右侧Fragment
                flRightView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 隐藏match界面
                rlMatchView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translateAnimator.start();
        mChatListFragment.onShow();
        // The refresh flag is cleared on opening, so only changes made while the list is open
        // trigger a reload when it closes.
        mChatListFragment.needRefreshMatchList = false;
        ivCenter.setEnabled(true);
        ivRight.setEnabled(false);
    }

    /**
     * Stamps today's date (yyyyMMdd) so later actions can notice a change of day and reload
     * counters from ConfigManager. It loads the saved counters, starts the first recommend page
     * and the server counter fetch, and disables rewind until a swipe gives it a target.
     */
    private void initData() {
        mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
        myAccount = UserManager.getInstance().getMyAccount();
        mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
        mBuySuperLikeTimes = ConfigManager.getBuySuperLikeTimes(this);
        mRemainingLikeTimes = ConfigManager.getLikeTimes(this);
        mCancelTimes = ConfigManager.getCancelTimes(this);
        mBuyCancelTimes = ConfigManager.getBuyCancelTimes(this);
        requestImage();
        requestInitData();
        ivCancel.setEnabled(false);
    }

    /**
     * Builds the countdown runnable once. While mIsTimerShow is set it reposts itself every 1000
     * ms and shows either lastTime as hh:mm:ss or "--" depending on mShowTime; it stops once the
     * activity is finishing.
     */
    private void initTimer() {
        timer = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (mShowTime) {
                        lastTime--;
                        // When the countdown passes zero, both limit dialogs are closed and the
                        // counters reloaded from ConfigManager, and the runnable returns without
                        // reposting.
                        if (lastTime < 0) {
                            try {
                                if (mOutOfLikeDialog != null) {
                                    mOutOfLikeDialog.dismiss();
                                }
                                if (mPurchaseDialog != null) {
                                    mPurchaseDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                            }
                            mSuperLikeTimes = ConfigManager.getSuperLikeTimes(MatchActivity.this);
                            mRemainingLikeTimes = ConfigManager.getLikeTimes(MatchActivity.this);
                            mCancelTimes = ConfigManager.getCancelTimes(MatchActivity.this);
                            return;
                        }

                        // Example: lastTime 3725 gives hour 1, minute 2 and second 5, shown as
                        // "01", "02" and "05"; the hour wraps modulo 24.
                        int hourTime = (int) ((lastTime / 60 / 60) % 24);
                        String hourStr = hourTime < 10 ? "0" + hourTime : "" + hourTime;
                        int minuteTime = (int) ((lastTime / 60) % 60);
                        String minuteStr = minuteTime < 10 ? "0" + minuteTime : "" + minuteTime;
                        int secondTime = (int) (lastTime % 60);
                        String secondStr = secondTime < 10 ? "0" + secondTime : "" + secondTime;
                        tvHour.setText(hourStr);
                        tvMinute.setText(minuteStr);
                        tvSeconds.setText(secondStr);
                    } else {
                        tvHour.setText("--");
                        tvMinute.setText("--");
                        tvSeconds.setText("--");
                    }

                    if (mIsTimerShow) {
                        UIUtils.postToMain(timer, 1000L);
                    }
                }
            }
        };
    }


    /**
     * Acts on launch extras. tabIndex 2 opens the chat list; otherwise a userUid with messageType
     * "1" opens ChatActivity for that user and "3" opens the chat list. A messageType that does
     * not parse is caught and logged.
     */
    private void isJumpOther(boolean isDelay) {
        if (getIntent() != null && getIntent().getExtras() != null) {
            int tabIndex = getIntent().getExtras().getInt("tabIndex", 0);
            if (tabIndex == 2) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showChatListFragment();
                    }
                }, isDelay ? 2000 : 0);
            } else if (!StringUtils.isEmpty(getIntent().getStringExtra("userUid"))) {
                try {
                    String uid = getIntent().getStringExtra("userUid");
                    int messgeType = Integer.parseInt(getIntent().getStringExtra("messageType"));
                    if (messgeType == 1) {
                        ChatActivity.ActivityBundleInfo bundleInfo = new ChatActivity.ActivityBundleInfo();
                        bundleInfo.uid = uid;
                        String lastMsg = getIntent().getStringExtra("message");
                        if (StringUtils.isEmpty(lastMsg)) {
                            bundleInfo.lastMessage = null;
                        } else {
                            try {
                                bundleInfo.lastMessage = new MatchUser.LastMessage();
                                // The "message" extra is JSON; its time is divided by 1000 to get
                                // seconds, the unit createTime gets elsewhere from
                                // System.currentTimeMillis() / 1000.
                                JSONObject msgObj = new JSONObject(lastMsg);
                                bundleInfo.lastMessage.msg = msgObj.getString("msg");
                                bundleInfo.lastMessage.fuid = msgObj.getString("fromId");
                                bundleInfo.lastMessage.tuid = msgObj.getString("toUid");
                                bundleInfo.lastMessage.msgType = msgObj.getInt("msgType");
                                bundleInfo.lastMessage.msg = msgObj.getString("msg");
                                bundleInfo.lastMessage.createTime = msgObj.getLong("time") / 1000;
                            } catch (Exception e) {
                                bundleInfo.lastMessage = null;
                            }
                        }

                        // Started for result with ACTIVITY_RESULT_CODE_CHAT, so an OK result is
                        // passed on to the chat list fragment in onActivityResult.
                        ActivityManager.startActivityForResult(MatchActivity.this, ChatActivity.class, bundleInfo, MatchActivity.ACTIVITY_RESULT_CODE_CHAT);
                    } else if (messgeType == 3) {
                        showChatListFragment();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * setIntent must come first so isJumpOther reads the new extras instead of the launch intent;
     * no delay is used because the screen is already set up.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d("MatchPage", "onNewIntent");
        setIntent(intent);
        isJumpOther(false);
    }

    /**
     * Sets isResumed, which gates every dialog. It tells an open chat list it is visible again,
     * finishes the small-app variant when logged out, and refreshes the badge via initData2.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.vote.MatchActivity");
        super.onResume();
        isResumed = true;
        myAccount = UserManager.getInstance().getMyAccount();
        if (mChatListFragment.isShow) {
            mChatListFragment.onShow();
        }
        if (myAccount == null) {
            if (VersionManager.isSmallApp(this)) {
                finish();
            }
        }
        LogUtils.d("message", "onResume, do refreshView");
        initData2();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d("MatchPage", "onRestoreInstanceState");
    }

    /**
     * Registers the FCM listener on each start, rebuilding it first if it is null; onDestroy
     * unregisters the same instance.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.vote.MatchActivity");
        super.onStart();
        if (onMessageListener == null) {
            initFCMMessageListener();
        }
        FireBaseMessagingData.registerMessageListener(onMessageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mChatListFragment.isShow) {
            mChatListFragment.onDismiss();
        }
    }

    /**
     * Saves all five counters before super.onStop so the next initData and the day-change checks
     * read current values.
     */
    @Override
    protected void onStop() {

        ConfigManager.saveSuperLikeTimes(this, mSuperLikeTimes);
        ConfigManager.saveBuySuperLikeTimes(this, mBuySuperLikeTimes);
        ConfigManager.saveLikeTimes(this, mRemainingLikeTimes);
        ConfigManager.saveCancelTimes(this, mCancelTimes);
        ConfigManager.saveBuyCancelTimes(this, mBuyCancelTimes);

        super.onStop();
    }

    /**
     * Ends both highlight animators, unregisters the FCM listener, saves session and total
     * statistics, releases billing and saves the badge state for the next launch. Everything sits
     * in one try so an exception is only printed.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mRewindBgAnim != null) {
                mRewindBgAnim.cancel();
            }
            if (mSuperLikeBgAnim != null) {
                mSuperLikeBgAnim.cancel();
            }
            FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
            // Likes used are derived as 50 minus what remains; for example 38 likes left saves 12.
            UserManager.getInstance().saveUserProperty(50 - mRemainingLikeTimes, mDisLikeTimes, mTotalMatchTimes);
            UserManager.getInstance().saveTotalUserProperty(mTotalBeLikedTimes, mTotalMatchTimes, mTotalSuperLikeTimes, mTotalRewindTimes);

            if (null != mFlFinding) {
                mFlFinding.clearAnimation();
            }
            isResumed = false;
            super.onDestroy();

            if (mGooglePayManager != null) {
                mGooglePayManager.destroy();
            }

            // Saved so that the next initView can pop the badge at once if anything was new when
            // the screen closed.
            ConfigManager.setReceiveNewMessage(this, UserManager.getInstance().hasNew() || mHasLikedNum);
            UserProfileEditHistory.destory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * end() jumps both animators to their final values instead of leaving them part-way, which is
     * the resting state they had after getViewAndBindListener.
     */
    private void cancelSuperLikeRewindAnim() {
        if (mRewindBgAnim != null) {
            mRewindBgAnim.end();
        }
        if (mSuperLikeBgAnim != null) {
            mSuperLikeBgAnim.end();
        }
    }

    /**
     * GooglePayManager gets the result first and a consumed result stops here; the chat list
     * fragment gets the next chance. Only then do this screen's request codes apply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mGooglePayManager.onBuyActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

        if (mChatListFragment.onJumpResult(requestCode, resultCode, data)) {
            return;
        }

        // A login that is not OK finishes this screen. After a successful login the user either
        // sees the complete-profile dialog or gets reloaded recommendations, and the server
        // counters are refetched either way.
        if (requestCode == ACTIVITY_RESULT_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                // 登陆成功刷新数据
                myAccount = UserManager.getInstance().getMyAccount();
                if (myAccount != null) {
                    if (UserManager.getInstance().shouldUpdateUserInfo(this)) {
                        showEditMyAccount(null, "like");
                    } else {
                        resetImageData();
                    }
                    requestInitData();
                }
            } else {
                finish();
            }
        } else if (requestCode == ACTIVITY_RESULT_CODE_EDIT) {
            if (resultCode == RESULT_OK) {
                // 重新刷新Menu的界面
                myAccount = UserManager.getInstance().getMyAccount();
                if (mMenuFragment.isAdded()) {
                    mMenuFragment.refreshMenu();
                }

                // A valid, legal head image plus valid gender info means the profile is usable, so
                // recommendations reload and any deferred like or super like is replayed.
                // Otherwise the deferred user goes back on top, super like first.
                if (UserProfileEditHistory.getInstance().isHeadImageValid() && !UserProfileEditHistory.getInstance().isHeadImageIllegal()
                        && UserProfileEditHistory.getInstance().isGenderInfoValid()) {
                    resetImageData();
                } else {
                    if (mSuperLikeUser != null) {
                        mMatchView.addToTop(mSuperLikeUser);
                        mSuperLikeUser = null;
                    } else if (likeUser != null) {
                        mMatchView.addToTop(likeUser);
                        likeUser = null;
                    }
                }
            }
        } else if (requestCode == ACTIVITY_RESULT_CODE_CHAT) {
            if (resultCode == RESULT_OK && mChatListFragment.isAdded()) {
                mChatListFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == ACTIVITY_RESULT_CODE_OPEN_FIRST) {
            mGooglePayManager.syncOrder();
        } else if (requestCode == ACTIVITY_RESULT_CODE_SETTING) {
            if (resultCode == RESULT_OK) {
                // Settings may report a logout, which opens the login page from "logout" and
                // finishes this screen, or a change that needs recommendations reloaded.
                if (data.getExtras().getBoolean("logout", false)) {
                    LoginActivity.ActivityBundleInfo loginInfo = new LoginActivity.ActivityBundleInfo();
                    loginInfo.jumpToMatch = true;
                    loginInfo.fromPage = "logout";
                    SelfieRouterInterface.onEvent("loginpage_from", "from", "chat");
                    ActivityManager.startActivity(this, LoginActivity.class, loginInfo);
                    finish();
                } else if (data.getExtras().getBoolean("refresh", false)) {
                    resetImageData();
                }
            }
        } else {
            // Any other request code only refreshes the menu when its fragment is attached.
            if (mMenuFragment.isAdded()) {
                mMenuFragment.refreshMenu();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTIVITY_RESULT_CODE_LOGIN_IN_LIST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                matcherProfileFragment.onShareClick();
            }
        }
    }

    /**
     * Per-activity guards so each of these tip dialogs opens at most once while this screen lives.
     */
    private boolean mIsShowRateDialog = false;
    private boolean mIsShowUpdateInfoDialog = false;
    private boolean mIsShowUpdatePhoto = false;
    private boolean mIsShowSettingDialog = false;
    /**
     * Direction of the last swipe, 1 for right and 2 for left; requestCancel sends it to the
     * server and picks the matching back animation.
     */
    private int mCancelType;
    /**
     * Set by the first back press in the small-app variant and cleared 2000 ms later; a second
     * press inside that window exits.
     */
    private boolean mIsExit = false;

    /**
     * Back is consumed by the first that applies: guidance overlay, open chat list, open menu,
     * open profile page. Then come the one-time quit dialog and the rate dialog at most once per
     * activity. The small-app double press comes next, and otherwise the screen exits.
     */
    @Override
    public void onBackPressed() {
        if (llGuidance.getVisibility() == View.VISIBLE) {
            llGuidance.setVisibility(View.GONE);
            return;
        }
        if (mChatListFragment.isShow) {
            dismissChatListFragment();
            return;
        } else if (mMenuFragment.isShow) {
            dismissMenuFragment();
            return;
        }

        if (matcherProfileFragment.onBackClick()) {
            return;
        }

        SelfieRouterInterface.onEvent("social_homepage_back_click");
        if (!ConfigManager.hasShownQuitDialog(this)) {
            cancelSuperLikeRewindAnim();
            ConfigManager.saveQuitDialogState(this, true);
            // Character.toChars turns the code point into a String for the quit dialog text.
            String heart = new String(Character.toChars(0x2764));
            DialogUtil.showTipsDialog(this, getString(R.string.sc_dialog_tips_title_quit_1),
                    String.format(getString(R.string.sc_dialog_tips_content_quit_1), heart),
                    R.drawable.sc_tips_dialog_quit, false, getString(R.string.sc_dialog_tips_button_quit_see_detail),
                    getString(R.string.sc_dialog_tips_button_quit_Exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityManager.startActivity(MatchActivity.this, HelpActivity.class, new HelpActivity.ActivityBundleInfo());
                            SelfieRouterInterface.onEvent("chat_tips_quit_dialog_pv", "action", "details");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelfieRouterInterface.onEvent("chat_tips_quit_dialog_pv", "action", "exit");
                            // Calling MatchActivity.super.onBackPressed skips this override's
                            // checks and leaves the screen directly.
                            MatchActivity.super.onBackPressed();
                        }
                    });
        } else if (!mIsShowRateDialog && ConfigManager.needShowRateDialog(this)) {
            cancelSuperLikeRewindAnim();
            DialogUtil.showLikeAppDialog(this);
            ConfigManager.saveShowRateDialogCount(this);
            mIsShowRateDialog = true;
        } else if (VersionManager.isSmallApp(this)) {
            if (!mIsExit) {
                mIsExit = true;
                ToastUtils.showShortToast(this, R.string.toast_home_exit_again);
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        mIsExit = false;
                    }
                }, 2000L);
            } else {
                ConfigManager.saveAppOut(this, mMatchedNumber);
                SelfieRouterInterface.onEvent("social_homepage_back_click");
                super.onBackPressed();
            }
        } else {
            ConfigManager.saveAppOut(this, mMatchedNumber);
            SelfieRouterInterface.onEvent("social_homepage_back_click");
            super.onBackPressed();
        }
    }

    /**
     * Reloads from page 1, but only when connected. It shows the spinner, empties both mData and
     * the stack and fetches again. Then it replays a deferred like, making that user the rewind
     * target, or else a deferred super like.
     */
    private void resetImageData() {
        if (NetUtils.isConnected(this)) {
            mRequestIndex = 1;
            showLoadingDialog();
            mData.clear();
            mMatchView.updateMatchList(null, true);
            mMatchView.setVisibility(View.GONE);

            myAccount = UserManager.getInstance().getMyAccount();
            requestImage();
            if (likeUser != null) {
                // The replayed like also sets mCacheUser and mCancelType 1, as a right swipe
                // would, so it can be rewound.
                requestLike(likeUser, 1);
                mCacheUser = likeUser;
                mCancelType = 1;
                likeUser = null;
            } else if (mSuperLikeUser != null) {
                requestSuperLike(mSuperLikeUser, true);
                mSuperLikeUser = null;
            }
        }
    }

    @Override
    protected void initData2() {
        refreshRedPoint();
    }

    /**
     * The badge is hidden only when UserManager has nothing new and no like was seen this session.
     */
    private void refreshRedPoint() {
        if (!UserManager.getInstance().hasNew() && !mHasLikedNum) {
            LogUtils.d("message", "onResume, do refreshRedPoint, false ");
            ivRightTips.setVisibility(View.GONE);
        } else {
            LogUtils.d("message", "onResume, do refreshRedPoint, true ");
            ivRightTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared guard for the matched, out-of-like, purchase and complete-profile dialogs; each shows
     * only while it is false and clears it when dismissed.
     */
    private boolean mIsDialogShowing = false;

    /**
     * 显示匹配成功的Dialog
     */
    private void showMatchedDialog() {
        if (ArrayUtils.isEmpty(mMatchedList) || mIsDialogShowing) {
            return;
        }

        final MatchUser matchedUser = mMatchedList.get(0);
        mMatchedList.remove(0);

        GlideUtil.Callback callback = new GlideUtil.Callback() {
            int pendingCount = 2;
            Bitmap matchedBitmap;
            Bitmap myBitmap;

            @Override
            public void onResourceReady(Bitmap resource, String imageUrl) {
                pendingCount--;
                // Each bitmap is matched by URL, so the two downloads may finish in either order;
                // if both URLs are the same, each callback fills both bitmaps.
                if (imageUrl.equals(matchedUser.getHeadImageUrl())) {
                    matchedBitmap = BitmapMixFactory.getRightCircleBitmap(resource);
                }
                if (imageUrl.equals(myAccount.getHeadImageUrl(0))) {
                    myBitmap = BitmapMixFactory.getRightCircleBitmap(resource);
                }
                // pendingCount starts at 2, so only the second ready callback can show the dialog;
                // onLoadFailed leaves the count unchanged, so this match's dialog needs both
                // downloads to succeed.
                if (pendingCount == 0 && isResumed && !MatchActivity.this.isFinishing()) {
                    try {
                        Dialog matchedDialog = DialogUtil.getMatchSuccessDialog(MatchActivity.this,
                                matchedUser, matchedBitmap, myBitmap);
                        matchedDialog.setCancelable(true);
                        matchedDialog.show();
                        mIsDialogShowing = true;

                        matchedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mIsDialogShowing = false;
                                SelfieRouterInterface.onEvent("social_match_dialog_cancel_click");
                                showMatchedDialog();
                            }
                        });
                    } catch (Exception e) {
                    }
                } else {
                    // Every ready callback that does not show the dialog, including the first of
                    // the two, sets the guard back to false.
                    mIsDialogShowing = false;
                }
            }

            @Override
            public void onLoadFailed() {

            }
        };

        GlideUtil.getInstance(getApplicationContext())
                .setImageUrl(matchedUser.getHeadImageUrl())
                .addListener(callback)
                .download();
        GlideUtil.getInstance(getApplicationContext())
                .setImageUrl(myAccount.getHeadImageUrl(0))
                .addListener(callback)
                .download();
        refreshRedPoint();
    }


    /**
     * First-time super like explanation; its OK button sends the super like with the purchase
     * dialog allowed if the server reports the limit.
     */
    public void showSuperLikeDialog(final android.app.Activity activity, final MatchUser matchUser) {
        String content = String.format(UIUtils.getString(MatchActivity.this, R.string.sc_dialog_new_content_superlike),
                StringUtil.getEmojiByCode(0x1f498), StringUtil.getEmojiByCode(0x1f498), StringUtil.getEmojiByCode(0x1f498));
        DialogUtil.showSuperLikeTipsDialog(activity, UIUtils.getString(MatchActivity.this, R.string.sc_dialog_new_title_superlike),
                content, R.drawable.sc_tips_superlike_star, null, UIUtils.getString(MatchActivity.this, R.string.text_ok),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSuperLike(matchUser, true);
                        dialog.dismiss();
                    }
                }, null, 0);
    }

    /**
     * Kept as fields so the countdown can close them at zero and a successful rewind or super like
     * can close the purchase dialog.
     */
    private Dialog mOutOfLikeDialog;
    private Dialog mPurchaseDialog;

    /**
     * 用户获取喜欢的数量达到上限，显示Dialog
     */
    public void showOutOfLikeDialog() {

        if (!mIsDialogShowing) {
            mOutOfLikeDialog = new Dialog(MatchActivity.this, R.style.Theme_dialog);
            mOutOfLikeDialog.setContentView(R.layout.dialog_out_of_like);
            mOutOfLikeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mOutOfLikeDialog.setCancelable(true);
            mOutOfLikeDialog.setCanceledOnTouchOutside(true);
            TextView tvDialogTitle = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_dialog_title);
            TextView tvDetail = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_detail);
            // The dialog's own countdown views replace the shared tvHour, tvMinute and tvSeconds,
            // so the timer writes here.
            tvHour = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_time_hour);
            tvMinute = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_time_minute);
            tvSeconds = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_time_seconds);
            tvDialogTitle.setText(UIUtils.getString(this, R.string.sc_dialog_title_out_of_like));

            String content = new String(Character.toChars(0x1F929));
            tvDetail.setText(ExpressionUtils.unicodeToImage(this, tvDetail,
                    String.format(UIUtils.getString(this, R.string.sc_dialog_content_out_of_like), content)));
            TextView tvPurchase = (TextView) mOutOfLikeDialog.findViewById(R.id.tv_purchase_super_like);
            tvPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOutOfLikeDialog.dismiss();
                }
            });
            // The runnable is created only once and reused by both limit dialogs.
            if (timer == null) {
                initTimer();

            }
            mOutOfLikeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsTimerShow = false;
                    mIsDialogShowing = false;
                    UIUtils.removeFromMain(timer);
                }
            });
            // The dialog is shown, and the timer started, only while resumed; otherwise it is
            // built but neither shown nor timed.
            if (isResumed && !isFinishing()) {
                mOutOfLikeDialog.show();
                SelfieRouterInterface.onEvent("social_homepage_like_limit_dialog_pv");
                mIsTimerShow = true;
                mIsDialogShowing = true;
                UIUtils.postToMain(timer);
            }
        }
    }

    /**
     * 用户购买SuperLike或者rewind的dialog
     */
    public void showPurchaseDialog(final int type) {
        if (!mIsDialogShowing) {
            mPurchaseDialog = new Dialog(MatchActivity.this, R.style.Theme_dialog);
            mPurchaseDialog.setContentView(R.layout.dialog_purchase);
            mPurchaseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPurchaseDialog.setCancelable(true);
            mPurchaseDialog.setCanceledOnTouchOutside(true);
            tvHour = (TextView) mPurchaseDialog.findViewById(R.id.tv_time_hour);
            tvMinute = (TextView) mPurchaseDialog.findViewById(R.id.tv_time_minute);
            tvSeconds = (TextView) mPurchaseDialog.findViewById(R.id.tv_time_seconds);
            TextView tvTitle2 = (TextView) mPurchaseDialog.findViewById(R.id.tv_dialog_title);
            TextView tvDetail = (TextView) mPurchaseDialog.findViewById(R.id.tv_detail);
            ImageView ivClose = (ImageView) mPurchaseDialog.findViewById(R.id.iv_close);
            TextView tvProductInfo = (TextView) mPurchaseDialog.findViewById(R.id.tv_product_info);
            TextView tvProductOldPrice = (TextView) mPurchaseDialog.findViewById(R.id.tv_product_old_price);
            TextView tvProductNewPrice = (TextView) mPurchaseDialog.findViewById(R.id.tv_product_new_price);
            TextView tvProductOffRate = (TextView) mPurchaseDialog.findViewById(R.id.tv_product_off_rate);
            TextView tvPurchase = (TextView) mPurchaseDialog.findViewById(R.id.tv_purchase);
            // setFlags replaces the paint flags with strike-through, which crosses out the old
            // price.
            tvProductOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            if (type == TYPE_SUPER_LIKE) {
                SelfieRouterInterface.onEvent("social_home_splike_limit_dialog_pv");
                tvTitle2.setText(UIUtils.getString(this, R.string.sc_dialog_purchase_title_out_of_superlike));
                tvDetail.setText(UIUtils.getString(this, R.string.sc_dialog_purchase_content_out_of_superlike));
                tvProductInfo.setText(UIUtils.getString(this, R.string.sc_dialog_purchase_product_info_superlike));
                tvProductOldPrice.setText("$1.99");
                tvProductNewPrice.setText("$0.99!! ");
                tvProductOffRate.setText(UIUtils.getString(this, R.string.sc_dialog_purchase_product_info_superlike_discount));
            } else if (type == TYPE_CANCEL) {
                SelfieRouterInterface.onEvent("social_homepage_rewind_limit_dialog_pv");
                tvTitle2.setText(UIUtils.getString(this, R.string.sc_dialog_purchase_title_out_of_rewind));
                tvDetail.setText(UIUtils.getString(this, R.string.sc_dialog_purchase_content_out_of_rewind));
                tvProductInfo.setText(UIUtils.getString(this, R.string.sc_dialog_purchase_product_info_rewind));
                tvProductOldPrice.setText("$1.99");
                tvProductNewPrice.setText("$0.99!! ");
                tvProductOffRate.setText(UIUtils.getString(this, R.string.sc_dialog_purchase_product_info_rewind_discount));
            }
            tvPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPurchaseDialog.dismiss();
                    // The launched type is the one the dialog was built for, so onBuyResult gets
                    // back TYPE_SUPER_LIKE or TYPE_CANCEL.
                    mGooglePayManager.launchPurchase(type);
                    if (type == TYPE_SUPER_LIKE) {
                        SelfieRouterInterface.onEvent("social_home_splike_pay_click");
                    } else {
                        SelfieRouterInterface.onEvent("social_home_rewind_pay_click");
                    }


                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPurchaseDialog.dismiss();
                }
            });
            if (timer == null) {
                initTimer();
            }
            mPurchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsTimerShow = false;
                    mIsDialogShowing = false;
                    UIUtils.removeFromMain(timer);
                }
            });
            if (isResumed && !isFinishing()) {
                mPurchaseDialog.show();
                mIsTimerShow = true;
                mIsDialogShowing = true;
                UIUtils.postToMain(timer);
            }

        }

    }

    /**
     * Countdown runnable, null until the first limit dialog calls initTimer.
     */
    private Runnable timer = null;
    /**
     * Controls whether the runnable reposts itself; set on showing a limit dialog and cleared on
     * its dismissal.
     */
    private volatile boolean mIsTimerShow;


    /**
     * 显示用户补全信息的Dialog
     *
     * @param matchUser
     * @param from
     */
    private void showEditMyAccount(final MatchUser matchUser, final String from) {
        if (!mIsDialogShowing) {
            mIsDialogShowing = true;
            String smileFace = new String(Character.toChars(0x1f60a));
            DialogUtil.showTipsDialogNormal(this, getString(R.string.sc_dialog_tips_title_basic_info_1),
                    String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_basic_info_1), smileFace),
                    R.drawable.sc_image_tips_avator,
                    UIUtils.getString(this, R.string.sc_dialog_tips_button_basic_cancel),
                    UIUtils.getString(this, R.string.sc_dialog_tips_button_basic_info_update_info), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (matchUser != null) {
                                mMatchView.addToTop(matchUser);
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("from", "cancel");
                            map.put("from", from);
                            SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv", map);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goEditInfo();
                            Map<String, String> map = new HashMap<>();
                            map.put("from", "edit");
                            map.put("from", from);
                            SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv", map);
                            if (matchUser != null) {
                                likeUser = matchUser;
                            }
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mIsDialogShowing = false;
                        }
                    });
        }
    }

    /**
     * 用户未登陆的情况下，显示登陆Dialog
     */
    private void showLoginDialog() {
        SelfieRouterInterface.onEvent("social_homepage_login_dialog_pv");
        DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_must_login_detail),
                UIUtils.getString(MatchActivity.this, R.string.text_dialog_cancel), UIUtils.getString(MatchActivity.this, R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoLogin();
                        SelfieRouterInterface.onEvent("social_homepage_login_dialog_ok_click");
                    }
                });
    }

    /**
     * mIsRecommendDefault is computed per recommend request and picks the empty-state text;
     * mMatchedNumber counts matches this session and is saved when leaving via back.
     */
    private boolean mIsRecommendDefault = false;
    private int mMatchedNumber = 0;

    /**
     * 根据加载到的数量关闭查找动画
     *
     * @param size
     */
    private void dismissFindingDialog(int size) {
        if (!mIsFirstShow) {
            if (llLoading.getVisibility() == View.VISIBLE) {
                llLoading.clearAnimation();
                llLoading.setVisibility(View.GONE);
                mMatchView.setVisibility((size == 0) ? View.GONE : View.VISIBLE);
                mMatchView.refreshItems();
            }
        } else {
            mIsFirstShow = false;
            ivBackgroundBig.clearAnimation();
            ivBackgroundSmall.clearAnimation();
            ivUserA.clearAnimation();
            ivUserB.clearAnimation();
            ivUserC.clearAnimation();
            rlImages.setVisibility(View.GONE);
            // Example: with 180 dp at 3.0 density (540 px) on a 1920 px tall screen, the header
            // scales vertically to 0.28125, anchored at its top.
            float scaleY = UIUtils.dp2px(MatchActivity.this, 180) / (float) UIUtils.getScreenHeight(MatchActivity.this);
            ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, scaleY, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            mMatchView.setVisibility((size == 0) ? View.GONE : View.VISIBLE);
            animation.setDuration(500);
            animation.setFillAfter(true);
            flHeader.startAnimation(animation);
            // The card stack slides up from 500 px below over 500 ms after a 200 ms start offset.
            TranslateAnimation userAnimation = new TranslateAnimation(0.0f, 0.f, 500.0f, 0.0f);
            userAnimation.setStartOffset(200);
            userAnimation.setDuration(500);
            UIUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (MatchActivity.this.isFinishing()) {
                        return;
                    }

                    // After 500 ms at most one of the guidance overlay and the
                    // notification-settings dialog is shown, with guidance first.
                    if (ConfigManager.needShowGuidance(MatchActivity.this)) {
                        showGuidance();
                    } else if (ConfigManager.showOpenNotify(MatchActivity.this)) {
                        showOpenNotifyDialog();
                        llGuidance.setVisibility(View.GONE);
                    } else {
                        llGuidance.setVisibility(View.GONE);
                    }
                }
            }, 500);
            mMatchView.startAnimation(userAnimation);
        }
        mLLToolBar.setVisibility((size == 0) ? View.GONE : View.VISIBLE);
        // Fewer than PAGE_SIZE_ONE_REQUEST users marks the end of the data: 10 allows another
        // fetch, 7 stops prefetching.
        mImageOver = (size >= PAGE_SIZE_ONE_REQUEST) ? false : true;
        // The empty state is decided only while the network error panel is hidden, so the two
        // never show together.
        if (mLayoutNetworkErr.getVisibility() == View.GONE) {
            rlNoData.setVisibility((size == 0) ? View.VISIBLE : View.GONE);
            if (size == 0) {
                refreshNoData();
            }
        }
    }

    /**
     * Set after a button tap has logged its like or dislike; the following swipe callback's
     * post*Event call sees it, clears it and skips the duplicate "sliding" event.
     */
    private boolean mIsClickEvent;
    private boolean mIsShowSwipeDialog;

    /**
     * Taps dislike for the top card, which needs a uid. Closing the profile page, if open, picks a
     * 500 ms delay instead of 100 ms before the card animates out. The first tap ever shows a
     * guide first, and the return value tells the caller whether to pulse the button.
     */
    private boolean onDislikeClick() {
        if (mMatchView.getMatchUser(0) != null && !StringUtils.isEmpty(mMatchView.getMatchUser(0).uid)) {
            // onBackClick both closes an open profile page and reports whether it did, so it sets
            // the delay and the event's source.
            final boolean fromMatcherProfile = matcherProfileFragment.onBackClick();
            postDisLikeEvent(true, fromMatcherProfile);
            mIsClickEvent = true;
            if (!ConfigManager.hasShownSwipeGuide(this, true)) {
                LogUtils.d("MatchView", "onDislikeClick");
                ConfigManager.saveSwipeGuideState(this, true);
                mMatchView.setEnableSwiped(false);
                DialogUtil.showTipsDialogNormal(this, getString(R.string.sc_dialog_new_title_tapx),
                        String.format(getString(R.string.sc_dialog_new_content_tapx), mMatchView.getMatchUser(0).userName,
                                StringUtil.getEmojiByCode(0x1f610)),
                        R.drawable.sc_tips_swipe_dislike, getString(R.string.sc_dialog_new_button_tapx_cancel),
                        getString(R.string.sc_dialog_new_button_tapx_dislike),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMatchView.setEnableSwiped(true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMatchView.setEnableSwiped(true);
                                UIUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMatchView.onLeftAnimOut();
                                    }
                                }, fromMatcherProfile ? 500 : 100);

                            }
                        }).setCancelable(false);
            } else {
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        mMatchView.onLeftAnimOut();
                    }
                }, fromMatcherProfile ? 500 : 100);
            }
            return true;
        }
        return false;
    }

    /**
     * With a button tap, the click event is logged from home or from the profile page. A swipe
     * logs "sliding" unless a tap already logged it, in which case the flag is only cleared.
     */
    private void postDisLikeEvent(boolean clickEvent, boolean inOther) {
        if (mIsClickEvent && !clickEvent) {
            mIsClickEvent = false;
        } else {

            if (clickEvent) {
                if (inOther) {
                    SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "click_in_other");
                } else {
                    SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "click_in_home");
                }
            } else {
                SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "sliding");
            }
        }
    }

    /**
     * Same rule as postDisLikeEvent for likes: a tap logs click_in_home or click_in_other, and the
     * swipe that follows is not counted again.
     */
    private void postLikeEvent(boolean clickEvent, boolean inOther) {
        if (mIsClickEvent && !clickEvent) {
            mIsClickEvent = false;
        } else {
            if (clickEvent) {
                if (inOther) {
                    SelfieRouterInterface.onEvent("social_homepage_like", "from", "click_in_other");
                } else {
                    SelfieRouterInterface.onEvent("social_homepage_like", "from", "click_in_home");
                }
            } else {
                SelfieRouterInterface.onEvent("social_homepage_like", "from", "sliding");
            }
        }
    }

    /**
     * Like counterpart of onDislikeClick. It is also called after a successful super like to throw
     * the card right, and mIsSuperLike then stops requestLike from sending a second request.
     */
    private boolean onLikeClick() {
        if (mMatchView.getMatchUser(0) != null && !StringUtils.isEmpty(mMatchView.getMatchUser(0).uid)) {
            final boolean fromMatcherProfile = matcherProfileFragment.onBackClick();
            postLikeEvent(true, fromMatcherProfile);
            mIsClickEvent = true;
            if (!ConfigManager.hasShownSwipeGuide(this, false)) {
                LogUtils.d("MatchView", "onLikeClick");
                ConfigManager.saveSwipeGuideState(this, false);
                mMatchView.setEnableSwiped(false);
                DialogUtil.showTipsDialogNormal(this, getString(R.string.sc_dialog_new_title_heart),
                        String.format(getString(R.string.sc_dialog_new_content_heart), mMatchView.getMatchUser(0).userName,
                                StringUtil.getEmojiByCode(0x2764)),
                        R.drawable.sc_tips_swipe_like, getString(R.string.sc_dialog_new_button_heart_cancel),
                        getString(R.string.sc_dialog_new_button_heart_like),
                        new DialogInterface.OnClickListener() {
                            // Cancel does nothing itself; the dismiss listener further down
                            // unlocks swiping on every way out.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMatchView.setEnableSwiped(true);
                                UIUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMatchView.onRightAnimOut();
                                    }
                                }, fromMatcherProfile ? 500 : 100);

                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mMatchView.setEnableSwiped(true);
                                mIsShowSwipeDialog = false;
                            }
                        }).setCancelable(false);
            } else {
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        mMatchView.onRightAnimOut();
                    }
                }, fromMatcherProfile ? 500 : 100);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles super like for the top card. Logged out, it remembers the user and asks for login.
     * The first use shows an explanation, and with no free or bought super likes left the purchase
     * dialog opens; otherwise the request is sent.
     */
    private void onSuperLikeClick() {
        if (mMatchView.getMatchUser(0) != null && !StringUtils.isEmpty(mMatchView.getMatchUser(0).uid)) {
            SelfieRouterInterface.onEvent("social_homepage_superlike");
            if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
                cancelSuperLikeRewindAnim();
                // A change of calendar day since mEntryDate reloads the free counters from
                // ConfigManager before the check.
                if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
                    mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
                    mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
                    mRemainingLikeTimes = ConfigManager.getLikeTimes(this);

                }
                if (ConfigManager.needShowSuperLike(this)) {
                    showSuperLikeDialog(this, mMatchView.getMatchUser(0));
                    ConfigManager.saveShowSuperLike(this);
                } else if (mSuperLikeTimes + mBuySuperLikeTimes <= 0) {
                    // With nothing left, mShowTime false shows "--" in the countdown until the
                    // request below gets a 1001 reply carrying the ttl; showDialog false keeps
                    // that reply from opening a second purchase dialog.
                    mShowTime = false;
                    showPurchaseDialog(TYPE_SUPER_LIKE);
                    requestSuperLike(mMatchView.getMatchUser(0), false);
                } else {
                    requestSuperLike(mMatchView.getMatchUser(0), true);
                }
            } else {
                mSuperLikeUser = mMatchView.getMatchUser(0);
                showLoginDialog();
            }
        }
    }

    /**
     * Last swiped user and the only rewind target; null until the first swipe, and then
     * onCancelClick shows a toast.
     */
    private MatchUser mCacheUser;
    private int mDisLikeTimes = 0;
    /**
     * Remaining likes for the day; the default 50 holds until ConfigManager or the server supply a
     * value, and onDestroy derives likes used as 50 minus it.
     */
    private int mRemainingLikeTimes = 50;
    /**
     * Set after a successful super like so that the right swipe started by onLikeClick reaches
     * requestLike, which clears the flag and sends nothing.
     */
    private boolean mIsSuperLike = false;
    /**
     * Free and bought counters for super likes and rewinds; the purchase dialogs open when a free
     * count plus its bought count is zero or less.
     */
    private int mSuperLikeTimes = 1;
    private int mBuySuperLikeTimes = 0;
    private int mCancelTimes = 1;
    private int mBuyCancelTimes = 0;
    private MatchUser mSuperLikeUser;
    /**
     * Lifetime totals filled by requestInitData, raised by successful actions and saved in
     * onDestroy.
     */
    private int mTotalMatchTimes = 0;
    private int mTotalSuperLikeTimes = 0;
    private int mTotalRewindTimes = 0;
    private int mTotalBeLikedTimes = 0;

    /**
     * Rewinds the last swipe. It is ignored while logged out or while a like request is pending,
     * and it needs a swiped user. It refreshes counters on a new day, shows a one-time explanation
     * whose confirm sends the request, and otherwise sends it at once.
     */
    private void onCancelClick() {
        if (myAccount == null || StringUtils.isEmpty(myAccount.uid) || mInRequest) {
            return;
        }

        if (mCacheUser == null) {
            ToastUtils.showShortToast(this, UIUtils.getString(this, R.string.toast_you_should_like_first));
            return;
        }

        cancelSuperLikeRewindAnim();
        // 0点更新信息
        if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
            mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
            mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
            mRemainingLikeTimes = ConfigManager.getLikeTimes(this);
            mCancelTimes = ConfigManager.getCancelTimes(this);

        }

        if (ConfigManager.needShowCancel(this)) {
            DialogUtil.showRewindTipsDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCancel();
                            SelfieRouterInterface.onEvent("social_homepage_rewind_valid_click");
                        }
                    }, null);
            ConfigManager.saveShowCancel(this);
        } else {
            requestCancel();
            // The request is still sent when the local counts are used up, so the server's 1001
            // reply can supply the ttl for the purchase dialog's countdown.
            if (mCancelTimes + mBuyCancelTimes <= 0) {
                mShowTime = false;
                showPurchaseDialog(TYPE_CANCEL);
            }
            SelfieRouterInterface.onEvent("social_homepage_rewind_valid_click");
        }

    }

    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(this, ACTIVITY_RESULT_CODE_LOGIN);
    }

    /**
     * Marks a matched user as a chat partner (status 5, isNew 0), stores them, inserts a greeting
     * message from the current user and adds them to the chat list.
     */
    private void addToMyFriend(MatchUser matchUser) {
        matchUser.isNew = 0;
        matchUser.status = 5;
        UserManager.getInstance().updateChatUser(matchUser);
        MessageUtil.addSayHelloMessage(this, matchUser, myAccount.uid);
        mChatListFragment.addToMatchList(matchUser);
    }

    /**
     * Opens the first editor that applies: gender, then head image, then birthday when enabled,
     * else the full profile editor. Only the first three return a result with
     * ACTIVITY_RESULT_CODE_EDIT, which leads to the revalidation in onActivityResult.
     */
    private void goEditInfo() {
        Intent intent;
        Map<String, String> params = new HashMap<>();
        UserProfileEditHistory.getInstance().updateUserInfo();
        if (!UserProfileEditHistory.getInstance().isGenderInfoValid()) {
            intent = new Intent(this, GenderAndBirthdayEditActivity.class);
            startActivityForResult(intent, ACTIVITY_RESULT_CODE_EDIT);
            params.put("complete_profile_type", "complete_profile_gender");
        } else if (!UserProfileEditHistory.getInstance().isHeadImageValid() || UserProfileEditHistory.getInstance().isHeadImageIllegal()) {
            intent = new Intent(this, HeadImageEditActivity.class);
            startActivityForResult(intent, ACTIVITY_RESULT_CODE_EDIT);
            params.put("complete_profile_type", "complete_profile_avatar");
        } else {
            if (ConfigManager.hasBirthdayEnable(this)) {
                if (!UserProfileEditHistory.getInstance().isBirthTimeInfoValid()) {
                    intent = new Intent(this, GenderAndBirthdayEditActivity.class);
                    startActivityForResult(intent, ACTIVITY_RESULT_CODE_EDIT);
                    params.put("complete_profile_type", "complete_profile_birthday");
                } else {
                    intent = new Intent(this, ProfileEditActivity.class);
                    startActivity(intent);
                    params.put("complete_profile_type", "complete_profile_all");
                }
            } else {
                intent = new Intent(this, ProfileEditActivity.class);
                startActivity(intent);
                params.put("complete_profile_type", "complete_profile_all");
            }

        }
        SelfieRouterInterface.onEvent("event_id_complete_profile_start", params);
    }

    /**
     * Fetches the server's counters for a logged-in user, with the request signed for its path. A
     * 200 reply overwrites every counter, the countdown and the totals, and updates the head-image
     * state. On failure only an event is sent and the local counters stay.
     */
    private void requestInitData() {
        if (myAccount == null || StringUtils.isEmpty(myAccount.uid)) {
            return;
        }
        String signStr;
        signStr = UserManager.getInstance().sign("/snsActApi/likeStat");
        ChallengeRetrofitManager.getInstance().initData(myAccount.uid, signStr).enqueue(new Callback<UserBaseModel<ChallengeInitResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<ChallengeInitResult>> call, Response<UserBaseModel<ChallengeInitResult>> response) {
                if (!MatchActivity.this.isFinishing()) {
                    LogUtils.logNetData(response);
                    if (response != null && response.body() != null && response.body().data != null) {
                        if (response.body().code == 200) {
                            mRemainingLikeTimes = response.body().data.likeNum;
                            mSuperLikeTimes = response.body().data.superLikeNum;
                            mBuySuperLikeTimes = response.body().data.buySuperLikeNum;
                            mCancelTimes = response.body().data.cancelNum;
                            mBuyCancelTimes = response.body().data.buyCancelNum;
                            lastTime = response.body().data.ttl;
                            UserManager.getInstance().saveUserProperty(response.body().data.currentTime);
                            mTotalSuperLikeTimes = response.body().data.sentSuperLIkedNum;
                            mTotalBeLikedTimes = response.body().data.beLikedNum;
                            LogUtils.d("message", "init match data,save beLikeNum  = " + mTotalBeLikedTimes);
                            LoginHelper.saveUserProperty(MatchActivity.this, "total_liked_num", String.valueOf(mTotalBeLikedTimes));
                            mTotalMatchTimes = response.body().data.matchNum;
                            mTotalRewindTimes = UserManager.getInstance().getUserProperty("total_rewind_num", "0");
                            // A flagged head image marks the profile-update feature unused;
                            // otherwise any stored list of illegal head image indexes is emptied
                            // and the account saved.
                            if (response.body().data.headIllegal) {
                                ConfigManager.setFeatureUnused(getApplicationContext(), "user_profile_update");
                            } else {
                                if (myAccount != null && myAccount.illegalHeadImgIdx != null) {
                                    myAccount.illegalHeadImgIdx.clear();
                                    UserManager.getInstance().updateMyAccount(myAccount);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<ChallengeInitResult>> call, Throwable t) {
                SelfieRouterInterface.onEvent("chat_request_init_stat_fail");
            }
        });
    }


    /**
     * Date of the last counter load; each action compares it with today and reloads counters when
     * the day has changed.
     */
    private String mEntryDate = "";
    /**
     * Whether lastTime holds a real countdown: true after a 1001 limit reply, false while waiting
     * for one, when the timer shows "--".
     */
    private boolean mShowTime;
    /**
     * Likes sent this session; ConfigManager uses it with mDisLikeTimes to decide which tip dialog
     * to offer.
     */
    private int mRequestLikeTimes = 0;
    /**
     * True while a like request is pending; onCancelClick refuses to rewind until it clears.
     */
    private boolean mInRequest = false;

    /**
     * Sends a rewind of mCacheUser in direction mCancelType. Offline it returns silently, and it
     * routes to login or profile completion when needed. Its reply decides between re-login, the
     * limit state, the card animating back or a retry dialog.
     */
    private void requestCancel() {
        if (CacheUtil.isNetworkDisconnect(this)) {
            return;
        }
        if (myAccount == null) {
            showLoginDialog();
            return;
        }
        if (UserManager.getInstance().shouldUpdateUserInfo(this)) {
            showEditMyAccount(null, "rewind");
            return;
        }

        AnimUtil.startScaleAnimation(ivCancel);

        String uid = myAccount.uid;
        String signStr = UserManager.getInstance().sign("/snsActApi/cancel");

        ChallengeRetrofitManager.getInstance().cancel(
                mCancelType, mCacheUser.uid, uid, signStr).enqueue(new Callback<UserBaseModel<LikeResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                LogUtils.logNetData(response);
                if (!MatchActivity.this.isFinishing()) {
                    if (response != null && response.body() != null) {
                        if (response.body().code == 301) {
                            Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                            gotoLogin();
                        } else if (response.body().code == 1001) {
                            // On the limit reply both rewind counts drop to zero and the ttl
                            // starts a valid countdown for the purchase dialog.
                            mCancelTimes = 0;
                            mBuyCancelTimes = 0;
                            lastTime = response.body().data.ttl;
                            mShowTime = true;
                        } else if (response.body().code == 200 && response.body().data != null) {
                            mTotalRewindTimes++;
                            if (mPurchaseDialog != null && mPurchaseDialog.isShowing()) {
                                mPurchaseDialog.dismiss();
                            }
                            // The card comes back from the side it left: direction 1 uses the
                            // right animation and 2 the left; the delay is 500 ms when a profile
                            // page had to close first, else 100 ms.
                            if (mCancelType == 1) {
                                UIUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!MatchActivity.this.isFinishing()) {
                                            mMatchView.onRightAnimBack(mCacheUser);
                                        }
                                    }
                                }, matcherProfileFragment.onBackClick() ? 500 : 100);
                            } else if (mCancelType == 2) {
                                UIUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!MatchActivity.this.isFinishing()) {
                                            mMatchView.onLeftAnimBack(mCacheUser);
                                        }
                                    }
                                }, matcherProfileFragment.onBackClick() ? 500 : 100);
                            }
                            mCancelTimes = response.body().data.remain;
                            mBuyCancelTimes = response.body().data.buyRemain;
                            // Rewind is disabled after success, so only one step back is possible
                            // until the next swipe enables it.
                            ivCancel.setEnabled(false);
                        } else {
                            DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_network_error_and_retry),
                                    UIUtils.getString(MatchActivity.this, R.string.text_dialog_cancel),
                                    UIUtils.getString(MatchActivity.this, R.string.text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestCancel();
                                        }
                                    });
                        }
                    } else {
                        CacheUtil.showNetworkError(MatchActivity.this);
                    }
                }

            }

            @Override
            public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                if (!MatchActivity.this.isFinishing()) {
                    CacheUtil.showNetworkError(MatchActivity.this);
                }
            }
        });
    }

    /**
     * Sends a like (type 1) or dislike (type 2) for a swiped user. A dislike needs an account,
     * enables rewind and is counted. A like checks the date, login and profile first, and may put
     * the card back and stop. Both types lower the remaining count before the server's reply
     * replaces it.
     */
    private void requestLike(final MatchUser matchUser, final int type) {
        if (null == matchUser) {
            return;
        }
        // After a super like the server already has the like, so the flag is consumed and no
        // request is sent.
        if (mIsSuperLike) {
            mIsSuperLike = false;
        } else {
            int likeType;
            if (type == 2) {
                //dislike
                if (myAccount == null) {
                    return;
                }
                ivCancel.setEnabled(true);
                mDisLikeTimes++;
                likeType = type;
            } else {
                //like
                // 0点更新信息
                if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
                    mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
                    mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
                    mRemainingLikeTimes = ConfigManager.getLikeTimes(this);

                }
                if (myAccount == null) {
                    // Logged out, the card goes back on top, the login prompt opens and the user
                    // is kept as likeUser for replay after login.
                    mMatchView.addToTop(matchUser);
                    showLoginDialog();
                    likeUser = matchUser;
                    return;
                } else {
                    if (UserManager.getInstance().shouldUpdateUserInfo(this)) {
                        showEditMyAccount(matchUser, "like");
                        return;
                    }
                }
                mRequestLikeTimes++;
                mInRequest = true;
                likeType = 1;
            }
            // Example: with 20 likes left the local count becomes 19 at once, and a 200 reply then
            // sets it to the server's remain value.
            mRemainingLikeTimes--;
            String signStr = null;
            String uid = null;
            if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
                uid = myAccount.uid;
                signStr = UserManager.getInstance().sign("/snsActApi/like");
            }

            final int finalLikeType = likeType;
            ChallengeRetrofitManager.getInstance().like(
                    likeType, matchUser.uid, uid, signStr).enqueue(new Callback<UserBaseModel<LikeResult>>() {
                @Override
                public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                    LogUtils.logNetData(response);
                    mInRequest = false;
                    if (!MatchActivity.this.isFinishing()) {
                        if (response != null && response.body() != null) {
                            if (response.body().code == 301) {
                                Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                                mMatchView.addToTop(matchUser);
                                gotoLogin();
                                likeUser = matchUser;
                            } else if (response.body().code == 1003) {
                                // 用户信息未补全，弹出弹窗提示补全
                                showEditMyAccount(matchUser, "like");
                            } else if (response.body().code == 1004) {
                                // 头像不合法
                                UserProfileEditHistory.getInstance().setHeadImageIllegal(true);
                                ConfigManager.setFeatureUnused(getApplicationContext(), "user_profile_update");
                                showEditMyAccount(matchUser, "like");
                            } else if (response.body().code == 1001) {
                                // Limit reached: the card returns to the top, remaining likes go
                                // to zero, and the out-of-like dialog starts counting down from
                                // the server's ttl. The out-of-like time is saved, and the
                                // out-of-like count goes up on the first limit ever or one after a
                                // later date.
                                lastTime = response.body().data.ttl;
                                mMatchView.addToTop(matchUser);
                                mRemainingLikeTimes = 0;
                                showOutOfLikeDialog();
                                mShowTime = true;
                                ConfigManager.updateRateDialogVersion(MatchActivity.this);
                                long lastOutLimit = ConfigManager.getOutOfLikeTime(MatchActivity.this);
                                ConfigManager.saveOutOfLikeTime(MatchActivity.this, System.currentTimeMillis());
                                if (lastOutLimit == 0 || StringUtil.isDateAfter(lastOutLimit)) {
                                    ConfigManager.saveOutOfLikeCount(MatchActivity.this);
                                }

                            } else if (response.body().code == 200 && response.body().data != null) {
                                if (finalLikeType == 1) {
                                    SelfieRouterInterface.onEvent("social_homepage_like_success");
                                }
                                // A match takes the server timestamp, or the current time in
                                // seconds when it is zero or less. It adds the user to the chat
                                // list, queues the match dialog and disables rewind.
                                if (response.body().data.isMatched) {
                                    matchUser.hasJustBeenAdd = true;
                                    if (response.body().data.matchTimestamp > 0) {
                                        matchUser.createTime = response.body().data.matchTimestamp;
                                    } else {
                                        matchUser.createTime = System.currentTimeMillis() / 1000;
                                    }
                                    addToMyFriend(matchUser);
                                    mMatchedList.add(matchUser);
                                    showMatchedDialog();
                                    ivCancel.setEnabled(false);
                                    mMatchedNumber++;
                                    mTotalMatchTimes++;
                                } else {
                                    ivCancel.setEnabled(true);
                                    // Without a match, at most one tip is offered, checked in this
                                    // order: update photo, complete info, edit settings after a
                                    // dislike, try super like after a like, try rewind after a
                                    // dislike.
                                    if (!mIsShowUpdatePhoto && !UserManager.getInstance().isPhotoClear()
                                            && ConfigManager.showUpdatePhotoDialog(MatchActivity.this, finalLikeType, mRequestLikeTimes, mDisLikeTimes)) {
                                        showUpdatePhotoDialog();
                                        mIsShowUpdatePhoto = true;
                                    } else if (!mIsShowUpdateInfoDialog && UserManager.getInstance().isUserInfoMiss()
                                            && ConfigManager.showEditUserInfo(MatchActivity.this, finalLikeType, mRequestLikeTimes, mDisLikeTimes)) {
                                        showUpdateInfoDialog();
                                    } else if (!mIsShowSettingDialog && ConfigManager.showEditSetting(MatchActivity.this, mDisLikeTimes) && finalLikeType == 2) {
                                        showEditSettingDialog();
                                    } else if (finalLikeType == 1 && ConfigManager.showSuperLikeGuidance(MatchActivity.this, mRequestLikeTimes)) {
                                        showUseSuperLikeDialog();
                                    } else if (finalLikeType == 2 && ConfigManager.showRewindGuidance(MatchActivity.this, mDisLikeTimes)) {
                                        showUseRewindDialog();
                                    }
                                }
                                mRemainingLikeTimes = response.body().data.remain;
                            } else if (response.body().code != 1002) {
                                ToastUtils.showShortToast(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_network_error_and_retry));
                            }
                        } else {
                            Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_network_error_and_retry), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                    if (!MatchActivity.this.isFinishing()) {
                        CacheUtil.showNetworkError(MatchActivity.this);
                        mInRequest = false;
                    }
                }
            });
        }
    }

    /**
     * Sends a super like for matchUser. showDialog decides whether a limit reply opens the
     * purchase dialog. A success throws the card right through onLikeClick with mIsSuperLike set,
     * so no ordinary like follows.
     */
    private void requestSuperLike(final MatchUser matchUser, final boolean showDialog) {
        if (CacheUtil.isNetworkDisconnect(this)) {
            return;
        }

        if (myAccount == null) {
            showLoginDialog();
            mSuperLikeUser = matchUser;
            return;
        }

        if (UserManager.getInstance().shouldUpdateUserInfo(this)) {
            showEditMyAccount(null, "superlike");
            mSuperLikeUser = matchUser;
            return;
        }

        AnimUtil.startScaleAnimation(ivSuperLike);

        String uid = null, signStr = null;
        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            uid = myAccount.uid;
            signStr = UserManager.getInstance().sign("/snsActApi/superLike");
        }

        final int type = 1;
        // The button stays unclickable until a reply or failure arrives, so taps cannot start a
        // second request while one is pending.
        ivSuperLike.setClickable(false);

        ChallengeRetrofitManager.getInstance().superLike(
                type, matchUser.uid, uid, signStr).enqueue(new Callback<UserBaseModel<LikeResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                LogUtils.logNetData(response);
                ivSuperLike.setClickable(true);
                if (!MatchActivity.this.isFinishing()) {
                    if (response != null && response.body() != null) {
                        if (response.body().code == 301) {
                            Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                            gotoLogin();
                        } else if (response.body().code == 1001) {
                            // 超过SuperLike限制
                            mSuperLikeTimes = 0;
                            mBuySuperLikeTimes = 0;
                            lastTime = response.body().data.ttl;
                            if (showDialog) {
                                showPurchaseDialog(TYPE_SUPER_LIKE);
                            }
                            mShowTime = true;
                        } else if (response.body().code == 1002) {
                            CacheUtil.showNetworkError(MatchActivity.this);
                        } else if (response.body().code == 200 && response.body().data != null) {
                            if (mPurchaseDialog != null && mPurchaseDialog.isShowing()) {
                                mPurchaseDialog.dismiss();
                            }
                            mTotalSuperLikeTimes++;
                            if (response.body().data.isMatched) {
                                matchUser.hasJustBeenAdd = true;
                                if (response.body().data.matchTimestamp > 0) {
                                    matchUser.createTime = response.body().data.matchTimestamp;
                                } else {
                                    matchUser.createTime = System.currentTimeMillis() / 1000;
                                }
                                mMatchedList.add(matchUser);
                                addToMyFriend(matchUser);
                                showMatchedDialog();
                            }

                            // 这里不继续请求
                            // 直接右滑
                            mIsSuperLike = true;
                            if (onLikeClick()) {
                                AnimUtil.startScaleAnimation(ivLike);
                            }
                            mSuperLikeUser = null;
                            mSuperLikeTimes = response.body().data.remain;
                            mBuySuperLikeTimes = response.body().data.buyRemain;
                            ivCancel.setEnabled(false);
                        } else {
                            DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_network_error_and_retry),
                                    UIUtils.getString(MatchActivity.this, R.string.text_dialog_cancel),
                                    UIUtils.getString(MatchActivity.this, R.string.text_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestSuperLike(matchUser, showDialog);
                                        }
                                    });
                        }
                    } else {
                        CacheUtil.showNetworkError(MatchActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                if (!MatchActivity.this.isFinishing()) {
                    ivSuperLike.setClickable(true);
                    CacheUtil.showNetworkError(MatchActivity.this);
                }
            }
        });
    }


    /**
     * Explains the location request; Deny does nothing, Allow asks the system for fine location
     * with PERMISSION_REQUEST, and the dialog cannot be cancelled, so one of the two must be
     * chosen.
     */
    private void showPermissionDialog() throws Exception {
        final Resources res = getResources();
        Dialog dialog = DialogUtil.showNormalAlterDialog(
                this
                , res.getString(R.string.sc_dialog_request_permission_title)
                , res.getString(R.string.sc_dialog_request_permission_location)
                , res.getString(R.string.sc_dialog_request_permission_button_deny)
                , res.getString(R.string.sc_dialog_request_permission_button_allow)
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.requestPermission(MatchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST);
                    }

                });
        dialog.setCancelable(false);
    }

    private RelativeLayout rlImages;
    private ImageView rivUserImage;
    /**
     * True until the first dismissFindingDialog; it chooses the full finding animation over the
     * small spinner.
     */
    private boolean mIsFirstShow = true;
    private ImageView ivBackgroundBig;
    private ImageView ivBackgroundSmall;

    /**
     * Remembers whether the empty state was visible when a profile page opened, so it can be
     * restored when the page closes.
     */
    private boolean mIsNoDataShow = false;

    /**
     * Shows the first-load animation: it hides the stack, toolbar, spinner and empty state. The
     * user's own head image loads at 100x100 when there is one, with a default drawable otherwise.
     */
    private void showFindingDialog() {
        mMatchView.setVisibility(View.GONE);
        mLLToolBar.setVisibility(View.GONE);
        mFlFinding.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        rlNoData.setVisibility(View.GONE);
        ivBackgroundBig = (ImageView) mFlFinding.findViewById(R.id.iv_background_big);
        ivBackgroundSmall = (ImageView) mFlFinding.findViewById(R.id.iv_background_small);
        rivUserImage = (ImageView) mFlFinding.findViewById(R.id.riv_user_image);
        ivUserA = (ImageView) mFlFinding.findViewById(R.id.iv_girl_a);
        ivUserB = (ImageView) mFlFinding.findViewById(R.id.iv_girl_b);
        ivUserC = (ImageView) mFlFinding.findViewById(R.id.iv_girl_c);
        rlImages.setVisibility(View.VISIBLE);
        if (myAccount != null && !StringUtils.isEmpty(myAccount.getHeadImageUrl(0))) {
            GlideUtil.getInstance(this)
                    .setScaleType(BitmapServerUtil.Scale.C_100_100)
                    .setImageUrl(myAccount.getHeadImageUrl(0))
                    .addListener(new GlideUtil.Callback() {
                        @Override
                        public void onResourceReady(Bitmap resource, String avatarUrl) {
                            if (rivUserImage != null && resource != null) {
                                rivUserImage.setImageBitmap(resource);
                            }
                        }

                        @Override
                        public void onLoadFailed() {

                        }
                    }).download();

        } else {
            rivUserImage.setImageResource(R.drawable.model_boy);
        }
        AnimUtil.showFindingAnimation(ivBackgroundBig, ivBackgroundSmall, ivUserA, ivUserB, ivUserC);
    }

    /**
     * Spinner used for reloads and the end of the list; it hides the finding group and the empty
     * state.
     */
    private void showLoadingDialog() {
        AnimUtil.rotateAnimation((ImageView) mFlFinding.findViewById(R.id.iv_loading));
        llLoading.setVisibility(View.VISIBLE);
        rlImages.setVisibility(View.GONE);
        rlNoData.setVisibility(View.GONE);
    }

    /**
     * True while a recommend request is pending; onSwiped uses it to show a spinner instead of the
     * empty state at the end of the list.
     */
    private volatile boolean mIsRequestImage = false;

    /**
     * Requests one page of recommendations. The first page while offline shows the network error
     * and returns. Otherwise the request carries account, location, filter and locale data, and
     * the reply appends users, advances the page or shows an error state.
     */
    private void requestImage() {
        if (mRequestIndex == 1 && CacheUtil.isNetworkDisconnect(this)) {
            // Offline first page: the header snaps to 175 dp of the screen height, for example 525
            // / 1920 = 0.2734 at 3.0 density.
            float mid = UIUtils.dp2px(this, 175) / (float) UIUtils.getScreenHeight(this);
            ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, mid, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(0);
            animation.setFillAfter(true);
            flHeader.startAnimation(animation);

            mLayoutNetworkErr.setVisibility(View.VISIBLE);
            mMatchView.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
            return;
        } else {
            if (mIsFirstShow) {
                // On the first load the header scale goes back to 1 instantly before the finding
                // animation starts.
                ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

                animation.setDuration(0);
                animation.setFillAfter(true);
                flHeader.startAnimation(animation);

                showFindingDialog();

            }
        }

        String uid = null;
        String signStr = null;
        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            uid = myAccount.uid;
            signStr = UserManager.getInstance().sign("/snsActApi/recommend");
        }
        String latitude = null, longitude = null;
        // Location is optional; without one both coordinates are sent as null.
        Location location = LocationUtils.getBestLocation(MatchActivity.this, null);
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }
        mIsRequestImage = true;
        UserSettingRespond.UserSettingConfig userConfig = ConfigManager.getUserSetting(this);
        int minAge = userConfig.minAge;
        int maxAge = userConfig.maxAge;
        int showMeGender = userConfig.showMeGender;
        String country = Locale.getDefault().getCountry();
        int maxDistance = userConfig.maxDistance;
        // Computed before the call so that refreshNoData can pick the empty-state text from the
        // same filter settings.
        mIsRecommendDefault = isDefaultSetting(showMeGender, minAge, maxAge, maxDistance);
        // Page size 10 here equals PAGE_SIZE_ONE_REQUEST, the value dismissFindingDialog uses to
        // decide whether more pages exist.
        ChallengeRetrofitManager.getInstance().getRecommend(uid, mRequestIndex, 10, longitude, latitude, minAge, maxAge, showMeGender, country, maxDistance, signStr, "v1").enqueue(new Callback<UserBaseModel<List<MatchUser>>>() {
            @Override
            public void onResponse(Call<UserBaseModel<List<MatchUser>>> call, Response<UserBaseModel<List<MatchUser>>> response) {
                if (!MatchActivity.this.isFinishing()) {
                    LogUtils.logNetData(response);
                    mIsRequestImage = false;
                    if (response != null && response.body() != null) {
                        if (response.body().code == 301) {
                            Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                            dismissFindingDialog(0);
                            gotoLogin();
                        } else if (response.body().code == 200) {
                            dealImageData(response.body().data);
                            mLayoutNetworkErr.setVisibility(View.GONE);

                            dismissFindingDialog(ArrayUtils.isEmpty(response.body().data) ? 0 : response.body().data.size());
                            mRequestIndex++;
                        } else {
                            mLayoutNetworkErr.setVisibility(View.VISIBLE);
                            dismissFindingDialog(0);
                        }
                    } else {
                        dismissFindingDialog(0);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, Throwable t) {
                if (!MatchActivity.this.isFinishing()) {
                    mLayoutNetworkErr.setVisibility(View.VISIBLE);
                    dismissFindingDialog(0);
                    mIsRequestImage = false;
                }
            }
        });
    }

    /**
     * mMatchedList queues users waiting for a match dialog; mData keeps every loaded user in order
     * for the indexOf lookup in onSwiped; mImageOver stops prefetching after a short page.
     */
    private List<MatchUser> mMatchedList = new ArrayList<>();
    private List<MatchUser> mData = new ArrayList<>();
    private boolean mImageOver = false;

    /**
     * Sets the empty-state text only for the first page: default filters get the plain no-user
     * text, custom filters a hint to reset them.
     */
    private void refreshNoData() {
        if (mRequestIndex == 1) {
            TextView tvNoUser = (TextView) rlNoData.findViewById(R.id.tv_no_both_data_notify);
            if (mIsRecommendDefault) {
                tvNoUser.setText(UIUtils.getString(this, R.string.text_no_user));
            } else {
                tvNoUser.setText(UIUtils.getString(this, R.string.text_no_user_need_reset));
            }
        }
    }

    /**
     * Default filters here mean a non-zero gender choice that differs from the user's own gender,
     * ages 13 to 55 and a distance of 100. For example, 2 for own gender 1 with 13, 55 and 100 is
     * default; a distance of 50 is not.
     */
    private boolean isDefaultSetting(int showMeGender, int minAge, int maxAge, int maxDistance) {
        return showMeGender != 0 && showMeGender != myAccount.gender
                && minAge == 13 && maxAge == 55 && maxDistance == 100;

    }

    /**
     * Any user with a non-zero likeState turns on the liked badge. Users are appended to mData,
     * and the stack is replaced on page 1 and extended on later pages; a null or empty list
     * changes nothing.
     */
    private void dealImageData(List<MatchUser> list) {
        if (!ArrayUtils.isEmpty(list)) {
            for (MatchUser matchUser : list) {
                if (matchUser.likeState != 0) {
                    mHasLikedNum = true;
                    break;
                }
            }
            refreshRedPoint();
            mData.addAll(list);
            if (mRequestIndex == 1) {
                mMatchView.updateMatchList(list, true);
            } else {
                mMatchView.updateMatchList(list, false);
            }
        }
    }

    /**
     * Offers profile completion with one of three texts chosen at random: 0 picks variant 2, 1
     * picks variant 3 and 2 keeps variant 1. OK opens the matching editor through goEditInfo.
     */
    private void showUpdateInfoDialog() {
        if (!isResumed || isFinishing()) {
            return;
        }
        mIsShowUpdateInfoDialog = true;
        int type = (int) (Math.random() * 3);
        String title = UIUtils.getString(this, R.string.sc_dialog_tips_title_other_info_1);
        String smile = new String(Character.toChars(0x1f604));
        String content = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_other_info_1), smile);
        String kiss = new String(Character.toChars(0x1f618));

        if (type == 0) {
            title = UIUtils.getString(this, R.string.sc_dialog_tips_title_other_info_2);
            content = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_other_info_2), kiss);
        } else if (type == 1) {
            title = UIUtils.getString(this, R.string.sc_dialog_tips_title_other_info_3);
            content = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_other_info_3), kiss);
        }
        DialogUtil.showTipsDialogNormal(this, title, content, R.drawable.sc_tips_dialog_info,
                UIUtils.getString(this, R.string.sc_dialog_tips_button_other_info_cancel),
                UIUtils.getString(this, R.string.sc_dialog_tips_button_other_info),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Map<String, String> map = new HashMap<>();
                        map.put("value", "user_cancel");
                        SelfieRouterInterface.onEvent("chat_supplement_dialog_pv", map);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", "ok");
                        SelfieRouterInterface.onEvent("chat_supplement_dialog_pv", map);
                        goEditInfo();
                    }
                });
    }

    /**
     * Suggests changing the match settings with one of two texts (0 picks variant 2). The shown
     * state is saved before display, and OK opens settings for ACTIVITY_RESULT_CODE_SETTING, which
     * may reload recommendations.
     */
    private void showEditSettingDialog() {


        if (!isResumed || isFinishing()) {
            return;
        }
        int type = (int) (Math.random() * 2);
        String title = UIUtils.getString(this, R.string.sc_dialog_tips_title_find_user_1);
        String smile = new String(Character.toChars(0x1f61c));
        String content = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_find_user_1), smile);
        if (type == 0) {
            title = UIUtils.getString(this, R.string.sc_dialog_tips_title_find_user_2);
            content = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_find_user_2), smile);
        }
        mIsShowSettingDialog = true;
        ConfigManager.saveShowSetting(this);
        DialogUtil.showTipsDialogNormal(this, title, content, R.drawable.sc_tips_dialog_setting,
                UIUtils.getString(this, R.string.sc_dialog_tips_button_find_user_cancel),
                UIUtils.getString(this, R.string.sc_dialog_tips_button_find_user_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", "ok");
                        SelfieRouterInterface.onEvent("chat_setting_dialog_pv", map);
                        ActivityManager.startActivityForResult(MatchActivity.this, SettingActivity.class,
                                new BaseActivityInfo(), ACTIVITY_RESULT_CODE_SETTING);
                    }
                });
    }

    /**
     * Suggests turning on notifications; OK opens the same settings screen for result, so a logout
     * or refresh made there is handled in onActivityResult.
     */
    private void showOpenNotifyDialog() {
        if (!isResumed || isFinishing()) {
            return;
        }
        String title = UIUtils.getString(this, R.string.sc_dialog_tips_title_open_notify_1);
        String smile = new String(Character.toChars(0x1f48c));
        DialogUtil.showTipsDialogNormal(this, title,
                String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_open_notify_1), smile),
                R.drawable.sc_tips_dialog_notification,
                UIUtils.getString(this, R.string.sc_dialog_tips_button_open_notify_cancel),
                UIUtils.getString(this, R.string.sc_dialog_tips_button_open_notify_settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", "ok");
                        SelfieRouterInterface.onEvent("chat_notify_dialog_pv", map);
                        ActivityManager.startActivityForResult(MatchActivity.this, SettingActivity.class,
                                new BaseActivityInfo(), ACTIVITY_RESULT_CODE_SETTING);


                    }
                });
    }

    /**
     * Suggests a better photo with one of three texts; OK opens the head image editor for
     * ACTIVITY_RESULT_CODE_EDIT. The shown state is saved after the dialog is requested.
     */
    private void showUpdatePhotoDialog() {
        if (!isResumed || isFinishing()) {
            return;
        }
        int type = (int) (Math.random() * 3);
        String title = UIUtils.getString(this, R.string.sc_dialog_tips_title_update_photo_1);
        String smile = new String(Character.toChars(0x1f601));
        String content = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_update_photo_1), smile);
        if (type == 0) {
            String wink = new String(Character.toChars(0x1f609));
            title = UIUtils.getString(this, R.string.sc_dialog_tips_title_update_photo_2);
            content = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_update_photo_2), wink);
        } else if (type == 1) {
            title = UIUtils.getString(this, R.string.sc_dialog_tips_title_update_photo_3);
            content = String.format(UIUtils.getString(this, R.string.sc_dialog_tips_content_update_photo_3), smile);
        }
        DialogUtil.showTipsDialogNormal(this, title, content, R.drawable.sc_tips_dialog_avator_reality,
                UIUtils.getString(this, R.string.sc_dialog_tips_button_update_photos_cancel),
                UIUtils.getString(this, R.string.sc_dialog_tips_button_update_photos),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", "ok");
                        SelfieRouterInterface.onEvent("chat_photo_dialog_pv", map);
                        Intent intent = new Intent(MatchActivity.this, HeadImageEditActivity.class);
                        startActivityForResult(intent, ACTIVITY_RESULT_CODE_EDIT);
                    }
                });

        ConfigManager.saveShowUpdatePhotoDialog(this);
    }

    /**
     * Suggests trying super like with one of three texts. OK starts the circle highlight behind
     * the super like button, which stays until cancelSuperLikeRewindAnim ends it on the next
     * action.
     */
    private void showUseSuperLikeDialog() {
        if (!isResumed || isFinishing()) {
            return;
        }
        int type = (int) (Math.random() * 3);
        String title = UIUtils.getString(this, R.string.sc_dialog_tips_title_use_superlike_1);
        String content = UIUtils.getString(this, R.string.sc_dialog_tips_content_use_superlike_1);
        if (type == 0) {
            title = UIUtils.getString(this, R.string.sc_dialog_tips_title_use_superlike_2);
            content = UIUtils.getString(this, R.string.sc_dialog_tips_content_use_superlike_2);
        } else if (type == 1) {
            title = UIUtils.getString(this, R.string.sc_dialog_tips_title_use_superlike_3);
            content = UIUtils.getString(this, R.string.sc_dialog_tips_content_use_superlike_3);
        }
        DialogUtil.showTipsDialogNormal(this, title, String.format(content, StringUtil.getEmojiByCode(0x1f498),
                        StringUtil.getEmojiByCode(0x1f498), StringUtil.getEmojiByCode(0x1f498)),
                R.drawable.sc_tips_dialog_superlike,
                UIUtils.getString(this, R.string.sc_dialog_tips_button_use_superlike_cancel),
                UIUtils.getString(this, R.string.sc_dialog_tips_button_use_superlike_try_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Map<String, String> map = new HashMap<>();
                        map.put("value", "user_cancel");
                        SelfieRouterInterface.onEvent("chat_tips_super_like_dialog_pv", map);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", "ok");
                        SelfieRouterInterface.onEvent("chat_tips_super_like_dialog_pv", map);
                        if (mSuperLikeBgAnim != null) {
                            mSuperLikeBgAnim.start();
                        }
                    }
                });
        ConfigManager.saveShowSuperLikeGuidance(this);
    }

    /**
     * Suggests trying rewind with one of two texts; OK starts the rewind button's circle
     * highlight, and the shown state is saved for ConfigManager's later checks.
     */
    private void showUseRewindDialog() {
        if (!isResumed || isFinishing()) {
            return;
        }
        int type = (int) (Math.random() * 2);
        String smile = new String(Character.toChars(0x1f60e));
        String title = UIUtils.getString(this, R.string.sc_dialog_tips_title_use_rewind_1);
        String content = UIUtils.getString(this, R.string.sc_dialog_tips_content_use_rewind_1);
        if (type == 0) {
            title = UIUtils.getString(this, R.string.sc_dialog_tips_title_use_rewind_2);
            content = UIUtils.getString(this, R.string.sc_dialog_tips_content_use_rewind_2);
        }
        DialogUtil.showTipsDialogNormal(this, title,
                String.format(content, smile), R.drawable.sc_tips_dialog_rewind,
                UIUtils.getString(this, R.string.sc_dialog_tips_button_use_rewinds_cancel),
                UIUtils.getString(this, R.string.sc_dialog_tips_button_use_rewinds_try_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", "user_cancel");
                        SelfieRouterInterface.onEvent("chat_tips_rewind_dialog_pv", map);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> map = new HashMap<>();
                        map.put("value", "ok");
                        SelfieRouterInterface.onEvent("chat_tips_rewind_dialog_pv", map);
                        if (mRewindBgAnim != null) {
                            mRewindBgAnim.start();
                        }
                    }
                });
        ConfigManager.saveShowCancelGuidance(this);
    }


    /**
     * Empty bundle type given to BaseActivity as its type parameter; it adds no fields.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
    }
}
