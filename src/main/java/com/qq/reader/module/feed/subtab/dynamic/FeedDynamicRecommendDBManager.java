/*
 * Stores the dynamic page's recommend feed in one SQLite file, with a separate table for each
 * page. Each public data method first points the inherited tableName at baseTableName, or at
 * baseTableName plus "_" and the page id, and then calls the matching FeedRecommendDBManager
 * method. The helper's onCreate builds no table, so callers run createTable with the same full
 * name before any read or write. One shared instance comes from getInstance2, and account
 * switching drops it.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.common.define.Constant;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.module.feed.subtab.recommend.controller.FeedRecommendDBManager;
import com.qq.reader.module.feed.subtab.recommend.model.FeedRecommendInforFlow;

import java.util.ArrayList;

/**
 * 动态页效果的FeedRecommendDBManager. 不同的页面需要切换不同的表名。
 * 因此，这里单独做一个Manager.参考 {@link FeedRecommendDBManager} 。
 * 本类主要是为了能切换不同的表。
 */
public class FeedDynamicRecommendDBManager extends FeedRecommendDBManager {
    protected static volatile FeedDynamicRecommendDBManager instance2;
    /**
     * Per-page tables append "_" and the page id, so page id "p1" gives
     * "feed_dynamic_recommend_p1"; callers of createTable must build the same string.
     */
    protected static String baseTableName = "feed_dynamic_recommend";

    private FeedDynamicRecommendDBManager() {
        dbHelper = new DynamicRecommendDBManager(Constant.feedRecommendDbPath, null, 1);
    }

    /**
     * 注意：
     * 由于动态页每个tab的数据会进行切表使用
     * 因此这里增加一个getInstance2作为调用入口
     * @return DB单例
     */
    public static FeedDynamicRecommendDBManager getInstance2() {
        // Double-checked locking: instance2 is volatile, so a thread that skips the lock still
        // sees a fully built object.
        if (instance2 == null) {
            synchronized (FeedDynamicRecommendDBManager.class) {
                if (instance2 == null) {
                    instance2 = new FeedDynamicRecommendDBManager();
                }
            }
        }
        return instance2;
    }

    private void switchTable(String bid) {
        // A null or empty bid selects the base table itself.
        if (TextUtils.isEmpty(bid)) {
            tableName = baseTableName;
        } else {
            tableName = baseTableName + "_" + bid;
        }
    }

    @Override
    public void onAccountSwitch() {
        // Only clears the reference, so the next getInstance2 builds a new manager with a new
        // helper.
        synchronized (FeedDynamicRecommendDBManager.class) {
            instance2 = null;
        }
    }

    public void createTable(String tbName) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null) {
                // Callers run this before every use, and "if not exists" makes repeats harmless.
                // Errors are logged and swallowed, and the helper is closed whenever a database
                // was obtained.
                db.execSQL("create table if not exists " + tbName + " (_id integer primary key autoincrement," +
                        "item_id text not null," + "item_data text not null" + ");");
            }
        } catch (Exception e) {
            Log.error("DB", "createTable with exception : " + e.getMessage());
        } finally {
            if (db != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Synchronized on the instance because tableName is shared: the switch and the inherited call
     * must run as a pair, or another thread could redirect the table between them. The methods
     * below follow the same pattern.
     */
    public synchronized boolean openTable(String bid) {
        switchTable(bid);
        return super.clearCache();
    }

    public synchronized boolean clearTable(String bid) {
        switchTable(bid);
        return super.trimOldCards();
    }

    public synchronized ArrayList<FeedRecommendInforFlow> loadRecommendFlow(String bid,
                                                                            boolean isFirstIn,
                                                                            String lastItemID,
                                                                            int length) {
        switchTable(bid);
        return super.queryCards(isFirstIn, lastItemID, length);
    }

    public synchronized boolean deleteItem(String bid, String itemID) {
        switchTable(bid);
        return super.deleteById(itemID);
    }

    public synchronized void saveItems(String bid, ArrayList<FeedRecommendInforFlow> flows) {
        switchTable(bid);
        super.saveAll(flows);
    }

    protected class DynamicRecommendDBManager extends SDDatabaseHelper {
        public DynamicRecommendDBManager(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        // 表按页面单独创建，这里不创建默认表
        @Override
        public void onCreate(SQLiteDatabase db) {
        }
    }
}
