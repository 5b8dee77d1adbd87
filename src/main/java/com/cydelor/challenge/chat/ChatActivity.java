/*
 * Runs a one-to-one chat screen with another user. It resolves the peer from intent extras or the
 * UserManager cache, loads history from local storage and the server, and renders it in a
 * RecyclerView with time-separator rows inserted between messages. Text, voice and image messages
 * are built as ChatMessageModel entries, appended to the list, saved, and then sent through
 * SendMessage; incoming push messages arrive through an OnMessageListener that is registered in
 * onStart and unregistered in onStop. When the peer is a dating user, the screen also runs a
 * Handler-driven countdown, like/dislike requests and match-status polling, and refreshToFriend
 * can switch it to a friend chat. mShowMessageList is the state shared by all of this: the adapter
 * renders it, and addMessage, dealMessageHistory and moveToBottom change it; backForResult
 * summarises its last row into the activity result.
 */
package com.cydelor.challenge.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.MessageManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.emoji.EmotionEditFragment;
import com.cydelor.challenge.push.im.record.RecordManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.im.server.SendMessage;
import com.cydelor.challenge.push.im.ui.ChatListAdapter;
import com.cydelor.challenge.push.im.ui.OnListListener;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.FriendInfoResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.userprofile.fragment.ChatPageProfileFragment;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.BitmapStorageUtil;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.Fglass;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.StringUtil;
import com.cydelor.challenge.vote.DatingActionResponse;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Typed by ActivityBundleInfo, which arrives as activityInfo and carries the peer uid plus an
 * optional name, avatar, last message and the remaining timer seconds.
 */
public class ChatActivity extends BaseActivity<ChatActivity.ActivityBundleInfo> {
    private RecyclerView rvMessageList;

    private ChatListAdapter mAdapter;

    /**
     * The adapter is given this same list instance, so every add or remove here changes what it
     * renders. The list holds both messages and MESSAGE_TYPE_TIME tag rows, oldest at index 0.
     */
    private List<ChatMessageModel> mShowMessageList = new ArrayList<>();

    private LinearLayoutManager layoutManager;

    private UserInfo myAccount;

    private EmotionEditFragment mInput;

    /**
     * Created with the activity, not on demand, because onBackPressed and backForResult call
     * onBackClick on it even when it has never been shown.
     */
    private ChatPageProfileFragment matcherProfileFragment = new ChatPageProfileFragment();

    private OnMessageListener onMessageListener;

    /**
     * Measured in seconds, because every sendTime here is System.currentTimeMillis() / 1000. A gap
     * of more than 600 s (ten minutes) between neighbouring messages adds a time tag.
     */
    public static final long SHOW_TIME_DISTANCE = 600;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 1;

    public static final int ACTIVITY_RESULT_CODE_GET_IMAGE = 2;

    private FrameLayout flImage;
    private ImageView ivImage;
    private TextView tvImageFail;

    /**
     * Set once a history request returns nothing. From then on, pull-to-refresh only stops the
     * spinner and asks the server for nothing more.
     */
    private boolean mIsServerEmpty = false;

    /**
     * Path of the most recently recorded voice file. onSendSuccess renames it through
     * replaceFileCache.
     */
    private String cacheVoiceFile = null;

    private Dialog mRecorderDialog;
    private Dialog mLoadingDialog;
    private Dialog mTimeoutDialog;
    private Dialog mDatingMatchDialog;
    private ImageView ivRecording;
    private ImageView ivRecorder;
    private TextView tvRecorderTips;
    private TextView tvRecorderLastTime;

    /**
     * Pixel bound used for both width and height when an outgoing picture is scaled down before
     * caching.
     */
    private static final int MAX_PICTURE_SIZE = 960;

    private SwipeRefreshLayout srlMessageLayout;

    /**
     * -1 means unset. backForResult writes any other value as the back type in place of the dating
     * or normal types.
     */
    private int mPIn = -1;

    private TextView tvTimeRemain;
    private RelativeLayout rlDatingActionBar;
    private ImageView ivLike;
    private ImageView ivDislike;
    /**
     * Cursor, in seconds, passed to MessageManager.getMessageHistory. After each non-empty page it
     * moves to the sendTime of that page's last element.
     */
    private long startRequestTime;
    /**
     * Remaining countdown seconds. It stays -1 until set from activityInfo or from the server ttl,
     * each timer tick subtracts one, and onStop saves it back into activityInfo.
     */
    private long lastTime = -1;
    /**
     * Becomes true when refreshToFriend converts a dating chat. It keeps dating pushes handled and
     * the back type set to dating after the status has moved to 4.
     */
    private boolean isDatingToFriends = false;

    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivMenu;

    private MatchUser mChatUser;
    private Handler mHandler;

    //聊天类型: 1 dating, 0 friends
    private int mChatType;

    /**
     * True while a like/dislike request is in flight. onLikeClick and onDisLikeClick ignore taps
     * while it is set, so only one request runs at a time.
     */
    private boolean mActionIsLock = false;
    /**
     * Shared by the time-out dialog and the removed-by-other dialog, so only the first of them to
     * fire is shown during this activity's life.
     */
    private boolean hasShowDialog = false;

    /**
     * Key and values for the result bundle built in backForResult.
     */
    public static final String BACK_DATA_STRING = "data";
    public static final String BACK_TYPE_KEY = "type";
    public static final int BACK_TYPE_NORMAL = 1;
    public static final int BACK_TYPE_CANCEL_MATCH = 2;
    public static final int BACK_TYPE_PIN = 3;
    public static final int BACK_TYPE_CANCEL_PIN = 4;
    public static final int BACK_TYPE_DATING = 5;

    /**
     * Guards requestMessageHistoryFromAssert against overlapping requests. It is set before the
     * request and cleared in its callback.
     */
    private boolean mInRefresh = false;

    /**
     * Built once by startTimer and reused; while time remains it reposts itself every 1000 ms.
     */
    Runnable timerRunnable = null;

    @Override
    protected void initContent() {
        // The status bar colour can only be set on API 21 and up, so older devices keep the
        // default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#ff7290"));
        }

        SelfieRouterInterface.onEvent("social_messagelistpage_pv");
        setContentView(R.layout.activity_chat);

