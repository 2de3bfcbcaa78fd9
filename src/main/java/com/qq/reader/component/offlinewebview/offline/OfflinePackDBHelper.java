/*
 * Persists offline resource metadata in one SQLite table, offlineresources, through a lazily
 * created singleton at schema version 2. saveSubResData inserts or updates one row per resource
 * id, and getAllResources reads every row back as SubResData. deleteResourceById removes one row,
 * and clearAll drops and recreates the table. These four methods serialize on one static lock.
 * Each closes the database or helper when finished, so the next call reopens it.
 */
package com.qq.reader.component.offlinewebview.offline;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper;
import com.qq.reader.component.offlinewebview.info.OfflineInfo;
import com.qq.reader.component.offlinewebview.log.YLog;

import java.util.HashMap;

public class OfflinePackDBHelper extends SDSQLiteOpenHelper {
    private static final String tag = OfflinePackDBHelper.class.getSimpleName();
    /**
     * resource_id is not declared unique. Only saveSubResData's update-before-insert lookup keeps
     * one row per id.
     */
    private final String createTableSql = "create table if not exists offlineresources (id integer primary key autoincrement,"
            + "resource_id text" + " not null,"
            + "resource_version long" + " not null,"
            + "resource_downloadUrl text" + " not null,"
            + "enable_offline integer default 0"
            + ");";
    private volatile static OfflinePackDBHelper instance = null;

    /**
     * Copied from OfflineInfo.dbPath when this class is initialized, so later changes to that path
     * do not move the database.
     */
    private static String dbName = OfflineInfo.dbPath;

    /**
     * Opening a database stored with a lower number triggers onUpgrade with that old number.
     */
    private static final int DATABASE_VERSION = 2;

    private OfflinePackDBHelper() {
        super(dbName, null, DATABASE_VERSION);

    }

    /**
     * Static and shared by saveSubResData, clearAll, deleteResourceById and getAllResources, so
     * their database work never interleaves.
     */
    private static final Object lock = new Object();

