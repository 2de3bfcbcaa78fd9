/*
 * SQLite helper for a single world_news table in a file named world_news.db under
 * Constant.baseDir. Construction is private, and the one instance is created by the holder class
 * when getInstance is first called. The schema is version 1. An upgrade drops the table and
 * rebuilds it, so stored rows are lost.
 */
package com.xx.reader.worldnews;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.Nullable;

import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;

public class WorldNewsDBHelper extends SDSQLiteOpenHelper {
    public static final String DB_NAME = Constant.baseDir + "world_news.db";

    private WorldNewsDBHelper() {
        this(DB_NAME, null, 1);
        Log.d("WorldNewsDBHelper", "DB_NAME " + DB_NAME);
    }

    private WorldNewsDBHelper(@Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // unique_id is UNIQUE with ON CONFLICT REPLACE, so inserting a row with an existing
        // unique_id deletes the old row and stores the new one instead of failing.
        db.execSQL("CREATE TABLE world_news (" +
                "_id INTEGER PRIMARY KEY," +
                "unique_id TEXT," +
                "create_time INTEGER," +
                "background TEXT," +
                "content TEXT," +
                "type INTEGER," +
                "has_shown TEXT," +
                "user_uuid TEXT," +
                "user_name TEXT," +
                "user_img TEXT," +
                "book_cbid TEXT," +
                "book_name TEXT," +
                "book_author TEXT," +
                "gift_name TEXT," +
                "gift_points INTEGER," +
                "gift_img TEXT," +
                "gift_dynamicImg TEXT," +
                "UNIQUE(unique_id) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all rows, because the table is dropped and rebuilt from the
        // version-1 schema.
        db.execSQL("DROP TABLE IF EXISTS world_news");
        onCreate(db);
    }

    public static WorldNewsDBHelper getInstance() {
        return WorldNewsDBHelper.Holder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initialises INSTANCE once, safely across threads, when Holder is first
     * used by getInstance.
     */
    static class Holder {
        static WorldNewsDBHelper INSTANCE = new WorldNewsDBHelper();
    }
}
