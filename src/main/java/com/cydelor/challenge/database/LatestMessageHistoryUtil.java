/*
 * Keeps the latest_message table at one row per pair of my uid and partner uid. Every write goes
 * through save, which reads the stored row with get and writes only when the new message is not
 * older, using the row layout of MessageHistoryUtil. syncLatestMsgListHistory merges in both
 * directions between this table and the match list. All methods return quietly when connectDB has
 * not run.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.MatchUser;

import java.util.List;

import static com.cydelor.challenge.database.DBHelper.*;

/**
 * The latest message of each chat. A message replaces the stored one unless that one is newer.
 */
public class LatestMessageHistoryUtil {

    public static void saveOrUpdateMessageHistory(String myUid, String otherUid, ChatMessageModel message) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null || message == null) {
            return;
        }
        save(db, myUid, otherUid, message);
    }

    public static void saveOrUpdateMessageHistory(String myUid, String otherUid, List<ChatMessageModel> messages) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null || messages == null || messages.isEmpty()) {
            return;
        }
        ChatMessageModel newest = null;
        for (ChatMessageModel message : messages) {
            // The comparison is strict, so among messages with the same newest send time the first
            // in the list wins.
            if (newest == null || message.sendTime > newest.sendTime) {
                newest = message;
            }
        }
        save(db, myUid, otherUid, newest);
    }

    /**
     * Stores the recent message of each user when it is newer than the stored one, and gives each
     * user the stored one when that is newer.
     */
    public static void syncLatestMsgListHistory(String myUid, List<MatchUser> users) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null || users == null) {
            return;
        }
        for (MatchUser user : users) {
            if (user == null || user.uid == null) {
                continue;
            }
            ChatMessageModel stored = get(db, myUid, user.uid);
            MatchUser.LastMessage recent = user.recentMsg;
            // A createTime of Long.MIN_VALUE counts as no message. With a stored sendTime of 100,
            // a recent createTime of 150 stores the recent message; a createTime of 90 or 100
            // hands the stored message to the user instead.
            if (recent != null && recent.createTime != Long.MIN_VALUE
                    && (stored == null || recent.createTime > stored.sendTime)) {
                ChatMessageModel message = new ChatMessageModel(myUid.equals(recent.fuid)
                        ? ChatMessageModel.MESSAGE_TYPE_SEND_SUCCESS : ChatMessageModel.MESSAGE_TYPE_RECEIVE);
                message.fromUid = recent.fuid == null ? "" : recent.fuid;
                message.toUid = recent.tuid == null ? "" : recent.tuid;
                message.body = recent.msg == null ? "" : recent.msg;
                message.msgType = recent.msgType;
                message.isRead = recent.isRead;
                message.sendTime = recent.createTime;
                save(db, myUid, user.uid, message);
            } else if (stored != null) {
                MatchUser.LastMessage last = MatchUser.getRecentMsgFromChatMessage(stored);
                // A negative stored isRead is not copied, leaving whatever
                // getRecentMsgFromChatMessage set.
                if (stored.isRead >= 0) {
                    last.isRead = stored.isRead;
                }
                user.recentMsg = last;
            }
        }
    }

    public static void removeMessageHistory(String myUid, String otherUid) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        db.delete(TABLE_LATEST, COL_MY_UID + "=? AND " + COL_OTHER_UID + "=?", new String[]{myUid, otherUid});
    }

    private static void save(SQLiteDatabase db, String myUid, String otherUid, ChatMessageModel message) {
        ChatMessageModel stored = get(db, myUid, otherUid);
        // Equal send times still overwrite, so a later update of the same message, such as its
        // read flag, replaces the row.
        if (stored != null && stored.sendTime > message.sendTime) {
            return;
        }
        ContentValues values = MessageHistoryUtil.toValues(myUid, otherUid, message);
        db.insertWithOnConflict(TABLE_LATEST, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static ChatMessageModel get(SQLiteDatabase db, String myUid, String otherUid) {
        Cursor cursor = db.query(TABLE_LATEST, null, COL_MY_UID + "=? AND " + COL_OTHER_UID + "=?",
                new String[]{myUid, otherUid}, null, null, null);
        try {
            return cursor.moveToFirst() ? MessageHistoryUtil.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
