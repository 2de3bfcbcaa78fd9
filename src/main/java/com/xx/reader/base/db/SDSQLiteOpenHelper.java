/*
 * Opens a database at a caller-given file path through the SQLiteOpenHelper in this package, with
 * empty onOpen and onConfigure hooks so nothing extra runs on open.
 */
package com.xx.reader.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {
    public SDSQLiteOpenHelper(String filepath, SQLiteDatabase.CursorFactory factory,
                              int version) {
        super(filepath, factory, version);
    }

    @Override
    protected void onOpen(SQLiteDatabase db) {
    }

    @Override
    protected void onConfigure(SQLiteDatabase db) {
    }

    /**
     * Both getters are synchronized on the helper, so threads open the database one at a time; the
     * readable getter rethrows any SQLiteException unchanged.
     */
    @Override
    @SuppressWarnings("deprecation")
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    @SuppressWarnings("deprecation")
    public synchronized SQLiteDatabase getReadableDatabase()
            throws SQLiteException {
        try {
            return super.getReadableDatabase();
        } catch (SQLiteException e) {
            throw e;
        }
    }
}