    public static OfflinePackDBHelper getInstance() {
        if (instance == null) {
            synchronized (OfflinePackDBHelper.class) {
                if (instance == null) {
                    instance = new OfflinePackDBHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Runs only for a new database file. The schema it creates already has enable_offline, so new
     * installs need no upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeFromVersion(db, oldVersion);
    }


    /**
     * Only oldVersion 1 has a step, which adds enable_offline. Failures are printed and swallowed,
     * so opening the database continues.
     */
    private static void upgradeFromVersion(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1:
                try {
                    addEnableOfflineColumn(db);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Probes for the column first. If the select returns at least one row, the column exists, the
     * version is set to 2 and nothing is altered. A thrown exception, as when the column is
     * missing, or an empty result falls through to ALTER TABLE.
     */
    private static void addEnableOfflineColumn(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select enable_offline from offlineresources", null);
            if (cursor != null && cursor.getCount() > 0) {
                db.setVersion(2);
                cursor.close();
                return;
            }
        } catch (Exception e) {
            Log.i("DB", " update1To2 :" + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        db.execSQL("ALTER TABLE offlineresources ADD enable_offline integer default 0");
    }

    /**
     * 保存离线包元数据
     */
    public boolean saveSubResData(OfflinePack.SubResData info) {
        // Shares lock with getAllResources, clearAll and deleteResourceById, so none of them
        // overlaps a save.
        synchronized (lock) {
            boolean res = false;
            if (info != null) {
                String sql = "select * from offlineresources where resource_id=?";
                Cursor cursor = null;
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    // String.valueOf turns a null resId into the text "null", which is matched
                    // like any other id.
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(info.resId)});
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        YLog.logInfo(tag, "addResource by update : " + info.resId);
                        ContentValues values = new ContentValues();
                        values.put("resource_version", Long.valueOf(info.version));
                        values.put("resource_downloadUrl", info.downloadUrl);
                        values.put("enable_offline", Integer.valueOf(info.enableOffline));
                        db.beginTransaction();
                        int count = db.update("offlineresources", values, "resource_id=?", new String[]{String.valueOf(info.resId)});
                        // The update commits only if at least one row changed; otherwise
                        // endTransaction in the finally block rolls it back.
                        if (count > 0) {
                            db.setTransactionSuccessful();
                        }
                    } else {
                        YLog.logInfo(tag, "addResource by add :" + info.resId);
                        db.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("resource_id", info.resId);
                        values.put("resource_version", Long.valueOf(info.version));
                        values.put("resource_downloadUrl", info.downloadUrl);
                        values.put("enable_offline", Integer.valueOf(info.enableOffline));

                        long l = db.insert("offlineresources", null, values);
                        // insert returns -1 on failure, so only a positive row id marks the
                        // transaction successful.
                        if (l > 0) {
                            db.setTransactionSuccessful();
                        }
                    }
                    // res reports only that no exception was thrown. Whether the write was
                    // committed depends on the checks above.
                    res = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        // endTransaction commits if the transaction was marked successful and
                        // rolls back otherwise. The database is closed only inside this
                        // in-transaction branch.
                        if (db != null && db.inTransaction()) {
                            db.endTransaction();
                            db.close();

                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return res;
        }
    }

    /**
     * 清空离线包元数据
     */
    public boolean clearAll() {
        // Drops and recreates the table instead of deleting rows, so every stored record goes in
        // one step.
        synchronized (lock) {
        try {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            final String SQL_DELETE_ENTRIES = "drop table if exists offlineresources";
            db.execSQL(SQL_DELETE_ENTRIES);
            db.execSQL(createTableSql);
            YLog.logInfo(tag, "clear");
        } catch (Exception e) {
            YLog.logError(tag, "clear with exception : " + e.getMessage());
            return false;
        } finally {
            // Runs even on failure; the catch block's false is still the returned value after the
            // helper is closed.
            getInstance().close();
        }
        return true;
        }
    }

    /**
     * 根据ID删除某个离线包数据
     */
    public void deleteResourceById(String resId) {
        // A null id returns before the lock is taken or the database is opened.
        if (resId == null)
            return;
        synchronized (lock) {

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            // The delete commits only if a matching row was removed, and only then is it logged.
            int count = db.delete("offlineresources", "resource_id=?", new String[]{resId});
            if (count > 0) {
                db.setTransactionSuccessful();
                YLog.logInfo(tag, "delOfflineResource by id : " + resId);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
    }

    /**
     * 获取所有离线包元数据
     *
     * @return resourceId为Key，SubResData为Value的HashMap
     */
    public HashMap<String, OfflinePack.SubResData> getAllResources() {
        // Never returns null: the map is empty when the table is empty or reading fails. Each row
        // fills only id, version, URL and enableOffline, so difUrlMap stays null, state stays -1
        // and updateType stays 0. A later row with the same resource_id replaces the earlier
        // entry.
        synchronized (lock) {
            HashMap<String, OfflinePack.SubResData> resources = new HashMap<String, OfflinePack.SubResData>();
            Cursor cursor = null;

            SQLiteDatabase db = null;
            try {
                db = getReadableDatabase();
                // The read runs inside a transaction that is never marked successful.
                // endTransaction in finally closes it without anything to commit.
                db.beginTransaction();

                cursor = db.rawQuery("select * from offlineresources", null);

                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    int idIndex = cursor.getColumnIndex("resource_id");
                    int versionIndex = cursor.getColumnIndex("resource_version");
                    int urlIndex = cursor.getColumnIndex("resource_downloadUrl");
                    int enableOfflineIndex = cursor.getColumnIndex("enable_offline");

                    String resourceId = cursor.getString(idIndex);
                    long version = cursor.getLong(versionIndex);
                    String downloadUrl = cursor.getString(urlIndex);
                    int enableOffline = cursor.getInt(enableOfflineIndex);
                    resources.put(resourceId, new OfflinePack.SubResData(resourceId, version, downloadUrl, enableOffline));
                    cursor.moveToNext();
                }
                YLog.logInfo(tag, "getOfflineResources");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.endTransaction();
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return resources;
        }
    }
}
