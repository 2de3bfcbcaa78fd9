/*
 * Remembers, per book, whether the reader page had the fixed bottom ad, in a HashMap mirrored in
 * the SQLite table bottom_adv_cache. loadCacheFromDatabase fills the map from the table once;
 * getCacheData and saveBottomAdvCache call it first. Saves and removals then change the map and
 * the table together. Each database use closes the open helper afterwards, so the next call
 * reopens it. The instance is a lazily built singleton that an account switch discards, and the
 * next getInstance builds a fresh one that reads the table again.
 */
package com.qq.reader.cservice.adv;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.account.AccountSwitchHandler;
import com.xx.reader.appconfig.account.IAccountSwitch;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;

import java.util.HashMap;

/**
 * 阅读页底部广告的缓存
 */
public class FixBottomAdvCacheHelper implements IAccountSwitch {

    /**
     * Static so FixBottomAdvCacheSaveTask can reach it; each constructor call replaces it with a
     * new helper for the same path.
     */
    static SDDatabaseHelper databaseHelper;
    /**
     * volatile, so the double-checked getInstance never sees a partly built instance.
     */
    private static volatile FixBottomAdvCacheHelper instance;

    /**
     * Set only after a complete read, so a failed load is retried on the next call.
     */
    private boolean loaded = false;
    private final HashMap<String, FixBottomAdvCacheData> bottomAdvCache = new HashMap<String, FixBottomAdvCacheData>();


    class SDDatabaseHelper extends SDSQLiteOpenHelper {

        public SDDatabaseHelper(String name, SQLiteDatabase.CursorFactory factory,
                                int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgradeDatabase(db, oldVersion);
        }
    }

    public FixBottomAdvCacheHelper() {
        String externalDatabaseDirPath = Constant.FIX_BOTTOM_ADV_DB_PATH;
        // Version 1; onUpgrade does nothing, so a version change leaves the table as it is.
        databaseHelper = new SDDatabaseHelper(externalDatabaseDirPath, null, 1);
        AccountSwitchHandler.getInstance().register(this);
    }

    private void createTable(SQLiteDatabase db) {
        try {
            // online_id has no unique constraint; saveBottomAdvCache keeps one row per book by
            // updating before it inserts.
            String sql =
                    "create table if not exists bottom_adv_cache ("
                            + "_id integer primary key autoincrement,"
                            + "online_id text not null," + "has_bottom_adv  integer default 0"
                            + ");";
            db.execSQL(sql);
        } catch (Exception e) {
            Logger
                    .e("FixBottomAdvCacheHelper",
                            "createTable channel db with exception : " + e.getMessage());
        }
    }

    final synchronized void loadCacheFromDatabase() {
        if (loaded) {
            return;
        }
        Cursor cursor = null;
        try {
            // There is no selection, so every row is read; if a book has several rows, the last
            // one read wins in the map.
            cursor = databaseHelper.getWritableDatabase().query("bottom_adv_cache",
                    new String[]{"online_id", "has_bottom_adv"}, null, null, null,
                    null, null);

            if (cursor.moveToFirst()) {
                do {
                    String onlineId = cursor.getString(0);
                    int hasBottomAdv = cursor.getInt(1);

                    FixBottomAdvCacheData data = new FixBottomAdvCacheData(onlineId, hasBottomAdv);
                    bottomAdvCache.put(onlineId, data);
                } while (cursor.moveToNext());
            }
            loaded = true;
        } catch (Exception e) {
            Logger.e("FixBottomAdvCacheHelper",
                    "getAllToCache with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    public static FixBottomAdvCacheHelper getInstance() {
        if (instance == null) {
            synchronized (FixBottomAdvCacheHelper.class) {
                // Checked again under the class lock, so two threads racing here build only one
                // instance.
                if (instance == null) {
                    instance = new FixBottomAdvCacheHelper();
                }
            }
        }
        return instance;
    }

    private void onUpgradeDatabase(SQLiteDatabase db, int oldVersion) {
    }

    @Override
    public void onAccountSwitch() {
        synchronized (FixBottomAdvCacheHelper.class) {
            // Only the reference is dropped; the next getInstance builds a new helper whose map
            // starts unloaded.
            instance = null;
        }
    }

    public synchronized void removeBottomAdvCache(String bookid) {
        if (TextUtils.isEmpty(bookid)) {
            return;
        }
        // Removal does not load first; the book's row is deleted from the table below, so a later
        // load cannot bring it back.
        if (!bottomAdvCache.isEmpty()) {
            bottomAdvCache.remove(bookid);
        }

        try {
            // Single quotes are doubled for the SQL literal, so a'b becomes 'a''b'.
            databaseHelper.getWritableDatabase().delete("bottom_adv_cache", "online_id= '"
                    + bookid.replace("'", "''") + "'", null);
        } catch (Exception e) {
            Logger
                    .e("FixBottomAdvCacheHelper",
                            "remove reader page bottom adv data with exception : "
                                    + e.getMessage());
        } finally {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * Keeps whether a book had the fixed bottom ad (1) or not (0), in memory and in the table (one
     * row per book). Database errors are only logged.
     */
    public synchronized void saveBottomAdvCache(String onlineId, int hasBottomAdv) {
        if (TextUtils.isEmpty(onlineId)) {
            return;
        }
        // Loading before the put means a later first load cannot overwrite the new value with an
        // older row if the write below fails.
        loadCacheFromDatabase();
        bottomAdvCache.put(onlineId, new FixBottomAdvCacheData(onlineId, hasBottomAdv));
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("online_id", onlineId);
            values.put("has_bottom_adv", hasBottomAdv);
            // update returns the number of rows changed, and 0 means the book has no row yet, so
            // one is inserted. Saving 1 then 0 for the same book leaves a single row holding 0.
            if (db.update("bottom_adv_cache", values, "online_id = ?", new String[]{onlineId}) == 0) {
                db.insert("bottom_adv_cache", null, values);
            }
        } catch (Exception e) {
            Logger.e("FixBottomAdvCacheHelper", "save reader page bottom adv data with exception : " + e.getMessage());
        } finally {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /** The cached row of a book (its online id, or a local book's file path); null when none is kept. */
    public synchronized FixBottomAdvCacheData getCacheData(String onlineId) {
        if (TextUtils.isEmpty(onlineId)) {
            return null;
        }
        loadCacheFromDatabase();
        return bottomAdvCache.get(onlineId);
    }
}
