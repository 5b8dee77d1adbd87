/*
 * Serializable record of one push message: sender and receiver ids, message id, body, sender name,
 * icon URL and an int type code. The type constants fall into single-digit codes and 7xx codes,
 * which the two predicates test.
 */
package com.cydelor.challenge.push.pushCore;

import java.io.Serializable;

public class FireBaseMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int MESSAGE_TYPE_ = 0;
    public static final int MESSAGE_TYPE_CHAT = 1;
    public static final int MESSAGE_TYPE_SUPER_LIKE = 2;
    public static final int MESSAGE_TYPE_MATCHED_SUCCESS = 3;
    public static final int MESSAGE_TYPE_IMAGE = 4;
    public static final int MESSAGE_TYPE_LIKED = 5;
    public static final int MESSAGE_TYPE_VOICE = 6;
    public static final int MESSAGE_TYPE_DATING_LIKE = 701;
    public static final int MESSAGE_TYPE_DATING_DISLIKE = 702;
    public static final int MESSAGE_TYPE_DATING_DATING = 703;
    public static final int MESSAGE_TYPE_DATING_MATCHED = 704;

    public static final String USER_TYPE_DEFAULT = "-1";
    public String fromUid = "";
    public String toUid = "";
    public String msgId = "";
    /**
     * Seconds since the epoch, taken when the object is constructed.
     */
    public long sendTime = System.currentTimeMillis() / 1000;
    public String body = "";
    public String fromUserName = "";
    public String iconUrl = "";
    public int type = 0;

    @Override
    public String toString() {
        return msgId + " " + type + " " + sendTime + " " + fromUid + " to " + toUid + ":" + body;
    }

    public boolean isChatMessage() {
        // True for codes 1, 4 and 6 only.
        return type == MESSAGE_TYPE_CHAT || type == MESSAGE_TYPE_IMAGE || type == MESSAGE_TYPE_VOICE;
    }

    public boolean isDatingMessage() {
        // Integer division keeps the hundreds digit, so any code from 700 to 799 counts. For
        // example, 703 / 100 = 7, while 70 / 100 gives 0.
        return type / 100 == 7;
    }
}
