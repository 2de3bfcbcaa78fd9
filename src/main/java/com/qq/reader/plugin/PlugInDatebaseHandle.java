package com.qq.reader.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.common.define.Constant;
import com.qq.reader.component.logger.Logger;

/**
 * The versions of the installed plugins, one row a plugin id: the version installed and the latest one
 * known. A handler writes it once its plugin is installed.
 */
public class PlugInDatebaseHandle {

    private static final String TAG = "PlugInDatebaseHandle";
    private static final String DB_NAME = Constant.appRootDir + "plugin.db";
    private static final String TABLE = "plugin_version";

    private static volatile PlugInDatebaseHandle instance;
    private final DatabaseHelper dbHelper;

    private PlugInDatebaseHandle() {
        dbHelper = new DatabaseHelper(DB_NAME, null, 1);
    }

    public static PlugInDatebaseHandle getInstance() {
        if (instance == null) {
            synchronized (PlugInDatebaseHandle.class) {
                if (instance == null) {
                    instance = new PlugInDatebaseHandle();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the installed and latest version of a plugin. A given db is used as it is (the caller's
     * transaction); with null the handle opens and closes its own.
     */
    public synchronized boolean updatePluginVersion(String id, String installedVersion, String latestVersion, SQLiteDatabase db) {
        SQLiteDatabase database = db;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("installed_version", installedVersion);
            values.put("latest_version", latestVersion);
            database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "updatePluginVersion " + id + " " + e);
            return false;
        } finally {
            if (db == null) {
                dbHelper.close();
            }
        }
    }

    /** The installed version of a plugin, or "" when none is stored. */
    public synchronized String getInstalledVersion(String id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            cursor = database.query(TABLE, new String[]{"installed_version"}, "id = ?", new String[]{id}, null, null, null);
            if (cursor.moveToFirst()) {
                String version = cursor.getString(0);
                return version == null ? "" : version;
            }
        } catch (Exception e) {
            Logger.e(TAG, "getInstalledVersion " + id + " " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return "";
    }

    private static class DatabaseHelper extends SDSQLiteOpenHelper {

        DatabaseHelper(String dbName, SQLiteDatabase.CursorFactory factory, int version) {
            super(dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists " + TABLE + "(id text primary key,installed_version text,latest_version text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
