/*
 * Caches recommend-feed cards in one SQLite table of autoincrement _id, item_id and item_data,
 * behind a lazily built singleton that an account switch discards. Each public operation is
 * synchronized, calls createTable first, opens the helper's writable database and closes the
 * helper before returning. A higher _id marks a later insert. Reads order by _id descending to
 * return the newest first, and saves walk lists from the back so the first item gets the highest
 * _id. Trimming keeps the newest 100 rows.
 */
package com.qq.reader.module.feed.subtab.recommend.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.module.feed.subtab.recommend.model.FeedRecommendInforFlow;

import java.util.ArrayList;

public class FeedRecommendDBManager extends BaseAccountSwitch {
    protected SDSQLiteOpenHelper dbHelper = null;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     * onAccountSwitch nulls it under the same class lock.
     */
    static protected volatile FeedRecommendDBManager ourInstance = null;
    protected String tableName;

    static public FeedRecommendDBManager getInstance() {
        if (ourInstance == null) {
            synchronized (FeedRecommendDBManager.class) {
                if (ourInstance == null) {
                    ourInstance = new FeedRecommendDBManager();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Dropping the instance makes the next getInstance build a new manager with its own dbHelper;
     * the old instance keeps using its helper.
     */
    @Override
    public void onAccountSwitch() {
        synchronized (FeedRecommendDBManager.class) {
            ourInstance = null;
        }
    }

    /**
     * onCreate delegates to createTable. onUpgrade passes the old version to upgradeTable.
     */
    public class SDDatabaseHelper extends SDSQLiteOpenHelper {
        public SDDatabaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            FeedRecommendDBManager.this.createTable();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            FeedRecommendDBManager.this.upgradeTable(db, oldVersion);
        }
    }

    protected FeedRecommendDBManager() {
        this.tableName = null;
        // The table name is fixed here and concatenated into every SQL string below, while item
        // ids are passed as bound arguments.
        this.tableName = "feed_recommend";
        dbHelper = new SDDatabaseHelper(Constant.feedRecommendDbPath, null, 1);
    }

    /**
     * Safe to repeat because of "if not exists", which is why each operation calls it first. It
     * closes the helper afterward on every path. An Exception is logged and swallowed, and any
     * other Throwable is rethrown after closing.
     */
    protected void createTable() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            if (database != null) {
                database.execSQL("create table if not exists " + this.tableName + " (_id integer primary key autoincrement,item_id text not null,item_data text not null);");
            }
            if (database != null) {
                dbHelper.close();
            }
        } catch (Exception e) {
            Log.error("DB", "createTable with exception : " + e.getMessage());
            if (database != null) {
                dbHelper.close();
            }
        } catch (Throwable th) {
            if (database != null) {
                dbHelper.close();
            }
            throw th;
        }
    }

    /**
     * Deletes every row but keeps the table. It returns false only when an Exception was caught
     * and logged.
     */
    public synchronized boolean clearCache() {
        boolean cleared;
        try {
            createTable();
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.execSQL("delete from " + this.tableName);
            cleared = true;
            dbHelper.close();
        } catch (Exception e) {
            Log.error("DB", "delFindPageCache with exception : " + e.getMessage());
            cleared = false;
            dbHelper.close();
        } catch (Throwable th) {
            dbHelper.close();
            throw th;
        }
        return cleared;
    }

    public synchronized boolean trimOldCards() {
        boolean trimmed;
        try {
            createTable();
            // Worked example: with 130 rows, the inner select lists ids newest first and skips
            // 100, so the 30 oldest rows are deleted. With 100 or fewer rows the count check is
            // false and nothing is deleted.
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Keep only the newest 100 rows
            database.execSQL("delete from " + this.tableName + " where (select count(_id) from " + this.tableName + " ) > 100 and _id in (select _id from " + this.tableName + " order by _id desc limit (select count(_id) from " + this.tableName + ") offset 100) ");
            trimmed = true;
            dbHelper.close();
        } catch (Exception e) {
            Log.error("DB", "delFindPageCache with exception : " + e.getMessage());
            trimmed = false;
            dbHelper.close();
        } catch (Throwable th) {
            dbHelper.close();
            throw th;
        }
        return trimmed;
    }

    /**
     * With latest true, returns up to limit of the newest rows. Otherwise it returns up to limit
     * rows older than the row whose item_id is itemId, newest first, for paging down; if no row
     * has that item_id, the subquery yields NULL and no row matches. Each row's _id becomes the
     * item's position. On an Exception the rows read so far are returned, which may be none.
     */
    public synchronized ArrayList<FeedRecommendInforFlow> queryCards(boolean latest, String itemId, int limit) {
        ArrayList<FeedRecommendInforFlow> arrayList = new ArrayList<>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            createTable();
            database = dbHelper.getWritableDatabase();
            if (!latest) {
                cursor = database.rawQuery("select * from " + this.tableName + " where _id < (select _id from " + this.tableName + " where item_id = ? ) order by _id desc limit ?", new String[]{"" + itemId, "" + limit});
            } else {
                cursor = database.query(this.tableName, new String[]{"_id", "item_id", "item_data"}, null, null, null, null, "_id DESC", "" + limit);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FeedRecommendInforFlow feedRecommendInforFlow = new FeedRecommendInforFlow();
                        feedRecommendInforFlow.setPosition(cursor.getInt(0));
                        feedRecommendInforFlow.setCardId(cursor.getString(1));
                        feedRecommendInforFlow.setDataSource(cursor.getString(2));
                        arrayList.add(feedRecommendInforFlow);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown. The finally block closes the cursor before the
            // helper and ignores any failure while closing the helper.
            Log.error("DB", "getFindPageCache with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                try {
                    dbHelper.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    // Rewrites the whole table with the given card inserted at position
    public synchronized void saveCardAt(int position, FeedRecommendInforFlow feedRecommendInforFlow) {
        // The cached cards are loaded newest first. The new card goes in at position only when
        // position is below the row count; otherwise it is dropped and the table is rewritten
        // unchanged.
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            createTable();
            database = dbHelper.getWritableDatabase();
            cursor = database.query(this.tableName, new String[]{"_id", "item_id", "item_data"}, null, null, null, null, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FeedRecommendInforFlow feedRecommendInforFlow2 = new FeedRecommendInforFlow();
                    feedRecommendInforFlow2.setPosition(cursor.getInt(0));
                    feedRecommendInforFlow2.setCardId(cursor.getString(1));
                    feedRecommendInforFlow2.setDataSource(cursor.getString(2));
                    arrayList.add(feedRecommendInforFlow2);
                } while (cursor.moveToNext());
            }
            // Example: cached rows read newest first as [C,B,A] with position 1 become [C,N,B,A].
            // They are written back A, B, N, C, so C stays newest and N sits just below it.
            if (arrayList.size() > position) {
                arrayList.add(position, feedRecommendInforFlow);
            }
            // The table is emptied and then rebuilt from the list. Rebuilding gives every row a
            // fresh _id, so positions read by earlier queries no longer match the stored rows.
            database.execSQL("delete from " + this.tableName);
            if (cursor != null) {
                cursor.close();
            }
            cursor = database.rawQuery("select count(*) from " + this.tableName, null);
            if ((cursor.moveToNext() ? cursor.getLong(0) : 0) == 0) {
                // The list is walked from its end, so the entry at index 0 gets the highest _id.
                // When two entries share an item_id, the one farther down the list is written
                // first and the other is skipped.
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    FeedRecommendInforFlow feedRecommendInforFlow3 = (FeedRecommendInforFlow) arrayList.get(size);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("item_id", feedRecommendInforFlow3.getCardId());
                    contentValues.put("item_data", feedRecommendInforFlow3.getDataSource());
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = database.query(this.tableName, new String[]{"item_id"}, "item_id= ?", new String[]{String.valueOf(feedRecommendInforFlow3.getCardId())}, null, null, null, null);
                    if ((cursor == null || cursor.getCount() <= 0) && database.insert(this.tableName, null, contentValues) < 0) {
                        Log.error("DB", "saveFindPageCache with Error");
                    }
                }
            }
        } catch (Exception e) {
            Log.error("DB", "getFindPageCache with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                try {
                    dbHelper.close();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Removes every row with that item_id, not just one. A null or empty id returns false without
     * opening the database, and after that check the helper is closed in finally on every path.
     */
    public synchronized boolean deleteById(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return false;
        }
        try {
            createTable();
            dbHelper.getWritableDatabase().execSQL("delete from " + this.tableName + " where item_id = ?", new Object[]{itemId});
            return true;
        } catch (Exception e) {
            Log.error("DB", "delFindPageCache with exception : " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Appends without clearing the table. Walking from the end gives index 0 the highest _id, so a
     * newest-first list reads back from queryCards in the same order. Items whose item_id is
     * already stored are skipped, and a null or empty list does nothing. An exception ends the
     * loop, and rows inserted before it stay, since no transaction wraps them.
     */
    public synchronized void saveAll(ArrayList<FeedRecommendInforFlow> arrayList) {
        if (arrayList != null) {
            if (arrayList.size() > 0) {
                SQLiteDatabase database = null;
                Cursor cursor = null;
                try {
                    createTable();
                    database = dbHelper.getWritableDatabase();
                    for (int size = arrayList.size() - 1; size >= 0; size--) {
                        FeedRecommendInforFlow feedRecommendInforFlow = arrayList.get(size);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("item_id", feedRecommendInforFlow.getCardId());
                        contentValues.put("item_data", feedRecommendInforFlow.getDataSource());
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = database.query(this.tableName, new String[]{"item_id"}, "item_id= ?", new String[]{String.valueOf(feedRecommendInforFlow.getCardId())}, null, null, null, null);
                        // A negative insert result is only logged, and the loop goes on to the
                        // next item.
                        if ((cursor == null || cursor.getCount() <= 0) && database.insert(this.tableName, null, contentValues) < 0) {
                            Log.error("DB", "saveFindPageCache with Error");
                        }
                    }
                } catch (Exception e) {
                    Log.error("DB", "saveFindPageCache with exception : " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (database != null) {
                        try {
                            dbHelper.close();
                        } catch (Exception unused) {
                        }
                    }
                }
            }
        }
    }

    protected void upgradeTable(SQLiteDatabase db, int oldVersion) {
    }
}
