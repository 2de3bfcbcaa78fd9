package com.qq.reader.common.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.base.db.SDSQLiteOpenHelper;

/** Base of the small database handlers: one insert or update on a helper's database, closed afterwards. */
public class BaseDBDataHandler {
    private static final String TAG = "BaseDBDataHandler";

    /** The new row's id, or -1 on failure. */
    protected long insert(SDSQLiteOpenHelper helper, String table, ContentValues values) {
        if (helper == null) {
            return -1;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            return db.insert(table, null, values);
        } catch (Exception e) {
            Logger.e(TAG, "insert " + table + ": " + e.getMessage());
            return -1;
        } finally {
            helper.close();
        }
    }

    /** The number of rows changed, or -1 on failure. Empty values change nothing. */
    protected int update(SDSQLiteOpenHelper helper, String table, ContentValues values, String where) {
        if (helper == null || values == null || values.size() == 0) {
            return 0;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            return db.update(table, values, where, null);
        } catch (Exception e) {
            Logger.e(TAG, "update " + table + ": " + e.getMessage());
            return -1;
        } finally {
            helper.close();
        }
    }
}
