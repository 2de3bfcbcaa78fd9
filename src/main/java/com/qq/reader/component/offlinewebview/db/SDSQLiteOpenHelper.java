package com.qq.reader.component.offlinewebview.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Path-based open helper of the reader's own databases (bookmarks, marks, progress, ...):
 * the app's SDSQLiteOpenHelper plus getDatabase(), which opens the file for writing.
 */
public abstract class SDSQLiteOpenHelper extends com.xx.reader.base.db.SDSQLiteOpenHelper {

    public SDSQLiteOpenHelper(String filepath, SQLiteDatabase.CursorFactory factory, int version) {
        super(filepath, factory, version);
    }

    public synchronized SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }
}
