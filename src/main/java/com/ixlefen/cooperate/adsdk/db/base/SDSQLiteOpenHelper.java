/*
 * Abstract database helper that leaves onConfigure empty and logs each SQLiteException from
 * opening a writable database before rethrowing it; subclasses still supply onCreate and
 * onUpgrade.
 */
package com.ixlefen.cooperate.adsdk.db.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixlefen.cooperate.adsdk.log.AdLog;

public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

    public SDSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
    }

    @Override
    protected void onConfigure(SQLiteDatabase db) {

    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() throws SQLiteException{
        try{
            return super.getWritableDatabase();
        }catch (SQLiteException e) {
            // Open, create and upgrade failures arrive here already wrapped as SQLiteException by
            // the base method.
            AdLog.error("YWAD.SDSQLiteOpenHelper", "SQLiteException:" + e.toString());
            throw e;
        }
    }
}
