/*
 * Stores, updates and lists the messages of each chat in message_history. Writes find their target
 * row through replace and findRow, so saving a message that is already stored updates that row
 * instead of adding a duplicate. Reads go through query, which always orders by send time and then
 * _id, both descending. toValues and fromCursor are package-level because LatestMessageHistoryUtil
 * writes and reads the same columns. Every method does nothing, or returns an empty list, until
 * DBHelper.connectDB has run.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydelor.challenge.push.im.server.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;

import static com.cydelor.challenge.database.DBHelper.*;

/**
 * Every message of a chat. A stored message is the same message as another when their msgIds are
 * equal, or, when one has no msgId, when sender, receiver and send time are equal (as
 * ChatMessageModel.equals). Lists come newest first.
 */
public class MessageHistoryUtil {

    public static void saveOrUpdateMessageHistory(String myUid, String otherUid, ChatMessageModel message) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null || message == null) {
            return;
        }
        // oldMessage and newMessage are the same object, so replace looks up the row once and
        // overwrites it with the message itself.
        replace(db, myUid, otherUid, message, message);
    }

    public static void saveOrUpdateMessageHistory(String myUid, String otherUid, List<ChatMessageModel> messages) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null || messages == null) {
            return;
        }
        // One transaction covers the whole list: the rows commit together, and an exception from
        // any message rolls them all back.
        db.beginTransaction();
        try {
            for (ChatMessageModel message : messages) {
                replace(db, myUid, otherUid, message, message);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the stored row of oldMessage, found by sender, receiver and send time, with
     * newMessage; stores newMessage when there is none.
     */
    public static void updateMessageHistoryByTime(String myUid, String otherUid, ChatMessageModel oldMessage, ChatMessageModel newMessage) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        String where = COL_MY_UID + "=? AND " + COL_OTHER_UID + "=? AND " + COL_FROM_UID + "=? AND "
                + COL_TO_UID + "=? AND " + COL_SEND_TIME + "=?";
        // The send time is bound as text; the INTEGER affinity of the column makes SQLite compare
        // it as a number. Every matching row is overwritten, and newMessage is inserted only when
        // no row matches.
        String[] args = {myUid, otherUid, oldMessage.fromUid, oldMessage.toUid, String.valueOf(oldMessage.sendTime)};
        if (db.update(TABLE_MESSAGE, toValues(myUid, otherUid, newMessage), where, args) == 0) {
            db.insert(TABLE_MESSAGE, null, toValues(myUid, otherUid, newMessage));
        }
    }

    /**
     * Replaces the stored row of oldMessage, found by its msgId or else as the same message, with
     * newMessage; stores newMessage when there is none.
     */
    public static void updateMessageHistoryById(String myUid, String otherUid, ChatMessageModel oldMessage, ChatMessageModel newMessage) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        replace(db, myUid, otherUid, oldMessage, newMessage);
    }

    public static void removeMessageHistory(String myUid, String otherUid) {
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        db.delete(TABLE_MESSAGE, COL_MY_UID + "=? AND " + COL_OTHER_UID + "=?", new String[]{myUid, otherUid});
    }

    /**
     * The messages sent at time or before it.
     */
    public static List<ChatMessageModel> getMessageListByTime(String myUid, String otherUid, long time) {
        // With rows sent at 100, 200 and 300 and a time of 200, the list is 200 then 100.
        return query(COL_MY_UID + "=? AND " + COL_OTHER_UID + "=? AND " + COL_SEND_TIME + "<=?",
                new String[]{myUid, otherUid, String.valueOf(time)}, null);
    }

    /**
     * The newest count messages; all of them when count is 0.
     */
    public static List<ChatMessageModel> getMessageListHistory(String myUid, String otherUid, int count) {
        // A count of 0 or below sets no limit.
        return query(COL_MY_UID + "=? AND " + COL_OTHER_UID + "=?", new String[]{myUid, otherUid},
                count > 0 ? String.valueOf(count) : null);
    }

    private static List<ChatMessageModel> query(String where, String[] args, String limit) {
        List<ChatMessageModel> list = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getInstance().getDatabase();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.query(TABLE_MESSAGE, null, where, args, null, null,
                COL_SEND_TIME + " DESC, _id DESC", limit);
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void replace(SQLiteDatabase db, String myUid, String otherUid, ChatMessageModel oldMessage, ChatMessageModel newMessage) {
        long rowId = findRow(db, myUid, otherUid, oldMessage);
        // When oldMessage has no row, newMessage is looked up too, so updating a message already
        // saved in its new form updates that row instead of inserting a second copy. The identity
        // check skips the second query when both are one object.
        if (rowId < 0 && oldMessage != newMessage) {
            rowId = findRow(db, myUid, otherUid, newMessage);
        }
        ContentValues values = toValues(myUid, otherUid, newMessage);
        if (rowId < 0) {
            db.insert(TABLE_MESSAGE, null, values);
        } else {
            db.update(TABLE_MESSAGE, values, "_id=?", new String[]{String.valueOf(rowId)});
        }
    }

    private static long findRow(SQLiteDatabase db, String myUid, String otherUid, ChatMessageModel message) {
        Cursor cursor;
        // With a msgId, the match is the row with that msgId, or a row saved without one that has
        // the same sender, receiver and send time. This finds a message stored before it had an
        // id, and the update then gives it the id.
        if (message.msgId != null && !message.msgId.isEmpty()) {
            cursor = db.query(TABLE_MESSAGE, new String[]{"_id"}, COL_MY_UID + "=? AND " + COL_OTHER_UID
                            + "=? AND (" + COL_MSG_ID + "=? OR ((" + COL_MSG_ID + " IS NULL OR " + COL_MSG_ID
                            + "='') AND " + COL_FROM_UID + "=? AND " + COL_TO_UID + "=? AND " + COL_SEND_TIME + "=?))",
                    new String[]{myUid, otherUid, message.msgId, message.fromUid, message.toUid,
                            String.valueOf(message.sendTime)}, null, null, null, "1");
        } else {
            // Without a msgId, only sender, receiver and send time are compared, whatever msgId
            // the row has.
            cursor = db.query(TABLE_MESSAGE, new String[]{"_id"}, COL_MY_UID + "=? AND " + COL_OTHER_UID
                            + "=? AND " + COL_FROM_UID + "=? AND " + COL_TO_UID + "=? AND " + COL_SEND_TIME + "=?",
                    new String[]{myUid, otherUid, message.fromUid, message.toUid, String.valueOf(message.sendTime)},
                    null, null, null, "1");
        }
        try {
            // -1 means no row; rowids from the AUTOINCREMENT key are positive, so replace tests
            // for a value below 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null strings are stored as NULL here, while fromCursor reads them back as empty strings;
     * findRow accepts both as meaning no msgId.
     */
    static ContentValues toValues(String myUid, String otherUid, ChatMessageModel message) {
        ContentValues values = new ContentValues();
        values.put(COL_MY_UID, myUid);
        values.put(COL_OTHER_UID, otherUid);
        values.put(COL_MSG_ID, message.msgId);
        values.put(COL_FROM_UID, message.fromUid);
        values.put(COL_TO_UID, message.toUid);
        values.put(COL_SEND_TIME, message.sendTime);
        values.put(COL_TYPE, message.type);
        values.put(COL_MSG_TYPE, message.msgType);
        values.put(COL_IS_READ, message.isRead);
        values.put(COL_BODY, message.body);
        values.put(COL_IMAGE_URL, message.imageUrl);
        values.put(COL_BIG_PHOTO, message.bigPhoto);
        return values;
    }

    static ChatMessageModel fromCursor(Cursor cursor) {
        // Columns are looked up by name, so the cursor may come from either table in any column
        // order; getColumnIndexOrThrow throws if a column is missing.
        ChatMessageModel message = new ChatMessageModel(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TYPE)));
        message.msgId = string(cursor, COL_MSG_ID);
        message.fromUid = string(cursor, COL_FROM_UID);
        message.toUid = string(cursor, COL_TO_UID);
        message.sendTime = cursor.getLong(cursor.getColumnIndexOrThrow(COL_SEND_TIME));
        message.msgType = cursor.getInt(cursor.getColumnIndexOrThrow(COL_MSG_TYPE));
        message.isRead = cursor.getInt(cursor.getColumnIndexOrThrow(COL_IS_READ));
        message.body = string(cursor, COL_BODY);
        message.imageUrl = string(cursor, COL_IMAGE_URL);
        message.bigPhoto = string(cursor, COL_BIG_PHOTO);
        return message;
    }

    private static String string(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
