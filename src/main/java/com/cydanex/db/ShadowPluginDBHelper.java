/*
 * Stores plugin-manager and plugin records in a SQLite file under the app root directory, looked
 * up and replaced by name. A lazily created singleton owns one shared helper. Every public method
 * is synchronized, gets a database from that helper and does its read or write inside a
 * transaction. It then ends the transaction, closes its cursor and closes the helper, in that
 * order. Exceptions raised by the database work are logged and turned into null, false or a silent
 * return, and schema version 2 adds a path column to the plugin table.
 */
package com.cydanex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.common.define.Constant;
import com.qq.reader.component.logger.Logger;
import com.cydanex.model.PluginInfo;
import com.cydanex.model.PluginManagerInfo;

public class ShadowPluginDBHelper {

    /**
     * The file name is appended directly to Constant.appRootDir, so the database lives in that
     * directory rather than the default database location.
     */
    private static final String DB_NAME = Constant.appRootDir + "database_name_shadow_plugin.db";
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * reference to an instance whose constructor has not finished.
     */
    private static volatile ShadowPluginDBHelper instance;
    /**
     * Static, but assigned only in the private constructor, which runs once under the class lock,
     * so every caller shares this one helper.
     */
    private static SDDatabaseHelper dbHelper;

    private ShadowPluginDBHelper() {
        // Version 2 must match onUpgrade. A new file goes through onCreate, which already has the
        // path column, while a version 1 file goes through the 1 to 2 upgrade.
        dbHelper = new SDDatabaseHelper(DB_NAME, null, 2);
    }

