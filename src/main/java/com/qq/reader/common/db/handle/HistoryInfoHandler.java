package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.List;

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

    /** One thing the user opened: its kind, content (id or address), title and when. */
    public static class HistoryInfoData {
        public int type;
        public String content;
        public String title;
        public long time;
    }

    /** The whole history, the latest first. */
    public synchronized List<HistoryInfoData> getAllHistory() {
        List<HistoryInfoData> list = new ArrayList<HistoryInfoData>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(TABLE, new String[]{"type", "content", "title", "time"}, null, null, null, null, "time desc");
            while (cursor.moveToNext()) {
                HistoryInfoData data = new HistoryInfoData();
                data.type = cursor.getInt(0);
                data.content = cursor.getString(1);
                data.title = cursor.getString(2);
                data.time = cursor.getLong(3);
                list.add(data);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAllHistory " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return list;
    }

    /** Forgets one entry. */
    public synchronized boolean deleteHistory(int type, String content) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            return db.delete(TABLE, "type = ? and content = ?", new String[]{String.valueOf(type), content}) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "deleteHistory " + e);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /** Forgets the whole history. */
    public synchronized boolean clearAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(TABLE, null, null);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "clearAll " + e);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /** Closes the history database (it opens again on the next call). */
    public synchronized void close() {
        dbHelper.close();
    }
}
