/*
 * Turns one incoming Firebase data message into app-side effects: parsing it, routing it by type
 * and recipient, notifying registered listeners, adding notification fields and saving chat
 * history. The constructor runs the whole flow at once: onMessageReceived may append a debug log
 * line, then dealData parses the payload and picks one deal* handler. Handlers post listener
 * callbacks and NotifyManager construction to a shared static Handler. Before each such post,
 * createNotificationData writes title, content and id entries into the same RemoteMessage data
 * map. A static listener list, shared by every instance, also receives send results and errors
 * through onError and onSendSuccess.
 */
package com.cydelor.challenge.push.pushCore;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.R;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.push.PushManager;
import com.cydelor.challenge.push.im.MessageUtil;
import com.cydelor.challenge.push.im.OnMessageListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.utils.ChallengeFireBaseUtil;
import com.cydelor.challenge.utils.StringUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.CalendarUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.LoginHelper;
import com.cydelor.login.LanrovoLoginManager;
import com.cydelor.login.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FireBaseMessagingData {
    public static final String TAG = "FireBaseMessage";
    /**
     * Shared by all instances and by the static send callbacks, so a listener registered once sees
     * every later message until it is unregistered.
     */
    static List<OnMessageListener> listeners = new ArrayList<>();
    private Context mContext;
    private RemoteMessage mRemoteMessage;//Firebase消息体
    private FireBaseMessage mFireBaseData;//自定义消息
    /**
     * A no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so every posted listener callback and NotifyManager construction runs on that thread, not on
     * the thread handling the message.
     */
    private static Handler mHandler = null;

    static {
        mHandler = new Handler();
    }

    /**
     * Processing happens inside the constructor, so building one instance per received message is
     * what triggers routing, notifications and history saving. An ExceptionInInitializerError
     * raised along the way is printed and swallowed, leaving a partly handled message.
     */
    public FireBaseMessagingData(Context context, RemoteMessage remoteMessage) {
        mContext = context;
        mRemoteMessage = remoteMessage;
        try {
            onMessageReceived();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
    }

    /**
     * Null listeners are ignored and a listener already in the list (by equals) is not added
     * twice, so each registered listener is called once per event.
     */
    public static void registerMessageListener(OnMessageListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unRegisterMessageListener(OnMessageListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public static boolean hasListener() {
        return !ArrayUtils.isEmpty(listeners);
    }

    /**
     * Handles the received message; in debug builds it is also written to a log file.
     */
    public void onMessageReceived() {
        // Logging runs before routing and swallows its own failures, so a bad log write never
        // stops the message from being handled.
        if (DebugUtils.isDebug()) {
            saveLog(mRemoteMessage);
        }
        // Check if message contains a data payload.
        if (mRemoteMessage.getData() != null) {
            dealData();
        } else {
            LogUtils.d(TAG, "data is empty");
        }

    }

    private void dealData() {
        // A null result from parsing ends handling here: nothing is flagged, dispatched or saved.
        mFireBaseData = MessageUtil.getChatMessageFromRemoteMessage(mRemoteMessage);
        LogUtils.d(TAG, "onMessageReceived : " + mFireBaseData);
        if (mFireBaseData != null) {
            // The new-message flag is set for every parsed message, including ones meant for
            // another user.
            ConfigManager.setReceiveNewMessage(mContext, true);
            UserInfo userInfo = LanrovoLoginManager.getUserInfoFromAsset(mContext);
            // Chat messages are always stored, either through dealChatData for the logged-in
            // recipient or directly here for anyone else. The other typed branches do nothing
            // unless toUid matches the current user.
            if (mFireBaseData.isChatMessage()) {
                if (userInfo != null && userInfo.uid.equals(mFireBaseData.toUid)) {
                    //cur user chat
                    dealChatData();
                } else {//no cur user chat
                    MessageUtil.saveMessageHistory(mFireBaseData.toUid, mFireBaseData.fromUid, getChatMessage(mContext, mFireBaseData));
                }
            } else if (mFireBaseData.type == 3) {
                if (userInfo != null && userInfo.uid.equals(mFireBaseData.toUid)) {
                    //do match
                    dealMatchData();
                }
            } else if (mFireBaseData.type == 2) {
                if (userInfo != null && userInfo.uid.equals(mFireBaseData.toUid)) {
                    //super_like
                    if (PushManager.getSuperLikeNotificationSwitch(mContext))
                        dealSuperLike();
                    else
                        LogUtils.d(TAG, "super like notify switch is close");
                }
            } else if (mFireBaseData.type == 5) {
                LogUtils.d(TAG, "received msg type liked");

                if (userInfo != null && userInfo.uid.equals(mFireBaseData.toUid)) {

                    try {
                        dealBeLikedData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mFireBaseData.type / 100 == 7) {
                LogUtils.d(TAG, "received msg type dating");

                if (userInfo != null && userInfo.uid.equals(mFireBaseData.toUid)) {

                    try {
                        dealDatingData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any parsed type not matched above is still handled as chat, without the
                // recipient check the chat branch uses.
                dealChatData();
                LogUtils.d(TAG, "message type is wrong");
            }
        }
    }

    private void dealDatingData() {
        ChatMessageModel chatMessage = getChatMessage(mContext, mFireBaseData);
        // 通知聊天界面
        boolean isDispatch = false;
        // Callbacks are posted, so they run later on the Handler's thread, after this loop and the
        // history save below have already finished.
        for (final OnMessageListener listener : listeners) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceive(mFireBaseData);
                }
            });
            if (!isDispatch) {
                // The && short-circuits, so dealDatingNotify is only asked of listeners until one
                // returns true, and never when the message is not a dating message.
                isDispatch = mFireBaseData.isDatingMessage() && listener.dealDatingNotify();
            }
        }
        // 没有界面处理时弹出通知
        if (!isDispatch && PushManager.getMessageNotificationSwitch(mContext) && mFireBaseData.type != 702) {
            createNotificationData(mFireBaseData.type);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new NotifyManager(mContext, mRemoteMessage);
                }
            });
        }
        // 保存聊天记录
        if (mFireBaseData.type != 703) {
            if (mFireBaseData.type == 704) {
                MessageUtil.updateMessageHistoryByTime(mFireBaseData.toUid, mFireBaseData.fromUid, chatMessage, chatMessage);
            } else {
                MessageUtil.saveMessageHistory(mFireBaseData.toUid, mFireBaseData.fromUid, chatMessage);
            }
        }
    }

    private void dealChatData() {
        ChatMessageModel chatMessage = getChatMessage(mContext, mFireBaseData);
        // With no listeners the message is stored and no notification is built, so a notification
        // here depends on at least one registered listener.
        if (ArrayUtils.isEmpty(listeners)) {
            chatMessage.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
            MessageUtil.saveMessageHistory(mFireBaseData.toUid, mFireBaseData.fromUid, getChatMessage(mContext, mFireBaseData));
        } else {
            boolean isDispatch = false;
            // Each listener receives the message, but only one whose chat uid equals the sender,
            // or one reporting "-1", counts as dispatched. Any other listener marks the stored
            // copy unread, and nothing here resets that, so a later matching listener does not
            // undo it.
            for (final OnMessageListener listener : listeners) {
                if (mFireBaseData.fromUid.equals(listener.getChatUid())) {
                    isDispatch = true;
                } else if ("-1".equals(listener.getChatUid())) {
                    isDispatch = true;
                    chatMessage.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
                } else {
                    chatMessage.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceive(mFireBaseData);
                    }
                });
            }
            // A notification is shown only when no listener claimed the message and the message
            // notification switch is on.
            if (!isDispatch && PushManager.getMessageNotificationSwitch(mContext)) {
                chatMessage.type = ChatMessageModel.MESSAGE_TYPE_UNREAD;
                createNotificationData(mFireBaseData.type);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new NotifyManager(mContext, mRemoteMessage);
                    }
                });
            }
            // The history save runs whether or not a notification was built, after the type has
            // been settled by the loop above.
            MessageUtil.saveMessageHistory(mFireBaseData.toUid, mFireBaseData.fromUid, chatMessage);
        }
    }

    private void dealBeLikedData() {
        // The counter is stored as a string. A non-numeric value throws NumberFormatException,
        // which the try around the call in dealData catches, so nothing below runs.
        int beLikeNum = Integer.parseInt(LoginHelper.getUserProperty(mContext, "total_liked_num", "0"));
        LogUtils.d(TAG, "dealBeLikedData beLikeNum  = " + beLikeNum);

        if (ChallengeFireBaseUtil.getInstance().isInBackground()) {
            // The notification fires only in the background and only when the stored count is 0, 4
            // or 9. For example, a stored "4" notifies with the branch createNotificationData
            // picks for 4, then is saved as "5".
            if (beLikeNum == 0 || beLikeNum == 4 || beLikeNum == 9 ) {
                LogUtils.d(TAG, "dealBeLikedData isInBackground && ConfigManager , createNotificationData");
                createNotificationData(5);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new NotifyManager(mContext, mRemoteMessage);
                    }
                });
            }
        }

        // Incrementing after createNotificationData matters, because that method reads the same
        // counter to choose its text. The new value is written through two stores, and LoginHelper
        // is the one read back above.
        beLikeNum++;
        PushManager.setUserProperty(mContext, "total_liked_num", String.valueOf(beLikeNum));
        LoginHelper.saveUserProperty(mContext, "total_liked_num", String.valueOf(beLikeNum));

        LogUtils.d(TAG, "dealBeLikedData invoke handler");

        for (final OnMessageListener listener : listeners) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceive(mFireBaseData);
                }
            });
        }

    }

    private void dealMatchData() {
        createNotificationData(3);
        // Only listeners reporting chat uid "-1" are told of this message. The notification
        // decision below depends on the match switch alone, not on whether any listener was
        // called.
        for (final OnMessageListener listener : listeners) {
            if ("-1".equals(listener.getChatUid())) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceive(mFireBaseData);
                    }
                });
            }
        }
        if (PushManager.getMatchNotificationSwitch(mContext))
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new NotifyManager(mContext, mRemoteMessage);
                }
            });
        else
            LogUtils.d(TAG, "match notify switch is close");
    }

    private void dealSuperLike() {
        createNotificationData(2);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new NotifyManager(mContext, mRemoteMessage);
            }
        });
    }


    /**
     * Builds the history record for a message. Types 700–799 get text from string resources with
     * an emoji argument instead of the payload body; the other fields are copied directly. For a
     * 7xx type with a null context, the body is left unset.
     */
    public static ChatMessageModel getChatMessage(Context context, FireBaseMessage fireBaseData) {
        ChatMessageModel chatMessageModel = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_UNREAD);
        if (fireBaseData.type / 100 == 7) {//约会消息只显示文案
            if (context != null) {
                // Dating records default to type 4; only 703 overrides it to 0 below. Types 700
                // and 702 keep 4, but only 701, 702, 703 and 704 get a body.
                chatMessageModel.type = 4;
                if (fireBaseData.type == 701) {
                    chatMessageModel.body = String.format(context.getString(R.string.sc_text_wink_chat_he_like_you), StringUtil.getEmojiByCode(128525));
                } else if (fireBaseData.type == 702) {
                    chatMessageModel.body = String.format(context.getString(R.string.sc_text_wink_chat_he_not_interested_you), StringUtil.getEmojiByCode(128533));
                } else if (fireBaseData.type == 704) {
                    chatMessageModel.body = String.format(context.getString(R.string.sc_text_wink_chat_match), StringUtil.getEmojiByCode(128149));
                } else if (fireBaseData.type == 703) {
                    chatMessageModel.type = 0;
                    chatMessageModel.body = String.format(UIUtils.getString(context, R.string.sc_text_wink_chat_just_24_hours), StringUtil.getEmojiByCode(128540));
                }
            }
        } else {
            chatMessageModel.body = fireBaseData.body;
        }
        // msgType keeps the raw message code, while type above holds the record's display kind, so
        // the two can differ (for 703, type 0 and msgType 703).
        chatMessageModel.msgType = fireBaseData.type;
        chatMessageModel.sendTime = fireBaseData.sendTime;
        chatMessageModel.fromUid = fireBaseData.fromUid;
        chatMessageModel.toUid = fireBaseData.toUid;
        chatMessageModel.msgId = fireBaseData.msgId;
        return chatMessageModel;
    }


    public static final String NOTIFY_DATA_KEY_UID = "userUid";
    public static final String NOTIFY_DATA_KEY_MESSAGE = "message";
    public static final String NOTIFY_DATA_KEY_MESSAGE_TYPE = "messageType";
    public static final String NOTIFY_ACTION_TYPE = "actiontype";
    public static final String NOTIFY_APP_ACTIVITY = "appactivity";

    public static final String NOTIFY_SHOW_KEY_NOTIFY_ID = "notifyId";
    public static final String NOTIFY_SHOW_KEY_TITLE = "title";
    public static final String NOTIFY_SHOW_KEY_CONTENT = "description";
    public static final String NOTIFY_SHOW_KEY_ICONURL = "iconUrl";
    public static final String USER_TYPE_DEFAULT = "-1";
    public static final String USER_TYPE_DATING = "-2";

    /**
     * Writes display fields into the RemoteMessage's own data map, the same object later passed to
     * NotifyManager, so it must run before that construction is posted. Existing values under
     * these keys are overwritten.
     */
    private void createNotificationData(int type) {
        // The notification id comes from the message category, not from the type argument: chat
        // uses "1", dating uses "3", and anything else uses the type, so a super-like (type 2)
        // gets "2".
        if (mFireBaseData.isChatMessage()) {
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_NOTIFY_ID, "1");
        } else if (mFireBaseData.isDatingMessage()) {
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_NOTIFY_ID, "3");
        } else {
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_NOTIFY_ID, "" + type);
        }
        mRemoteMessage.getData().put(NOTIFY_DATA_KEY_MESSAGE_TYPE, "" + type);
        mRemoteMessage.getData().put(NOTIFY_DATA_KEY_UID, "" + mFireBaseData.fromUid);
        if (type == 3) {//匹配成功
            // Math.random() is in [0, 1), so (int)(x * 2) is 0 or 1 and each text pair is picked
            // about half the time. The super-like branch does the same with 3 for 0, 1 or 2.
            int random = (int) (Math.random() * 2);
            if (random == 0) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_like_notify_title_1));
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_like_notify_context_1));
            } else {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_like_notify_title_2));
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_like_notify_context_2));
            }
        } else if (type == 2) {//super_like
            int random = (int) (Math.random() * 3);
            if (random == 0) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_super_like_notify_title_1));
                // Character.toChars turns a code point above U+FFFF into a surrogate pair, and new
                // String joins it into one character for display.
                String result = new String(Character.toChars(0x1F493)) + new String(Character.toChars(0x1F493)) + new String(Character.toChars(0x1F493)) + UIUtils.getString(mContext, R.string.text_super_like_notify_context_1);
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, result);
            } else if (random == 1) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_super_like_notify_title_2) + new String(Character.toChars(0x1F60D)));
                String result = new String(Character.toChars(0x1F61C)) + UIUtils.getString(mContext, R.string.text_super_like_notify_context_2);
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, result);
            } else {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_super_like_notify_title_3) + new String(Character.toChars(0x1F493)) + new String(Character.toChars(0x1F493)) + new String(Character.toChars(0x1F493)));
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_super_like_notify_context_3));
            }
        } else if (type == 5) {//like

            // Reads the same counter dealBeLikedData checks, before it is incremented. A count
            // other than 0, 4 or 9 adds no title or content, but that case never reaches here from
            // dealBeLikedData.
            int beLikeNum = Integer.parseInt(LoginHelper.getUserProperty(mContext, "total_liked_num", "0"));

            if (beLikeNum == 0) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.notify_be_liked_title_1));
                String heart = new String(Character.toChars(0x2764));
                String result = String.format(UIUtils.getString(mContext, R.string.notify_be_liked_content_1), heart, heart, heart);
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, result);
            } else if (beLikeNum == 4) { // diamond
                String diamond = new String(Character.toChars(0x1F48E));
                String result = String.format(UIUtils.getString(mContext, R.string.notify_be_liked_title_5), diamond, diamond, diamond);
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, result);
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.notify_be_liked_content_5));
            } else if (beLikeNum == 9) {// Sparkle
                String sparkle = new String(Character.toChars(0x2728));
                String result = String.format(UIUtils.getString(mContext, R.string.notify_be_liked_title_10), sparkle, sparkle, sparkle);
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, result);
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.notify_be_liked_content_10));
            }


        } else if (mFireBaseData.isChatMessage()) {//chat
            if (StringUtils.isEmpty(mFireBaseData.fromUserName)) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.text_chat_notify_title));
            } else {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, mFireBaseData.fromUserName);
            }
            // When the notification center switch is off, a fixed content string hides the message
            // body. When it is on, types 6 and 4 still get fixed descriptions rather than the
            // body.
            if (PushManager.getNotificationCenterSwitch(mContext)) {
                if (type == 6) {
                    mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_voice_des));
                } else if (type == 4) {
                    mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_image_des));
                } else {
                    mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, mFireBaseData.body);
                }
            } else {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, UIUtils.getString(mContext, R.string.text_chat_notify_content));
            }
            if (!StringUtils.isEmpty(mFireBaseData.iconUrl)) {
                mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_ICONURL, mFireBaseData.iconUrl);
            }
        } else if (type == 701) {//dating_like
            if (!StringUtils.isEmpty(mFireBaseData.fromUid)) {
                mRemoteMessage.getData().put(NOTIFY_DATA_KEY_UID, mFireBaseData.fromUid);
            }
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.sc_notify_wink_be_liked_title));
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, String.format(UIUtils.getString(mContext, R.string.sc_notify_wink_be_liked_content),
                    StringUtil.getEmojiByCode(128540),
                    StringUtil.getEmojiByCode(128525),
                    StringUtil.getEmojiByCode(128525)));
        } else if (type == 703) {
            if (!StringUtils.isEmpty(mFireBaseData.fromUid)) {
                mRemoteMessage.getData().put(NOTIFY_DATA_KEY_UID, mFireBaseData.fromUid);
            }
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.sc_notify_wink_match_successful_title));
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, String.format(UIUtils.getString(mContext, R.string.sc_notify_wink_match_successful_content),
                    StringUtil.getEmojiByCode(128516),
                    StringUtil.getEmojiByCode(128516),
                    StringUtil.getEmojiByCode(128516)));
        } else if (type == 704) {
            if (!StringUtils.isEmpty(mFireBaseData.fromUid)) {
                mRemoteMessage.getData().put(NOTIFY_DATA_KEY_UID, mFireBaseData.fromUid);
            }
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_TITLE, UIUtils.getString(mContext, R.string.sc_notify_wink_match_successful_title));
            mRemoteMessage.getData().put(NOTIFY_SHOW_KEY_CONTENT, String.format(UIUtils.getString(mContext, R.string.sc_notify_wink_match_successful_content),
                    StringUtil.getEmojiByCode(128516),
                    StringUtil.getEmojiByCode(128516),
                    StringUtil.getEmojiByCode(128516)));
        }
    }


    /**
     * Appends one line per message to fcmlog.txt in the external storage root, creating the file
     * if needed. Every exception is caught inside, so a failed write never reaches
     * onMessageReceived.
     */
    private static void saveLog(RemoteMessage remoteMessage) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "fcmlog.txt");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (file.exists()) {
                FileWriter fw = null;
                try {
                    fw = new FileWriter(Environment.getExternalStorageDirectory() + "/fcmlog.txt", true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fw != null && remoteMessage.getData() != null) {

                        StringBuffer sb = new StringBuffer(CalendarUtils.getCalendarStringByPattern("yyyy-MM-dd HH:mm:ss"));

                        if (remoteMessage.getData() != null) {
                            sb.append(" fromId : " + remoteMessage.getData().get("fromId"));
                            sb.append(" toUid : " + remoteMessage.getData().get("toUid"));
                            // The one-argument URLDecoder.decode uses the platform default
                            // charset.
                            sb.append(" msg : " + URLDecoder.decode(remoteMessage.getData().get("msg")));
                            // Long.parseLong throws NumberFormatException on a missing or
                            // non-numeric "time". That is caught below, so the whole line is
                            // skipped rather than written in part.
                            sb.append(" time : " + CalendarUtils.getCalendarStringByPattern(Long.parseLong(remoteMessage.getData().get("time")), "yyyy-MM-dd HH:mm:ss"));
                            sb.append(" msgType : " + remoteMessage.getData().get("msgType"));
                        }
                        sb.append("\n");
                        fw.write(sb.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NumberFormatException ex) {

                }
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike incoming messages, errors are delivered straight away on the caller's thread, not
     * through the Handler. The call does nothing with no listeners or a null message.
     */
    public static void onError(int errorCode, ChatMessageModel chatMessage) {
        if (!ArrayUtils.isEmpty(listeners) && chatMessage != null) {
            for (OnMessageListener listener : listeners) {
                if (listener != null) {
                    listener.onError(errorCode, chatMessage);
                }
            }
        }
    }

    public static void onSendSuccess(ChatMessageModel chatMessageModel) {
        if (!ArrayUtils.isEmpty(listeners) && chatMessageModel != null) {
            for (OnMessageListener listener : listeners) {
                if (listener != null) {
                    listener.onSendSuccess(chatMessageModel);
                }
            }
        }
    }

    /**
     * Returns true only if a running process whose name equals the package name has foreground
     * importance. A null process list counts as background.
     */
    public static boolean isAppOnForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


}
