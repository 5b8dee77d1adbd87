/*
 * Bridges chat data between Firebase push payloads, the local message tables and callers.
 * getChatMessageFromRemoteMessage turns a push data map into a FireBaseMessage. The save, update
 * and remove methods write MessageHistoryUtil's full history first and LatestMessageHistoryUtil's
 * latest-message record second, inside a Runnable given to UIUtils.postToSub. The read methods run
 * their query the same way and hand the list to a GetMessageListener through UIUtils.postToMain,
 * while syncLatestMsgListHistory uses its own Thread and a main-Looper Handler.
 */
package com.cydelor.challenge.push.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.challenge.R;
import com.cydelor.challenge.database.LatestMessageHistoryUtil;
import com.cydelor.challenge.database.MessageHistoryUtil;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.StringUtil;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class MessageUtil {

  /**
   * 将 Firebase 推送数据解析为 FireBaseMessage
   */
  public static FireBaseMessage getChatMessageFromRemoteMessage(
      RemoteMessage remoteMessage) {
    Map<String, String> message = remoteMessage.getData();
    // Returns null for an empty payload, so callers must check the result before using it.
    if (ArrayUtils.isEmpty(message)) {
      return null;
    }
    FireBaseMessage model = new FireBaseMessage();
    if (!StringUtils.isEmpty(message.get("msgType"))) {
      // This parse is not wrapped in a try, so a non-numeric msgType throws NumberFormatException
      // out of this method.
      model.type = Integer.parseInt(message.get("msgType"));
    }
    if (!StringUtils.isEmpty(message.get("msg"))) {
      // Percent-decoded, so "a%20b" or "a+b" becomes "a b".
      model.body = URLDecoder.decode(message.get("msg"));
    }
    // The payload time is in milliseconds and is stored in seconds, e.g. "1500000" becomes 1500;
    // an unparsable value falls back to the current time, while a missing key leaves sendTime as
    // constructed.
    if (!StringUtils.isEmpty(message.get("time"))) {
      try {
        long time = Long.parseLong(message.get("time"));
        model.sendTime = time / 1000;
      } catch (NumberFormatException e) {
        model.sendTime = System.currentTimeMillis() / 1000;
      }
    }
    // Each field is copied only when present and non-empty, so absent keys keep the
    // FireBaseMessage defaults; the sender id arrives under "fromId".
    if (!StringUtils.isEmpty(message.get("fromId"))) {
      model.fromUid = message.get("fromId");
    }

    if (!StringUtils.isEmpty(message.get("toUid"))) {
      model.toUid = message.get("toUid");
    }
    if (!StringUtils.isEmpty(message.get("fromUserName"))) {
      model.fromUserName = message.get("fromUserName");
    }
    if (!StringUtils.isEmpty(message.get("iconUrl"))) {
      model.iconUrl = message.get("iconUrl");
    }

    if (!StringUtils.isEmpty(message.get("msgId"))) {
      model.msgId = message.get("msgId");
    }
    return model;
  }

  /**
   * msgID 存在服务端生成时间  用服务端时间兼容
   * message ID 为MsgType-UID-Time
   * @return 解析失败时返回 Long.MIN_VALUE
   */
  public static long getTimeFromMessageId(String messageId) {
    // Result when no time is found: fewer than three dash-separated parts, or a third part that is
    // not a number.
    long time = Long.MIN_VALUE ;
    String[] msgData = messageId.split("-");
    if (msgData.length >= 3) {
      try {
        // Takes the third part, e.g. "5-u1-1700" gives 1700, while "5-u1" stays at Long.MIN_VALUE.
        time = Long.parseLong(msgData[2]);
      } catch (NumberFormatException e) {
        time = Long.MIN_VALUE ;
      }
    }
    return time;
  }

  /**
   * 根据发送时间更新数据库message 发送状态
   */
  public static void updateMessageHistoryByTime(final String myUid,
      final String uid, final ChatMessageModel oldMessage, final
  ChatMessageModel newMessage) {
    // Does nothing when either message is null, and the caller gets no signal.
    if (oldMessage != null && newMessage != null) {
      LogUtils.d("LanrovoMessage", "update message old :" + oldMessage);
      LogUtils.d("LanrovoMessage", "update message new :" + newMessage);

      UIUtils.postToSub(new Runnable() {
        @Override
        public void run() {
          // The full history row is updated by matching time, then the latest-message record is
          // overwritten with the new message.
          MessageHistoryUtil
              .updateMessageHistoryByTime(myUid, uid, oldMessage,
                  newMessage);
          LatestMessageHistoryUtil
              .saveOrUpdateMessageHistory(myUid, uid, newMessage);
        }
      });
    }
  }

  /**
   * 根据数据库ID来更新消息
   */
  public static void updateMessageHistoryById(final String myUid, final String uid,
      final ChatMessageModel oldMessage,
      final ChatMessageModel newMessage) {
    if (oldMessage != null && newMessage != null) {
      LogUtils.d("LanrovoMessage", "update message old :" + oldMessage);
      LogUtils.d("LanrovoMessage", "update message new :" + newMessage);

      UIUtils.postToSub(new Runnable() {
        @Override
        public void run() {
          // Same as the time-based update, but the old row is matched by its database id.
          MessageHistoryUtil.updateMessageHistoryById(
              myUid, uid, oldMessage, newMessage);
          LatestMessageHistoryUtil
              .saveOrUpdateMessageHistory(myUid, uid, newMessage);
        }
      });
    }
  }

  /**
   * 更新单条历史消息
   *
   * @param myUid     自己的UID
   * @param otherUid  对方的 UID
   * @param message   聊天消息
   */
  public static void saveMessageHistory(final String myUid, final String otherUid,
                                        final ChatMessageModel message) {
    // Returns at once; both writes happen when the posted Runnable runs.
    UIUtils.postToSub(new Runnable() {
      @Override
      public void run() {
        MessageHistoryUtil
            .saveOrUpdateMessageHistory(myUid, otherUid, message);
        LatestMessageHistoryUtil
            .saveOrUpdateMessageHistory(myUid, otherUid, message);
      }
    });
  }
  /**
   * 更新消息历史记录
   *
   * @param myUid     自己的UID
   * @param otherUid  对方的 UID
   * @param messages  历史数据
   */
  public static void saveMessageHistory(final String myUid, final String otherUid,
      final List<ChatMessageModel> messages) {
    UIUtils.postToSub(new Runnable() {
      @Override
      public void run() {
        MessageHistoryUtil
            .saveOrUpdateMessageHistory(myUid, otherUid, messages);
        LatestMessageHistoryUtil
            .saveOrUpdateMessageHistory(myUid, otherUid, messages);
      }
    });
  }

  /**
   * 添加配对后的打招呼消息
   */
  public static ChatMessageModel addSayHelloMessage(Context context,
      MatchUser matchUser, String selfUid) {

    // Builds a local intro message as if the matched user sent it to self, timed at the match's
    // createTime.
    ChatMessageModel message = new ChatMessageModel(ChatMessageModel.MESSAGE_TYPE_INTRODUCE);
    message.bigPhoto = matchUser.headImg;
    message.fromUid = matchUser.uid;
    message.toUid = selfUid;
    message.sendTime = matchUser.createTime;
    if (matchUser.isDatingUser()) {
      // Dating matches get the wink text formatted with an emoji, and others get the default match
      // text formatted with the user's name.
      message.msgType = 703;
      message.body =
          String.format(UIUtils.getString(context, R.string.sc_text_wink_chat_just_24_hours),
              StringUtil.getEmojiByCode(0x1f61c));
    } else {
      message.msgType = 3;
      message.body = String
          .format(UIUtils.getString(context, R.string.sc_tips_match_success_default),
              matchUser.userName);
    }
    // The store is posted for later, while the returned message can be used at once.
    saveMessageHistory(selfUid, matchUser.uid, message);
    return message;
  }

  /**
   * 在thread 中 将从网络中获取的Match Json 更新到表中
   * @param myUid 我的uid
   * @param matchUsers 返回的matchUsers
   */
  public static void syncLatestMsgListHistory(final String myUid, final List<MatchUser> matchUsers, final GetMessageListener getMessageListener) {
    // Runs on a fresh Thread for each call instead of postToSub, then reports back through the
    // main Looper.
    new Thread(new Runnable() {
      @Override
      public void run() {
        LatestMessageHistoryUtil
                .syncLatestMsgListHistory(myUid,matchUsers);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (getMessageListener != null) {
              // The listener always receives null here, not a list, so the call only signals
              // completion.
              getMessageListener.done(null);
            }
          }
        });
      }
    }).start();
  }


  /**
   * 删除消息历史记录
   *
   * @param myUid  当前用户ID
   * @param otherUid 另外一个用户ID
   */
  public static void removeMessageListHistory(final String myUid, final String otherUid) {
    // Removes the conversation from both tables; no callback tells the caller when it has
    // finished.
    UIUtils.postToSub(new Runnable() {
      @Override
      public void run() {
        MessageHistoryUtil
            .removeMessageHistory(myUid, otherUid);
        LatestMessageHistoryUtil
                .removeMessageHistory(myUid, otherUid);
      }
    });
  }

  /**
   * 获取 message 历史
   *
   * @param myUid    我的ID
   * @param time     时间
   */
  public static void getMessageListByTime(final String myUid, final String otherUid,
                                          final long time,
                                          final GetMessageListener listener) {
    UIUtils.postToSub(new Runnable() {
      @Override
      public void run() {
        final List<ChatMessageModel> list = MessageHistoryUtil
            .getMessageListByTime(myUid, otherUid, time);
        // With a null listener, the query still runs but the result is dropped.
        if (listener != null) {
          UIUtils.postToMain(new Runnable() {
            @Override
            public void run() {
              listener.done(list);
            }
          });
        }
      }
    });

  }

  /**
   * 获取 message 历史
   *
   * @param myUid    我的
   * @param otherUid 对方
   * @param count    条数
   * @param listener 回调
   */
  public static void getMessageListHistory(Context context, final String myUid,
      final String otherUid,
      final int count,
      final GetMessageListener listener) {
    // Any missing argument makes this return silently, and the listener is never called.
    if (context == null || StringUtils.isEmpty(myUid) || StringUtils.isEmpty(otherUid)
        || listener == null) {
      return;
    }
    UIUtils.postToSub(new Runnable() {
      @Override
      public void run() {
        LogUtils.startLogTime("getMessageListHistory");
        final List<ChatMessageModel> list = MessageHistoryUtil
            .getMessageListHistory(myUid, otherUid, count);
        UIUtils.postToMain(new Runnable() {
          @Override
          public void run() {
            listener.done(list);
          }
        });
      }
    });
  }

  /**
   * Single-method callback; the list is null when the call comes from syncLatestMsgListHistory.
   */
  public interface GetMessageListener {

    void done(List<ChatMessageModel> messageList);
  }
}
