/*
 * One lazily created instance owns the SQLite helper for the comment-square table.
 * getBookMoreInfoMap reads every row into a map keyed by book id. updateBookMoreInfo writes one
 * full row by replacing any row with the same book id. Both methods are synchronized on the
 * instance and close the helper in finally, so each call reopens the database.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;

import java.util.HashMap;

/**
 * What the comment square keeps per shelf book (Constant.moreInfoDbPath, table "book_more_info"):
 * the comment count seen last, the new comments since, the fans club progress text and the sign-in
 * status.
 */
public class BookMoreInfoHandler {
    private static final String TAG = "BookMoreInfoHandler";
    private static final String TABLE = "book_more_info";
    private static volatile BookMoreInfoHandler instance;
    private final SDSQLiteOpenHelper dbHelper;

    public static class BookMoreInfoData {
        public long bookId;
        public int commentCount;
        public int newCommentCount;
        public String progress;
        public int signStatus;

        public BookMoreInfoData() {
        }

        public BookMoreInfoData(long bookId, int commentCount, int newCommentCount, String progress, int signStatus) {
            this.bookId = bookId;
            this.commentCount = commentCount;
            this.newCommentCount = newCommentCount;
            this.progress = progress;
            this.signStatus = signStatus;
        }
    }

    private BookMoreInfoHandler() {
        // Version 1. An upgrade only reruns createTable, which adds the table when it is missing
        // but leaves an existing table's columns as they are.
        dbHelper = new SDSQLiteOpenHelper(Constant.moreInfoDbPath, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTable(db);
            }
        };
    }

    public static BookMoreInfoHandler getInstance() {
        if (instance == null) {
            synchronized (BookMoreInfoHandler.class) {
                if (instance == null) {
                    instance = new BookMoreInfoHandler();
                }
            }
        }
        return instance;
    }

    private static void createTable(SQLiteDatabase db) {
        // book_id is the primary key, so there is one row per book. For example, storing book 42
        // twice leaves a single row holding the second values.
        db.execSQL("create table if not exists " + TABLE + " (book_id long primary key,comment_count integer default 0,"
                + "new_comment_count integer default 0,progress text,sign_status integer default 0);");
    }

    /** Every stored book's record by book id. */
    public synchronized HashMap<Long, BookMoreInfoData> getBookMoreInfoMap() {
        HashMap<Long, BookMoreInfoData> map = new HashMap<>();
        Cursor c = null;
        try {
            // All null arguments select every column and every row, in no set order.
            c = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
            while (c.moveToNext()) {
                BookMoreInfoData d = new BookMoreInfoData(c.getLong(c.getColumnIndexOrThrow("book_id")),
                        c.getInt(c.getColumnIndexOrThrow("comment_count")),
                        c.getInt(c.getColumnIndexOrThrow("new_comment_count")),
                        c.getString(c.getColumnIndexOrThrow("progress")),
                        c.getInt(c.getColumnIndexOrThrow("sign_status")));
                map.put(d.bookId, d);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getBookMoreInfoMap: " + e.getMessage());
        } finally {
            // The cursor is closed before the helper that opened its database.
            if (c != null) c.close();
            dbHelper.close();
        }
        return map;
    }

    /** Stores (or replaces) the book's record. */
    public synchronized boolean updateBookMoreInfo(String bookId, int commentCount, int newCommentCount, String progress, int signStatus) {
        try {
            ContentValues v = new ContentValues();
            // A null or non-numeric bookId such as "abc" throws here before anything is written,
            // and the catch returns false.
            v.put("book_id", Long.parseLong(bookId));
            v.put("comment_count", commentCount);
            v.put("new_comment_count", newCommentCount);
            v.put("progress", progress);
            v.put("sign_status", signStatus);
            // On a book_id clash, REPLACE drops the old row and inserts this one, so all five
            // columns take the passed values.
            dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "updateBookMoreInfo: " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }
}
