/*
 * Stores find-page cards as rows of one SQLite table, with one manager per account. Callers get a
 * lazily built singleton, and an account switch drops it so the next getInstance call builds a
 * fresh helper. Each public data method is synchronized, opens the writable database, does its
 * work, and closes the helper in finally, so no connection stays open between calls. Rows are
 * saved so that newest-first reads by _id keep list order, paged reads walk back from a given
 * card, and deleteOldCache trims the table to the newest 100 rows.
 */
package com.qq.reader.module.findpage.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.module.findpage.entity.FindPageCacheItem;

import java.util.ArrayList;

public class FindPageDBManager extends BaseAccountSwitch {
    private static volatile FindPageDBManager instance;
    /**
     * Owned by this instance; a new instance, such as after an account switch, builds its own.
     */
    private SDSQLiteOpenHelper dbHelper;

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance.
     */
    public static FindPageDBManager getInstance() {
        if (instance == null) {
            synchronized (FindPageDBManager.class) {
                if (instance == null) {
                    instance = new FindPageDBManager();
                }
            }
        }
        return instance;
    }

    private FindPageDBManager() {
        dbHelper = new SDDatabaseHelper(Constant.findPageDbPath, null, 1);
    }

    @Override
    public void onAccountSwitch() {
        // Takes the same lock as the creation step in getInstance, so a reset cannot interleave
        // with it.
        synchronized (FindPageDBManager.class) {
            instance = null;
        }
    }

    private class SDDatabaseHelper extends SDSQLiteOpenHelper {

        public SDDatabaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeTable(db, oldVersion);
        }
    }

    private void createTable(SQLiteDatabase db) {
        // The data column is NOT NULL, so an item whose data is null is rejected when it is
        // inserted.
        String usrTableSql = "create table if not exists findstream (_id integer primary key autoincrement,pageindex long default 0,card_id text default 0,card_type integer default 0,createtime long default 0,data text not null);";
        db.execSQL(usrTableSql);
    }

    private void upgradeTable(SQLiteDatabase db, int oldversion) {
    }

    /**
     * Returns newest rows first. A first load takes the 10 highest _id rows. Later loads take rows
     * below the row whose card_id is endCardId, with pageIndex as the row limit: with endCardId on
     * _id 40 and pageIndex 10, it returns _id 39 down to 30 where present. If no row matches, the
     * subquery yields NULL and the list is empty. After an exception, the rows already read are
     * returned.
     */
    public synchronized ArrayList<FindPageCacheItem> loadFindPageCache(boolean isFirst, String endCardId, int pageIndex) {
        ArrayList<FindPageCacheItem> pageCacheItems = new ArrayList<FindPageCacheItem>();
        Cursor c = null;
        SQLiteDatabase mDB = null;
        try {
            mDB = dbHelper.getWritableDatabase();
            if (!isFirst) {
                c = mDB.rawQuery("select * from findstream where _id < (select _id from findstream where card_id = ? ) order by _id desc limit ?", new String[] {"" + endCardId, "" + pageIndex});
            } else {
                String orderBy = "_id DESC";
                // same column order as the table, so the indexes below fit both queries
                c = mDB.query("findstream", new String[] { "_id", "pageindex", "card_id", "card_type", "createtime", "data" }, null, null, null, null, orderBy, "10");
            }
            if (c != null && c.moveToFirst()) {
                do {
                    FindPageCacheItem item = new FindPageCacheItem();
                    item.setRowId(c.getInt(0));
                    item.setPageIndex(c.getLong(1));
                    item.setCardId(c.getString(2));
                    item.setCardType(c.getInt(3));
                    item.setCreateTime(c.getLong(4));
                    item.setData(c.getString(5));
                    pageCacheItems.add(item);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.error("DB", "getFindPageCache with exception: " + ex.toString());
        } finally {
            if (c != null) {
                c.close();
            }
            if (mDB != null) {
                try {
                    dbHelper.close();
                } catch (Exception ex) {
                }
            }
        }
        return pageCacheItems;
    }

    /**
     * Null or empty input returns without opening the database.
     */
    public synchronized void saveFindPageCache(ArrayList<FindPageCacheItem> cache) {
        if (cache == null || cache.size() <= 0) {
            return;
        }
        SQLiteDatabase mDB = null;
        try {
            mDB = dbHelper.getWritableDatabase();
            // Inserts from last to first, so the first item gets the highest _id. For [A, B, C],
            // the order written is C, B, A, and a newest-first read gives A, B, C again.
            for (int j = cache.size() - 1; j >= 0; j--) {
                FindPageCacheItem findPageCacheItem = cache.get(j);
                ContentValues cv = new ContentValues();
                cv.put("pageindex", findPageCacheItem.getPageIndex());
                cv.put("card_type", findPageCacheItem.getCardType());
                cv.put("card_id", findPageCacheItem.getCardId());
                cv.put("createtime", findPageCacheItem.getCreateTime());
                cv.put("data", findPageCacheItem.getData());
                // insert returns -1 on failure; the failure is logged and the remaining items are
                // still written.
                if (mDB.insert("findstream", null, cv) < 0L) {
                    Log.error("DB", "saveFindPageCache with Error");
                }
            }
        } catch (Exception e) {
            Log.error("DB", "saveFindPageCache with exception : " + e.getMessage());
        } finally {
            if(mDB != null) {
                try {
                    dbHelper.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Replaces data in every row matching both cardId and cardType, with both bound as strings; no
     * matching row changes nothing.
     */
    public synchronized void updateData(String cardId, String cardType, String newData) {
        try {
            SQLiteDatabase mDB = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("data", newData);
            String whereClause = "card_id= ? and card_type= ?";
            mDB.update("findstream", contentValues, whereClause, new String[] {"" + cardId, "" + cardType});
        } catch (Exception e) {
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Returns true whenever the statement runs, even if no row was removed, and false after an
     * exception.
     */
    public synchronized boolean deleteOldCache() {
        try {
            SQLiteDatabase mDB = dbHelper.getWritableDatabase();
            // Keeps the newest 100 rows by _id. With rows 1 to 130, the descending list skips 130
            // down to 31 and deletes 30 down to 1. At 100 rows or fewer, the count guard deletes
            // nothing.
            mDB.execSQL("delete from findstream where (select count(_id) from findstream ) > 100 and _id in (select _id from findstream order by _id desc limit (select count(_id) from findstream) offset 100) ");
            return true;
        } catch (Exception e) {
            Log.error("DB", "delFindPageCache with exception : " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }
}
