package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.common.Constant;

/**
 * The online browse history (Constant.onlineHistoryDbPath): what the user opened, by kind (0 a
 * book, 2 and 5 a web page, 4 a book list) and content (the book or book list id, or the address),
 * with its title and the time it was opened. Opening the same thing again moves it to now.
 */
public class HistoryInfoHandler {
    private static final String TAG = "HistoryInfoHandler";
    private static final String TABLE = "history";
    private static final int DB_VERSION = 1;

    private static volatile HistoryInfoHandler instance;
    private final SDSQLiteOpenHelper dbHelper;

    public static HistoryInfoHandler getInstance() {
        if (instance == null) {
            synchronized (HistoryInfoHandler.class) {
                if (instance == null) {
                    instance = new HistoryInfoHandler();
                }
            }
        }
        return instance;
    }

    private HistoryInfoHandler() {
        dbHelper = new SDSQLiteOpenHelper(Constant.onlineHistoryDbPath, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                        + " type integer not null, content text not null, title text, time long,"
                        + " unique (type, content) on conflict replace)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Records that the user opened content (of the kind type, titled title) now. */
    public synchronized boolean addHistory(int type, String content, String title) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("content", content);
            values.put("title", title);
            values.put("time", System.currentTimeMillis());
            return db.insert(TABLE, null, values) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "addHistory " + e);
            return false;
        } finally {
            dbHelper.close();
        }
    }
}
