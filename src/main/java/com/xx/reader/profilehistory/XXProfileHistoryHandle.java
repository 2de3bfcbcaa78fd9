/*
 * Stores the profile page's reading history in SQLite, with one table per logged-in user id and
 * the logged-out table named just "profile_history_". The singleton fixes its table and trigger
 * names from the login state when it is built, so reset() must run after login to rebuild the
 * instance, create that user's table and move the logged-out rows into it. Each read or write
 * opens the shared helper, wraps writes in a transaction, logs failures instead of throwing, and
 * closes the helper in finally. A trigger caps each table at 500 rows by dropping the one with the
 * oldest browse time.
 */
package com.xx.reader.profilehistory;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.define.LoginConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心 浏览记录管理类
 */
public class XXProfileHistoryHandle {
    /**
     * Passed to the helper as the schema version; onUpgrade does nothing, so raising it alters no
     * existing table.
     */
    public static int dbVersion = 1;
    /**
     * Static and reassigned by each new instance's constructor, so reset() and every query use the
     * helper built for the latest instance.
     */
    private static SDSQLiteOpenHelper dbHelper;

    /**
     * 个人中心 浏览记录 表名
     */
    private final String tableName = "profile_history_" + getUserKey();

    /**
     * Both names take the user key at construction, so they stay on the previous account until
     * reset() replaces the instance.
     */
    private final String triggerName = "profile_history_trigger_" + getUserKey();

    /**
     * Volatile so the double-checked locking in getInstance() never hands another thread a partly
     * built instance.
     */
    private static volatile XXProfileHistoryHandle instance = null;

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

    /**
     * 获取当前登录用户ID
     */
    private String getUserKey() {
        // Logged out yields an empty key, so the table name falls back to the shared logged-out
        // table.
        if (LoginManager.isLoggedIn()) {
            return LoginConfig.getLoginUin();
        }
        return "";
    }

