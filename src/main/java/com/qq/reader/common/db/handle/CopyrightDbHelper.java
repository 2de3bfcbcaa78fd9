/*
 * Keeps, for each book id, whether it may be read aloud, in a table of the shared record database
 * that is created on demand. One lazily built instance owns an open helper whose callbacks make
 * sure the table exists. isTtsAllowed opens the database, reads the row and closes the helper
 * again, so each call stands alone.
 */
package com.qq.reader.common.db.handle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.common.Constant;

/**
 * The copyright limits of books (table "copyright" of Constant.recordDbPath): a book with a row
 * whose tts_allowed is 0 may not be read aloud. Books without a row have no limit.
 */
public class CopyrightDbHelper {
    private static final String TAG = "CopyrightDbHelper";
    private static final String TABLE = "copyright";
    private static final int DB_VERSION = 1;
    private static volatile CopyrightDbHelper instance;
    private final SDSQLiteOpenHelper dbHelper;

    public static CopyrightDbHelper getInstance() {
        if (instance == null) {
            synchronized (CopyrightDbHelper.class) {
                if (instance == null) {
                    instance = new CopyrightDbHelper();
                }
            }
        }
        return instance;
    }

    private CopyrightDbHelper() {
        // Other helpers open the same record database file with the same version. Creating the
        // table on create, upgrade and every open keeps it present whichever helper made the file
        // first.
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
        // The "if not exists" makes repeated calls harmless. The unique book_id allows at most one
        // row per book.
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + "book_id long not null unique,tts_allowed integer default 1);");
    }

    public synchronized boolean isTtsAllowed(Context context, long bookId) {
        Cursor c = null;
        try {
            c = dbHelper.getReadableDatabase().query(TABLE, new String[]{"tts_allowed"}, "book_id=?",
                    new String[]{String.valueOf(bookId)}, null, null, null);
            // With no row, moveToFirst is false and the result is true. A row with tts_allowed 0
            // gives false, and any other value gives true.
            return !c.moveToFirst() || c.getInt(0) != 0;
        } catch (Exception e) {
            Logger.e(TAG, "isTtsAllowed: " + e);
            // A failed query counts as no limit, so the book may be read aloud.
            return true;
        } finally {
            if (c != null) {
                c.close();
            }
            // Closing after each call means the next call opens the database again.
            dbHelper.close();
        }
    }
}
