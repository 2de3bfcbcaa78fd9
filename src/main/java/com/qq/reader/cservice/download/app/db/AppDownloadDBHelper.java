/*
 * Backs the ad app download list with a single SQLite table keyed by task id. Each AppDownloadTask
 * is written as its sizes, progress and state ordinal plus its ApiAdInfo serialized by Gson. It is
 * read back by rebuilding the task from that ad and then restoring the saved numbers. Access goes
 * through one lazily created instance whose methods are synchronized, and the read and write
 * methods catch their own exceptions, returning false, a possibly partial list, or null instead of
 * throwing.
 */
package com.qq.reader.cservice.download.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.qq.reader.ad.module.api.ApiAdInfo;
import com.qq.reader.ad.task.AppDownloadTask;
import com.qq.reader.component.download.task.Task;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the ad app downloads: one row per download id with the task's progress and the
 * ad it came from (kept as JSON), so install and click events still find their ad after a restart.
 */
public class AppDownloadDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "app_download";
    /**
     * Volatile so that the instance built inside the lock in getInstance is seen by threads that
     * check it outside the lock.
     */
    private static volatile AppDownloadDBHelper instance;
    private final Gson gson = new Gson();

    private AppDownloadDBHelper(Context context) {
        // Database file appdownload.db at schema version 1; onUpgrade does nothing.
        super(context, "appdownload.db", null, 1);
    }

    public static AppDownloadDBHelper getInstance() {
        if (instance == null) {
            synchronized (AppDownloadDBHelper.class) {
                if (instance == null) {
                    // Built from the application object, so the helper does not depend on any
                    // caller's context.
                    instance = new AppDownloadDBHelper(ReaderApplication.getApplicationImp());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // task_id is the primary key, which is what lets saveTask replace a row by id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (task_id integer primary key, ad_info text,"
                + " total_size integer, cur_offset integer, progress integer, state integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the task's row, or rewrites it when the id is already stored. */
    public synchronized boolean saveTask(AppDownloadTask task) {
        try {
            ContentValues values = new ContentValues();
            values.put("task_id", task.getId());
            // The whole ad goes in as JSON, so the readers can rebuild it from this row alone.
            values.put("ad_info", gson.toJson(task.getApiAdInfo()));
            values.put("total_size", task.getSize());
            values.put("cur_offset", task.getCurrentSize());
            values.put("progress", task.getProgress());
            // The state is stored as its enum ordinal, so reordering that enum's constants would
            // change what stored rows mean.
            values.put("state", task.getState().ordinal());
            // CONFLICT_REPLACE drops any row with the same task_id and inserts this one; -1 means
            // the insert failed.
            return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void deleteTask(long taskId) {
        try {
            getWritableDatabase().delete(TABLE, "task_id=?", new String[]{String.valueOf(taskId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The stored downloads, as tasks in the state they were saved in. */
    public synchronized List<Task> queryAllTasks() {
        List<Task> tasks = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // A row whose JSON parses to null is skipped instead of becoming a task with no
                // ad.
                ApiAdInfo info = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("ad_info")), ApiAdInfo.class);
                if (info == null) {
                    continue;
                }
                AppDownloadTask task = new AppDownloadTask(info);
                // The stored id, sizes, progress and state are set after construction, so the task
                // carries the values saved for it.
                task.setId(cursor.getLong(cursor.getColumnIndexOrThrow("task_id")));
                task.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("total_size")));
                task.setCurrentSize(cursor.getLong(cursor.getColumnIndexOrThrow("cur_offset")));
                task.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow("progress")));
                task.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
                tasks.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /** The ad of the download with this id, or null. */
    public synchronized ApiAdInfo queryAdInfo(long taskId) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, new String[]{"ad_info"}, "task_id=?",
                    new String[]{String.valueOf(taskId)}, null, null, null);
            // Only the first row is read; task_id is unique, so there is at most one.
            if (cursor.moveToFirst()) {
                return gson.fromJson(cursor.getString(0), ApiAdInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The ads of every stored download. */
    public synchronized ArrayList<ApiAdInfo> queryAllAdInfo() {
        ArrayList<ApiAdInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE, new String[]{"ad_info"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ApiAdInfo info = gson.fromJson(cursor.getString(0), ApiAdInfo.class);
                if (info != null) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
