/*
 * Abstract path-based database helper whose open methods are synchronized on the instance, so
 * readable and writable opens never overlap. A failed writable open is sent to the crash reporter
 * and the database error log, then rethrown unchanged, so callers still see the exception. The
 * configure and open hooks are overridden as no-ops.
 */
package com.qq.reader.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qq.reader.common.monitor.DatabaseErrorLog;
import com.qq.reader.common.monitor.app.CrashHandler;
import com.xx.reader.base.db.SQLiteOpenHelper;

public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper {

    public SDSQLiteOpenHelper(String path,
			    SQLiteDatabase.CursorFactory factory, int version) {
		super(path, factory, version);
	}

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
       return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() throws SQLiteException {
        try {
            return super.getWritableDatabase();
        }catch (SQLiteException e) {
            CrashHandler.reportException(e);
            DatabaseErrorLog.getInstance().logError(e);
            throw e;
        }

    }
    
    @Override
    protected void onConfigure(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    protected void onOpen(SQLiteDatabase sqLiteDatabase) {
    }
}