    /**
     * Rebuilds the singleton under the class lock so table names follow the current login, then
     * creates the new table and, for a logged-in user, copies every logged-out record across
     * before emptying the logged-out table.
     */
    public static void reset() {
        synchronized (XXProfileHistoryHandle.class) {
            instance = null;
            XXProfileHistoryHandle instance = getInstance();
            //登录后 再次创建表
            try {
                // Called directly because onCreate runs only when the database file is first made;
                // an existing database would otherwise lack this user's table.
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                instance.createTable(database);
                dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //未登录时 无需迁移数据
            if ("profile_history_".equals(instance.tableName)) {
                return;
            }
            //将未登录前产生的数据迁移到当前登录账号
            List<RecordBean> bookmarkRecords = instance.queryRecords("profile_history_");
            for (RecordBean item : bookmarkRecords) {
                // isNow false keeps each record's stored browse time, so migrated rows keep their
                // order and the 500-row trim still drops the oldest.
                instance.addRecord(item, false);
            }
            //清空未登录前产生的数据
            instance.clearRecords();
        }
    }

    /**
     * Inner class, so onCreate uses the enclosing instance's table and trigger names.
     */
    private class SDDatabaseHelper extends SDSQLiteOpenHelper {

        public SDDatabaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            //创建表
            createTable(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }

    private XXProfileHistoryHandle() {
        dbHelper = new SDDatabaseHelper(Constant.profileHistoryDbPath, null, dbVersion);
    }

    /**
     * 创建 个人中心 浏览记录 表
     * _id：书ID
     * profile_history_title：书名
     * profile_history_author：作者
     * profile_history_chapter_name：浏览章节名称
     * profile_history_chapter_id：浏览章节ID
     * profile_history_browse_time: 浏览时间
     */
    private void createTable(SQLiteDatabase database) {
        // _id is the book id and primary key, so a book has at most one row. The trigger runs
        // after each insert: adding a 501st distinct book makes the count 501, so the row with the
        // smallest browse time is deleted, leaving 500.
        database.execSQL("create table if not exists " + tableName
                + " (" + "_id" + " long not null primary key,"
                + "profile_history_title" + " text,"
                + "profile_history_author" + " text,"
                + "profile_history_chapter_name" + " text,"
                + "profile_history_chapter_id" + " integer,"
                + "profile_history_browse_time" + " long default 0)");
        //创建触发器：插入数据时，总行数大于500条，删除浏览时间最早的一条
        database.execSQL("create trigger if not exists " + triggerName + " after insert on " + tableName
                + " when (select count(*) from " + tableName + ") > 500 begin delete from " + tableName
                + " where _id = (select _id from " + tableName
                + " order by profile_history_browse_time limit 1); end");
    }

    /**
     * 批量删除个人中心浏览记录
     */
    public synchronized boolean batchDeleteRecords(List<Long> bookIdList) {
        // Starts true and turns false on any exception, so the caller learns only whether the
        // whole batch committed.
        boolean res = true;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase != null) {
                sqLiteDatabase.beginTransaction();
                try {
                    // Ids are placed into the SQL text through joinIds; ids [3, 7] give "delete
                    // from ... where _id in (3,7)".
                    sqLiteDatabase.execSQL("delete from " + tableName + " where _id in " + joinIds(bookIdList));
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    res = false;
                    Log.e("XXProfileHistoryHandle", "batchDeleteProfileHistoryRecord error: " + e.getMessage());
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        } catch (Exception e) {
            Log.e("XXProfileHistoryHandle", "batchDeleteProfileHistoryRecord getWritableDatabase error: " + e.getMessage());
            res = false;
        } finally {
            dbHelper.close();
        }
        return res;
    }

    /**
     * 添加浏览记录
     *
     * @param bookRecord 浏览记录
     * @param isNow      是否按当前时间
     */
    public synchronized boolean addRecord(RecordBean bookRecord, boolean isNow) {
        boolean res = false;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase != null) {
                sqLiteDatabase.beginTransaction();
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", bookRecord.getCbid());
                    cv.put("profile_history_title", bookRecord.getTitle());
                    cv.put("profile_history_author", bookRecord.getAuthor());
                    cv.put("profile_history_chapter_name", bookRecord.getChapterName());
                    cv.put("profile_history_chapter_id", bookRecord.getChapterId());
                    // isNow true stores the current epoch millis; isNow false with a null browse
                    // time stores 0, which sorts last in getRecords and is the first the trigger
                    // trims.
                    cv.put("profile_history_browse_time", isNow ? System.currentTimeMillis()
                            : bookRecord.getBrowseTime() != null ? bookRecord.getBrowseTime() : 0);
                    // replace inserts or overwrites by _id; overwriting leaves the row count
                    // unchanged, so the trim only fires when a new book is added.
                    long rowId = sqLiteDatabase.replace(tableName, null, cv);
                    // replace reports failure as -1 rather than throwing, so the transaction
                    // commits only when a row id comes back.
                    res = rowId != -1;

                    if (res) {
                        sqLiteDatabase.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    Log.e("XXProfileHistoryHandle", "addProfileHistoryRecord error: " + e.getMessage());
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        } catch (Exception e) {
            Log.e("XXProfileHistoryHandle", "addProfileHistoryRecord getWritableDatabase error: " + e.getMessage());
        } finally {
            dbHelper.close();
        }
        return res;
    }

    /**
     * Reads the table of the account this instance was built for.
     */
    public List<RecordBean> getRecords() {
        return queryRecords(tableName);
    }

    /**
     * 查询浏览历史记录
     *
     * @param table 表名
     * @return 浏览历史记录
     */
    private synchronized List<RecordBean> queryRecords(String table) {
        Cursor cursor = null;
        List<RecordBean> records = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            if (sqLiteDatabase != null) {
                try {
                    // Newest first, so index 0 is the most recently browsed book.
                    cursor = sqLiteDatabase.rawQuery("select * from " + table + " order by profile_history_browse_time desc", null);
                    if (cursor.moveToFirst()) {
                        do {
                            RecordBean item = new RecordBean();
                            item.setCbid(cursor.getLong(cursor.getColumnIndex("_id")));
                            item.setTitle(cursor.getString(cursor.getColumnIndex("profile_history_title")));
                            item.setAuthor(cursor.getString(cursor.getColumnIndex("profile_history_author")));
                            item.setChapterName(cursor.getString(cursor.getColumnIndex("profile_history_chapter_name")));
                            item.setChapterId(cursor.getInt(cursor.getColumnIndex("profile_history_chapter_id")));
                            item.setBrowseTime(cursor.getLong(cursor.getColumnIndex("profile_history_browse_time")));
                            records.add(item);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // Rows read before the failure stay in the list, so the caller may get a
                    // partial list rather than an exception.
                    Log.e("XXProfileHistoryHandle", "queryProfileHistoryRecord error: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("XXProfileHistoryHandle", "queryProfileHistoryRecord getReadableDatabase error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return records;
    }

    /**
     * 清空未登录时的浏览记录
     */
    private synchronized void clearRecords() {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            if (sqLiteDatabase != null) {
                sqLiteDatabase.beginTransaction();
                try {
                    // Targets the logged-out table rather than tableName; reset() calls this only
                    // after copying those rows.
                    sqLiteDatabase.delete("profile_history_", null, null);
                    sqLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("XXProfileHistoryHandle", "clearProfileHistoryDeviceRecord error: " + e.getMessage());
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        } catch (Exception e) {
            Log.e("XXProfileHistoryHandle", "clearProfileHistoryDeviceRecord getWritableDatabase error: " + e.getMessage());
        } finally {
            dbHelper.close();
        }
    }

    /**
     * 拼接待删除的浏览记录id
     */
    private String joinIds(List<Long> bookIdList) {
        // Example: [3, 7] yields "(3,7)"; the closing parenthesis is appended only after the last
        // element.
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i = 0; i < bookIdList.size(); i++) {
            sb.append(bookIdList.get(i));
            sb.append(i != bookIdList.size() - 1 ? "," : ")");
        }
        return sb.toString();
    }
}