    public static ShadowPluginDBHelper getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ShadowPluginDBHelper.class) {
                if (instance == null) {
                    instance = new ShadowPluginDBHelper();
                }
            }
        }
        return instance;
    }

    private void createPluginManagerTable(SQLiteDatabase sb) {
        // name carries no unique constraint. At most one row per name is kept only because
        // savePluginManagerInfo updates existing rows instead of inserting.
        sb.execSQL("create table if not exists table_name_plugin_manager(primary_id integer primary key autoincrement,name text not null,path text not null,version_code text not null);");
    }

    private void createPluginInfoTable(SQLiteDatabase sb) {
        // path is nullable with no default, matching the column the version 2 upgrade adds to
        // older tables, where existing rows get null.
        sb.execSQL("create table if not exists table_name_plugin_info(primary_id integer primary key autoincrement,name text not null,uuid text not null,version_code long default 0,path varchar(255));");
    }

    /**
     * Returns the first row whose name equals the argument, or null when there is no such row or
     * any step throws. The read runs inside a transaction like the writes do.
     */
    public synchronized PluginManagerInfo getPluginManagerInfo(String pluginManagerName) {
        PluginManagerInfo pluginManagerInfo = null;

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            Logger.i("ShadowPluginDBHelper", "getPluginManagerVersion() -> start");
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            // 查询条件
            cursor = database.query("table_name_plugin_manager", null, "name = ? ",
                    new String[]{pluginManagerName}, null, null, null);

            // If several rows share the name, only the first one the cursor returns is used.
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String versionCode = cursor.getString(cursor.getColumnIndex("version_code"));
                pluginManagerInfo = new PluginManagerInfo(name, path, versionCode);
            }

            // Marking the transaction successful before endTransaction makes it commit. Without
            // this call, endTransaction rolls back.
            database.setTransactionSuccessful();
            Logger.i("ShadowPluginDBHelper", "getPluginManagerVersion() -> success, pluginManagerInfo = " + pluginManagerInfo);
        } catch (Exception e) {
            Logger.i("ShadowPluginDBHelper", "getPluginManagerVersion() -> exception = " + e);
        } finally {
            // Each cleanup step has its own try, so a failure ending the transaction still lets
            // the cursor and helper be closed. The transaction is ended before the helper is
            // closed.
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }

            try {
                dbHelper.close();
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
        }
        return pluginManagerInfo;
    }

    /**
     * A null argument returns false without opening the database. The name is the key and is never
     * changed by this method.
     */
    public synchronized boolean savePluginManagerInfo(PluginManagerInfo pluginManagerInfo) {
        if (pluginManagerInfo == null) {
            return false;
        }
        boolean isSuccess = false;

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            Logger.i("ShadowPluginDBHelper", "updatePluginManagerVersion() -> start, pluginManagerInfo = " + pluginManagerInfo);
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // 查询条件
            cursor = database.query("table_name_plugin_manager", null, "name = ? ",
                    new String[]{pluginManagerInfo.getName()}, null, null, null);
            ContentValues values;
            // When a row exists, only path and version_code are rewritten. The update's where
            // clause touches every row carrying that name.
            if (cursor.moveToFirst()) {
                values = new ContentValues();
                values.put("path", pluginManagerInfo.getPath());
                values.put("version_code", pluginManagerInfo.getVersionCode());

                database.update("table_name_plugin_manager", values, "name = ? ", new String[]{pluginManagerInfo.getName()});
            } else {
                values = new ContentValues();
                values.put("name", pluginManagerInfo.getName());
                values.put("path", pluginManagerInfo.getPath());
                values.put("version_code", pluginManagerInfo.getVersionCode());

                database.insert("table_name_plugin_manager", null, values);
            }
            database.setTransactionSuccessful();
            Logger.i("ShadowPluginDBHelper", "updatePluginManagerVersion() -> success, pluginManagerInfo = " + pluginManagerInfo);
            // True only once the transaction is marked successful. In this method, a later failure
            // in the finally block is only logged and does not change the returned value.
            isSuccess = true;
        } catch (Exception e) {
            Logger.e("ShadowPluginDBHelper", "updatePluginManagerVersion() -> exception : " + e.getMessage());
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }

            try {
                dbHelper.close();
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
        }
        return isSuccess;
    }

    /**
     * Deletes every row with the given name and reports nothing back. No matching row is not
     * treated as an error.
     */
    public synchronized void deletePluginManager2(String pluginManagerName) {
        SQLiteDatabase database = null;
        try {
            Logger.i("ShadowPluginDBHelper", "deletePluginManager() -> start, pluginManagerName = " + pluginManagerName);
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.delete("table_name_plugin_manager", "name = ? ",
                    new String[]{pluginManagerName});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("ShadowPluginDBHelper", "deletePluginManager() -> exception : " + e.getMessage());
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
            try {
                dbHelper.close();
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Same read pattern as getPluginManagerInfo, but for the plugin table. It returns null when
     * nothing matches or on any exception.
     */
    public synchronized PluginInfo getPluginInfo(String pluginName) {
        PluginInfo pluginInfo = null;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            Logger.i("ShadowPluginDBHelper", "getPluginManagerVersion() -> start");
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            // 查询条件
            cursor = database.query("table_name_plugin_info", null, "name = ? ",
                    new String[]{pluginName}, null, null, null);
            if (cursor.moveToFirst()) {
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                // version_code is read with getString even though the column is declared long, so
                // the caller receives its text form.
                String version = cursor.getString(cursor.getColumnIndex("version_code"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                // The name comes from the argument rather than the cursor. It matches the stored
                // value because the query uses plain equality.
                pluginInfo = new PluginInfo(pluginName, uuid, version, path);
            }
            database.setTransactionSuccessful();
            Logger.i("ShadowPluginDBHelper", "getPluginUUID() -> success, pluginInfo = " + pluginInfo);
        } catch (Exception e) {
            // Reset so that a failure after the object was built, for example in
            // setTransactionSuccessful, still returns null instead of a half-committed result.
            pluginInfo = null;
            Logger.i("ShadowPluginDBHelper", "getPluginUUID() -> exception = " + e);
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }

            try {
                dbHelper.close();
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
        }
        return pluginInfo;
    }

    /**
     * Delegates to getPluginInfo, which is fine because Java monitors are reentrant. It returns
     * null for a missing row, a failed read or a row whose uuid is null.
     */
    public synchronized String getPluginUUID2(String pluginName) {
        String uuid = null;
        PluginInfo pluginInfo = getPluginInfo(pluginName);
        if (pluginInfo != null) {
            uuid = pluginInfo.getUuid();
        }
        return uuid;
    }

    public synchronized boolean savePluginInfo(PluginInfo newPluginInfo) {
        // TextUtils.isEmpty is true for both null and an empty string, so a record with either
        // name is rejected before the database is touched.
        if (newPluginInfo == null || TextUtils.isEmpty(newPluginInfo.getName())) {
            return false;
        }


        boolean isSuccess = false;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            Logger.i("ShadowPluginDBHelper", "updatePluginInfo() -> start, newPluginInfo = " + newPluginInfo);
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            // 查询条件
            cursor = database.query("table_name_plugin_info", null, "name = ? ",
                    new String[]{newPluginInfo.getName()}, null, null, null);
            ContentValues values;
            // An existing row gets new uuid, version_code and path values, while its name stays as
            // it is.
            if (cursor.moveToFirst()) {
                values = new ContentValues();
                values.put("uuid", newPluginInfo.getUuid());
                values.put("version_code", newPluginInfo.getVersionCode());
                values.put("path", newPluginInfo.getPath());

                database.update("table_name_plugin_info", values, "name = ? ", new String[]{newPluginInfo.getName()});
            } else {
                values = new ContentValues();
                values.put("name", newPluginInfo.getName());
                values.put("uuid", newPluginInfo.getUuid());
                values.put("version_code", newPluginInfo.getVersionCode());
                values.put("path", newPluginInfo.getPath());

                database.insert("table_name_plugin_info", null, values);
            }
            // The success message is logged before the commit is requested, so it can appear even
            // when the commit later fails.
            Logger.i("ShadowPluginDBHelper", "updatePluginInfo() -> success, version = " + newPluginInfo.getVersionCode());
            database.setTransactionSuccessful();
            isSuccess = true;
        } catch (Exception e) {
            Logger.e("ShadowPluginDBHelper", "updatePluginInfo() -> exception : " + e.getMessage());
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                // Unlike the other methods, any cleanup failure here forces false. For example, a
                // commit error thrown by endTransaction makes the save report failure even though
                // isSuccess was already true.
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
                isSuccess = false;
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
                isSuccess = false;
            }

            try {
                dbHelper.close();
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Mirrors deletePluginManager2 for the plugin table. All rows with that name are removed, and
     * failures are only logged.
     */
    public synchronized void deletePluginInfo(String pluginName) {
        SQLiteDatabase database = null;
        try {
            Logger.i("ShadowPluginDBHelper", "deletePlugin() -> start, pluginName = " + pluginName);
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            database.delete("table_name_plugin_info", "name = ? ",
                    new String[]{pluginName});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("ShadowPluginDBHelper", "updatePluginInfo() -> exception : " + e.getMessage());
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
            try {
                dbHelper.close();
            } catch (Exception e) {
                Logger.e("ShadowPluginDBHelper", e.getLocalizedMessage());
            }
        }
    }

    /**
     * A non-static inner class, so onCreate can call the outer class's private table-creation
     * methods.
     */
    private class SDDatabaseHelper extends SDSQLiteOpenHelper {

        public SDDatabaseHelper(String dbName, SQLiteDatabase.CursorFactory carsorFactory, int version) {
            super(dbName, carsorFactory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh database gets both tables at once, each created only if it does not already
            // exist.
            createPluginManagerTable(db);
            createPluginInfoTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the exact 1 to 2 step is handled. Any other old and new version pair leaves the
            // schema untouched.
            if(oldVersion == 1 && newVersion == 2) {
                // Adds the column that createPluginInfoTable already includes, so an upgraded
                // version 1 file ends up with the same columns as a new one.
                String alterFileMd5 = "ALTER TABLE table_name_plugin_info ADD path varchar(255);";
                db.execSQL(alterFileMd5);
            }
        }
    }
}
