/*
 * Serializable user record shared by the deck, the friend lists and the chat. Its helpers read the
 * status code and the comma-joined head image string. The status helpers look only at status and
 * fIsDelete. getRecentMsgFromChatMessage builds the LastMessage that the lists show from a chat
 * message.
 */
package com.cydelor.challenge.server.model;

import com.cydelor.challenge.push.im.server.ChatMessageModel;

import java.io.Serializable;

/**
 * A user as the deck, the friend lists and the chat know him.
 * status: 0 live dating partner, 2 dating over, 4 friend, 5 new match, 6 dating and liked by me,
 * 7 dating and liking me. Friends (4) and new matches (5) are the only users not met by dating.
 */
public class MatchUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int STATUS_DATING = 0;
    public static final int STATUS_DATING_OVER = 2;
    public static final int STATUS_FRIEND = 4;
    public static final int STATUS_NEW_MATCH = 5;

    public String uid;
    public String userName;
    /**
     * Head image URL; a list of several is separated by ",".
     */
    public String headImg;
    public String recReason;
    public String description;

    public int gender;
    public int headImgNum;
    /**
     * 1 liked me, 2 super-liked me.
     */
    public int likeState;
    public int status;
    /**
     * 1 when the partner said no or left.
     */
    public int fIsDelete;
    public int isTop;

    /**
     * ms; Long.MIN_VALUE when unknown.
     */
    public long birthTime = Long.MIN_VALUE;
    /**
     * Seconds.
     */
    public long createTime;
    public long afterLastActTime = -1;
    /**
     * 0 for a new match, else the time (s) the chat started.
     */
    public long isNew;
    /**
     * km; -1 when unknown.
     */
    public long distance = -1;

    /**
     * Set when the user was just added to the match strip by a like from this device.
     */
    public boolean hasJustBeenAdd;

    public LastMessage recentMsg;

    public static class LastMessage implements Serializable {
        private static final long serialVersionUID = 1L;
        public String fuid;
        public String tuid;
        public String msg;
        public int msgType;
        /**
         * 0 unread, 1 read.
         */
        public int isRead;
        /**
         * Seconds; Long.MIN_VALUE when there is none.
         */
        public long createTime = Long.MIN_VALUE;

        public boolean isNewMessage() {
            return isRead == ChatMessageModel.MESSAGE_READ_TYPE_UNREAD;
        }
    }

    public String getHeadImageUrl() {
        if (headImg == null) {
            return null;
        }
        int comma = headImg.indexOf(',');
        // Only the first entry is returned: "a.jpg,b.jpg" gives "a.jpg", and a string without a
        // comma comes back whole.
        return comma < 0 ? headImg : headImg.substring(0, comma);
    }

    public static boolean isDatingUser(int status) {
        // Everything except 4 and 5 counts as dating, so codes 0, 2, 6, 7 and any unknown code all
        // return true.
        return status != STATUS_FRIEND && status != STATUS_NEW_MATCH;
    }

    public boolean isDatingUser() {
        return isDatingUser(status);
    }

    /**
     * A dating partner whose dating still runs.
     */
    public boolean isDatingLiveUser() {
        // Status 6 with fIsDelete 0 is live. Status 2 is not live, and neither is any status with
        // fIsDelete 1.
        return isDatingUser() && status != STATUS_DATING_OVER && fIsDelete != 1;
    }

    /**
     * The last message of a chat as the friend lists keep it; a received message counts as unread.
     */
    public static LastMessage getRecentMsgFromChatMessage(ChatMessageModel model) {
        // model must not be null. Its fields are copied one by one, so the result does not follow
        // later changes to model.
        LastMessage msg = new LastMessage();
        msg.fuid = model.fromUid;
        msg.tuid = model.toUid;
        msg.msg = model.body;
        msg.msgType = model.msgType;
        msg.createTime = model.sendTime;
        msg.isRead = model.isReceiveMessage() ? ChatMessageModel.MESSAGE_READ_TYPE_UNREAD
                : ChatMessageModel.MESSAGE_READ_TYPE_READ;
        return msg;
    }
}
