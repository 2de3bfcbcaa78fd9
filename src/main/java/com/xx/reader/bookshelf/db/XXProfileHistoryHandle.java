/*
 * Stores reading-history records in an SQLite file at a fixed path, in a table whose name is built
 * from the login state when the singleton is constructed. Each operation gets a database from the
 * shared helper, does its work inside a transaction, logs failures instead of throwing, and closes
 * the helper in a finally block. A trigger created with the table keeps the row count capped at
 * 500 by dropping the oldest browse time. reset must be called after the login state changes: it
 * rebuilds the singleton, creates the new table, and moves rows from ORIGINAL_TABLE_NAME into it.
 */
package com.xx.reader.bookshelf.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.bookshelf.model.RecordBean;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读历史记录表，登录后表名带上用户标识
 */
public class XXProfileHistoryHandle {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile XXProfileHistoryHandle instance;
    /**
     * Static and replaced by every constructor call, so after reset all callers share the helper
     * built for the newest instance.
     */
    private static SDSQLiteOpenHelper dbHelper;
    /**
     * Fixed at construction, so a later login or logout keeps using the old table until reset
     * builds a new instance.
     */
    private final String tableName;
    private final String triggerName;

    /**
     * Passed to the helper as the schema version; onUpgrade is empty, so raising it alters no
     * existing table.
     */
    public static int dbVersion = 1;

    private XXProfileHistoryHandle() {
        // For example, user id 123 gives the table "profile_history_123" and the trigger
        // "profile_history_trigger_123".
        tableName = "profile_history_" + getTableSuffix();
        triggerName = "profile_history_trigger_" + getTableSuffix();
        dbHelper = new SDDatabaseHelper(Constant.profileHistoryDbPath, null, dbVersion);
    }

