/*
 * Keeps game download tasks in the game_download table of ywgamedownload.db through one shared
 * helper built from the plugin manager's context. insertTask writes a row and hands the new row id
 * back to the task, and every delete path ends in deleteTaskById. getAllTasks and
 * queryTaskByPackageName rebuild tasks through readTask. refreshInstalledTasks uses those two to
 * drop rows whose package is installed. The query and write methods are synchronized on the
 * instance, and each catches any exception, prints it and returns what it has so far.
 */
package com.qq.reader.component.gamedownload.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.gamedownload.cservice.DownloadTask4Game;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the game (apk) download tasks, one row per task id.
 */
public class DownloadGameDBHandler extends SQLiteOpenHelper {

    private static final String TABLE = "game_download";
    private static final String ID = "id";
    private static final String TASK_ID = "task_id";
    private static final String NAME = "name";
    private static final String URL = "url";
    private static final String ICON_URL = "icon_url";
    private static final String JUMP_BACK_URL = "jump_back_url";
    private static final String PACKAGE_NAME = "package_name";
    private static final String DIRECTORY = "directory";
    private static final String PROGRESS = "progress";
    private static final String TOTAL_SIZE = "total_size";
    private static final String CUR_SIZE = "cur_size";
    private static final String STATE = "state";

    private static DownloadGameDBHandler instance;

    private DownloadGameDBHandler(Context context) {
        // The version number drives onUpgrade: raising it drops the table and with it every stored
        // task.
        super(context, context.getDatabasePath("ywgamedownload.db").getAbsolutePath(), null, 1);
    }

    /**
     * Synchronized so racing callers share one helper; the plugin manager's context must be set
     * before the first call, or getDatabasePath is called on null and throws.
     */
    public static synchronized DownloadGameDBHandler getInstance() {
        if (instance == null) {
            instance = new DownloadGameDBHandler(QRDownloadPluginManager.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // task_id is neither unique nor indexed, so inserting the same task twice leaves two rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + ID + " integer primary key autoincrement, "
                + TASK_ID + " long, " + NAME + " text, " + URL + " text, " + ICON_URL + " text, "
                + JUMP_BACK_URL + " text, " + PACKAGE_NAME + " text, " + DIRECTORY + " text, "
                + PROGRESS + " integer, " + TOTAL_SIZE + " long, " + CUR_SIZE + " long, " + STATE + " integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: every existing row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insertTask(DownloadTask4Game task) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TASK_ID, task.getId());
            values.put(NAME, task.getName());
            values.put(URL, task.getObjectURI());
            values.put(ICON_URL, task.getIconUrl());
            values.put(JUMP_BACK_URL, task.getJumpBackUrl());
            values.put(PACKAGE_NAME, task.getPackageName());
            values.put(DIRECTORY, task.getDownloadDirectory());
            values.put(PROGRESS, task.getProgress());
            values.put(TOTAL_SIZE, task.getSize());
            values.put(CUR_SIZE, task.getCurrentSize());
            // The state is stored as its ordinal and readTask hands that int back to setState, so
            // both must agree on the numbering.
            values.put(STATE, task.getState().ordinal());
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
            // value becomes the task's dbAutoId.
            task.setDbAutoId(db.insert(TABLE, null, values));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTask(DownloadTask4Game task) {
        if (task != null) {
            deleteTaskById(task.getId());
        }
    }

    public void deleteTask(long taskId) {
        deleteTaskById(taskId);
    }

    /**
     * Removes every row carrying this task id; an unknown id deletes nothing.
     */
    public synchronized void deleteTaskById(long taskId) {
        try {
            getWritableDatabase().delete(TABLE, TASK_ID + "=?", new String[]{String.valueOf(taskId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<Task> getAllTasks() {
        List<Task> tasks = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordered by the autoincrement id, so tasks come back in insertion order; on an error
            // the list holds the rows read before it, never null.
            cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, ID);
            while (cursor.moveToNext()) {
                tasks.add(readTask(cursor));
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

    public synchronized DownloadTask4Game queryTaskByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Newest row first, so when a package has several rows the most recently inserted one
            // is returned.
            cursor = getReadableDatabase().query(TABLE, null, PACKAGE_NAME + "=?", new String[]{packageName},
                    null, null, ID + " DESC");
            if (cursor.moveToFirst()) {
                return readTask(cursor);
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

    /**
     * Drops the rows of apks that are now installed on the device.
     */
    public void refreshInstalledTasks(Context context) {
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // The cast below holds because readTask builds every task that getAllTasks returns.
        for (Task task : getAllTasks()) {
            String packageName = ((DownloadTask4Game) task).getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // reaching the delete means the app is installed.
                pm.getPackageInfo(packageName, 0);
                deleteTaskById(task.getId());
            } catch (PackageManager.NameNotFoundException ignored) {
                // not installed: the task stays
            }
        }
    }

    /**
     * Reads columns by name with getColumnIndexOrThrow, so a missing column throws
     * IllegalArgumentException, which the calling query catches.
     */
    private DownloadTask4Game readTask(Cursor cursor) {
        DownloadTask4Game task = new DownloadTask4Game(cursor.getString(cursor.getColumnIndexOrThrow(NAME)),
                cursor.getString(cursor.getColumnIndexOrThrow(URL)),
                cursor.getString(cursor.getColumnIndexOrThrow(ICON_URL)),
                cursor.getString(cursor.getColumnIndexOrThrow(JUMP_BACK_URL)));
        task.setId(cursor.getLong(cursor.getColumnIndexOrThrow(TASK_ID)));
        task.setDbAutoId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        task.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow(PACKAGE_NAME)));
        task.setDownloadDirectory(cursor.getString(cursor.getColumnIndexOrThrow(DIRECTORY)));
        task.setProgress(cursor.getInt(cursor.getColumnIndexOrThrow(PROGRESS)));
        task.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(TOTAL_SIZE)));
        task.setCurrentSize(cursor.getLong(cursor.getColumnIndexOrThrow(CUR_SIZE)));
        task.setState(cursor.getInt(cursor.getColumnIndexOrThrow(STATE)));
        return task;
    }
}
