/*
 * Holds one chat message as it is exchanged with the chat server and kept in history, and its Gson
 * names accept either a short or a long JSON key. The type field tracks where a message is in its
 * life (sending, sent, failed, received, unread and so on). isSendMessage and isReceiveMessage
 * group those values so that getOtherUid can pick the peer's id. equals matches two messages by
 * msgId when both have one, and otherwise by sender, receiver and send time.
 */
package com.cydelor.challenge.push.im.server;

import com.google.gson.annotations.SerializedName;
import com.cydelor.common.utils.StringUtils;

import java.io.Serializable;

/**
 *  聊天消息model
 */
public class ChatMessageModel implements Serializable {
    public static final int MESSAGE_TYPE_INTRODUCE = 0;//音视频聊天介绍
    public static final int MESSAGE_TYPE_SEND_ING = 1;//发送中
    public static final int MESSAGE_TYPE_SEND_SUCCESS = 2;//发送成功
    public static final int MESSAGE_TYPE_SEND_FAIL = 3;//发送失败
    public static final int MESSAGE_TYPE_NOTIFY = 4;//通知type
    public static final int MESSAGE_TYPE_UNREAD = 5;//未读的消息
    public static final int MESSAGE_TYPE_RECEIVE = 6;//接收的消息
    public static final int MESSAGE_TYPE_TIME = 7;  //时间
    public static final int MESSAGE_TYPE_NOT_FRIENDS = 8;  //已经不是好友
    public static final int MESSAGE_TYPE_UNKNOW_MESSAGE_TYPE = 8;  //未知消息类型
    /**
     * Local state, holding one of the MESSAGE_TYPE values; it is separate from msgType, which is
     * sent to the server with the message.
     */
    public int type;

    //已读还是未读
    public static final int MESSAGE_READ_TYPE_UNREAD = 0;//未读
    public static final int MESSAGE_READ_TYPE_READ = 1;//已读
    @SerializedName("isRead")
    public int isRead = -1;
    private static final long serialVersionUID = 1L;

    /**
     * Gson writes the key msg and, when parsing, also accepts body; the other dual-named fields
     * below work the same way.
     */
    @SerializedName(value = "msg", alternate = "body")
    public String body = "";   //消息内容 如果是图片 故为 图片路径

    @SerializedName(value = "fuid", alternate = "fromUid")
    public String fromUid = "";   //消息发送方User id

    @SerializedName(value = "tuid", alternate = "toUid")
    public String toUid = "";   //消息接收方User id

    @SerializedName(value = "createTime", alternate = "sendTime")
    public long sendTime = System.currentTimeMillis() / 1000;   //发送时间

    public String imageUrl = "";
    public String bigPhoto = "";
    @SerializedName(value = "msgType")
    public int msgType  ;
    public String msgId = "";

    public ChatMessageModel(int type) {
        this.type = type;
    }

    public boolean isSendMessage() {
        return type == MESSAGE_TYPE_SEND_ING
                || type == MESSAGE_TYPE_SEND_SUCCESS
                || type == MESSAGE_TYPE_SEND_FAIL
                || type == MESSAGE_TYPE_NOT_FRIENDS;
    }

    public boolean isReceiveMessage() {
        return type == MESSAGE_TYPE_UNREAD
                || type == MESSAGE_TYPE_RECEIVE;
    }

    /**
     * Copies the fields used to locate a message in history; isRead is not copied, so the copy
     * keeps -1.
     */
    public ChatMessageModel copy() {
        ChatMessageModel model = new ChatMessageModel(type);
        model.body = body;
        model.fromUid = fromUid;
        model.toUid = toUid;
        model.sendTime = sendTime;
        model.imageUrl = imageUrl;
        model.bigPhoto = bigPhoto;
        model.msgType = msgType;
        model.msgId = msgId;
        return model;
    }

    /**
     * Returns the conversation peer: toUid for messages this side sent (types 1, 2, 3 and 8), and
     * fromUid for every other type.
     */
    public String getOtherUid() {
        if (isSendMessage()) {
            return toUid;
        } else if (isReceiveMessage()) {
            return fromUid;
        } else {
            return fromUid;
        }
    }

    @Override
    public String toString() {
        return sendTime + " id:"+msgId+  " from " + fromUid + " to " + toUid +  "type = "+type + " msgType = "+ msgType+" body = "+body;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or one of another class throws inside the try and ends in false. Two
        // messages with msgId "a" match even if their times differ; if either msgId is empty,
        // fromUid, toUid and sendTime must all agree.
        try {
            ChatMessageModel another = (ChatMessageModel) obj;
            if(!StringUtils.isEmpty(this.msgId)&&!StringUtils.isEmpty(another.msgId)) {
                return another.msgId.equals(msgId);
            }else {
                return another.fromUid.equals(fromUid)&&another.toUid.equals(toUid)&&another.sendTime == sendTime;
            }
        } catch (Exception e){

        }
        return false;
    }
}
