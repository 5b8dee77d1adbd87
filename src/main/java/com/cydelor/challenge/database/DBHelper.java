/*
 * Holds one process-wide SQLiteOpenHelper behind a lazily created singleton. connectDB builds it
 * once with the application context, and later calls change nothing, even with another name. The
 * tables are created by onCreate the first time getDatabase asks for the writable database. The
 * column names are package-level, so both history utils build their queries and ContentValues from
 * the same constants.
 */
package com.cydelor.challenge.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database: every message of each chat (MessageHistoryUtil) and the latest message of
 * each chat (LatestMessageHistoryUtil), both keyed by my uid and the partner's uid. connectDB opens
 * it once; until then the history utils read nothing and write nothing.
 */
public class DBHelper {

    static final String TABLE_MESSAGE = "message_history";
    static final String TABLE_LATEST = "latest_message";

    static final String COL_MY_UID = "my_uid";
    static final String COL_OTHER_UID = "other_uid";
    static final String COL_MSG_ID = "msg_id";
    static final String COL_FROM_UID = "from_uid";
    static final String COL_TO_UID = "to_uid";
    static final String COL_SEND_TIME = "send_time";
    static final String COL_TYPE = "type";
    static final String COL_MSG_TYPE = "msg_type";
    static final String COL_IS_READ = "is_read";
    static final String COL_BODY = "body";
    static final String COL_IMAGE_URL = "image_url";
    static final String COL_BIG_PHOTO = "big_photo";

    private static final int VERSION = 1;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DBHelper sInstance;

    private SQLiteOpenHelper mOpenHelper;

    public static DBHelper getInstance() {
        if (sInstance == null) {
            synchronized (DBHelper.class) {
                if (sInstance == null) {
                    sInstance = new DBHelper();
                }
            }
        }
        return sInstance;
    }

    private DBHelper() {
    }

    public synchronized void connectDB(Context context, String name) {
        if (mOpenHelper != null) {
            return;
        }
        // The application context is kept so the helper does not hold on to the activity or
        // service that connected it. onUpgrade runs only when VERSION exceeds the version stored
        // in the file.
        mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String columns = COL_MY_UID + " TEXT NOT NULL, " + COL_OTHER_UID + " TEXT NOT NULL, "
                        + COL_MSG_ID + " TEXT, " + COL_FROM_UID + " TEXT, " + COL_TO_UID + " TEXT, "
                        + COL_SEND_TIME + " INTEGER, " + COL_TYPE + " INTEGER, " + COL_MSG_TYPE + " INTEGER, "
                        + COL_IS_READ + " INTEGER, " + COL_BODY + " TEXT, " + COL_IMAGE_URL + " TEXT, "
                        + COL_BIG_PHOTO + " TEXT";
                // Both tables share the same message columns, so toValues and fromCursor serve
                // both. Only message_history has the autoincrement _id used for row updates and as
                // the tie-breaker in ordering.
                db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + columns + ")");
                // The index covers the chat key plus send time, which is what the history queries
                // filter on and sort by.
                db.execSQL("CREATE INDEX idx_message_chat ON " + TABLE_MESSAGE + " ("
                        + COL_MY_UID + ", " + COL_OTHER_UID + ", " + COL_SEND_TIME + ")");
                // The composite primary key allows one row per chat, so an insert with
                // CONFLICT_REPLACE overwrites the previous latest message.
                db.execSQL("CREATE TABLE " + TABLE_LATEST + " (" + columns + ", PRIMARY KEY ("
                        + COL_MY_UID + ", " + COL_OTHER_UID + "))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * null until connectDB ran.
     */
    synchronized SQLiteDatabase getDatabase() {
        return mOpenHelper == null ? null : mOpenHelper.getWritableDatabase();
    }
}
