package com.cydelor.challenge.push.im;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.push.pushCore.FireBaseMessage;

/**
 * 点赞三次 or 配对成功回调
 */
public interface OnMessageListener {

  /**
   * 监听消息通知
   */
  void onReceive(FireBaseMessage message);
  /**
   * 是否处理点赞 三次
   */
  boolean dealDatingNotify();

  /**
   * 发送消息成功
   */
  void onSendSuccess(ChatMessageModel chatMessageModel);

  /**
   * 发送消息出错回调
   */
  void onError(int reason, ChatMessageModel chatMessageModel);

  /**
   * 获取Chat对象
   */
  String getChatUid();
}
