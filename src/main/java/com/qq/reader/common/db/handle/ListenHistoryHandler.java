package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.common.Constant;

/**
 * What the user listened to, as the audio player leaves it: a recording (by its kind and audio book
 * id) or a book read aloud (kind 1, by its book id, with the recording of the same book if there is
 * one), with its title and the time. Listening to the same thing again moves it to now.
 */
public class ListenHistoryHandler {
    private static final String TAG = "ListenHistoryHandler";
    private static final String TABLE = "listen_history";
    /** The kind of a book read aloud; a recording's kind is the caller's. */
    private static final int TYPE_TTS = 1;

    private static volatile ListenHistoryHandler instance;
    private final SDSQLiteOpenHelper dbHelper;

    public static ListenHistoryHandler getInstance() {
        if (instance == null) {
            synchronized (ListenHistoryHandler.class) {
                if (instance == null) {
                    instance = new ListenHistoryHandler();
                }
            }
        }
        return instance;
    }

    private ListenHistoryHandler() {
        dbHelper = new SDSQLiteOpenHelper(Constant.onlineHistoryDbPath.replace("history.db", "listenhistory.db"), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                        + " type integer not null, id text not null, title text, real_id text, time long,"
                        + " unique (type, id) on conflict replace)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public boolean saveRealHistory(int type, String id, String title) {
        return save(type, id, title, id);
    }

    public boolean saveTtsHistory(String id, String title, String realId) {
        return save(TYPE_TTS, id, title, realId);
    }

    private synchronized boolean save(int type, String id, String title, String realId) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("id", id);
            values.put("title", title);
            values.put("real_id", realId);
            values.put("time", System.currentTimeMillis());
            return dbHelper.getWritableDatabase().insert(TABLE, null, values) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "save " + e);
            return false;
        } finally {
            dbHelper.close();
        }
    }
}
