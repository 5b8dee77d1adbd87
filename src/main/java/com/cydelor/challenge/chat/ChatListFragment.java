/*
 * Shows two lists for the signed-in account: a horizontal row of new matches and a vertical list
 * of conversations, with a banner above them for joining random dating. Cached users from
 * UserManager are shown first; a later server list sets mServerData so that cached results
 * arriving after it are dropped. Both sources split users into mMatchUserList and mChatUserList
 * and end in refreshView, which sorts the lists and pushes them to the adapters. onShow registers
 * the push listener and reloads; onDismiss unregisters it and saves both lists. The banner follows
 * mDatingStatus, kept current by polling through requestDatingStatus and reSendRequest and by a
 * one-second countdown on lastTime.
 */
package com.cydelor.challenge.chat;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.base.WebViewActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.manager.UserProfileManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.push.pushCore.NotifyManager;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.ChatListResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.userprofile.UserProfileEditHistory;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.StringUtil;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.challenge.vote.EnterDatingResponse;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.BehaviorUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatListFragment extends BaseFragment {
    /**
     * Uid of a placeholder entry. refreshView adds a MatchUser with this uid whenever the match
     * list is empty, so the horizontal list always has at least one item. addToMatchList,
     * onMatchUserClick, refreshView and saveChatList each test for a single entry with this uid.
     * The push listener's getChatUid also returns it.
     */
    public static final String MATCH_USER_NO_USER = "-1";
    private RecyclerView rcvMatchList;
    private RecyclerView rcvChatList;
    private RelativeLayout rlNoData;

    private MatchUserListAdapter mMatchAdapter;
    private ChatUserListAdapter mChatAdapter;
    /**
     * Both lists are handed to their adapters in initChatViews and later through setData. They are
     * changed in place and never replaced, so the adapters and this fragment always share the same
     * list objects.
     */
    private List<MatchUser> mMatchUserList = new ArrayList<>();
    private List<MatchUser> mChatUserList = new ArrayList<>();
    private TextView tvNotify;

    private UserInfo mMyAccount;
    private FragmentListener mFragmentListener;

    private PopupWindow mPopWindow;
    private OnMessageListener onMessageListener;
    /**
     * Becomes true once a server list has been accepted. requestChatListFromAssert checks it so
     * that a slow cached load cannot overwrite newer server data. Nothing in the shown code sets
     * it back to false.
     */
    private boolean mServerData = false;

    private RelativeLayout mLayoutBanner;
    private RelativeLayout mLayoutDatingTips;
    private TextView mTvTipsTitle;
    private TextView mTvTipsContent;
    private RelativeLayout mLayoutWaitingDate;
    private RelativeLayout mLayoutDatingAction;
    private TextView mTvJoinDate;
    private TextView mTvCancelDate;
    private ImageView mIvMotionEffect;
    private View mViewFrontBanner;
    private TextView mTvNextRemainder;
    private ImageView ivRulesHelp; // the guidance icon of sign up

    /**
     * Seconds left on the dating countdown. It is set from the server ttl in dealDatingResponse,
     * lowered by one on each tick of timer, and passed to ChatActivity only while it is positive.
     * The initial -1 means no countdown.
     */
    private long lastTime = -1; // Time remaining
    /**
     * Created in onCreate, so it posts to the thread that created the fragment. It only ever runs
     * the first tick of timer.
     */
    private Handler mHandler;
    /**
     * Built lazily by startTimer and set to null in onDestroyView, which makes a tick that is
     * already running stop rescheduling itself.
     */
    private Runnable timer = null;

    /**
     * Type codes for enableDatingEnterBtn: ENTER_JOIN selects the join button and ENTER_CANCEL
     * selects the cancel button.
     */
    public static final int ENTER_JOIN = 0;
    public static final int ENTER_CANCEL = 1;

    public static final int REQUEST_DATING_POLLING = 0;
    public static final int REQUEST_DATING_OTHER = 1;
    public static final int REQUEST_DATING_SHOW = 2;

    /**
     * Current dating state as this fragment knows it. refreshDatingBanner treats 0 as waiting for
     * a match (cancel button shown, polling every second), 1 as the next-round countdown, and 2 or
     * 3 as able to join. It starts at 2, the same value resetBannerStatusJoin restores.
     */
    private int mDatingStatus = 2;
    private AnimatorSet mJoinDateAnim, mCancelDateAnim;
    public View mRootView;

    public boolean needRefreshMatchList = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account is read once at creation, and most methods use this snapshot's uid.
        // requestTopper, requestCancelMatch and requestChatListFromServer read the account again
        // from UserManager when they build the request.
        mMyAccount = UserManager.getInstance().getMyAccount();
        mHandler = new Handler();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.activity_chat_list, container, false);
        initChatViews();
        return mRootView;
    }


    /**
     * Order matters here. Views and adapters must exist before bindListener attaches handlers. The
     * banner is hidden and both dating buttons are disabled until the server reports the switch
     * and the status. Then the cached list loads and the switch request is sent.
     */
    protected void initChatViews() {
        rcvMatchList = (RecyclerView) mRootView.findViewById(R.id.rlv_compare_list);
        rcvChatList = (RecyclerView) mRootView.findViewById(R.id.rlv_chat_list);
        mLayoutBanner = (RelativeLayout) mRootView.findViewById(R.id.sc_fl_dating_banner);
        mLayoutDatingTips = (RelativeLayout) mLayoutBanner.findViewById(R.id.sc_rl_dating_tips);
        mTvTipsTitle = (TextView) mLayoutBanner.findViewById(R.id.sc_tv_dating_wink_title);
        mTvTipsContent = (TextView) mLayoutBanner.findViewById(R.id.sc_tv_dating_wink_content);
        mLayoutWaitingDate = (RelativeLayout) mLayoutBanner.findViewById(R.id.rl_dating_tips_waiting);
        mLayoutDatingAction = (RelativeLayout) mLayoutBanner.findViewById(R.id.sc_ll_dating_action_container);
        mTvJoinDate = (TextView) mLayoutBanner.findViewById(R.id.sc_tv_dating_action_join);
        mTvCancelDate = (TextView) mLayoutBanner.findViewById(R.id.sc_tv_dating_action_cancel);
        mIvMotionEffect = (ImageView) mLayoutBanner.findViewById(R.id.sc_iv_dating_motion_effect);
        mViewFrontBanner = mLayoutBanner.findViewById(R.id.sc_view_dating_banner_front);
        mTvNextRemainder = (TextView) mLayoutBanner.findViewById(R.id.sc_tv_dating_wait_next_remainder);
        ivRulesHelp = (ImageView) mLayoutBanner.findViewById(R.id.sc_iv_dating_rule_guidance);

        rlNoData = (RelativeLayout) mRootView.findViewById(R.id.rl_background_no_data);
        tvNotify = (TextView) mRootView.findViewById(R.id.tv_no_data_notify);
        mMatchAdapter = new MatchUserListAdapter(getActivity(), mMatchUserList);
        LinearLayoutManager lmMatch = new LinearLayoutManager(getContext());
        lmMatch.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvMatchList.setLayoutManager(lmMatch);
        rcvMatchList.setAdapter(mMatchAdapter);

        mChatAdapter = new ChatUserListAdapter(mChatUserList);
        LinearLayoutManager lmChat = new LinearLayoutManager(getContext());
        lmChat.setOrientation(LinearLayoutManager.VERTICAL);
        rcvChatList.setLayoutManager(lmChat);
        rcvChatList.setAdapter(mChatAdapter);

        bindListener();
        // The banner becomes visible only through showDatingBanner, after requestDatingSwitch
        // succeeds.
        mLayoutBanner.setVisibility(View.GONE);
        // The buttons stay unclickable until dealDatingResponse or a reset method turns them back
        // on. This prevents joining or cancelling before any status is known.
        enableDatingEnterBtn(false, ENTER_JOIN);
        enableDatingEnterBtn(false, ENTER_CANCEL);
        // The cached list gives a quick first render. The server list is requested later in onShow
        // and replaces it.
        requestChatListFromAssert();
        requestDatingSwitch();
    }

    private void bindListener() {
        // The adapter may report position -1 for its like-count item. onMatchUserClick handles
        // that case separately from real match positions.
        mMatchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, int itemId) {
                SelfieRouterInterface.onEvent("social_messagelistpage_newmatch_click");
                onMatchUserClick(position);
            }
        });

        mChatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, int itemId) {
                SelfieRouterInterface.onEvent("social_messagelistpage_chat_click");
                SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "chat");
                onChatUserClick(position);
            }
        });

        // A long press gives dating users no menu. Other users get a popup at the touch point,
        // offering to cancel the match or to pin or unpin the user.
        mChatAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onClick(int position, float x, float y) {
                MatchUser matchUser = mChatUserList.get(position);
                if (!matchUser.isDatingUser()) {
                    SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "long_click");
                    showPopupWindow(position, x, y);
                }
            }
        });

        initFCMMessageListner();

        // These lambdas only forward to the handlers below. Whether a tap reaches them depends on
        // the clickable flag that enableDatingEnterBtn sets.
        mTvJoinDate.setOnClickListener(v -> onJoinDatingClick());
        mTvCancelDate.setOnClickListener(v ->
                onCancelDatingClick());
        ivRulesHelp.setOnClickListener(v -> onRulesHelpClick());
    }

    /**
     * Of the listener callbacks, only onReceive does any work. Send success and error are ignored
     * here. getChatUid returns the placeholder uid, and dealDatingNotify returns true.
     */
    private void initFCMMessageListner() {
        onMessageListener = new OnMessageListener() {

            @Override
            public void onSendSuccess(ChatMessageModel msg) {

            }

            @Override
            public void onReceive(FireBaseMessage msg) {
                dealReceiveMessage(msg);
            }

            @Override
            public void onError(int errCode, ChatMessageModel msg) {

            }

            @Override
            public String getChatUid() {
                return MATCH_USER_NO_USER;
            }

            @Override
            public boolean dealDatingNotify() {
                return true;
            }
        };
    }

    /**
     * Ignores pushes once the activity is gone. A chat message moves its sender from the match
     * list to the top of the chat list, or updates an existing chat row in place. A sender found
     * in neither list is ignored. Dating pushes and type 3 pushes do not patch the lists; they
     * reload the whole list from the server.
     */
    public void dealReceiveMessage(FireBaseMessage fireMsg) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ChatMessageModel msg = FireBaseMessagingData.getChatMessage(getActivity(), fireMsg);
        if (fireMsg.isChatMessage()) {
            // The model is marked unread before moveUserToChat builds the user's recent message
            // from it.
            msg.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
            // The match list is searched first, so a sender found there is moved and the chat list
            // is not searched.
            for (int i = 0; i < mMatchUserList.size(); i++) {
                if (mMatchUserList.get(i).uid.equals(msg.fromUid)) {
                    moveUserToChat(i, msg);
                    return;
                }
            }
            for (int i = 0; i < mChatUserList.size(); i++) {
                if (mChatUserList.get(i).uid.equals(msg.fromUid)) {
                    MatchUser main = mChatUserList.get(i);
                    // This relies on every chat-list user having a non-null recentMsg. isRead 0
                    // makes the row unread again, until onChatUserClick sets it back to 1.
                    main.recentMsg.fuid = msg.fromUid;
                    main.recentMsg.tuid = msg.toUid;
                    main.recentMsg.createTime = msg.sendTime;
                    main.recentMsg.msg = msg.body;
                    main.recentMsg.msgType = msg.msgType;
                    main.recentMsg.isRead = 0;
                    refreshView();
                    return;
                }
            }
        } else if (fireMsg.isDatingMessage()) {
            requestChatListFromServer();
        } else if (fireMsg.type == 3) {
            requestChatListFromServer();
        }

    }

    /**
     * Moves one user from the match list to the head of the chat list. With a message, the recent
     * message is built from it. Without one (the user tapped the match), isNew is set to the
     * current epoch seconds; sortChatList uses it as the fallback time when the recent message has
     * no usable createTime. Either way, fuid is set to the partner and tuid to this account.
     */
    private void moveUserToChat(int position, ChatMessageModel msg) {
        MatchUser user = mMatchUserList.get(position);
        mMatchUserList.remove(position);
        user.recentMsg = new MatchUser.LastMessage();
        if (msg != null) {
            user.recentMsg = MatchUser.getRecentMsgFromChatMessage(msg);
        } else {
            user.isNew = System.currentTimeMillis() / 1000;
        }
        user.recentMsg.fuid = user.uid;
        user.recentMsg.tuid = mMyAccount.uid;
        // The user is inserted at index 0, but refreshView sorts the list right after, so the
        // final position depends on the comparator.
        mChatUserList.add(0, user);
        refreshView();
    }

    /**
     * Switch request for dating
     */
    private void requestDatingSwitch() {
        // The request is signed with this endpoint path. On code 200 the boolean payload decides
        // whether showDatingBanner shows or hides the banner. A failure or any other code leaves
        // the banner as it is, which is hidden after initChatViews.
        ChallengeRetrofitManager.getInstance().getDatingSwitch(mMyAccount.uid, UserManager.sign("/snsRandomApi/activityStatus")).enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                // This returns only when an activity exists and is finishing. With no activity,
                // processing continues, and showDatingBanner then returns early on its own check.
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                LogUtils.logNetData(response);
                if (response != null && response.isSuccessful()) {
                    UserBaseModel<Boolean> base = response.body();
                    if (base != null && base.code == 200) {
                        mHasDatingEnable = base.data;
                        showDatingBanner();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
            }
        });
    }

    /**
     * Asks the server to drop a finished dating partner. The user leaves the local lists only when
     * the server answers code 200 with data true. Any other result leaves the row in place.
     */
    private void requestRemoveDatingUser(MatchUser datingUser) {
        if (datingUser == null) {
            return;
        }
        ChallengeRetrofitManager.getInstance().removeDatingUser(mMyAccount.uid, datingUser.uid, UserManager.sign("/snsRandomApi/cancelMatchList")).enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(getActivity());
                    return;
                }
                if (response.body().code == 200 && response.body().data) {
                    removeFromList(datingUser);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
            }
        });
    }

    /**
     * Loads the locally stored friend list through UserManager. The result is dropped if a server
     * list has already been accepted; otherwise it goes through dealChatListData.
     */
    private void requestChatListFromAssert() {
        UserManager.getInstance().getMatchUserList(new UserManager.OnGetListener() {
            @Override
            public void done(List<MatchUser> matchUsers) {
                if (mServerData) {
                    return;
                }
                dealChatListData(matchUsers);
            }
        });
    }

    /**
     * Returns true when the request code was handled here.
     */
    public boolean onJumpResult(int requestCode, int resultCode, Intent data) {
        // A detached fragment reports the result as unhandled. Codes 1, 3 and 5 return true; any
        // other code returns false.
        if (!isAdded()) {
            return false;
        }

        boolean result = false;
        switch (requestCode) {
            // On success, code 1 reloads the friend list and the like count.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    requestChatListFromServer();
                    requestBeLikedNum();
                }
                result = true;
                break;
            // Code 5 comes back from the rules page opened by onRulesHelpClick. Joining continues
            // only if the banner is still in its join state (action area and join button visible).
            // isShow is set back to true so reSendRequest can schedule polls again.
            case 5: // back from the rules page
                if (resultCode == Activity.RESULT_OK && mLayoutDatingAction.getVisibility() == View.VISIBLE
                        && mTvJoinDate.getVisibility() == View.VISIBLE) {
                    mIsInitial = false;
                    onJoinDatingClick();
                }
                isShow = true;
                result = true;
                break;
            // Code 3 comes back from ChatActivity, started by openChatActivity. The extras must
            // hold the edited MatchUser under "data" and an action under "type"; action 2 removes
            // that user.
            case 3: // back from the chat page
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    int action = bundle.getInt("type");
                    MatchUser user = (MatchUser) bundle.getSerializable("data");
                    int chatPos = getPosition(mChatUserList, user.uid);
                    // When the user is already in the chat list, only the recent message is copied
                    // over and that row is redrawn.
                    if (chatPos >= 0) {
                        MatchUser reqUser = mChatUserList.get(chatPos);
                        if (user.recentMsg != null) {
                            reqUser.recentMsg = user.recentMsg;
                        }
                        mChatAdapter.notifyItemChanged(chatPos);
                        if (action == 2) {
                            removeFromList(user);
                        }
                    } else {
                        int matchPos = getPosition(mMatchUserList, user.uid);
                        if (matchPos < 0) {
                            // When the user is in neither list, this returns before isShow is set.
                            return true;
                        }
                        ChatMessageModel model = null;
                        if (user.recentMsg != null) {
                            // The type passed to the constructor is replaced below: a message sent
                            // from this account ends as SEND_SUCCESS and any other as RECEIVE.
                            // moveUserToChat then builds the user's recent message from the model.
                            if (user.recentMsg.fuid.equals(mMyAccount.uid)) {
                                model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS);
                            } else {
                                model = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_SEND_ING);
                            }
                            model.body = user.recentMsg.msg;
                            model.body = user.recentMsg.msg;
                            model.fromUid = user.recentMsg.fuid;
                            model.msgType = user.recentMsg.msgType;
                            model.sendTime = user.recentMsg.createTime;
                            model.toUid = user.recentMsg.tuid;
                            if (model.fromUid.equals(mMyAccount.uid)) {
                                model.type = ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS;
                            } else {
                                model.type = ChatMessageModel.MESSAGE_TYPE_RECEIVE;
                            }

                        }
                        if (action == 2) {
                            removeFromList(user);
                        } else {
                            moveUserToChat(matchPos, model);
                        }
                    }
                }
                isShow = true;
                result = true;
                break;
        }
        return result;
    }

    /**
     * Cancels the notifications stored at indexes 1 and 3 of NotifyManager.NOTIFY_ID. refreshView
     * calls this on every refresh, so those notifications are cleared whenever the list is
     * redrawn.
     */
    public void clearNotify() {
        if (getActivity() != null && getActivity().getSystemService(Context.NOTIFICATION_SERVICE) != null) {
            NotificationManager notifyManager = (NotificationManager)
                    getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notifyManager.cancel(NotifyManager.NOTIFY_ID[1]);
            notifyManager.cancel(NotifyManager.NOTIFY_ID[3]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Refreshes the like count, marks the view as initial and reloads from the server. The
     * listener is rebuilt if it is missing, then registered so incoming pushes reach
     * dealReceiveMessage.
     */
    public void onShow() {
        requestBeLikedNum();
        mIsInitial = true;
        requestChatListFromServer();
        if (onMessageListener == null) {
            initFCMMessageListner();
        }
        FireBaseMessagingData.registerMessageListener(onMessageListener);
    }

    /**
     * Stops push handling and saves both lists through saveChatList. openChatActivity also calls
     * this, so pushes stop reaching this fragment while a chat is open, until onShow runs again.
     */
    public void onDismiss() {
        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
        saveChatList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The position is captured when the popup opens. The pin button shows the unpin text when the
     * user is pinned (isTop 1) and the pin text otherwise. Each button closes the popup after
     * acting.
     */
    private void showPopupWindow(int position, float x, float y) {
        final MatchUser user = mChatUserList.get(position);
        if (user != null) {
            View popContentView = UIUtils.inflate(getActivity(), R.layout.layout_dialog_cancle_match);

            TextView cancelTips = (TextView) popContentView.findViewById(R.id.tv_cancel_match);
            TextView topperButton = (TextView) popContentView.findViewById(R.id.tv_topper);
            if (user.isTop == 1) {
                topperButton.setText(UIUtils.getString(getActivity(), R.string.text_dialog_cancel_topper));
            } else {
                topperButton.setText(UIUtils.getString(getActivity(), R.string.text_dialog_topper));
            }
            cancelTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelMatchDialog(position);
                    mPopWindow.dismiss();
                }
            });
            topperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestTopper(user.uid);
                    mPopWindow.dismiss();
                }
            });
            // Create PopupWindow instance
            mPopWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // Set PopupWindow content view
            mPopWindow.setContentView(popContentView);
            mPopWindow.setBackgroundDrawable(UIUtils.getDrawable(getContext(), R.drawable.backgroud_gray_corner));
            mPopWindow.setOutsideTouchable(true);
            // The long-press coordinates are used as offsets from the top-start of the window
            // holding rcvChatList.
            mPopWindow.showAtLocation(rcvChatList, Gravity.TOP | Gravity.START,
                    (int) x,
                    (int) y);
            // When the popup closes, the row that was long-pressed is redrawn.
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mChatAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * On confirm, the chosen reason id is logged and the reason text is sent with the cancel
     * request. The user is removed from the local lists right away, without waiting for the
     * server.
     */
    private void showCancelMatchDialog(int position) {
        DialogUtil.showCancelMatchDialog(getActivity(), new DialogUtil.OnDialogCancelMatchListener() {
            @Override
            public void onConfirmClick(int requestId, String requestContent) {
                // report the chosen reason
                SelfieRouterInterface.onEvent("chat_cancel_match_reason", "option_id", String.valueOf(requestId));
                // position is read against mChatUserList as it is when the dialog is confirmed,
                // not when the popup opened.
                String uid = mChatUserList.get(position).uid;
                requestCancelMatch(uid, requestContent);
                removeFromList(mChatUserList.get(position));
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Pins or unpins a user optimistically. The request carries the flipped value from
     * UserManager's copy of the user, and topper(uid) flips the local list straight away. Code
     * 301, any other non-200 code and an empty body call topper(uid) again, which flips it back.
     * The non-200 case also offers a retry.
     */
    private void requestTopper(String uid) {
        final MatchUser user = UserManager.getInstance().getOtherUserInfo(uid);
        if (user != null) {
            // With isTop 1 the request sends 0 (unpin), and with anything else it sends 1 (pin).
            ChallengeRetrofitManager.getInstance().topper(user.isTop == 1 ? 0 : 1, user.uid,
                    UserManager.getInstance().getMyAccount().uid,
                    UserManager.getInstance().sign("/chatApi/topper")).enqueue(new Callback<UserBaseModel<String>>() {
                @Override
                public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    LogUtils.logNetData(response);
                    if (response != null && response.body() != null) {
                        if (response.body().code == 301) {
                            Toast.makeText(getActivity(), UIUtils.getString(getActivity(), R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                            topper(uid);
                            gotoLogin();
                        } else if (response.body().code != 200) {
                            topper(uid);
                            refreshView();
                            DialogUtil.showDialog(getActivity(),
                                    UIUtils.getString(getActivity(), R.string.toast_network_error_and_retry),
                                    UIUtils.getString(getActivity(), R.string.text_dialog_cancel),
                                    UIUtils.getString(getActivity(), R.string.text_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestTopper(uid);
                                        }
                                    });
                        }
                    } else {
                        CacheUtil.showNetworkError(getActivity());
                        topper(uid);
                    }
                }

                @Override
                public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    CacheUtil.showNetworkError(getActivity());
                }
            });
            // This runs right after enqueue, before any response, so the list changes immediately.
            // The callbacks above undo it if the server rejects it.
            topper(uid);
            refreshView();
        }
    }

    /**
     * Puts a user at the head of the match list. A lone placeholder is removed first, so the list
     * never holds both. The view is not refreshed here.
     */
    public void addToMatchList(MatchUser user) {
        if (user != null) {
            if (mMatchUserList.size() == 1 && MATCH_USER_NO_USER.equals(mMatchUserList.get(0).uid)) {
                mMatchUserList.clear();
            }
            mMatchUserList.add(0, user);
        }
    }


    /**
     * On 200 the user is also removed from UserManager's stored friends. Code 301 sends the user
     * to login, any other code offers a retry with the same uid and reason, and an empty body or a
     * network failure shows the network error.
     */
    private void requestCancelMatch(String requestUid, String reason) {
        ChallengeRetrofitManager.getInstance().cancelMatch(requestUid, UserManager.getInstance().getMyAccount().uid, reason
                , UserManager.getInstance().sign("/chatApi/cancelMatch")).enqueue(new Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(getActivity());
                } else if (response.body().code == 301) {
                    Toast.makeText(getActivity(), UIUtils.getString(getActivity(), R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                    gotoLogin();
                } else if (response.body().code == 200) {
                    //offline remove this requestUid
                    UserManager.getInstance().removeChatUser(requestUid);
                } else {
                    DialogUtil.showDialog(getActivity(),
                            UIUtils.getString(getActivity(), R.string.toast_network_error_and_retry),
                            UIUtils.getString(getActivity(), R.string.text_dialog_cancel),
                            UIUtils.getString(getActivity(), R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCancelMatch(requestUid, reason);
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                CacheUtil.showNetworkError(getActivity());
            }
        });
    }

    /**
     * Does nothing when offline or when no account was loaded. A negative count is ignored.
     * Otherwise the count is stored in UserManager and read back from there before it is passed to
     * the match adapter.
     */
    public void requestBeLikedNum() {
        if (CacheUtil.isNetworkDisconnect(getContext()) || mMyAccount == null) {
            return;
        }
        UserProfileManager.getUserBeLikedNum(getActivity(), mMyAccount.uid, new UserProfileManager.OnUserInfoLikeNumCallback() {
            @Override
            public void onSucceed(long likeNum) {
                if (likeNum >= 0) {
                    UserManager.getInstance().setMatchListLikedNum(likeNum);
                    mMatchAdapter.setLikeNum(UserManager.getInstance().getMatchListLikedNum());
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Set to true by onShow and to false before the rules page resumes a join.
     */
    public boolean mIsInitial = true;
    public boolean mTempFriendsEmpty = false;
    /**
     * Filled from the dating switch response. showDatingBanner shows the banner when this is true,
     * or while a match is being waited for.
     */
    public boolean mHasDatingEnable;

    /**
     * Fetches the full friend list signed for this endpoint. Code 200 marks server data as present
     * and rebuilds both lists. Code 301 sends the user to login, and an empty body or a failure
     * shows the network error.
     */
    public void requestChatListFromServer() {
        if (mMyAccount == null) {
            return;
        }
        String sign = UserManager.getInstance().sign("/chatApi/allFriendList");
        ChallengeRetrofitManager.getInstance().getFriendList(0, UserManager.getInstance().getMyAccount().uid, 2, sign).enqueue(new Callback<UserBaseModel<ChatListResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<ChatListResult>> call, Response<UserBaseModel<ChatListResult>> response) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(getActivity());
                } else if (response.body().code == 301) {
                    Toast.makeText(getActivity(), UIUtils.getString(getActivity(), R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                    gotoLogin();
                } else if (response.body().code == 200) {
                    mServerData = true;
                    dealChatListResponse(response.body().data);
                }

            }

            @Override
            public void onFailure(Call<UserBaseModel<ChatListResult>> call, Throwable t) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                CacheUtil.showNetworkError(getActivity());
            }
        });
    }

    /**
     * Builds both lists from a server reply. The dating status is applied first so the banner and
     * countdown update. Normal friends with isNew 0 are new matches (status 5, with a say-hello
     * message); other normal friends are chats (status 4). Every temporary friend goes into the
     * chat list. The adapters are refreshed only after the message history sync finishes.
     */
    private void dealChatListResponse(ChatListResult chatListResult) {

        List<MatchUser> match = new ArrayList<>();
        List<MatchUser> chat = new ArrayList<>();

        dealDatingResponse(chatListResult.userStatus);

        for (MatchUser matchUser : chatListResult.friendNormalList) {
            // Dating placeholder texts are filled in before the uid check, so entries with an
            // empty uid are changed and then skipped.
            checkLastMessage(matchUser);
            if (StringUtils.isEmpty(matchUser.uid)) {
                continue;
            }
            matchUser.headImg = matchUser.getHeadImageUrl();
            if (matchUser.isNew == 0) {
                matchUser.status = 5;
                MessageUtil.addSayHelloMessage(getActivity(), matchUser, mMyAccount.uid);
                match.add(matchUser);
            } else {
                matchUser.status = 4;
                chat.add(matchUser);
            }
        }
        // Reset on every response, so a dating partner from an earlier reply does not carry over
        // when the server no longer lists one.
        mDatingUser = null; // determine who is the dating user
        for (MatchUser matchUser : chatListResult.friendTempList) {
            checkLastMessage(matchUser);
            // A temporary friend with status 0 is the current dating partner. It stays in the chat
            // list with its recent message unchanged.
            if (matchUser.status == 0) { // dating not end
                mDatingUser = matchUser;
            } else if (matchUser.fIsDelete == 1) { // he said no
                if (matchUser.recentMsg == null) {
                    matchUser.recentMsg = new MatchUser.LastMessage();
                }
                // set last message for this.
                matchUser.recentMsg.createTime = matchUser.createTime + 1;
                matchUser.recentMsg.msg = String.format(getString(R.string.sc_text_wink_chat_he_not_interested_you), StringUtil.getEmojiByCode(0x1F615));
            } else {
                if (matchUser.recentMsg == null) {
                    matchUser.recentMsg = new MatchUser.LastMessage();
                }
                matchUser.recentMsg.createTime = matchUser.createTime + 1;
                matchUser.recentMsg.msg = String.format(getString(R.string.sc_text_wink_chat_time_is_up), StringUtil.getEmojiByCode(0x1f60a));
            }
            chat.add(matchUser);
        }
        showDatingUserDialog();

        // The list is replaced under the list object's own lock. removeFromList and topper lock on
        // the fragment instead.
        synchronized (mChatUserList) {
            mChatUserList.clear();
            mChatUserList.addAll(chat);
        }

        synchronized (mMatchUserList) {
            mMatchUserList.clear();
            mMatchUserList.addAll(match);
        }

        // The history sync runs on the new chat list. Its callback redraws the lists and saves
        // them, so the visible lists change only once the sync is done.
        MessageUtil.syncLatestMsgListHistory(mMyAccount.uid, chat, new MessageUtil.GetMessageListener() {
            @Override
            public void done(List<ChatMessageModel> chatList) {
                refreshView();
                saveChatList();
            }
        });
    }

    /**
     * Dialog when dating user
     */
    private void showDatingUserDialog() {
        // For a current dating partner, the match dialog and the say-hello message appear once per
        // partner uid; ConfigManager records the uid before the dialog shows. The time difference
        // and the countdown are set again on every call. With no partner, the adapter's countdown
        // is removed.
        if (mDatingUser != null) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (!ConfigManager.hasShowDatingMatchSuccess(getActivity(), mDatingUser.uid)) {
                // set saying hello
                MessageUtil.addSayHelloMessage(getContext(), mDatingUser, mMyAccount.uid);
                // show the match dialog
                ConfigManager.saveShowDatingMatchSuccess(getActivity(), mDatingUser.uid);
                SelfieRouterInterface.onEvent("social_homepage_match_dialog_pv", "type", String.valueOf(1));
                DialogUtil.showDatingMatchDialog(getActivity(), mDatingUser.headImg, mMyAccount.getHeadImageUrl(0), new DialogUtil.OnDialogListener() {
                    @Override
                    public void onConfirmClick() {
                        SelfieRouterInterface.onEvent("social_homepage_pair_send_click", "type", String.valueOf(1));
                        openChatActivity(mDatingUser);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }

            // The partner's creation time and the current lastTime are handed to CacheUtil before
            // the countdown starts.
            CacheUtil.setTimeDiff(mDatingUser.createTime, lastTime);
            startTimer();
        } else {
            mChatAdapter.removeTTL();
        }
    }

    /**
     * Clears the just-added marker on every real match and pushes the list back to the adapter,
     * then clears UserManager's stored tips.
     */
    public void clearMatchListMsgTips() {
        if (!ArrayUtils.isEmpty(mMatchUserList)) {
            for (MatchUser user : mMatchUserList) {
                user.hasJustBeenAdd = false;
            }
            if (mMatchAdapter != null) {
                mMatchAdapter.setData(mMatchUserList);
            }
        }
        UserManager.getInstance().clearMatchListMsgTips();
    }

    /**
     * Redraws everything. When the chat list is empty, the empty-state text names missing matches
     * if the match list is empty or holds only the placeholder, and missing chats otherwise. The
     * placeholder is added after that check, so the check has to accept a placeholder left by an
     * earlier refresh.
     */
    public void refreshView() {
        clearNotify();
        if (ArrayUtils.isEmpty(mChatUserList)) {
            rlNoData.setVisibility(View.VISIBLE);
            if (ArrayUtils.isEmpty(mMatchUserList) || (mMatchUserList.size() == 1 && mMatchUserList.get(0).uid.equals(MATCH_USER_NO_USER))) {
                tvNotify.setText(R.string.text_no_match_user);
            } else {
                tvNotify.setText(R.string.text_no_chat_user);
            }
        } else {
            rlNoData.setVisibility(View.GONE);
        }

        // After this, the match list is never empty, which onMatchUserClick relies on when it
        // reads index 0.
        if (ArrayUtils.isEmpty(mMatchUserList)) {
            MatchUser user = new MatchUser();
            user.uid = MATCH_USER_NO_USER;
            mMatchUserList.add(user);
        }

        // Sorting runs before setData, so the adapters always receive the ordered lists.
        sortChatList();
        mMatchAdapter.setData(mMatchUserList);
        mChatAdapter.setData(mChatUserList);
    }


    /**
     * Removes the user from UserManager's stored friends first. Locally, only the first chat entry
     * with that uid is removed, or, if none exists, the first match entry. The view is refreshed
     * only when an entry was found.
     */
    private synchronized void removeFromList(MatchUser user) {
        if (user == null || StringUtils.isEmpty(user.uid)) {
            return;
        }
        UserManager.getInstance().removeChatUser(user.uid);
        int pos = -1;

        for (int i = 0; i < mChatUserList.size(); i++) {
            if (mChatUserList.get(i).uid.equals(user.uid)) {
                pos = i;
                break;
            }
        }
        if (pos > -1) {
            mChatUserList.remove(pos);
            refreshView();
            return;
        }

        for (int i = 0; i < mMatchUserList.size(); i++) {
            if (mMatchUserList.get(i).uid.equals(user.uid)) {
                pos = i;
                break;
            }
        }
        if (pos > -1) {
            mMatchUserList.remove(pos);
            refreshView();
        }
    }

    /**
     * Position -1 is the like-count item: the first tap shows the like dialog, and later taps call
     * onBackClick(true). Position 0 with the placeholder calls onBackClick(false). A real match
     * opens its chat and then moves to the chat list.
     */
    private void onMatchUserClick(int position) {
        if (position == -1) {
            SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "like_number");
            if (ConfigManager.hasShownLikeDialog(getActivity())) {
                if (mFragmentListener != null) {
                    mFragmentListener.onBackClick(true);
                }
            } else {
                showLikeNumberDialog();
            }
        } else if (position == 0 && MATCH_USER_NO_USER.equals(mMatchUserList.get(0).uid)) {
            SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "more");
            if (mFragmentListener != null) {
                mFragmentListener.onBackClick(false);
            }
        } else {
            SelfieRouterInterface.onEvent("chat_home_list_user_click", "from", "match");
            if (position < 0 || position >= mMatchUserList.size()) {
                return;
            }
            openChatActivity(mMatchUserList.get(position));
            // openChatActivity runs first and hands ChatActivity the user's recent message.
            // moveUserToChat then removes the user and replaces that message.
            moveUserToChat(position, null);
        }
    }

    /**
     * The recent message is marked read before anything else. A partner who declined (fIsDelete 1)
     * or whose dating time ran out (status 2) gets a dialog instead of a chat.
     */
    private void onChatUserClick(int position) {
        // mark the last message as read
        if (mChatUserList.get(position) != null && mChatUserList.get(position).recentMsg != null) {
            mChatUserList.get(position).recentMsg.isRead = 1;
        }

        if (position < 0 || position >= mChatUserList.size()) {
            return;
        }
        final MatchUser user = mChatUserList.get(position);

        if (user.fIsDelete == 1 || user.status == 2) { // dating time over or he say no
            showDeleteDialog(user);
        } else {
            openChatActivity(user);
        }

    }

    /**
     * Clears this user's tips and opens ChatActivity with request code 3, which onJumpResult
     * handles. lastTime is passed only for a dating partner with time left. onDismiss runs last,
     * so the lists are saved and pushes stop while the chat is open.
     */
    private void openChatActivity(MatchUser user) {
        if (user == null) {
            return;
        }
        UserManager.getInstance().clearMatchListMsgTips(user.uid);
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.userName = user.userName;
        info.uid = user.uid;
        info.headImage = user.getHeadImageUrl();
        info.lastMessage = user.recentMsg;
        if (user.isDatingUser() && lastTime > 0) {
            info.lastTime = lastTime;
        }
        ActivityManager.startActivityForResult(getActivity(), ChatActivity.class, info, 3);
        onDismiss();
    }

    /**
     * For a dating partner, a decline (fIsDelete 1) is checked before an expired date (status 2).
     * Confirming either dialog asks the server to remove the partner, and the row disappears only
     * if the server agrees. For any other user, confirming removes the row at once and then sends
     * a cancel request with an empty reason.
     */
    private void showDeleteDialog(final MatchUser user) {
        if (user.isDatingUser()) {
            if (user.fIsDelete == 1) { // he said no
                DialogUtil.showTipsDialogNormalWithClose(getActivity(), getString(R.string.sc_dialog_wink_chat_time_is_up_title_oops),
                        String.format(getString(R.string.sc_dialog_wink_chat_content_he_not_interested_you), StringUtil.getEmojiByCode(0x1F615)),
                        R.drawable.sc_tips_swipe_dislike, getString(R.string.sc_dialog_wink_chat_time_is_up_button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestRemoveDatingUser(user);
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
            } else if (user.status == 2) { // dating time over
                DialogUtil.showTipsDialogNormalWithClose(getActivity(), getString(R.string.sc_dialog_wink_chat_time_is_up_title_oops),
                        String.format(getString(R.string.sc_dialog_wink_chat_time_is_up_content_time_is_up), StringUtil.getEmojiByCode(0x1f60a)),
                        R.drawable.sc_image_clock, getString(R.string.sc_dialog_wink_chat_time_is_up_button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestRemoveDatingUser(user);
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
            }
        } else { // the other user cancelled the match
            DialogUtil.showDialog(getActivity(), UIUtils.getString(getContext(), R.string.dialog_chat_he_cancel_match),
                    UIUtils.getString(getContext(), R.string.text_dialog_cancel),
                    UIUtils.getString(getContext(), R.string.text_ok),
                    new DialogInterface.OnClickListener() { //cancel
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeFromList(user);
                            requestCancelMatch(user.uid, "");
                        }
                    });
        }
    }

    /**
     * The shown-state is saved before the dialog opens, so onMatchUserClick skips the dialog from
     * then on. Title and body are formatted with the stored like count.
     */
    private void showLikeNumberDialog() {
        long likeNum = UserManager.getInstance().getMatchListLikedNum();
        ConfigManager.saveLikeDialogState(getActivity(), true);
        String emoji = new String(Character.toChars(0x1F618));
        DialogUtil.showTipsDialogNormal(getActivity(), String.format(getString(R.string.sc_dialog_tips_title_xxlike_1), likeNum),
                String.format(getString(R.string.sc_dialog_tips_content_xxlike_1), likeNum, emoji),
                R.drawable.sc_tips_dialog_like_me_reality,
                null,
                getString(R.string.sc_dialog_tips_button_xxlike_got_it), null, new DialogInterface.OnClickListener() { // got it
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<>();
                        params.put("value", "ok");
                        SelfieRouterInterface.onEvent("chat_tips_like_number_pv", params);
                        if (mFragmentListener != null) {
                            mFragmentListener.onBackClick(true);
                        }
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Map<String, String> params = new HashMap<>();
                        params.put("value", "user_cancel");
                        SelfieRouterInterface.onEvent("chat_tips_like_number_pv", params);
                    }
                });

    }

    /**
     * Opens login with request code 101. This fragment has no case for code 101 in onJumpResult.
     */
    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(getActivity(), 101);
    }


    /**
     * Handles the cached list. The message history sync runs first. Empty input clears both lists,
     * and refreshView then adds the placeholder back. Entries with an empty or placeholder uid are
     * skipped. Dating partners always go to chats, and other users go to matches only when isNew
     * is 0.
     */
    private void dealChatListData(final List<MatchUser> users) {
        MessageUtil.syncLatestMsgListHistory(mMyAccount.uid, users, new MessageUtil.GetMessageListener() {
            @Override
            public void done(List<ChatMessageModel> chatList) {

                List<MatchUser> match = new ArrayList<>();
                List<MatchUser> chat = new ArrayList<>();

                if (ArrayUtils.isEmpty(users)) {
                    mChatUserList.clear();
                    mMatchUserList.clear();
                    refreshView();
                } else {
                    for (MatchUser user : users) {
                        if (StringUtils.isEmpty(user.uid) || MATCH_USER_NO_USER.equals(user.uid)) {
                            continue;
                        }
                        user.headImg = user.getHeadImageUrl();
                        if (user.isDatingUser()) {
                            chat.add(user);
                        } else {
                            if (user.isNew == 0) {
                                match.add(user);
                            } else {
                                chat.add(user);
                            }
                        }
                    }
                    mMatchUserList.clear();
                    mMatchUserList.addAll(match);

                    mChatUserList.clear();
                    mChatUserList.addAll(chat);

                }
                refreshView();
            }
        });
    }

    /**
     * Matches are ordered newest createTime first. In chats, a live dating partner comes first,
     * then pinned users, then unpinned users. Pinned users are ordered by isNew, which topper sets
     * to the pin time. Unpinned users are ordered by their recent message time, newest first.
     */
    private void sortChatList() {
        Collections.sort(mMatchUserList, new Comparator<MatchUser>() {
            @Override
            public int compare(MatchUser o1, MatchUser o2) {
                // The long difference is cast to int. For example, o1 at 100 and o2 at 200 gives
                // 100, so o2 sorts first.
                return (int) (o2.createTime - o1.createTime);
            }
        });
        Collections.sort(mChatUserList, new Comparator<MatchUser>() {
            @Override
            public int compare(MatchUser o1, MatchUser o2) {
                if (o1.isDatingLiveUser()) {
                    return -1;
                } else if (o2.isDatingLiveUser()) {
                    return 1;
                }
                if (o1.isTop == o2.isTop) {
                    if (o1.isTop == 1) {
                        //sort by the time when you build the topper
                        return (int) (o2.isNew - o1.isNew);
                    } else {
                        // The sort time falls back in order: the recent message time, unless
                        // missing or Long.MIN_VALUE; otherwise createTime for a dating partner;
                        // otherwise isNew.
                        long time1 = o1.recentMsg != null && o1.recentMsg.createTime != Long.MIN_VALUE ? o1.recentMsg.createTime : o1.isDatingUser() ? o1.createTime : o1.isNew;
                        long time2 = o2.recentMsg != null && o2.recentMsg.createTime != Long.MIN_VALUE ? o2.recentMsg.createTime : o2.isDatingUser() ? o2.createTime : o2.isNew;
                        return (int) (time2 - time1);
                    }
                } else {
                    //sort by topper
                    return o2.isTop - o1.isTop;
                }
            }
        });
    }

    /**
     * The placeholder is left out, and matches are stored before chats in one combined list
     * through UserManager.
     */
    public void saveChatList() {
        List<MatchUser> users = new ArrayList<>();
        if (mMatchUserList.size() != 1 || !MATCH_USER_NO_USER.equals(mMatchUserList.get(0).uid)) {
            users.addAll(mMatchUserList);
        }
        users.addAll(mChatUserList);
        UserManager.getInstance().saveAllFriends(users);
    }

    /**
     * Flips the pin state of one chat user and saves it through UserManager; calling it twice
     * restores the state, which is how requestTopper undoes a failure. Unpinning sets isNew to -1
     * and appends the user at the end. Pinning sets isNew to the current epoch seconds and inserts
     * the user at index 0, or at index 1 when a dating partner holds index 0. It does not call
     * refreshView itself.
     */
    private synchronized void topper(String uid) {
        int position = getPosition(mChatUserList, uid);
        if (position >= 0) {
            MatchUser user = mChatUserList.get(position);
            mChatUserList.remove(user);
            if (user.isTop == 1) {
                user.isTop = 0;
                user.isNew = -1;
                mChatUserList.add(user);
            } else {
                user.isTop = 1;
                user.isNew = System.currentTimeMillis() / 1000;
                // keep the dating user at the top
                if (ArrayUtils.isEmpty(mChatUserList)) {
                    mChatUserList.add(user);
                } else if (mChatUserList.get(0).isDatingUser()) {
                    mChatUserList.add(1, user);
                } else {
                    mChatUserList.add(0, user);
                }
                rcvChatList.scrollToPosition(0);
            }
            UserManager.getInstance().updateChatUser(user);
        }
    }

    /**
     * Returns the index of the first entry whose uid equals uid, or -1 when the list is empty or
     * has no match. uid must not be null.
     */
    private int getPosition(List<MatchUser> list, String uid) {
        int position = -1;
        if (!ArrayUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (uid.equals(list.get(i).uid)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Request current status from server.
     */
    public void requestDatingStatus() {
        if (getActivity() == null || NetUtils.isConnected(getActivity())) {
            ChallengeRetrofitManager.getInstance().getDatingStatus(UserManager.sign("/snsRandomApi/matchStatus"), mMyAccount.uid).enqueue(new Callback<UserBaseModel<DatingStatusResponse>>() {
                @Override
                public void onResponse(Call<UserBaseModel<DatingStatusResponse>> call, Response<UserBaseModel<DatingStatusResponse>> response) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (response != null && response.body() != null) {
                        LogUtils.logNetData(response);
                        if (response.body().code == 200) {
                            // Example: the fragment holds 0 and the server reports 1. The list
                            // reload carries the status into dealDatingResponse, which stores 1
                            // and switches the banner to the countdown.
                            if (mDatingStatus != response.body().data.status) {
                                requestChatListFromServer();
                            }
                            if (response.body().data.status == 0) {
                                reSendRequest(1000);
                            } else if (response.body().data.status == 1) {
                                startTimer();
                            }
                        } else if (response.body().code == 301) {
                            Toast.makeText(getActivity(), UIUtils.getString(getActivity(), R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                            gotoLogin();
                        } else {
                            reSendRequest(15000);
                        }
                    } else {
                        reSendRequest(15000);
                    }
                }

                @Override
                public void onFailure(Call<UserBaseModel<DatingStatusResponse>> call, Throwable t) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    reSendRequest(15000);
                }
            });
        }
    }

    /**
     * Deal with the response of current status from server.
     *
     * @param status the returned data.
     */
    public void dealDatingResponse(DatingStatusResponse status) {

        if (status.ttl > 0) {
            lastTime = status.ttl;
            startTimer();
        }

        if (mDatingStatus != status.status) {
            mDatingStatus = status.status;
            refreshDatingBanner();
        }

        // keep polling while waiting for a match
        if (mDatingStatus == 0) {
            reSendRequest(1000);
        }

        enableDatingEnterBtn(true, ENTER_JOIN);
        enableDatingEnterBtn(true, ENTER_CANCEL);
    }

    /**
     * Re-send the request of the dating status after the delay millis.
     */
    private void reSendRequest(long delayMillis) {
        if (isShow) {
            UIUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    requestDatingStatus();
                }
            }, delayMillis);
        }
    }

    /**
     * Show the banner of signing up
     */
    private void refreshDatingBanner() {
        LogUtils.d("network", "refreshDatingBanner, status = " + mDatingStatus);
        // Join state: the tips are visible, the waiting view is hidden, the action area is 120dp
        // wide, and only the join button shows.
        if (mDatingStatus == 2 //
                || mDatingStatus == 3) {
            SelfieRouterInterface.onEvent("random_match_entry_show", "state", "0");
            mLayoutDatingTips.setAlpha(1);
            mViewFrontBanner.setAlpha(1);
            mViewFrontBanner.setTranslationX(0);
            mIvMotionEffect.setVisibility(View.GONE);
            mLayoutWaitingDate.setAlpha(0);
            mTvTipsTitle.setText(getString(R.string.sc_text_wink_entrance_title_wink));
            mTvTipsContent.setText(getString(R.string.sc_text_wink_entrance_content_random_anonymous_chat));
            mLayoutDatingAction.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutDatingAction.getLayoutParams();
            if (getActivity() != null) {
                params.width = UIUtils.dp2px(getActivity(), 120);
            }
            mLayoutDatingAction.setLayoutParams(params);
            mTvJoinDate.setAlpha(1);
            mTvJoinDate.setVisibility(View.VISIBLE);
            mTvCancelDate.setVisibility(View.GONE);
            mTvNextRemainder.setVisibility(View.GONE);
        } else if (mDatingStatus == 0) {
            SelfieRouterInterface.onEvent("random_match_entry_show", "state", "1");
            mLayoutDatingTips.setAlpha(0);
            mViewFrontBanner.setAlpha(0);
            mIvMotionEffect.setVisibility(View.VISIBLE);
            mLayoutWaitingDate.setAlpha(1);
            mLayoutDatingAction.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutDatingAction.getLayoutParams();
            if (getActivity() != null) {
                params.width = UIUtils.dp2px(getActivity(), 80);
            }
            mLayoutDatingAction.setLayoutParams(params);
            mTvJoinDate.setVisibility(View.GONE);
            mTvCancelDate.setVisibility(View.VISIBLE);
            mTvCancelDate.setAlpha(1);
            mTvNextRemainder.setVisibility(View.GONE);
        } else if (mDatingStatus == 1) {
            SelfieRouterInterface.onEvent("random_match_entry_show", "state", "2");
            mLayoutDatingTips.setAlpha(1);
            mViewFrontBanner.setAlpha(1);
            mViewFrontBanner.setTranslationX(0);
            mIvMotionEffect.setVisibility(View.GONE);
            mLayoutWaitingDate.setAlpha(0);
            mTvTipsTitle.setText(getString(R.string.sc_text_next_wink_title_next_wink));
            mTvTipsContent.setText(getString(R.string.sc_text_next_wink_content_next_wink));
            mLayoutDatingAction.setVisibility(View.GONE);
            mTvNextRemainder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the banner if dating enable, otherwise hide the banner.
     */
    private void showDatingBanner() {
        if (getActivity() == null) {
            return;
        }
        if (mHasDatingEnable || mDatingStatus == 0) {
            SelfieRouterInterface.onEvent("social_date_banner_pv");
            mLayoutBanner.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                Glide.with(getActivity()).asGif().load(R.drawable.sc_winking_motion).into(mIvMotionEffect);
            }
            refreshDatingBanner();
        } else {
            mLayoutBanner.setVisibility(View.GONE);
        }
    }

    public void setmFragmentListener(FragmentListener mFragmentListener) {
        this.mFragmentListener = mFragmentListener;
    }

    /**
     * Sets the selected and clickable flags together, so a disabled button also looks unselected.
     * Any other type is ignored.
     */
    private void enableDatingEnterBtn(boolean clickable, int type) {
        LogUtils.d("enableDatingEnterBtn", "refreshDatingBanner, clickable = " + clickable + ", type = " + type);
        if (type == ENTER_JOIN) {
            mTvJoinDate.setSelected(clickable);
            mTvJoinDate.setClickable(clickable);
        } else if (type == ENTER_CANCEL) {
            mTvCancelDate.setSelected(clickable);
            mTvCancelDate.setClickable(clickable);
        }
    }

    /**
     * Logs the entry click and shows a confirmation. Only the second dialog listener starts the
     * cancel animation, and the request is sent when the animation ends.
     */
    private void onCancelDatingClick() {
        SelfieRouterInterface.onEvent("random_match_entry_click", "value", "cancel");
        SelfieRouterInterface.onEvent("random_match_cancel_tips_show");
        DialogUtil.showDialog(getActivity(), getString(R.string.sc_dialog_winking_title_cancel),
                getString(R.string.sc_dialog_winking_content_are_you_sure),
                getString(R.string.sc_dialog_winking_button_no), getString(R.string.sc_dialog_winking_button_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelfieRouterInterface.onEvent("random_match_cancel_tips_click", "value", "yes");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelfieRouterInterface.onEvent("random_match_cancel_tips_click", "value", "no");
                        startCancelAnimation(new AnimUtil.OnAnimListener() {
                            @Override
                            public void onAnimEnd() {
                                LogUtils.d("netWork", "onCancelAnim end");
                                requestCancelDating();
                            }
                        });
                    }
                }, null);
    }

    /**
     * The animator is created once with the listener from the first call, and later calls reuse
     * it. Both buttons are disabled while the animation and the request run.
     */
    private void startCancelAnimation(final AnimUtil.OnAnimListener listener) {
        if (mCancelDateAnim == null) {
            mCancelDateAnim = AnimUtil.onDatingAnimCancel(mLayoutBanner, listener);
        }
        mLayoutDatingAction.setVisibility(View.VISIBLE);
        mTvNextRemainder.setVisibility(View.GONE);
        mCancelDateAnim.start();

        enableDatingEnterBtn(false, ENTER_JOIN);
        enableDatingEnterBtn(false, ENTER_CANCEL);
    }

    /**
     * Success asks for the status again, which reloads the banner through the list. A bad response
     * or a failure puts the banner back into the waiting state.
     */
    private void requestCancelDating() {
        ChallengeRetrofitManager.getInstance().cancelDating(UserManager.sign("/snsRandomApi/cancelActivity"), mMyAccount.uid).enqueue(new Callback<UserBaseModel<Boolean>>() {
            @Override
            public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    resetBannerStatusCancel();
                    CacheUtil.showNetworkError(getActivity());
                } else if (response.body().code == 200) {
                    requestDatingStatus();
                } else {
                    resetBannerStatusCancel();
                    CacheUtil.showNetworkError(getActivity());
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                resetBannerStatusCancel();
                CacheUtil.showNetworkError(getActivity());
            }
        });

    }

    /**
     * The cancel did not go through, so the waiting state (0) is restored with both buttons usable
     * again.
     */
    private void resetBannerStatusCancel() {
        mDatingStatus = 0;
        refreshDatingBanner();
        enableDatingEnterBtn(true, ENTER_JOIN);
        enableDatingEnterBtn(true, ENTER_CANCEL);
    }

    /**
     * Set the text of the last dating message.
     */
    private void checkLastMessage(MatchUser user) {
        if (user.recentMsg != null && (user.recentMsg.msgType / 100) == 7) {
            if (user.recentMsg.tuid.equals(mMyAccount.uid)) { // other person send message
                if (user.recentMsg.msgType == 701) {
                    user.recentMsg.msg = String.format(getActivity().getString(R.string.sc_text_wink_chat_he_like_you), StringUtil.getEmojiByCode(0x1F60D));
                } else if (user.recentMsg.msgType == 702) {
                    user.recentMsg.msg = String.format(getActivity().getString(R.string.sc_text_wink_chat_he_not_interested_you), StringUtil.getEmojiByCode(0x1F615));
                } else if (user.recentMsg.msgType == 704) {
                    user.recentMsg.msg = String.format(getActivity().getString(R.string.sc_text_wink_chat_match), StringUtil.getEmojiByCode(0x1F495));
                }
            } else { // user send message
                if (user.recentMsg.msgType == 701) {
                    user.recentMsg.msg = String.format(getActivity().getString(R.string.sc_text_wink_chat_you_like_him), StringUtil.getEmojiByCode(0x1F60D));
                } else if (user.recentMsg.msgType == 704) {
                    user.recentMsg.msg = String.format(getActivity().getString(R.string.sc_text_wink_chat_match), StringUtil.getEmojiByCode(0x1F495));
                }
            }
        }
    }

    /**
     * The runnable is built once. Each call removes any pending first tick and posts a new one at
     * once, so the first decrement happens immediately. For example, lastTime 3 shows 2 at once, 1
     * after one second, and at 0 the status and the list are requested again. Below zero, no tick
     * is scheduled.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Runnable() {
                @Override
                public void run() {
                    lastTime--;
                    mChatAdapter.setTtl(lastTime);
                    if (lastTime > 0) {
                        mTvNextRemainder.setText(CacheUtil.getTimerText(lastTime));
                        // Later ticks go through UIUtils rather than mHandler. Any pending tick is
                        // removed before the next one is posted, so only one tick stays scheduled.
                        UIUtils.removeFromMain(timer);
                        if (timer != null)
                            UIUtils.postToMain(timer, 1000);
                    } else if (lastTime == 0) {
                        requestDatingStatus(); // update the dating status.
                        requestChatListFromServer(); // update the dating user.
                    }
                }
            };
        }
        mHandler.removeCallbacks(timer);
        mHandler.post(timer);
    }

    private void setDatingUserTimeOver() {
        if (mDatingUser != null) {
            mDatingUser.status = 2; // TIME_OVER
            UserManager.getInstance().updateChatUser(mDatingUser);
            for (MatchUser user : mChatUserList) {
                if (user.uid.equals(mDatingUser.uid)) {
                    user.status = 2; // TIME_OVER
                    UserManager.getInstance().updateChatUser(user);
                    break;
                }
            }
            mDatingUser = null;
        }
    }

    /**
     * Set by dealChatListResponse to the temporary friend whose status is 0, and read by
     * showDatingUserDialog.
     */
    private MatchUser mDatingUser;

    /**
     * Goes through three gates. An incomplete profile shows a prompt to edit it. A guidance dialog
     * that has not been seen is shown once; its confirm calls this method again, and its cancel
     * opens the rules. Otherwise the join animation plays and the enter request is sent.
     */
    private void onJoinDatingClick() {
        SelfieRouterInterface.onEvent("random_match_entry_click", "value", "join now");
        if (UserManager.getInstance().shouldUpdateUserInfo(getContext())) {
            String emoji = new String(Character.toChars(0x1F60A));
            DialogUtil.showTipsDialogNormal(getContext(), getString(R.string.sc_dialog_tips_title_basic_info_1),
                    String.format(UIUtils.getString(getContext(), R.string.sc_dialog_tips_content_basic_info_1), emoji),
                    R.drawable.sc_image_tips_avator,
                    UIUtils.getString(getContext(), R.string.sc_dialog_tips_button_basic_cancel),
                    UIUtils.getString(getContext(), R.string.sc_dialog_tips_button_basic_info_update_info),
                    new DialogInterface.OnClickListener() { // cancel
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    },
                    new DialogInterface.OnClickListener() { // update info
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> params = new HashMap<>();
                            UserProfileEditHistory.getInstance().updateUserInfo();
                            // The edit screen is chosen in this order: gender, then head image,
                            // then birthday when birthday is enabled. If all are valid, the full
                            // profile editor opens without a result code.
                            if (!UserProfileEditHistory.getInstance().isGenderInfoValid()) {
                                Intent intent = new Intent(getContext(), GenderAndBirthdayEditActivity.class);
                                // Started on the fragment with code 2, so the result does not go
                                // through onJumpResult.
                                startActivityForResult(intent, 2);
                                params.put("complete_profile_type", "complete_profile_gender");

                            } else if (!UserProfileEditHistory.getInstance().isHeadImageValid()
                                    || UserProfileEditHistory.getInstance().isHeadImageIllegal()) {
                                Intent intent = new Intent(getContext(), HeadImageEditActivity.class);
                                startActivityForResult(intent, 2);
                                params.put("complete_profile_type", "complete_profile_avatar");

                            } else if (ConfigManager.hasBirthdayEnable(getContext())
                                    && !UserProfileEditHistory.getInstance().isBirthTimeInfoValid()) {
                                Intent intent = new Intent(getContext(), GenderAndBirthdayEditActivity.class);
                                startActivityForResult(intent, 2);
                                params.put("complete_profile_type", "complete_profile_birthday");

                            } else {
                                Intent intent = new Intent(getContext(), ProfileEditActivity.class);
                                startActivity(intent);
                                params.put("complete_profile_type", "complete_profile_all");
                            }
                            SelfieRouterInterface.onEvent("event_id_complete_profile_start", params);
                        }
                    });

        } else if (ConfigManager.needShowDatingGuidance(getActivity())) {
            SelfieRouterInterface.onEvent("random_match_rules_tips_show");
            DialogUtil.showDatingGuidanceDialog(getActivity(), new DialogUtil.OnDialogListener() {
                @Override
                public void onConfirmClick() {
                    SelfieRouterInterface.onEvent("random_match_rules_tips_click", "value", "join now");
                    onJoinDatingClick();
                }

                @Override
                public void onCancelClick() {
                    SelfieRouterInterface.onEvent("random_match_rules_tips_click", "value", "cancel");
                    onRulesHelpClick();
                }
            });
            // remember that the dating guidance was shown
            ConfigManager.saveShowDatingGuidance(getActivity());
        } else {
            startFindAnimation(new AnimUtil.OnAnimListener() {
                @Override
                public void onAnimEnd() {
                    LogUtils.d("netWork", "onStartAnim end");
                    // The device language code is sent with the enter request.
                    Locale locale = getResources().getConfiguration().locale;
                    ChallengeRetrofitManager.getInstance().entryDating(
                            UserManager.sign("/snsRandomApi/enterActivity"), locale.getLanguage(), mMyAccount.uid).enqueue(new Callback<UserBaseModel<EnterDatingResponse>>() {
                        @Override
                        public void onResponse(Call<UserBaseModel<EnterDatingResponse>> call, Response<UserBaseModel<EnterDatingResponse>> response) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            LogUtils.logNetData(response);
                            if (response == null || response.body() == null) {
                                CacheUtil.showNetworkError(getActivity());
                                resetBannerStatusJoin();
                            } else if (response.body().code == 200) {
                                // Code 200 with ifJoin false is treated as a failure, the same as
                                // an empty body: an error shows and the join state is restored.
                                if (response.body().data.ifJoin) {
                                    requestDatingStatus();
                                } else {
                                    CacheUtil.showNetworkError(getActivity());
                                    resetBannerStatusJoin();
                                }
                            } else {
                                resetBannerStatusJoin();
                            }
                        }

                        @Override
                        public void onFailure(Call<UserBaseModel<EnterDatingResponse>> call, Throwable t) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            resetBannerStatusJoin();
                            CacheUtil.showNetworkError(getActivity());
                        }
                    });
                }
            });
        }
    }

    /**
     * Restores the join state after a failed join and turns both buttons back on.
     */
    private void resetBannerStatusJoin() {
        // Return to the previous status of match_available.
        mDatingStatus = 2;
        refreshDatingBanner();
        enableDatingEnterBtn(true, ENTER_JOIN);
        enableDatingEnterBtn(true, ENTER_CANCEL);
    }

    /**
     * Switch to the show of WebViewActivity from Chat List Fragment.
     */
    private void onRulesHelpClick() {
        // A double tap is ignored so the page does not open twice.
        if (BehaviorUtils.isDoubleClick()) {
            return;
        }

        WebViewActivity.ActivityBundleInfo info = new WebViewActivity.ActivityBundleInfo();
        info.url = " http://social.example/activity/sweetChatV1.7/index.html";
        info.title = "What's Wink";
        info.paramMap = new HashMap<>();
        Locale locale = getResources().getConfiguration().locale;
        // The page receives the current language code as the "lang" parameter.
        info.paramMap.put("lang", locale.getLanguage());

        // Request code 5 brings the result back to onJumpResult, which may resume joining and sets
        // isShow back to true.
        ActivityManager.startActivityForResult(getActivity(), WebViewActivity.class, info, 5);
        isShow = false;
    }

    /**
     * Show the dating animation.
     */
    private void startFindAnimation(final AnimUtil.OnAnimListener listener) {
        if (mJoinDateAnim == null) {
            mJoinDateAnim = AnimUtil.onDatingAnimStart(mLayoutBanner, listener);
        }
        mLayoutDatingAction.setVisibility(View.VISIBLE);
        mTvNextRemainder.setVisibility(View.GONE);
        mJoinDateAnim.start();
        enableDatingEnterBtn(false, ENTER_JOIN);
        enableDatingEnterBtn(false, ENTER_CANCEL);
    }

    /**
     * onBackClick(true) comes from the like-count paths, and onBackClick(false) from the
     * placeholder match.
     */
    public interface FragmentListener {
        void onBackClick(boolean like);
    }

    /**
     * Removes the pending first tick and clears timer, so a tick already running will not repost
     * itself. Both animators are cancelled before the view is released.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            mHandler.removeCallbacks(timer);
            timer = null;
        }
        if (mJoinDateAnim != null) {
            mJoinDateAnim.cancel();
        }
        if (mCancelDateAnim != null) {
            mCancelDateAnim.cancel();
        }
        super.onDestroyView();
    }
}
