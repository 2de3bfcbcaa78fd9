/*
 * Each saveReadChapter call queues a ReaderDBTask that runs the synchronized save. The save
 * upserts one row per book, keyed on the unique book_id, and stamps it with the current time. It
 * closes the helper after every write. On success the task posts MSG_READ_CHAPTER_SAVED with obj
 * set to the book id. The table is created on demand whenever the database is created, upgraded or
 * opened.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.common.Constant;

/**
 * The last chapter read of each online book (table "read_record" of Constant.recordDbPath): the
 * book's name, the chapter id and its uuid, whether it was read aloud, and when. Written off the
 * main thread; the screen's handler gets MSG_READ_CHAPTER_SAVED (arg1 the chapter id) once saved.
 */
public class ReadRecordHandler {
    /**
     * Message what; obj carries the book id alongside arg1.
     */
    public static final int MSG_READ_CHAPTER_SAVED = 21301;
    private static final String TAG = "ReadRecordHandler";
    private static final String TABLE = "read_record";
    private static final int DB_VERSION = 1;
    private static volatile ReadRecordHandler instance;
    private final SDSQLiteOpenHelper dbHelper;

    public static ReadRecordHandler getInstance() {
        if (instance == null) {
            synchronized (ReadRecordHandler.class) {
                if (instance == null) {
                    instance = new ReadRecordHandler();
                }
            }
        }
        return instance;
    }

    private ReadRecordHandler() {
        // Every callback runs the same "create if not exists" statement, so repeating it is
        // harmless. Running it in onOpen adds the table to a file that already exists at version 1
        // without it.
        dbHelper = new SDSQLiteOpenHelper(Constant.recordDbPath, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTable(db);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                createTable(db);
            }
        };
    }

    private static void createTable(SQLiteDatabase db) {
        // The unique book_id is what lets the replace in save keep a single row per book.
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + "book_id text not null unique,book_name text,chapter_id integer,chapter_uuid long,"
                + "tts integer default 0,read_time long default 0);");
    }

    public void saveReadChapter(final String bookName, final String bookId, final int chapterId,
                                final long chapterUuid, final boolean tts, final Handler handler) {
        // A null book id queues nothing, so no message is ever posted for it.
        if (bookId == null) {
            return;
        }
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                // Runs on the task thread, not the caller's, so the handler's looper receives the
                // result asynchronously.
                boolean ok = save(bookName, bookId, chapterId, chapterUuid, tts);
                // A failed write only logs and posts nothing, so the screen cannot tell a failure
                // from a write still in flight.
                if (ok && handler != null) {
                    handler.obtainMessage(MSG_READ_CHAPTER_SAVED, chapterId, 0, bookId).sendToTarget();
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent tasks do not interleave with the close in finally.
     */
    private synchronized boolean save(String bookName, String bookId, int chapterId, long chapterUuid, boolean tts) {
        try {
            ContentValues v = new ContentValues();
            v.put("book_id", bookId);
            v.put("book_name", bookName);
            v.put("chapter_id", chapterId);
            v.put("chapter_uuid", chapterUuid);
            v.put("tts", tts ? 1 : 0);
            v.put("read_time", System.currentTimeMillis());
            // On a duplicate book_id, REPLACE deletes the old row and inserts a new one with a new
            // _id. The result is -1 on failure.
            return dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "saveReadChapter: " + e);
            return false;
        } finally {
            dbHelper.close();
        }
    }
}