    /**
     * getInstance locks on the same class monitor as reset, so it cannot build a second instance
     * while reset has instance set to null.
     */
    public static XXProfileHistoryHandle getInstance() {
        if (instance == null) {
            synchronized (XXProfileHistoryHandle.class) {
                if (instance == null) {
                    instance = new XXProfileHistoryHandle();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "XXProfileHistoryHandle";

    private String getTableSuffix() {
        if (LoginManager.isLogin()) {
            return LoginConfig.getUserId();
        } else {
            return "";
        }
    }

    /**
     * 重新创建实例并建表；若当前表不是未登录时的表，则把未登录表中的记录迁移过来后清空未登录表
     */
    public static void reset() {
        // The class lock is held for the whole swap and migration; a thread that saw null in
        // getInstance waits here and then finds the new instance.
        synchronized (XXProfileHistoryHandle.class) {
            instance = null;
            XXProfileHistoryHandle tempInstance = getInstance();
            try {
                SQLiteDatabase newSqLiteDatabase = tempInstance.dbHelper.getWritableDatabase();
                // Both statements use "if not exists", so this is harmless when the table already
                // exists, and it ensures the target table exists before records are copied into
                // it.
                tempInstance.createTable(newSqLiteDatabase);
                tempInstance.dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the current table is the migration source itself, there is nothing to move.
            if (XXProfileHistoryHandle.ORIGINAL_TABLE_NAME.equals(tempInstance.tableName)) {
                return;
            }
            List<RecordBean> besides = tempInstance.queryRecords(XXProfileHistoryHandle.ORIGINAL_TABLE_NAME);
            for (RecordBean recordBean : besides) {
                // Passing false keeps each record's stored browse time instead of stamping the
                // current time; replace overwrites any user row with the same book id.
                tempInstance.addRecord(recordBean, false);
            }
            // The source table is emptied after copying so the next reset does not move the same
            // rows again.
            tempInstance.clearAll();
        }
    }

    /**
     * Source table for the migration in reset; clearAll always empties this table, whatever the
     * current tableName is.
     */
    private static final String ORIGINAL_TABLE_NAME = "profile_history_";

    private synchronized void clearAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    db.delete(ORIGINAL_TABLE_NAME, null, null);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(TAG, "clearProfileHistoryDeviceRecord error: " + e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "clearProfileHistoryDeviceRecord getWritableDatabase error: " + e.getMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Joins ids into an SQL list: [3, 7, 9] becomes "(3,7,9)".
     */
    private String buildIdList(List<Long> idList) {
        StringBuilder idsStr = new StringBuilder("(");
        for (int index = 0; index < idList.size(); index++) {
            idsStr.append(idList.get(index));
            if (index != idList.size() - 1) {
                idsStr.append(",");
            }
        }
        idsStr.append(")");
        return idsStr.toString();
    }

    /**
     * The trigger runs after each insert and, when the table then holds more than 500 rows,
     * deletes one row with the smallest browse time. Rows saved with the default time of 0 are
     * removed first. A replace of an existing id leaves the count unchanged, so nothing is
     * deleted.
     */
    private void createTable(SQLiteDatabase database) {
        database.execSQL("create table if not exists " + tableName + " " +
                "(_id long not null primary key," +
                "profile_history_title text," +
                "profile_history_author text," +
                "profile_history_chapter_name text," +
                "profile_history_chapter_id integer," +
                "profile_history_browse_time long default 0)");
        database.execSQL("create trigger if not exists " + triggerName + " after insert on " + tableName +
                " " + "when (select count(*) from " + tableName + ") > 500 " +
                "begin " + "delete from " + tableName + " where _id = (select _id from " + tableName +
                " order by profile_history_browse_time limit 1); " + "end");
    }

    /**
     * The table name is a parameter so reset can read the source table while this instance points
     * at the user table. Rows come back newest first; on an error the list holds whatever was read
     * so far and is never null.
     */
    private synchronized List<RecordBean> queryRecords(String tableName) {
        List<RecordBean> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null) {
                try {
                    cursor = db.rawQuery("select * from " + tableName + " order by profile_history_browse_time desc",
                            null);
                    if (cursor.moveToFirst()) {
                        do {
                            RecordBean info = new RecordBean();
                            // The book id is stored as _id, the primary key.
                            info.setCbid(cursor.getLong(cursor.getColumnIndex("_id")));
                            info.setTitle(cursor.getString(cursor.getColumnIndex("profile_history_title")));
                            info.setAuthor(cursor.getString(cursor.getColumnIndex("profile_history_author")));
                            info.setChapterName(cursor.getString(cursor.getColumnIndex("profile_history_chapter_name")));
                            info.setChapterId(cursor.getInt(cursor.getColumnIndex("profile_history_chapter_id")));
                            info.setBrowseTime(cursor.getLong(cursor.getColumnIndex("profile_history_browse_time")));
                            records.add(info);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "queryProfileHistoryRecord error: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryProfileHistoryRecord getReadableDatabase error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return records;
    }

    /**
     * Writes one record into the current table and returns true only when the row was stored.
     */
    public synchronized boolean addRecord(RecordBean bean,boolean isSaveCurrentBrowseTime) {
        boolean isSucc = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("_id", bean.getCbid());
                    values.put("profile_history_title", bean.getTitle());
                    values.put("profile_history_author", bean.getAuthor());
                    values.put("profile_history_chapter_name", bean.getChapterName());
                    values.put("profile_history_chapter_id", bean.getChapterId());
                    // true stamps the current time; false keeps the bean's browse time, or uses 0
                    // when it is null.
                    values.put("profile_history_browse_time", isSaveCurrentBrowseTime ? System.currentTimeMillis() :
                            bean.getBrowseTime() == null ? 0 : bean.getBrowseTime());
                    // replace conflicts on the _id primary key, so saving the same book again
                    // replaces its old row; the table holds at most one row per book.
                    long bid = db.replace(tableName, null, values);
                    isSucc = bid != -1L;
                    // The transaction is committed only when replace returned a row id; otherwise
                    // endTransaction rolls it back.
                    if (isSucc) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "addProfileHistoryRecord error: " + e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "addProfileHistoryRecord getWritableDatabase error: " + e.getMessage());
        } finally {
            dbHelper.close();
        }
        return isSucc;
    }

    /**
     * Returns true unless an exception was caught; ids not present in the table are simply not
     * matched.
     */
    public synchronized boolean batchDelete(List<Long> delIds) {
        boolean isSucc = true;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    db.execSQL(
                            "delete from " + tableName + " where _id " + "in " + buildIdList(delIds));
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    isSucc = false;
                    Log.e(TAG, "batchDeleteProfileHistoryRecord error: " + e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            isSucc = false;
            Log.e(TAG, "batchDeleteProfileHistoryRecord getWritableDatabase error: " + e.getMessage());
        } finally {
            dbHelper.close();
        }
        return isSucc;
    }

    public List<RecordBean> getRecords() {
        return queryRecords(tableName);
    }

    /**
     * Non-static inner class, so onCreate builds the table and trigger named for this instance.
     */
    private class SDDatabaseHelper extends SDSQLiteOpenHelper {
        public SDDatabaseHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
            super(path, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        /**
         * Empty, so a version change leaves existing tables and data as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
