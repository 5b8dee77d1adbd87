/*
 * Keeps the signed-in account and an insertion-ordered map of matched or chatting users as a
 * process-wide singleton. It also records per-day and running-total usage counters in login
 * properties, and mirrors them to SelfieRouterInterface. init must run first: it stores the
 * application context, registers a push listener and loads the account and stored friends on a
 * background thread. Incoming pushes update a friend's latest message or add a new liker, and
 * hasNew reads those flags to decide whether to show a reminder. Writes to the friend map and
 * copies of it lock on the map itself.
 */
package com.cydelor.challenge.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cydelor.challenge.ChallengeSdk;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.push.pushCore.FireBaseMessagingData;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.challenge.utils.ChallengeFireBaseUtil;
import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.LoginHelper;
import com.cydelor.login.LanrovoLoginManager;
import com.cydelor.login.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UserManager {
    private UserInfo myAccount;
    /**
     * Together with mHasOpenedChatList this feeds hasNew: a positive count reports something new
     * until the chat list has been marked opened.
     */
    private long mMatchListLikedNum;
    private boolean mHasOpenedChatList;

    /**
     * Receives the list built by getListFromMap, in the map's insertion order.
     */
    public interface OnGetListener {
        void done(List<MatchUser> list);
    }

    //我的好友
    private Map<String, MatchUser> myFriends = new LinkedHashMap<>();

    /**
     * The account uid is appended to this name, so each account gets its own preferences file, for
     * example uid "42" gives "my_friends_info42"; the key below holds the list as one JSON array
     * string.
     */
    private static final String SP_NAME_MY_FRIENDS = "my_friends_info";
    private static final String SP_KEY_USER_CHAT_LIST = "user_info_chat_list";

    private Context appContext;
    /**
     * Chooses the "/selfie" or "/social" prefix used by sign.
     */
    private boolean mIsSelfie;
    /**
     * Starts true and becomes false only when the avatar downloads as a bitmap of at most 200 by
     * 200 pixels in area.
     */
    private boolean mIsPhotoClear = true;

    /**
     * The static initializer calls getInstance while this field is still null, so the instance is
     * created as soon as the class loads.
     */
    private static volatile UserManager manager = UserManager.getInstance();

    public static UserManager getInstance() {
        if (manager == null) {
            synchronized (UserManager.class) {
                if (manager == null) {
                    manager = new UserManager();
                }
            }
        }
        return manager;
    }

    private void registerListener() {
        // Only onReceive does any work; the send callbacks are empty, getChatUid gives an empty
        // string and dealDatingNotify gives false.
        FireBaseMessagingData.registerMessageListener(new OnMessageListener() {
            @Override
            public void onReceive(FireBaseMessage message) {
                dealReceive(message);
            }

            @Override
            public void onSendSuccess(ChatMessageModel chatMessageModel) {

            }

            @Override
            public void onError(int errorCode, ChatMessageModel message) {

            }

            @Override
            public String getChatUid() {
                return "";
            }

            @Override
            public boolean dealDatingNotify() {
                return false;
            }
        });
    }

    // 处理离线消息  or 在线消息
    private void dealReceive(FireBaseMessage message) {
        if (message == null) {
            return;
        }
        // Chat pushes are turned into a model, given type 5 and stored in the last-ten-messages
        // cache under the receiver and sender uids before the friend entry is touched.
        if (message.isChatMessage()) {
            ChatMessageModel chatMessageModel = FireBaseMessagingData.getChatMessage(appContext, message);
            chatMessageModel.type = 5;
            MessageManager.addLastTenMessageCache(appContext, chatMessageModel.toUid, chatMessageModel.fromUid, chatMessageModel);

            // Only senders already in the map get their latest message overwritten; a chat from an
            // unknown uid is cached but adds no entry.
            if (myFriends != null && myFriends.get(chatMessageModel.fromUid) != null) {
                // 更新最新消息
                MatchUser user = myFriends.get(chatMessageModel.fromUid);
                user.recentMsg.fuid = chatMessageModel.fromUid;
                user.recentMsg.tuid = chatMessageModel.toUid;
                user.recentMsg.createTime = chatMessageModel.sendTime;
                user.recentMsg.msg = chatMessageModel.body;
                user.recentMsg.isRead = 0;
                // 让消息出现到顶部
                user.hasJustBeenAdd = false;
            }
        } else if (!message.isDatingMessage()) {
            // Type 3 applies only to pushes that are neither chat nor dating; an existing entry
            // for the sender is left as is, so a repeated like does not reset its data.
            if (message.type == 3) {//喜欢
                //check重复
                if (myFriends.get(message.fromUid) == null) {
                    MatchUser user = new MatchUser();
                    user.uid = message.fromUid;
                    // 设置成新的
                    user.isNew = 0;
                    user.hasJustBeenAdd = true;
                    synchronized (myFriends) {
                        myFriends.put(user.uid, user);
                    }
                }
            }
        }
        if (message.type == 1) {//未读
        }
    }

    public void init(Context context) {
        // Keeping the application context rather than the caller's context lets the singleton
        // outlive any Activity.
        appContext = context.getApplicationContext();
        mIsSelfie = VersionManager.isSelfie(appContext);
        getInstance();
        registerListener();
        // remote flags, the foreground counter and the chat database
        ChallengeFireBaseUtil.getInstance().init(appContext);
        // Loading runs off the main thread; manager is this same instance, so the fields filled
        // here are the ones the other methods read.
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                manager.myAccount = UserManager.getInstance().getMyAccount();
                manager.loadFriends();
            }
        });
    }

    /**
     * Each getOtherUserInfo call may reload from preferences while the map is empty. isRead
     * becomes 0 when isClean is true and 1 otherwise. An isNew of 0 is replaced by the entry's
     * createTime, so hasNew's isNew == 0 rule stops matching it.
     */
    public void changeMessageState(String toUid, boolean isClean) {
        if (getInstance().getOtherUserInfo(toUid) == null ||
                getInstance().getOtherUserInfo(toUid).recentMsg == null) {
            return;
        }
        getInstance().getOtherUserInfo(toUid).recentMsg.isRead = isClean ? 0 : 1;
        if (getInstance().getOtherUserInfo(toUid).isNew == 0) {
            getInstance().getOtherUserInfo(toUid).isNew = getInstance().getOtherUserInfo(toUid).createTime;
        }
    }

    /**
     * Replaces the latest message only for uids already in the map; unknown uids are ignored.
     */
    public void changeMessage(String uid, MatchUser.LastMessage msg) {
        if (getInstance().getOtherUserInfo(uid) == null) {
            return;
        }
        getInstance().getOtherUserInfo(uid).recentMsg = msg;
    }


    /**
     * Lazily reads the account with LanrovoLoginManager.getUserInfoFromAsset and returns null
     * before init. The first successful load also starts the avatar clarity check.
     */
    public UserInfo getMyAccount() {
        if (myAccount == null) {
            if (appContext == null) {
                LogUtils.e("Lanrovo", "please call UserManager.getInstance.init(appContext) first!!");
                return null;
            }
            myAccount = LanrovoLoginManager.getUserInfoFromAsset(appContext);
            manager.getPhotoClear();
        }
        return myAccount;
    }

    /**
     * Reloads from preferences when the map is empty, then looks the uid up; it returns null for a
     * uid that is not present.
     */
    public MatchUser getOtherUserInfo(String uid) {
        if (ArrayUtils.isEmpty(myFriends)) {
            loadFriends();
        }
        return myFriends.get(uid);
    }

    /**
     * Needs both a context and an account. It fills the map only when the map is empty, so
     * in-memory changes are never overwritten by the stored copy. If the stored list repeats a
     * uid, the later entry wins.
     */
    private void loadFriends() {
        if (appContext == null) {
            LogUtils.e("Lanrovo", "please call UserManager.getInstance.init(appContext) first!!");
            return;
        }
        if (myAccount == null) {
            myAccount = getInstance().getMyAccount();
        }
        if (myAccount == null) {
            return;
        }
        if (ArrayUtils.isEmpty(myFriends)) {
            SharedPreferences settings = appContext.getSharedPreferences(SP_NAME_MY_FRIENDS + myAccount.uid, Context.MODE_PRIVATE);
            String userInfoListStr = settings.getString(SP_KEY_USER_CHAT_LIST, "");
            // An empty string is what saveToLocal writes for an empty list, so nothing is loaded
            // in that case.
            if (!StringUtils.isEmpty(userInfoListStr)) {
                List<MatchUser> userInfoList = JsonUtils.parseList(userInfoListStr, MatchUser.class);
                if (!ArrayUtils.isEmpty(userInfoList)) {
                    synchronized (myFriends) {
                        for (MatchUser user : userInfoList) {
                            myFriends.put(user.uid, user);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null account clears the account and friends in memory only; the stored account is left
     * untouched. A non-null account is kept as the result of account.clone(), its avatar is
     * rechecked, and it is saved only when a context exists.
     */
    public void updateMyAccount(UserInfo account) {
        if (account == null) {
            myAccount = null;
            myFriends.clear();
        } else {
            myAccount = account.clone();
            manager.getPhotoClear();
            if (appContext == null) {
                LogUtils.e("Lanrovo", "please call UserManager.getInstance.init(appContext) first!!");
                return;
            }
            saveMyAccount();
        }
    }

    private void saveMyAccount() {
        SharedPreferences settings = appContext.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (myAccount == null) {
            editor.remove("sp_key_user_info");
        } else {
            // The account is stored as JSON in the "sp_name_user" file under "sp_key_user_info".
            String userInfoStr = JsonUtils.toJsonString(myAccount);
            editor.putString("sp_key_user_info", userInfoStr);
            editor.apply();
        }
    }

    /*******************帐号相关******************/

    // -------------------- 好友列表相关 --------------------

    public void saveAllFriends(final List<MatchUser> userInfoList) {
        // The map is replaced with the list in list order, and every entry is given a non-null
        // recentMsg. A null or empty list just empties the map. Nothing happens when there is no
        // account. The disk write happens later, on a background thread.
        if (myAccount == null) {
            return;
        }
        synchronized (myFriends) {
            myFriends.clear();
            if (!(ArrayUtils.isEmpty(userInfoList))) {
                for (MatchUser user : userInfoList) {
                    if (user.recentMsg == null) {
                        user.recentMsg = new MatchUser.LastMessage();
                    }
                    myFriends.put(user.uid, user);
                }
            }
        }
        saveToLocal(userInfoList);
    }

    private void saveToLocal(final List<MatchUser> userInfoList) {
        // myAccount is read when the task runs, not when it is posted, so the list lands in the
        // file of whichever account is current at that time.
        UIUtils.postToSub(new Runnable() {
            @Override
            public void run() {
                if (myAccount != null) {
                    SharedPreferences settings = appContext.getSharedPreferences(SP_NAME_MY_FRIENDS + myAccount.uid, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    if (ArrayUtils.isEmpty(userInfoList)) {
                        editor.putString(SP_KEY_USER_CHAT_LIST, "");
                    } else {
                        String userInfoListStr = JsonUtils.listToJsonString(userInfoList);
                        editor.putString(SP_KEY_USER_CHAT_LIST, userInfoListStr);
                    }
                    editor.apply();
                }
            }
        });
    }

    //更新聊天的人
    public void updateChatUser(MatchUser user) {
        // Adds the user or replaces it by uid; a new uid goes to the end of the insertion order,
        // while a replaced uid keeps its place. Nothing is written to preferences.
        if (user == null) {
            return;
        }
        if (user.recentMsg == null) {
            user.recentMsg = new MatchUser.LastMessage();
        }
        synchronized (myFriends) {
            myFriends.put(user.uid, user);
        }
    }

    //移除聊天的人
    public void removeChatUser(String uid) {
        // Removes the entry and then clears the stored message history for the pair; this
        // dereferences myAccount, so an account must be loaded.
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        synchronized (myFriends) {
            myFriends.remove(uid);
        }
        MessageUtil.removeMessageListHistory(myAccount.uid, uid);
    }

    /**
     * The "_last_date" keys hold counts for the current day, which saveUserProperty(long) resets
     * when the day changes, and the "total_" keys hold running sums. Example: a stored daily like
     * value of "4", a total of "20" and likeNum 3 write 7 and 23, and 7 is mirrored. If only the
     * total fails to parse, the daily value keeps its parsed number and the total restarts from 0.
     */
    public void saveUserProperty(int likeNum, int dislikeNum, int matchNum) {
        int liked = 0;
        int totalLiked;
        int disliked = 0;
        int totalDisliked;
        int matched;

        String lastSavedDay = LoginHelper.getUserProperty(appContext, "like_num_last_date", "0");
        String totalLike = LoginHelper.getUserProperty(appContext, "total_send_like_num", "0");
        try {
            liked = Integer.parseInt(lastSavedDay);
            totalLiked = Integer.parseInt(totalLike);
        } catch (NumberFormatException e) {
            totalLiked = 0;
        }
        LoginHelper.saveUserProperty(appContext, "like_num_last_date", String.valueOf(liked + likeNum));
        LoginHelper.saveUserProperty(appContext, "total_send_like_num", String.valueOf(totalLiked + likeNum));
        SelfieRouterInterface.setUserProperty("like_num_last_date", String.valueOf(liked + likeNum));

        lastSavedDay = LoginHelper.getUserProperty(appContext, "dislike_num_last_date", "0");
        String totalDislike = LoginHelper.getUserProperty(appContext, "total_dislike_num", "0");
        try {
            disliked = Integer.parseInt(lastSavedDay);
            totalDisliked = Integer.parseInt(totalDislike);
        } catch (NumberFormatException e) {
            totalDisliked = 0;
        }
        LoginHelper.saveUserProperty(appContext, "dislike_num_last_date", String.valueOf(disliked + dislikeNum));
        LoginHelper.saveUserProperty(appContext, "total_dislike_num", String.valueOf(totalDisliked + dislikeNum));
        SelfieRouterInterface.setUserProperty("dislike_num_last_date", String.valueOf(disliked + dislikeNum));

        // Matches have a daily count only, with no running total.
        lastSavedDay = LoginHelper.getUserProperty(appContext, "matched_num_last_date", "0");
        try {
            matched = Integer.parseInt(lastSavedDay);
        } catch (NumberFormatException e) {
            matched = 0;
        }
        LoginHelper.saveUserProperty(appContext, "matched_num_last_date", String.valueOf(matched + matchNum));
        SelfieRouterInterface.setUserProperty("matched_num_last_date", String.valueOf(matched + matchNum));
    }

    /**
     * time is in seconds, so it is multiplied by 1000 before formatting as yyyyMMdd in the
     * device's default time zone. first_open_date is written only once. When the day differs from
     * last_open_date, the three daily counters go back to "0".
     */
    public void saveUserProperty(long time) {
        Date date = new Date();
        date.setTime(time * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String day = format.format(date);
        String firstDay = LoginHelper.getUserProperty(appContext, "first_open_date", "");
        String lastDay = LoginHelper.getUserProperty(appContext, "last_open_date", "");
        if (StringUtils.isEmpty(firstDay)) {
            LoginHelper.saveUserProperty(appContext, "first_open_date", day);
            SelfieRouterInterface.setUserProperty("first_open_date", day);
        }
        if (!lastDay.equals(day)) {
            LoginHelper.saveUserProperty(appContext, "last_open_date", day);
            LoginHelper.saveUserProperty(appContext, "like_num_last_date", "0");
            LoginHelper.saveUserProperty(appContext, "dislike_num_last_date", "0");
            LoginHelper.saveUserProperty(appContext, "matched_num_last_date", "0");
            SelfieRouterInterface.setUserProperty("last_open_date", day);
        }
    }

    /**
     * A non-numeric stored value counts as 0, so "abc" becomes "1".
     */
    public void saveAndAddUserProperty(String key) {
        int value;
        String savedValue = LoginHelper.getUserProperty(appContext, key, "0");
        try {
            value = Integer.parseInt(savedValue);
        } catch (NumberFormatException e) {
            value = 0;
        }
        LoginHelper.saveUserProperty(appContext, key, String.valueOf(value + 1));
        SelfieRouterInterface.setUserProperty(key, String.valueOf(value + 1));
    }

    public void saveUserProperty(String key, int value) {
        LoginHelper.saveUserProperty(appContext, key, String.valueOf(value));
        SelfieRouterInterface.setUserProperty(key, String.valueOf(value));
    }

    /**
     * The value is parsed without a catch, so a non-numeric stored value or default throws
     * NumberFormatException to the caller.
     */
    public int getUserProperty(String key, String defaultValue) {
        return Integer.parseInt(LoginHelper.getUserProperty(appContext, key, defaultValue));
    }

    /**
     * These overwrite the totals rather than adding to them; totalPlayBackNum is stored under
     * "total_rewind_num", and "total_liked_num" is a different key from the "total_send_like_num"
     * that saveUserProperty(int, int, int) sums.
     */
    public void saveTotalUserProperty(int totalLikeNum, int totalMatchedNum, int totalSuperLikeNum, int totalPlayBackNum) {
        LoginHelper.saveUserProperty(appContext, "total_liked_num", String.valueOf(totalLikeNum));
        SelfieRouterInterface.setUserProperty("total_liked_num", String.valueOf(totalLikeNum));
        LoginHelper.saveUserProperty(appContext, "total_matched_num", String.valueOf(totalMatchedNum));
        SelfieRouterInterface.setUserProperty("total_matched_num", String.valueOf(totalMatchedNum));
        LoginHelper.saveUserProperty(appContext, "total_super_like_num", String.valueOf(totalSuperLikeNum));
        SelfieRouterInterface.setUserProperty("total_super_like_num", String.valueOf(totalSuperLikeNum));
        LoginHelper.saveUserProperty(appContext, "total_rewind_num", String.valueOf(totalPlayBackNum));
        SelfieRouterInterface.setUserProperty("total_rewind_num", String.valueOf(totalPlayBackNum));
    }


    public void getMatchUserList(final OnGetListener callback) {
        // When the map exists, even if it is empty, the callback runs right away on the caller's
        // thread with the current contents, and nothing is loaded.
        if (myFriends != null) {
            callback.done(getListFromMap());
        } else {
            UIUtils.postToSub(new Runnable() {
                @Override
                public void run() {
                    loadFriends();
                    if (callback != null) {
                        UIUtils.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.done(getListFromMap());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Values are copied in insertion order while the lock is held, so the caller gets its own
     * list, although the MatchUser objects in it are the shared ones.
     */
    private List<MatchUser> getListFromMap() {
        List<MatchUser> userInfoList;
        if (myFriends == null) {
            userInfoList = new ArrayList<>();
        } else {
            userInfoList = new ArrayList<>();
            synchronized (myFriends) {
                Set<String> uids = myFriends.keySet();
                for (String uid : uids) {
                    userInfoList.add(myFriends.get(uid));
                }
            }
        }
        return userInfoList;
    }

    /**
     * 获取带token的签名字符串md5
     */
    public static String sign(String paramStr) {
        // Example: with a selfie build, paramStr "/user/list" and token "t", the MD5 is taken of
        // "/selfie/user/list?token=t". It returns null when there is no account or no token.
        if (getInstance().getMyAccount() == null) {
            return null;
        }
        String token = getInstance().getMyAccount().token;
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        if (getInstance().mIsSelfie) {
            paramStr = "/selfie" + paramStr;
        } else {
            paramStr = "/social" + paramStr;
        }
        paramStr += "?token=" + token;
        return RetrofitManager.getMD5(paramStr);
    }


    public boolean isHasOpenedChatList() {
        return mHasOpenedChatList;
    }

    public long getMatchListLikedNum() {
        return mMatchListLikedNum;
    }

    public void setHasOpenedChatList(boolean hasOpenedChatList) {
        this.mHasOpenedChatList = hasOpenedChatList;
    }

    public void setMatchListLikedNum(long matchListLikedNum) {
        this.mMatchListLikedNum = matchListLikedNum;
    }

    public void clearMatchListMsgTips(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // This reads the map without the lock; clearing hasJustBeenAdd stops hasNew's
            // just-added rule for this uid.
            MatchUser matchUser = myFriends.get(uid);
            if (matchUser != null) {
                matchUser.hasJustBeenAdd = false;
            }
        }
    }

    // 清空匹配列表中所有新增lasttag
    public void clearMatchListMsgTips() {
        // The map is copied under the lock and the copy is iterated, so the lock is not held
        // during the loop; the flags still change on the shared objects.
        Map<String, MatchUser> matchUsers = new HashMap<>();
        synchronized (myFriends) {
            matchUsers.putAll(myFriends);
        }
        for (String uid : matchUsers.keySet()) {
            MatchUser user = matchUsers.get(uid);
            user.hasJustBeenAdd = false;
        }
    }

    /**
     * Returns true at the first entry that meets any of three rules. The third rule does not
     * depend on the entry, so with at least one entry, an unopened chat list and a liked count
     * above 0 the answer is true. With an empty map the answer is false even then.
     */
    public boolean hasNew() {
        Map<String, MatchUser> matchUsers = new HashMap<>();
        synchronized (myFriends) {
            matchUsers.putAll(myFriends);
        }
        // 新match的人需要提醒
        for (String uid : matchUsers.keySet()) {
            MatchUser user = matchUsers.get(uid);
            if (user.isNew == 0 && user.hasJustBeenAdd) {
                LogUtils.d("UserManager", user.uid + " hasNew hasJustBeenAdd");
                return true;
            }
            // s is true for users that are not dating users, or that are dating live users.
            boolean s = !user.isDatingUser() || user.isDatingLiveUser();
            if (user.recentMsg != null && user.recentMsg.isNewMessage() && s) {
                LogUtils.d("UserManager", user.uid + " hasNew isNewMessage , s = " + s);
                return true;
            }
            if (!isHasOpenedChatList() && getMatchListLikedNum() > 0) {
                LogUtils.d("UserManager", user.uid + " hasNew getMatchListLikedNum");
                return true;
            }

        }
        LogUtils.d("UserManager", "hasNew " + false);
        return false;
    }

    public void getPhotoClear() {
        // With no first avatar URL the photo counts as clear at once; otherwise the check runs on
        // the main thread after 3000 ms and looks at the account again, since the account may be
        // cleared during the delay.
        if (myAccount == null || StringUtils.isEmpty(myAccount.getHeadImageUrl(0))) {
            manager.mIsPhotoClear = true;
        } else {
            UIUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (myAccount != null && !StringUtils.isEmpty(myAccount.getHeadImageUrl(0))) {
                        GlideUtil.getInstance(appContext)
                                .setImageUrl(myAccount.getHeadImageUrl(0))
                                .addListener(new GlideUtil.Callback() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, String url) {
                                        if (resource == null) {
                                            manager.mIsPhotoClear = true;
                                        } else {
                                            // The area is compared with 40000: 200 by 200 gives
                                            // 40000, so the flag is false, while 201 by 200 gives
                                            // 40200, so it is true. A null bitmap or a failed load
                                            // leaves the flag true.
                                            int result = resource.getHeight() * resource.getWidth();
                                            manager.mIsPhotoClear = result > 200 * 200;
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed() {
                                        manager.mIsPhotoClear = true;
                                    }
                                })
                                .downloadNotResize();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Holds the last computed result, which stays true until a download check finishes.
     */
    public boolean isPhotoClear() {
        return manager.mIsPhotoClear;
    }

    /**
     * Clears the in-memory account and friends before clearing the SDK cache and the login state;
     * the per-account friend file is not removed here.
     */
    public void logout(Activity context) {
        manager.myAccount = null;
        manager.myFriends.clear();
        ChallengeSdk.clearCache(context);
        LanrovoLoginManager.logout(context);
    }

    public boolean isUserInfoMiss() {
        // Long.MIN_VALUE marks an unset birth time; any one of the five missing fields makes this
        // true. myAccount must not be null.
        return myAccount.birthTime == Long.MIN_VALUE || StringUtils.isEmpty(myAccount.description)
                || ArrayUtils.isEmpty(myAccount.works) || ArrayUtils.isEmpty(myAccount.educations) || ArrayUtils.isEmpty(myAccount.likes);
    }

    public boolean shouldUpdateUserInfo(Context context) {
        // 至少13岁
        long minBirth = System.currentTimeMillis() - 1000 * (365 * 13 + 3) * 24 * 3600L;

        // && binds tighter than ||, so the gender rule reads "neither 1 nor 2". The birthday rule
        // applies only when ConfigManager.hasBirthdayEnable is true, and a birth time later than
        // minBirth means the user is under 13.
        boolean shouldUpdate = StringUtils.isEmpty(myAccount.getHeadImageUrl(0)) || myAccount.gender != 1 && myAccount.gender != 2
                || StringUtils.isEmpty(myAccount.userName)
                || ConfigManager.hasBirthdayEnable(context) && (myAccount.birthTime == Long.MIN_VALUE || myAccount.birthTime > minBirth);
        return shouldUpdate;
    }
}