        // Created here on the thread running initContent; both the timer and removeCallbacks go
        // through this one Handler.
        mHandler = new Handler();
    }

    /**
     * Returns true only when a peer uid is known and the logged-in account has a uid. On that path
     * it also sets myAccount, mChatUser and mChatType, which initView and the later hooks
     * dereference without checking.
     */
    @Override
    protected boolean isInfoValid() {
        boolean isUserValid;
        // A launch from a push carries only the uid in "activity_data". That replaces any
        // activityInfo with a fresh one whose name and avatar are the empty defaults.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            SelfieRouterInterface.onEvent("social_push_chat_click");

            activityInfo = new ActivityBundleInfo();
            activityInfo.uid = getIntent().getStringExtra("activity_data");
        }

        if (activityInfo != null && !StringUtils.isEmpty(activityInfo.uid)) {
            myAccount = UserManager.getInstance().getMyAccount();
            // The peer is not cached yet, so a placeholder MatchUser with status 4 stands in. The
            // loading dialog shown here is dismissed in both callbacks of requestUserInfo, which
            // replaces the placeholder with server data.
            if(UserManager.getInstance().getOtherUserInfo(activityInfo.uid) == null) {
                showLoadingDialog();

                mChatUser = new MatchUser();
                mChatUser.uid = activityInfo.uid;
                mChatUser.status = 4;

                // Blank name and avatar are normalised to "" in activityInfo and copied into the
                // placeholder only when present.
                if (StringUtils.isEmpty(activityInfo.headImage)) {
                    activityInfo.headImage = "";
                } else {
                    mChatUser.headImg = activityInfo.headImage;
                }

                if (StringUtils.isEmpty(activityInfo.userName)) {
                    activityInfo.userName = "";
                } else {
                    mChatUser.userName = activityInfo.userName;
                }

                // Seconds, to match sendTime. initData can use it as the history start cursor when
                // no last message is given.
                mChatUser.createTime = System.currentTimeMillis() / 1000;
            } else {
                mChatUser = UserManager.getInstance().getOtherUserInfo(activityInfo.uid);
            }

            if(myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
                // 1 marks a dating chat and 0 a friend chat. The value goes to SendMessage, the
                // input fragment and every analytics "state" parameter.
                if(mChatUser.isDatingUser()) {
                    mChatType = 1;
                } else {
                    mChatType = 0;
                }
                SelfieRouterInterface.onEvent("social_chat_page_pv", BACK_TYPE_KEY, String.valueOf(mChatType));
                isUserValid = true;
            } else {
                LogUtils.e("chat", "please login first");
                isUserValid = false;
            }
        } else {
            LogUtils.e("chat", "chat user is null");
            isUserValid = false;
        }

        return isUserValid;
    }

    /**
     * The order matters. The adapter and layoutManager must exist before initData, whose history
     * callbacks use them, and mInput must exist before initClickListener sets its listener. The
     * closing requestUserInfo(false) refreshes the placeholder or cached peer from the server.
     */
    @Override
    protected void initView() {
        matcherProfileFragment.setFragmentManager(getSupportFragmentManager());
        matcherProfileFragment.setOnClickListener(new ChatPageProfileFragment.OnClickListener() {
            @Override
            public void onUnMatchClick() {
                onCancelMatchClick();
            }

            @Override
            public void onReportClick() {
                HashMap<String, String> param = new HashMap<>();
                param.put("state", String.valueOf(mChatType));
                param.put("from", "report");
                SelfieRouterInterface.onEvent("chat_chat_user_click", param);
            }
        });

        srlMessageLayout = findViewById(R.id.srl_message_list);
        rlDatingActionBar = findViewById(R.id.sc_rl_dating_chat_action_bar);
        tvTimeRemain = rlDatingActionBar.findViewById(R.id.sc_tv_dating_chat_time_remaining);
        ivLike = rlDatingActionBar.findViewById(R.id.sc_iv_dating_chat_like);
        ivDislike = rlDatingActionBar.findViewById(R.id.sc_iv_dating_chat_dislike);

        rvMessageList = findViewById(R.id.rv_message_list);
        ivBack = findViewById(R.id.iv_back_btn);
        tvTitle = findViewById(R.id.tv_title);
        ivMenu = findViewById(R.id.iv_menu_btn);

        flImage = findViewById(R.id.fl_image);
        ivImage = findViewById(R.id.iv_image_big);
        tvImageFail = findViewById(R.id.tv_image_big_fail);
        flImage.setVisibility(View.GONE);

        mAdapter = new ChatListAdapter(this, mShowMessageList);
        // Tells the adapter whether to render the peer as a dating user; refreshToFriend later
        // flips this to false.
        mAdapter.setmIsDatingUser(mChatUser.isDatingUser());
        rvMessageList.setAdapter(mAdapter);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvMessageList.setLayoutManager(layoutManager);

        mInput = (EmotionEditFragment) EmotionEditFragment.newInstance(EmotionEditFragment.class, new Bundle());
        // Gives the input fragment the swipe layout as the content view it works with.
        mInput.bindToContentView(srlMessageLayout);
        mInput.setChatType(mChatType);
        mInput.setFileTag(myAccount.uid);

        new LinearScrollHelper(rvMessageList);

        // Puts the input fragment into fl_edit_input. The commit is asynchronous, but the listener
        // is set on the instance directly.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_edit_input, mInput);
        ft.commit();

        initData();

        refreshDatingView(false);

        initClickListener();

        requestUserInfo(false);
    }

    /**
     * Chooses the action bar state from mChatUser. A live dating peer shows the bar and
     * re-attaches the like and dislike listeners on every call; status 2 shows the bar with a zero
     * timer; any other status hides it. The showLikeButtons argument then overrides like/dislike
     * visibility in every branch, so callers decide whether the buttons show.
     */
    private void refreshDatingView(boolean showLikeButtons) {
        if(mChatUser.isDatingLiveUser()) { //dating中
            rlDatingActionBar.setVisibility(View.VISIBLE);

            ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("state", String.valueOf(mChatType));
                    param.put("from", "like");
                    SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                    onLikeClick();
                }
            });

            ivDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("state", String.valueOf(mChatType));
                    param.put("from", "dislike");
                    SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                    onDisLikeClick();
                }
            });
        } else if(mChatUser.status == 2) {//已过期
            rlDatingActionBar.setVisibility(View.VISIBLE);
            ivLike.setVisibility(View.GONE);
            ivDislike.setVisibility(View.GONE);
            tvTimeRemain.setText("00:00:00");
        } else {
            rlDatingActionBar.setVisibility(View.GONE);
        }

        // Runs after the status branches, so the buttons follow this flag even when the bar itself
        // is hidden.
        if(showLikeButtons) {
            ivLike.setVisibility(View.VISIBLE);
            ivDislike.setVisibility(View.VISIBLE);
        } else {
            ivLike.setVisibility(View.GONE);
            ivDislike.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a confirmation dialog, and only its confirm button sends the dislike, as action type
     * 2. Taps during an in-flight request are ignored.
     */
    private void onDisLikeClick() {
        if(!mActionIsLock) {
            SelfieRouterInterface.onEvent("chat_page_dislike_tips_show");
            DialogUtil.showTipsDialogNormal(ChatActivity.this,
                    getString(R.string.sc_dialog_wink_chat_title_not_interested),
                    String.format(getString(R.string.sc_dialog_wink_chat_content_tap_x),
                            StringUtil.getEmojiByCode(0x1F494)),
                    R.drawable.sc_tips_swipe_dislike,
                    getString(R.string.sc_dialog_wink_chat_button_not_interested_cancel),
                    getString(R.string.sc_dialog_wink_chat_button_not_interested),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelfieRouterInterface.onEvent("chat_page_dislike_tips_click", "value", "cancel");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelfieRouterInterface.onEvent("chat_page_dislike_tips_click", "value", "dislike");
                            requestDatingAction(2);
                        }
                    });
        }
    }

    /**
     * Same flow as onDisLikeClick, except that confirming sends action type 1 (like).
     */
    private void onLikeClick() {
        if(!mActionIsLock) {
            SelfieRouterInterface.onEvent("chat_page_like_tips_show");
            DialogUtil.showTipsDialogNormal(ChatActivity.this,
                    getString(R.string.sc_dialog_wink_chat_title_like),
                    String.format(getString(R.string.sc_dialog_wink_chat_content_heart),
                            StringUtil.getEmojiByCode(0x1F493)),
                    R.drawable.sc_tips_swipe_like,
                    getString(R.string.sc_dialog_wink_chat_button_like_cancel),
                    getString(R.string.sc_dialog_wink_chat_button_like),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelfieRouterInterface.onEvent("chat_page_like_tips_click", "value", "cancel");
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelfieRouterInterface.onEvent("chat_page_like_tips_click", "value", "like");
                            requestDatingAction(1);
                        }
                    });
        }
    }

    /**
     * Polls the match status. Status 1 with a positive ttl restarts the countdown from the
     * server's seconds; status 1 with ttl 0 or less zeroes it. Status 2 ends the chat: the bar is
     * frozen at zero, a local notify row is added, and the time-out dialog is shown once. A
     * failure callback does nothing.
     */
    private void requestDateStatus() {
        ChallengeRetrofitManager.getInstance().getDatingStatus(UserManager.sign("/snsRandomApi/matchStatus"), myAccount.uid).enqueue(new Callback<UserBaseModel<DatingStatusResponse>>() {
            @Override
            public void onResponse(Call<UserBaseModel<DatingStatusResponse>> call, Response<UserBaseModel<DatingStatusResponse>> response) {
                if(!isFinishing()) {
                    LogUtils.logNetData(response);
                    if (response != null && response.body() != null) {
                        if (response.body().code == 200) {
                            if (response.body().data.status == 1) {
                                if (response.body().data.ttl > 0) {
                                    lastTime = response.body().data.ttl;
                                    // Restarts only when resumed. Otherwise the timer started in
                                    // onStart picks up the new lastTime on its next tick, because
                                    // it reads the field each time.
                                    if (isResumed) {
                                        if (timerRunnable != null) {
                                            // Removed first so startTimer's post does not leave
                                            // two copies queued, which would halve the tick
                                            // interval.
                                            mHandler.removeCallbacks(timerRunnable);
                                        }
                                        startTimer();
                                    }
                                } else {
                                    lastTime = 0;//为时间失效
                                }
                            } else if (response.body().data.status == 2) {
                                //补推送,超时
                                lastTime = 0;

                                String tip = String.format(getString(R.string.sc_dialog_wink_chat_time_is_up_content_time_is_up), StringUtil.getEmojiByCode(0x1F60A));

                                //wink 已经结束了
                                if(mTimeoutDialog != null) {
                                    mTimeoutDialog.cancel();
                                    mTimeoutDialog = null;
                                }

                                mChatUser.status = 2;
                                refreshDatingView(false);

                                if(!hasShowDialog) {
                                    ChatMessageModel timeOutModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
                                    timeOutModel.fromUid = myAccount.uid;
                                    timeOutModel.toUid = mChatUser.uid;
                                    timeOutModel.body = tip;
                                    // isSave is false, so this notice shows on screen but is not
                                    // stored in message history.
                                    addMessage(timeOutModel, false, false);

                                    hasShowDialog = true;
                                    SelfieRouterInterface.onEvent("chat_page_timeout_tips_show");
                                    mTimeoutDialog = DialogUtil.showTipsDialogNormalWithClose(ChatActivity.this,
                                            getString(R.string.sc_dialog_wink_chat_time_is_up_title_oops),
                                            tip,
                                            R.drawable.sc_image_clock,
                                            getString(R.string.sc_dialog_wink_chat_time_is_up_button_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming leaves with BACK_TYPE_DATING so the
                                                    // previous screen treats the exit as a dating
                                                    // change.
                                                    backForResult(BACK_TYPE_DATING);
                                                }
                                            }, new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {

                                                }
                                            });
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(ChatActivity.this, R.string.toast_network_error_and_retry);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<DatingStatusResponse>> call, Throwable e) {
            }
        });
    }

    /**
     * Fetches friend status and replaces mChatUser with the server's userInfo. friendType 0 means
     * removal; friendType 2 means a dating relation, where a mutual like converts the chat, a
     * dislike removes it, and otherwise either the dating status is rechecked (checkDating) or
     * status 6/7/0 is set from the like flags; any other friendType is treated as friends. The
     * result is written to UserManager after every 200 response. Example: ifLike false and
     * ifBeLiked true give status 7, with the like buttons shown.
     */
    private void requestUserInfo(boolean checkDating) {
        ChallengeRetrofitManager.getInstance().getFriendInfo(myAccount.uid, activityInfo.uid, UserManager.sign("/userApi/friendStatus")).enqueue(new Callback<UserBaseModel<FriendInfoResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<FriendInfoResult>> call, Response<UserBaseModel<FriendInfoResult>> response) {
                // Dismissed before the isFinishing check so the loading dialog from isInfoValid
                // never stays up.
                dismissLoadingDialog();
                if(!isFinishing()) {
                    LogUtils.logNetData(response);
                    if (response != null && response.body() != null) {
                        if (response.body().code == 200) {
                            // Replaces the whole object, so any field set only on the placeholder
                            // from isInfoValid is dropped.
                            mChatUser = response.body().data.userInfo;
                            if (response.body().data.friendStatus.friendType == 0) {
                                mChatUser.fIsDelete = 1;
                                removeByOther();
                            } else if(response.body().data.friendStatus.friendType == 2) {
                                if(response.body().data.friendStatus.ifLike && response.body().data.friendStatus.ifBeLiked) {
                                    //互相like已经变成朋友了，变成朋友关系
                                    refreshToFriend();
                                } else if(response.body().data.friendStatus.ifDisliked) {
                                    removeByOther();
                                } else {
                                    // checkDating is true only from the timer reaching zero; that
                                    // path asks requestDateStatus whether the match expired.
                                    if(checkDating) {
                                        requestDateStatus();
                                    } else {
                                        //朋友的状态
                                        if(response.body().data.friendStatus.ifLike) {
                                            // Status 6 keeps the buttons hidden because this user
                                            // has already liked; 7 and 0 show them so the user can
                                            // still answer.
                                            mChatUser.status = 6;
                                            refreshDatingView(false);
                                        } else if(response.body().data.friendStatus.ifBeLiked) {
                                            mChatUser.status = 7;
                                            refreshDatingView(true);
                                        } else {
                                            mChatUser.status = 0;
                                            refreshDatingView(true);
                                        }
                                    }
                                }
                            } else {
                                // When the timer ran out and the server already reports a
                                // non-dating relation, the chat switches to friend mode.
                                if (checkDating) {
                                    refreshToFriend();
                                } else {
                                    //朋友的状态
                                    mChatUser.status = 4;
                                }
                            }

                            UserManager.getInstance().updateChatUser(mChatUser);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<FriendInfoResult>> call, Throwable e) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * type 1 is like and 2 is dislike. The lock is set before the request and cleared in both
     * callbacks. On 200 the buttons hide; a like adds a notify row (msgType 704 and a friend
     * switch on a match, 701 otherwise), while a dislike drops the chat and leaves. Code 402 means
     * the peer removed the chat. Any other code offers a retry dialog that repeats the same type.
     */
    private void requestDatingAction(final int type) {
        mActionIsLock = true;

        ChallengeRetrofitManager.getInstance().likeActionDating(UserManager.sign("/snsRandomApi/like"), myAccount.uid, type, myAccount.uid, mChatUser.uid).enqueue(new Callback<UserBaseModel<DatingActionResponse>>() {
            @Override
            public void onResponse(Call<UserBaseModel<DatingActionResponse>> call, Response<UserBaseModel<DatingActionResponse>> response) {
                mActionIsLock = false;
                if(!isFinishing()) {
                    LogUtils.logNetData(response);
                    if (response != null && response.body() != null) {
                        if (response.body().code == 200) {

                            ivLike.setVisibility(View.GONE);
                            ivDislike.setVisibility(View.GONE);

                            if (type == 1) {
                                ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_NOTIFY);
                                model.fromUid = myAccount.uid;
                                model.toUid = mChatUser.uid;

                                // Set to 6 before checking ifMatch. On a match, refreshToFriend
                                // then sees a status other than 4 and moves it to 4.
                                mChatUser.status = 6;
                                if(response.body().data.ifMatch) {
                                    // Prefers the server's match time and message id, so the
                                    // notify row deduplicates against the same event when it later
                                    // arrives by push or in history; with no server time it falls
                                    // back to the current second.
                                    if(response.body().data.matchTimestamp > 0) {
                                        model.sendTime = response.body().data.matchTimestamp;
                                        model.msgId = response.body().data.matchMsgId;
                                    } else {
                                        model.sendTime = System.currentTimeMillis() / 1000;
                                    }
                                    model.body = String.format(getString(R.string.sc_text_wink_chat_match), StringUtil.getEmojiByCode(0x1F495));
                                    model.msgType = 704;
                                    refreshToFriend();
                                } else {
                                    model.body = String.format(getString(R.string.sc_text_wink_chat_you_like_him), StringUtil.getEmojiByCode(0x1F60D));
                                    model.msgType = 701;
                                    if(response.body().data.timestamp > 0) {
                                        model.sendTime = response.body().data.timestamp;
                                        model.msgId = response.body().data.msgId;
                                    } else {
                                        model.sendTime = System.currentTimeMillis() / 1000;
                                    }
                                }

                                // isSave is true here, unlike the time-out notice, so the like or
                                // match notice persists in history.
                                addMessage(model, true, false);

                                UserManager.getInstance().updateChatUser(mChatUser);
                            } else {
                                // A dislike removes the peer from the local chat list before
                                // leaving with BACK_TYPE_DATING.
                                UserManager.getInstance().removeChatUser(activityInfo.uid);
                                backForResult(BACK_TYPE_DATING);
                            }
                        } else if (response.body().code == 402) {
                            removeByOther();
                        } else {
                            DialogUtil.showDialog(ChatActivity.this,
                                    UIUtils.getString(ChatActivity.this, R.string.toast_network_error_and_retry),
                                    UIUtils.getString(ChatActivity.this, R.string.text_dialog_cancel),
                                    UIUtils.getString(ChatActivity.this, R.string.text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            requestDatingAction(type);
                                        }
                                    });
                        }
                    } else {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<DatingActionResponse>> call, Throwable e) {
                mActionIsLock = false;
            }
        });
    }

    //转为朋友
    private void refreshToFriend() {
        // The status check makes this run only once: after the first call status is 4 and later
        // calls return at once. It persists status 4, swaps the dating bar and timer for the
        // friend title, shows the matched dialog and re-renders the adapter as non-dating.
        if(mChatUser.status != 4) {
            isDatingToFriends = true;
            mChatType = 0;

            mChatUser.status = 4;
            UserManager.getInstance().updateChatUser(mChatUser);

            rlDatingActionBar.setVisibility(View.GONE);
            //切换成friends的效果，删除计时器

            if(mDatingMatchDialog != null) {
                mDatingMatchDialog.cancel();
                mDatingMatchDialog = null;
            }
            // Any earlier matched dialog is cancelled first so only the latest is kept for
            // onDestroy to cancel.
            mDatingMatchDialog = DialogUtil.showDatingToMatchedDialog(ChatActivity.this, mChatUser.userName, mChatUser.headImg);
            tvTitle.setText(mChatUser.userName);

            // Called after status becomes 4 so refreshDatingView takes its hiding branch.
            refreshDatingView(false);
            if(timerRunnable != null) {
                mHandler.removeCallbacks(timerRunnable);
            }
            mAdapter.setmIsDatingUser(false);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each tick first decrements lastTime. It reposts while the value is still positive, asks
     * requestUserInfo(true) exactly when it reaches 0, and stops without a request when it goes
     * negative. Example: lastTime 3 shows 2, 1, 0, then requests once; lastTime -1 (never set)
     * becomes -2 and stops silently. If the peer is no longer dating, the bar hides and nothing
     * reposts.
     */
    private void startTimer() {
        if(timerRunnable == null) {
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    lastTime--;
                    if(mChatUser.isDatingUser()) {
                        if (lastTime > 0) {
                            mHandler.postDelayed(timerRunnable, 1000);
                        } else if(lastTime == 0) {
                            //请求用户信息,判断是否已经变更为对方不感兴趣
                            requestUserInfo(true);
                        }

                        tvTimeRemain.setText(CacheUtil.getTimerText(lastTime));
                    } else {
                        rlDatingActionBar.setVisibility(View.GONE);
                    }
                }
            };
        }
        // post rather than postDelayed, so the first tick runs right away and the shown value
        // drops by one at once.
        mHandler.post(timerRunnable);
    }

    @Override
    protected boolean isImmersiveEnabled() {
        return false;
    }

    /**
     * Wires the toolbar, push listener, input fragment callbacks, adapter callbacks,
     * pull-to-refresh and list touch. It needs mInput and mAdapter from initView.
     */
    private void initClickListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> param = new HashMap<>();
                param.put("state", String.valueOf(mChatType));
                param.put("from", "more");
                SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                // The same call onBackPressed uses to let the input panel consume a back press;
                // its result is ignored here before the menu dialog opens.
                mInput.isInterceptBackPress();

                DialogUtil.showChatMatchMoreDialog(ChatActivity.this, new DialogUtil.OnDialogMatchMoreListener() {
                    @Override
                    public void onReportClick() {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("state", String.valueOf(mChatType));
                        param.put("from", "report");
                        SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                        openReportPage();
                    }

                    @Override
                    public void onUnMatchClick() {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("state", String.valueOf(mChatType));
                        param.put("from", "un_match");
                        SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                        DialogUtil.showCancelMatchDialog(ChatActivity.this, new DialogUtil.OnDialogCancelMatchListener() {
                            @Override
                            public void onConfirmClick(int optionId, String reason) {
                                SelfieRouterInterface.onEvent("chat_cancel_match_reason", "option_id", String.valueOf(optionId));
                                requestCancelMatch(reason);
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    }
                }, !MatchUser.isDatingUser(mChatUser.status));
            }
        });

        // Creates the listener now; onStart registers it and creates it again only if it is still
        // null.
        initFCMMessageListener();

        mInput.setListener(new EmotionEditFragment.OnEditFragmentListener() {
            @Override
            public void onSend(String body) {
                HashMap<String, String> param = new HashMap<>();
                param.put("state", String.valueOf(mChatType));
                param.put("from", "send");
                SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                //发送自己的消息
                ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
                model.fromUid = myAccount.uid;
                model.toUid = activityInfo.uid;
                model.msgType = 1;
                model.body = body;
                model.sendTime = System.currentTimeMillis() / 1000;
                // The id comes from SendMessage so that later onError and onSendSuccess calls
                // refer to this same model object.
                model.msgId = SendMessage.getMessageId();
                model.imageUrl = myAccount.getHeadImageUrl(0);

                if(CacheUtil.isNetworkDisconnect(ChatActivity.this)) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                } else {
                    SendMessage.sendMessage(model, mChatType);

                    //统计好友发送消息的数量
                    SelfieRouterInterface.onEvent("social_chat_message_send");
                }

                addMessage(model, true, false);
            }

            @Override
            public void onImageClick() {
                HashMap<String, String> param = new HashMap<>();
                param.put("state", String.valueOf(mChatType));
                param.put("from", "image");
                SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                jumpToGallery();
            }

            @Override
            public void onEditTextTouch() {
                // Waits 500 ms instead of scrolling immediately, then scrolls to the newest row.
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPosition(mShowMessageList.size() - 1);
                    }
                }, 500);
            }

            @Override
            public void onEmojiClick() {
                HashMap<String, String> param = new HashMap<>();
                param.put("state", String.valueOf(mChatType));
                param.put("from", "emotion");
                SelfieRouterInterface.onEvent("chat_chat_user_click", param);
            }

            @Override
            public void onRecordCreate() {
                HashMap<String, String> param = new HashMap<>();
                param.put("state", String.valueOf(mChatType));
                param.put("from", "voice");
                SelfieRouterInterface.onEvent("chat_chat_user_click", param);


                LogUtils.d("Recorder", "onRecordCreate");
                showRecordDialog();
            }

            @Override
            public void onRecordStart() {
                LogUtils.d("Recorder", "onRecordStart");
                tvRecorderTips.setText(R.string.dialog_slide_up_to_cancel);
                tvRecorderTips.setTextColor(UIUtils.getColor(ChatActivity.this, R.color.text_color_white));
                tvRecorderTips.setVisibility(View.VISIBLE);

                ivRecorder.clearAnimation();
                ivRecorder.setVisibility(View.GONE);
                ivRecording.setVisibility(View.VISIBLE);
                ivRecording.setImageResource(R.drawable.animation_recording);
                AnimationDrawable drawable = (AnimationDrawable) ivRecording.getDrawable();
                drawable.start();
            }

            @Override
            public void onRecording(int time, boolean cancel) {
                LogUtils.d("Recorder", "onRecording time : " + time + "  cancel: " + cancel);
                if (time >= 0) {
                    // 最长录音30秒，最后5秒显示倒计时
                    if ( (30 - time) <= 5) {
                        ivRecording.setVisibility(View.GONE);
                        ivRecorder.setVisibility(View.GONE);
                        tvRecorderLastTime.setVisibility(View.VISIBLE);
                        tvRecorderLastTime.setText("" + (30 - time));
                        return;
                    }

                    if (cancel) {
                        ivRecorder.clearAnimation();
                        ivRecorder.setImageResource(R.drawable.image_recorade_cancel);

                        ivRecording.setVisibility(View.GONE);
                        ivRecorder.setVisibility(View.VISIBLE);
                        tvRecorderTips.setText(R.string.dialog_release_up_to_cancel);
                        tvRecorderTips.setTextColor(UIUtils.getColor(ChatActivity.this, R.color.text_color_red));
                    } else {
                        ivRecorder.clearAnimation();
                        ivRecorder.setVisibility(View.GONE);
                        ivRecording.setVisibility(View.VISIBLE);

                        // Works on the drawable set in onRecordStart, so it assumes onRecordStart
                        // has already run for this recording.
                        AnimationDrawable drawable = (AnimationDrawable) ivRecording.getDrawable();
                        drawable.start();

                        tvRecorderTips.setText(R.string.dialog_slide_up_to_cancel);
                        tvRecorderTips.setTextColor(UIUtils.getColor(ChatActivity.this, R.color.text_color_white));
                    }
                }
            }

            @Override
            public void onRecordFail(int code) {
                LogUtils.d("Recorder", "onRecordFail code : " + code);
                dismissRecordDialog(code);
            }

            @Override
            public void onRecordCanceled() {
                LogUtils.d("Recorder", "onRecordCanceled");
                // Code 4 selects the cancel visuals in dismissRecordDialog.
                dismissRecordDialog(4);
            }

            @Override
            public void onRecordEnd(int length, String path) {
                LogUtils.d("Recorder", "onRecordEnd");
                //send to server
                sendVoice(length, path);

                dismissRecordDialog(-1);
            }
        });

        mAdapter.setOnOPenPageListener(new OnListListener() {
            @Override
            public void openOtherPage() {
                HashMap<String, String> param = new HashMap<>();
                param.put("state", String.valueOf(mChatType));
                param.put("from", "avatar_others");
                SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                mInput.isInterceptBackPress();

                openFriendPage();
            }

            @Override
            public void openMyPage() {
                HashMap<String, String> param = new HashMap<>();
                param.put("state", String.valueOf(mChatType));
                param.put("from", "avatar_me");
                SelfieRouterInterface.onEvent("chat_chat_user_click", param);

                mInput.isInterceptBackPress();

                openMyCenter();
            }

            @Override
            public void retrySend(ChatMessageModel model) {
                //发送自己的消息
                ChatMessageModel oldModel = model.copy();

                model.type = ChatMessageModel.MESSAGE_TYPE_SEND_ING;
                model.sendTime = System.currentTimeMillis() / 1000;

                SendMessage.sendMessage(model, mChatType);
                SelfieRouterInterface.onEvent("social_chat_message_send");

                moveToBottom(model);

                MessageUtil.updateMessageHistoryById(myAccount.uid,
                        mChatUser.uid, oldModel, model);
            }

            @Override
            public void openBigPhoto(String url) {
                mInput.isInterceptBackPress();

                //打开图片
                showImage(url);
            }
        });

        // Each pull asks for an older page unless the server has already returned an empty page.
        // If a request is already running, requestMessageHistoryFromAssert just stops the spinner.
        srlMessageLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(mIsServerEmpty) {
                    srlMessageLayout.setRefreshing(false);
                } else {
                    //请求服务器端的聊天列表
                    requestMessageHistoryFromAssert(false);
                    srlMessageLayout.setRefreshing(true);
                }
            }
        });

        // Returning false leaves the touch to the RecyclerView, so scrolling still works while the
        // input panel is asked to close.
        rvMessageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mInput.isInterceptBackPress();
                return false;
            }
        });
    }

    /**
     * Handles pushes only while registered between onStart and onStop. Chat pushes go to
     * dealReceiveMessage. Dating pushes are handled only for a dating or converted chat: 702
     * removes, 701 refreshes the friend status, 704 converts to friends, and any other type
     * returns before anything is added. The notify row built from the push is saved.
     */
    private void initFCMMessageListener() {
        onMessageListener = new OnMessageListener() {

            //当前用户在ChatActivity,表示监听是有效的
            @Override
            public void onReceive(FireBaseMessage messageObject) {
                if(messageObject.isChatMessage()) {
                    ChatMessageModel model = FireBaseMessagingData.getChatMessage(getApplicationContext(), messageObject);
                    dealReceiveMessage(model);
                } else if(messageObject.isDatingMessage()) {
                    //如果交友结束了 刷新列表
                    if(mChatUser.isDatingUser() || isDatingToFriends) {
                        ChatMessageModel model = FireBaseMessagingData.getChatMessage(getApplicationContext(), messageObject);
                        if(messageObject.type == 702) {
                            //交友状态已经变为对方不想要
                            removeByOther();
                            model.body = String.format(getString(R.string.sc_text_wink_chat_he_not_interested_you), StringUtil.getEmojiByCode(0x1F615));
                        } else if(messageObject.type == 701) {
                            requestUserInfo(false);

                            model.body = String.format(getString(R.string.sc_text_wink_chat_he_like_you), StringUtil.getEmojiByCode(0x1F60D));
                        } else if(messageObject.type == 704) {
                            //wink 表示已经变成朋友
                            model.body = String.format(getString(R.string.sc_text_wink_chat_match), StringUtil.getEmojiByCode(0x1F495));

                            model.msgType = 704;

                            refreshToFriend();
                        } else {
                            return;
                        }

                        addMessage(model, true, false);
                    }
                }
            }

            //当前用户在ChatActivity,表示监听是有效的
            @Override
            public void onError(int errorCode, ChatMessageModel model) {
                // The failed model is already in mShowMessageList, so changing its type and
                // notifying the adapter re-renders it in place. 401/403 mark the peer deleted, 301
                // shows the token dialog and marks a failure, 402 triggers removal; other codes
                // leave the type unchanged.
                if (errorCode == 401 || errorCode == 403) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS;
                    mChatUser.fIsDelete = 1;
                    UserManager.getInstance().updateChatUser(mChatUser);
                } else if (errorCode == 301) {
                    CacheUtil.showTokenInvalid(ChatActivity.this);
                    model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
                } else if(errorCode == 402) {
                    model.type = ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS;
                    removeByOther();
                }

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSendSuccess(ChatMessageModel model) {
                //修改文件名
                replaceFileCache(model);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public String getChatUid() {
                // Lets the push dispatcher match incoming messages to this conversation's peer.
                return activityInfo.uid;
            }

            @Override
            public boolean dealDatingNotify() {
                //dating 或者退出dating的信息
                return mChatUser.isDatingUser() || isDatingToFriends;
            }
        };
    }

    //Dating被对方移除,移除dating聊天
    private void removeByOther() {
        //提示框，对方已经移除了
        String tip = String.format(getString(R.string.sc_dialog_wink_chat_content_he_not_interested_you), StringUtil.getEmojiByCode(0x1F615));
        SelfieRouterInterface.onEvent("chat_page_be_dislike_tips_show");
        mChatUser.fIsDelete = 1;
        //移除本地列表的dating user
        UserManager.getInstance().removeChatUser(mChatUser.uid);
        refreshDatingView(false);

        if(!hasShowDialog) {
            // Set even when the activity is not resumed, so a skipped dialog is not shown later by
            // this or the time-out path.
            hasShowDialog = true;
            if(!isFinishing() && isResumed) {
                DialogUtil.showTipsDialogNormalWithClose(ChatActivity.this,
                        getString(R.string.sc_dialog_wink_chat_title_he_not_interested_oops),
                        tip,
                        R.drawable.sc_tips_swipe_dislike,
                        getString(R.string.sc_dialog_wink_chat_content_he_not_interested_you_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestRemoveDatingUser();

                                backForResult(BACK_TYPE_DATING);
                            }
                        },
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
            }
        }
    }

    /**
     * Sends the server-side removal request; the response is only logged and a failure is ignored.
     */
    private void requestRemoveDatingUser() {
        ChallengeRetrofitManager.getInstance().removeDatingUser(myAccount.uid, mChatUser.uid, UserManager.sign("/snsRandomApi/cancelMatchList")).enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                if(ChatActivity.this != null && !ChatActivity.this.isFinishing()) {
                    LogUtils.logNetData(response);

                    if (response != null && response.isSuccessful() && response.body().data) {
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable e) {
            }
        });
    }

    /**
     * Same unmatch flow as the toolbar menu, reached from the profile fragment's callback.
     */
    private void onCancelMatchClick() {
        HashMap<String, String> param = new HashMap<>();
        param.put("state", String.valueOf(mChatType));
        param.put("from", "un_match");
        SelfieRouterInterface.onEvent("chat_chat_user_click", param);

        DialogUtil.showCancelMatchDialog(this, new DialogUtil.OnDialogCancelMatchListener() {
            @Override
            public void onConfirmClick(int optionId, String reason) {
                SelfieRouterInterface.onEvent("chat_cancel_match_reason", "option_id", String.valueOf(optionId));
                requestCancelMatch(reason);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Renames the cached voice recording to the name RecordManager derives from the sent model. It
     * acts only for msgType 6 with a cached path; a false return from renameTo and any exception
     * are ignored.
     */
    private void replaceFileCache(ChatMessageModel model) {
        if(model.msgType == 6 && !StringUtils.isEmpty(cacheVoiceFile)) {
            File file = new File(cacheVoiceFile);

            //修改文件
            if(file.exists()) {
                try {
                    file.renameTo(new File(RecordManager.getFileFullName(model)));
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Builds a voice message (msgType 6) whose body is JSON holding the local "url" path and
     * "length" as a string, e.g. length 7 gives "7". The row is added and saved at once, while the
     * actual upload is posted one second later. Offline, it is marked failed and never posted.
     */
    private void sendVoice(int length, String path) {
        if(!StringUtils.isEmpty(path)) {
            // Kept for replaceFileCache. Only one path is stored, so it always refers to the
            // latest recording.
            cacheVoiceFile = path;

            final ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
            model.msgType = 6;
            model.fromUid = myAccount.uid;
            model.toUid = activityInfo.uid;
            model.sendTime = System.currentTimeMillis() / 1000;
            model.msgId = SendMessage.getMessageId();
            model.imageUrl = myAccount.getHeadImageUrl(0);

            Map<String, String> data = new HashMap<>();
            data.put("url", path);
            data.put("length", "" + length);
            model.body = new JSONObject(data).toString();

            if(CacheUtil.isNetworkDisconnect(ChatActivity.this)) {
                model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
            } else {
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        SendMessage.sendVoice(model, path, length, mChatType);
                    }
                }, 1000);//等待1秒

                //统计好友发送消息的数量
                SelfieRouterInterface.onEvent("social_chat_message_send");
            }

            addMessage(model, true, false);
        }
    }

    /**
     * The dialog and its views are looked up once and reused. Each show resets it to the rotating
     * loading state until onRecordStart switches to the recording animation.
     */
    private void showRecordDialog() {
        if(mRecorderDialog == null) {
            mRecorderDialog = DialogUtil.getRecordeDialog(this);
            ivRecording = mRecorderDialog.findViewById(R.id.iv_dialog_recording);
            ivRecorder = mRecorderDialog.findViewById(R.id.iv_dialog_recorder);
            tvRecorderTips = mRecorderDialog.findViewById(R.id.tv_dialog_recorder_tips);
            tvRecorderLastTime = mRecorderDialog.findViewById(R.id.tv_dialog_last_time);
        }

        tvRecorderTips.setText("");
        tvRecorderLastTime.setVisibility(View.GONE);

        ivRecorder.setImageResource(R.drawable.image_loading_white);
        ivRecorder.setVisibility(View.VISIBLE);
        ivRecording.setVisibility(View.GONE);


        AnimUtil.rotateAnimation(ivRecorder);
        mRecorderDialog.show();
    }

    /**
     * Code 4 shows the cancel visuals; codes 0 and 3 show the too-short visuals; other codes
     * change nothing. The dialog is dismissed for every code. Example: onRecordFail(3) sets the
     * too-short text and image, then dismisses.
     */
    private void dismissRecordDialog(int code) {
        if(mRecorderDialog != null) {
            switch (code) {
                case 4:
                    tvRecorderTips.setText(R.string.dialog_release_up_to_cancel);
                    ivRecorder.setImageResource(R.drawable.image_recorade_cancel);
                    break;
                case 3:
                case 0:
                    tvRecorderTips.setText(R.string.dialog_recorde_too_short);
                    ivRecording.clearAnimation();
                    ivRecording.setVisibility(View.GONE);
                    ivRecorder.setVisibility(View.VISIBLE);
                    ivRecorder.clearAnimation();
                    ivRecorder.setImageResource(R.drawable.image_recorade_too_short);
                    break;
            }

            if(code == -1) {
                mRecorderDialog.dismiss();
                // Assumes the recording animation drawable set in onRecordStart is present; -1
                // comes only from onRecordEnd.
                AnimationDrawable drawable = (AnimationDrawable) ivRecording.getDrawable();
                drawable.stop();
            } else {
                mRecorderDialog.dismiss();
            }
        }
    }

    //移到对话底部
    private void moveToBottom(ChatMessageModel model) {
        // remove relies on ChatMessageModel.equals, so it removes the first equal entry before
        // re-appending. No time tag is added for the new position.
        mShowMessageList.remove(model);
        mShowMessageList.add(model);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a full-screen overlay that closes on tap, with the loading dialog up until Glide
     * reports a result. On success the bitmap is shown only if the callback URL equals the
     * requested one; on failure a fallback icon and failure text appear.
     */
    private void showImage(final String imageUrl) {
        flImage.setVisibility(View.VISIBLE);
        flImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivImage.setVisibility(View.INVISIBLE);
                flImage.setVisibility(View.GONE);
            }
        });
        tvImageFail.setVisibility(View.GONE);

        showLoadingDialog();
        GlideUtil.getInstance(this).setImageUrl(imageUrl).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap resource, String url) {
                if (url.equals(imageUrl)) {
                    ivImage.setImageBitmap(resource);
                    ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ivImage.setVisibility(View.VISIBLE);
                }
                dismissLoadingDialog();
            }

            @Override
            public void onLoadFailed() {
                tvImageFail.setVisibility(View.VISIBLE);
                ivImage.setScaleType(ImageView.ScaleType.CENTER);
                ivImage.setImageResource(R.drawable.icon_download_image_fail);
                ivImage.setVisibility(View.VISIBLE);
                dismissLoadingDialog();
            }
        }).download();
    }

    /**
     * Status 5 triggers requestReportChat first. The history cursor comes from the passed last
     * message when one exists (a negative time means using the cached user's createTime), and is
     * raised to the first synced message's sendTime if that is later, before history is requested.
     * Example: lastMessage time 1000 and synced first sendTime 1200 give a cursor of 1200. Without
     * a last message, the peer's createTime is used.
     */
    private void initData() {
        if (mChatUser.status == 5) {
            requestReportChat();
        }

        // Long.MIN_VALUE marks a last message with no time, and it takes the same branch as no
        // last message at all.
        if(activityInfo.lastMessage != null && activityInfo.lastMessage.createTime != Long.MIN_VALUE) {
            if (activityInfo.lastMessage.createTime < 0) {
                MatchUser user = UserManager.getInstance().getOtherUserInfo(activityInfo.uid);
                startRequestTime = user.createTime;
            } else {
                //从上一个页面
                startRequestTime = activityInfo.lastMessage.createTime;
            }
            List<MatchUser> list = new ArrayList<>();
            list.add(mChatUser);

            //先同步User最近的聊天记录
            MessageUtil.syncLatestMsgListHistory(myAccount.uid, list,  new MessageUtil.GetMessageListener() {
                @Override
                public void done(List<ChatMessageModel> result) {
                    if (!ArrayUtils.isEmpty(result)) {
                        if (startRequestTime < result.get(0).sendTime) {
                            startRequestTime = result.get(0).sendTime;
                        }
                    }
                    requestMessageHistoryFromAssert(true);
                }
            });

        } else {
            startRequestTime = mChatUser.createTime;

            //检索聊天记录
            requestMessageHistoryFromAssert(true);
        }

        if(mChatUser != null) {
            // Tells the adapter whether likeState equals 2.
            mAdapter.setUserStatus(mChatUser.likeState == 2);
        }
    }

    //从服务器中拉取聊天记录
    private void requestMessageHistoryFromAssert(boolean isInitial) {
        if (mInRefresh) {
            srlMessageLayout.setRefreshing(false);
        } else {
            mInRefresh = true;

            MessageManager.getMessageHistory(
                    this,
                    myAccount.uid,
                    activityInfo.uid,
                    startRequestTime,
                    new MessageUtil.GetMessageListener() {
                        @Override
                        public void done(List<ChatMessageModel> result) {
                            srlMessageLayout.setRefreshing(false);
                            // Cleared in the callback, not before it, so a pull during a slow
                            // request cannot start a second one.
                            mInRefresh = false;
                            if (!ArrayUtils.isEmpty(result)) {
                                dealMessageHistory(result);

                                startRequestTime = result.get(result.size() - 1).sendTime;

                            } else {
                                mIsServerEmpty = true;
                                // 从服务器拉取消息为空
                            }
                        }
                    }, isInitial);
        }
    }

    /**
     * Only RESULT_OK is handled. A login result refreshes the peer status. A picked image is
     * resolved from its content URI to a file path and sent; a null URI, an empty path or any
     * exception drops the pick silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_RESULT_CODE_LOGIN:
                    requestUserInfo(false);
                    break;
                case ACTIVITY_RESULT_CODE_GET_IMAGE:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            try {
                                String path = FileUtils.getPath(this, uri);
                                if (!StringUtils.isEmpty(path)) {
                                    File file = new File(path);
                                    if (file != null) {
                                        sendImage(file.getPath());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Scales the picture to fit within MAX_PICTURE_SIZE on each side and caches it; the cached
     * path then becomes both bigPhoto and the upload source. Offline, the message is marked failed
     * and not sent, but it is still added and saved.
     */
    private void sendImage(String path) {
        if (!StringUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //need compress file
            path = BitmapStorageUtil.cacheBitmap(BitmapUtils.getBitmap(path, MAX_PICTURE_SIZE, MAX_PICTURE_SIZE));

            final ChatMessageModel model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
            model.msgType = 4;
            model.fromUid = myAccount.uid;
            model.toUid = activityInfo.uid;
            model.sendTime = System.currentTimeMillis() / 1000;
            model.imageUrl = myAccount.getHeadImageUrl(0);
            model.bigPhoto = path;
            model.msgId = SendMessage.getMessageId();

            if(CacheUtil.isNetworkDisconnect(ChatActivity.this)) {
                model.type = ChatMessageModel.MESSAGE_TYPE_SEND_FAIL;
            } else {
                SendMessage.sendImage(model, path, mChatType);

                //统计好友发送消息的数量
                SelfieRouterInterface.onEvent("social_chat_message_send");
            }

            addMessage(model, true, false);
        }
    }

    @Override
    protected void onResume() {
        // The trace timestamp is recorded before super runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.chat.ChatActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.chat.ChatActivity");
        // Registers the push listener for the visible period and marks this conversation's message
        // state false in UserManager. For a dating peer it polls status and friend info and
        // restarts the countdown, restoring lastTime saved by onStop before startTimer so the
        // first tick continues from it.
        super.onStart();
        if (onMessageListener == null) {
            initFCMMessageListener();
        }
        FireBaseMessagingData.registerMessageListener(onMessageListener);

        UserManager.getInstance().changeMessageState(activityInfo.uid, false);

        if(mChatUser.isDatingUser()) {
            requestDateStatus();

            requestUserInfo(false);

            //启动计时器
            if(activityInfo.lastTime > 0) {
                lastTime = activityInfo.lastTime;
            }
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        // Stores the newest row as the conversation's recent message in UserManager when leaving
        // the screen.
        super.onPause();

        //设置离开时的消息
        if(!ArrayUtils.isEmpty(mShowMessageList)) {
            UserManager.getInstance().changeMessage(activityInfo.uid, MatchUser.getRecentMsgFromChatMessage(mShowMessageList.get(mShowMessageList.size() - 1)));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);

        // Saves the countdown so the next onStart resumes from it; removing the callbacks then
        // halts ticking while stopped.
        activityInfo.lastTime = lastTime;

        if(timerRunnable != null) {
            mHandler.removeCallbacks(timerRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the dialogs still referenced so they are not left attached to a destroyed
        // window.
        super.onDestroy();

        if(mTimeoutDialog != null) {
            mTimeoutDialog.cancel();
            mTimeoutDialog = null;
        }

        if(mDatingMatchDialog != null) {
            mDatingMatchDialog.cancel();
            mDatingMatchDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Each layer gets the first chance to consume back: the profile fragment, then the input
        // panel, then the image overlay. Only when none of them does is the result built and the
        // activity finished.
        if (matcherProfileFragment.onBackClick()) {
            return;
        } else if (mInput.isInterceptBackPress()) {
            return;
        } else if (flImage.getVisibility() == View.VISIBLE) {
            flImage.setVisibility(View.GONE);
            return;
        }

        backForResult(BACK_TYPE_NORMAL);

        // Runs after backForResult; the request is asynchronous, so it is only queued as the
        // activity finishes.
        reportMessageRead();
    }

    /**
     * Reports the sendTime of the newest row as read, but only if that row is a received, sent or
     * notify message, so a trailing time tag sends nothing. A failure shows the network error.
     */
    private void reportMessageRead() {
        if(!ArrayUtils.isEmpty(mShowMessageList)) {
            //上报最新的聊天信息
            String sign = UserManager.sign("/chatApi/msgRead");
            ChatMessageModel model = mShowMessageList.get(mShowMessageList.size() - 1);

            if(model.isReceiveMessage() || model.isSendMessage() || model.type == ChatMessageModel.MESSAGE_TYPE_NOTIFY) {
                ChallengeRetrofitManager.getInstance().reportMsgRead(mChatUser.uid, model.sendTime, myAccount.uid, sign).enqueue(new Callback<UserBaseModel<String>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                        LogUtils.logNetData(response);
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<String>> call, Throwable e) {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    }
                });
            }
        }
    }

    @Override
    protected void initData2() {
        // The unmatch option is offered only for non-dating chats, and dating chats show a generic
        // title in place of the peer's name.
        matcherProfileFragment.setShowUnMatch(!mChatUser.isDatingUser());
        if(mChatUser.isDatingUser()) {
            tvTitle.setText(getString(R.string.sc_text_wink_chat_wink));
        } else {
            tvTitle.setText(activityInfo.userName);
        }
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.getLoadingDialog(this);
            // Cancelable, so the user can dismiss it by back if a request never returns.
            mLoadingDialog.setCancelable(true);
        }

        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached, which can happen when a callback arrives while the activity is going
                // away.
                mLoadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
    }

    private void openMyCenter() {
        Intent intent = new Intent(this, CurrentUserProfileActivity.class);
        startActivity(intent);
    }

    private void gotoLogin() {
        // The login screen returns through onActivityResult with ACTIVITY_RESULT_CODE_LOGIN.
        SelfieRouterInterface.jumpToLoginActivity(this, ACTIVITY_RESULT_CODE_LOGIN);
    }

    /**
     * For a dating peer, only a tips dialog is shown: the avatar is loaded at 100x100, processed
     * by Fglass.getMosaicsBitmaps, and placed in the dialog, with a placeholder image when there
     * is no avatar or loading fails. For a friend, the profile fragment opens with the cached
     * user, or with one built from activityInfo when there is no cached entry.
     */
    private void openFriendPage() {
        if(mChatUser.isDatingUser()) {
            if(!StringUtils.isEmpty(mChatUser.headImg)) {
                GlideUtil.getInstance(this).setImageUrl(mChatUser.headImg).setScaleType(BitmapServerUtil.Scale.C_100_100).addListener(
                        new GlideUtil.Callback() {
                            @Override
                            public void onResourceReady(Bitmap resource, String url) {
                                if (url.equals(mChatUser.headImg)) {
                                    Bitmap bmp = Fglass.getMosaicsBitmaps(resource);
                                    String message = String.format(getString(R.string.sc_dialog_wink_chat_photo_content_profile), StringUtil.getEmojiByCode(0x1F618));
                                    DialogUtil.showWinkTipsDialog(ChatActivity.this,
                                            getString(R.string.sc_dialog_wink_chat_photo_title_see_photo),
                                            message,
                                            bmp,
                                            getString(R.string.sc_dialog_wink_rule_title_wink),
                                            getString(R.string.sc_dialog_wink_chat_photo_button_got_it), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                }
                            }

                            @Override
                            public void onLoadFailed() {
                                String message = String.format(getString(R.string.sc_dialog_wink_chat_photo_content_profile), StringUtil.getEmojiByCode(0x1F618));
                                DialogUtil.showWinkTipsDialog(ChatActivity.this,
                                        getString(R.string.sc_dialog_wink_chat_photo_title_see_photo),
                                        message,
                                        R.drawable.default_placehold_image_150,
                                        getString(R.string.sc_dialog_wink_rule_title_wink),
                                        getString(R.string.sc_dialog_wink_chat_photo_button_got_it), null);

                            }
                        }
                ).download();
            } else {
                String message = String.format(getString(R.string.sc_dialog_wink_chat_photo_content_profile), StringUtil.getEmojiByCode(0x1F618));
                DialogUtil.showWinkTipsDialog(ChatActivity.this,
                        getString(R.string.sc_dialog_wink_chat_photo_title_see_photo),
                        message,
                        R.drawable.default_placehold_image_150,
                        getString(R.string.sc_dialog_wink_rule_title_wink),
                        getString(R.string.sc_dialog_wink_chat_photo_button_got_it), null);
            }
        } else {
            MatchUser matcher = UserManager.getInstance().getOtherUserInfo(activityInfo.uid);

            if(matcher == null) {
                matcher = new MatchUser();
                matcher.uid = activityInfo.uid;
                matcher.headImg = activityInfo.headImage;
                matcher.userName = activityInfo.userName;
            }
            matcherProfileFragment.setMatcherInfo(getApplicationContext(), matcher);
            matcherProfileFragment.show(R.id.fl_other);
        }
    }

    private void openReportPage() {
        DialogUtil.showReportDialog(this, activityInfo.uid);
    }

    /**
     * Sets the peer's avatar on the message. The message is shown only if it comes from this peer
     * while the screen is resumed and no equal received row exists; otherwise it is marked unread.
     * It is not saved here.
     */
    private void dealReceiveMessage(ChatMessageModel model) {
        if (mChatUser != null) {
            model.imageUrl = mChatUser.getHeadImageUrl();
        } else {
            model.imageUrl = BitmapServerUtil.getResizeBitmapUri(mChatUser.getHeadImageUrl(),
                    BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
        }

        if (model.fromUid.equals(activityInfo.uid) && isResumed) {
            boolean isContained = false;
            for(ChatMessageModel msg : mShowMessageList) {
                if(msg.type == ChatMessageModel.MESSAGE_TYPE_RECEIVE && msg.equals(model)) {
                    isContained = true;
                    break;
                }
            }

            if (!isContained) {
                addMessage(model, false, false);
                // Set after addMessage; the list holds this same object, so the received type
                // shows on the next render.
                model.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
            }
        } else {
            model.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
        }
    }

    /**
     * Ignores null and any model equal to an existing row. When the list already has more than one
     * row and the gap to the last row exceeds SHOW_TIME_DISTANCE, a time tag is appended first,
     * but only for appended models, not for prepended ones. Example: last row at 1000 and new
     * message at 1700 give a gap of 700, more than 600, so a tag is added. isLocal prepends and
     * scrolls to the top; otherwise the model is appended and the list scrolls to the bottom.
     * isSave also writes the model to history.
     */
    private void addMessage(ChatMessageModel model, boolean isSave, boolean isLocal) {
        if(model != null) {
            //去除重复的数据
            for(ChatMessageModel message : mShowMessageList) {
                if(message.equals(model)) {
                    return;
                }
            }

            if(mShowMessageList.size() > 1) {
                if(Math.abs(model.sendTime - mShowMessageList.get(mShowMessageList.size() - 1).sendTime) > SHOW_TIME_DISTANCE && model.sendTime > 0) {
                    ChatMessageModel time = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                    time.body = CacheUtil.getTimeDes(this, model.sendTime);

                    if(!isLocal) {
                        mShowMessageList.add(time);
                    }
                }
            }

            if (isLocal) {
                mShowMessageList.add(0, model);
                mAdapter.setData(mShowMessageList);
                layoutManager.scrollToPosition(0);
            } else {
                mShowMessageList.add(model);
                mAdapter.setData(mShowMessageList);
                layoutManager.scrollToPosition(mShowMessageList.size() - 1);
            }

            if (isSave) {
                MessageUtil.saveMessageHistory(myAccount.uid, mChatUser.uid, model);
            }
        }
    }

    /**
     * From API 23, it asks for READ_EXTERNAL_STORAGE with request code 1. If that call returns
     * false, a toast is shown and the pick is abandoned, so the user has to tap again. The picker
     * intent is first limited to this app's package and falls back to any handler; if nothing
     * resolves even then, the activity finishes.
     */
    private void jumpToGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean ret = PackageUtils.requestPermission(this,
                    "android.permission.READ_EXTERNAL_STORAGE", 1);
            if (!ret) {
                ToastUtils.showShortToast(this, R.string.toast_request_permission);
                return;
            }
        }



        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");


        intent.setPackage(getPackageName());
        if (intent.resolveActivity(getPackageManager()) == null) { // 去掉包名限制
            intent.setPackage(null);
        }
        if (intent.resolveActivity(getPackageManager()) == null) { // 如果还不能解析
            DebugUtils.Assert(true);
            finish();
        } else {
            startActivityForResult(intent, ACTIVITY_RESULT_CODE_GET_IMAGE);
        }

    }

    /**
     * Sends the unmatch with the chosen reason. On 200 the peer is dropped locally and the
     * activity leaves with BACK_TYPE_CANCEL_MATCH. Other codes offer a retry dialog that repeats
     * the request with the same reason, and a null body or a failure shows the network error.
     */
    private void requestCancelMatch(final String reason) {
        ChallengeAPIService retService = ChallengeRetrofitManager.getInstance();
        String other = activityInfo.uid;
        String from = myAccount.uid;
        String sign = UserManager.getInstance().sign("/chatApi/cancelMatch");
        retService.cancelMatch(other, from, reason, sign).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                if(!isFinishing()) {
                    LogUtils.logNetData(response);
                    if (response != null && response.body() != null) {
                        if (response.body().code == 200) {
                            UserManager.getInstance().removeChatUser(activityInfo.uid);

                            backForResult(BACK_TYPE_CANCEL_MATCH);
                        } else {
                            DialogUtil.showDialog(ChatActivity.this,
                                    UIUtils.getString(ChatActivity.this, R.string.toast_network_error_and_retry),
                                    UIUtils.getString(ChatActivity.this, R.string.text_dialog_cancel),
                                    UIUtils.getString(ChatActivity.this, R.string.text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            requestCancelMatch(reason);
                                        }
                                    });
                        }
                    } else {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable e) {
                if(!isFinishing()) {
                    CacheUtil.showNetworkError(ChatActivity.this);
                }
            }
        });
    }

    /**
     * Sends a startChat call signed for "/chatApi/inform"; the result is only logged.
     */
    private void requestReportChat() {
        ChallengeAPIService retService = ChallengeRetrofitManager.getInstance();
        String other = activityInfo.uid;
        String from = myAccount.uid;
        String sign = UserManager.getInstance().sign("/chatApi/inform");
        retService.startChat(other, from, sign).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                if(!isFinishing()) {
                    LogUtils.logNetData(response);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable e) {
                if(!isFinishing()) {
                    LogUtils.e("chat", e.getMessage());
                }
            }
        });
    }

    /**
     * 合并处理消息,更新数据
     */
    private void dealMessageHistory(List<ChatMessageModel> list) {
        List<ChatMessageModel> messageList = new ArrayList<>();

        //去掉重复的消息
        for(int i = 0; i < list.size(); i++) {
            ChatMessageModel model = list.get(i);
            if(model.isReceiveMessage() || model.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
                model.imageUrl = mChatUser.headImg;
            } else if(model.isSendMessage()) {
                model.imageUrl = myAccount.getHeadImageUrl(0);
            }

            boolean isExist = false;
            for(int j = 0; j < mShowMessageList.size(); j++) {
                if(list.get(i).equals(mShowMessageList.get(j))) {
                    isExist = true;
                    break;
                }
            }

            if(!isExist) {
                messageList.add(list.get(i));
            }
        }

        int messageCount = messageList.size();
        // The visible range and old size are taken before inserting so the scroll at the end can
        // keep roughly the same rows on screen.
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        int itemCount = mShowMessageList.size();
        int showCount = lastPosition - firstPosition;

        for(int i = 0; i < messageCount; i++) {
            ChatMessageModel message = messageList.get(i);
            // Copies are inserted, so the page's own objects stay apart from the displayed rows.
            ChatMessageModel temp = message.copy();

            if(message.isReceiveMessage()) {
                if (mChatUser != null) {
                    temp.imageUrl = mChatUser.getHeadImageUrl();
                } else {
                    temp.imageUrl = BitmapServerUtil.getResizeBitmapUri(mChatUser.getHeadImageUrl(),
                            BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
                }
            } else if (message.isSendMessage()) {
                temp.imageUrl = myAccount.getHeadImageUrl(0);
            }

            //逐条的添加到顶部
            int index = 0;
            mShowMessageList.add(index, temp);

            if(i == messageCount - 1) {
                if(message.sendTime > 0) {
                    ChatMessageModel tag = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                    tag.body = CacheUtil.getTimeDes(this, message.sendTime);
                    mShowMessageList.add(0, tag);
                }
            } else {
                if(i > 0) {
                    ChatMessageModel next = messageList.get(i - 1);

                    //与上一条消息间隔超过10分钟，插入一条时间tag
                    if (Math.abs(message.sendTime - next.sendTime) > SHOW_TIME_DISTANCE && message.sendTime > 0) {
                        ChatMessageModel tag = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_TIME);
                        tag.body = CacheUtil.getTimeDes(this, message.sendTime);
                        mShowMessageList.add(0, tag);
                    }
                }
            }
        }

        mAdapter.setData(mShowMessageList);

        LogUtils.d("ChatMessage", "=========result : show=========");
        CacheUtil.logChatList(mShowMessageList);
        LogUtils.d("ChatMessage", "=========result : show======end===");

        if(!ArrayUtils.isEmpty(mShowMessageList)) {
            // Example: 20 old rows with rows 5 to 15 visible gives showCount 10. Adding 8 messages
            // and 2 tags makes 30 rows, so the scroll goes to 30 - (20 - 10) - 1 = 19.
            layoutManager.scrollToPosition(mShowMessageList.size() - (itemCount - showCount) - 1);
        }
    }

    /**
     * Writes the back type and a MatchUser summary (uid, pin flag, status and the last row as a
     * read recent message, or null) into the launching intent's extras. Precedence runs: unmatch
     * first, then mPIn, then dating, then normal. super.onBackPressed finishes the activity
     * without re-entering this class's onBackPressed.
     */
    private void backForResult(int type) {
        // Closes the profile fragment if it is open before the activity finishes.
        matcherProfileFragment.onBackClick();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (type == BACK_TYPE_CANCEL_MATCH) {
            bundle.putInt(BACK_TYPE_KEY, type);
        } else if (mPIn != -1){
            bundle.putInt(BACK_TYPE_KEY, mPIn);
        } else if (mChatUser.isDatingUser() || isDatingToFriends || type == BACK_TYPE_DATING) {
            bundle.putInt(BACK_TYPE_KEY, BACK_TYPE_DATING);
        } else {
            bundle.putInt(BACK_TYPE_KEY, BACK_TYPE_NORMAL);
        }

        MatchUser user = new MatchUser();
        user.uid = activityInfo.uid;
        if (mChatUser == null) {
            finish();
            return;
        }

        user.isTop = mChatUser.isTop;
        user.status = mChatUser.status;

        if(!ArrayUtils.isEmpty(mShowMessageList)) {
            user.recentMsg = MatchUser.getRecentMsgFromChatMessage(mShowMessageList.get(mShowMessageList.size() - 1));
            user.recentMsg.isRead = 1;
        } else {
            user.recentMsg = null;
        }

        bundle.putSerializable(BACK_DATA_STRING, user);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // super is used so the layered checks in this class's onBackPressed are skipped.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace timestamp is recorded before super.onCreate.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.chat.ChatActivity");
        super.onCreate(savedInstanceState);
    }

    /**
     * Serialised with the activity. Strings default to "" so the isEmpty checks in isInfoValid
     * never see null from an unset field.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {

        private static final long serialVersionUID = 1L;

        public String userName = "";

        public String uid = "";

        public String headImage = "";

        /**
         * May be null. A createTime of Long.MIN_VALUE counts as absent, and a negative createTime
         * makes initData use the cached user's createTime.
         */
        public MatchUser.LastMessage lastMessage;

        /**
         * Remaining countdown seconds, written in onStop and read in onStart. Only values greater
         * than 0 restore the timer.
         */
        public long lastTime;
    }
}
