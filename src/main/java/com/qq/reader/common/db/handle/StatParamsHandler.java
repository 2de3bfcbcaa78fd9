/*
 * The handler keeps one row per bid in an application-context database and stamps both saved and
 * used when a row is written. After each save, rows beyond the 500 most recently used are deleted.
 * recordBid refreshes used, so parameters that are looked at often survive the trim. Every public
 * operation goes through a synchronized method and logs and swallows RuntimeException, so callers
 * see either nothing or null.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.qq.reader.common.Init;
import com.qq.reader.common.monitor.channel.StatParam;

/**
 * Keeps, per book id, the statistics parameters of the place the book was found, in its own
 * small database (table stat_params: bid, params, the time it was saved and last used).
 */
public class StatParamsHandler {

    private static final String TAG = "StatParamsHandler";
    private static final String DB = "statparams.db";
    private static final String TABLE = "stat_params";
    /**
     * Upper bound on rows kept. It is enforced only inside saveStatParam, so recordBid alone never
     * shrinks the table.
     */
    private static final int MAX_ROWS = 500;
    private static volatile StatParamsHandler instance;

    private final SQLiteOpenHelper helper;

    private StatParamsHandler(Context context) {
        // The schema is at version 1 and onUpgrade does nothing, so onCreate's table exists only
        // for files created by this helper.
        helper = new SQLiteOpenHelper(context, DB, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                        + " (bid TEXT PRIMARY KEY, params TEXT, saved INTEGER, used INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static StatParamsHandler getInstance() {
        if (instance == null) {
            synchronized (StatParamsHandler.class) {
                if (instance == null) {
                    instance = new StatParamsHandler(Init.applicationContext);
                }
            }
        }
        return instance;
    }

    /** Saves the parameters of the book, replacing older ones; empty parameters are not kept. */
    public synchronized void saveStatParam(StatParam param) {
        // Invalid input writes nothing and leaves any older row for the bid untouched.
        if (param == null || TextUtils.isEmpty(param.getBid()) || TextUtils.isEmpty(param.getParams())) {
            return;
        }
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // A single timestamp serves as both saved and used, so a fresh save ranks as the
            // newest for trimming.
            long now = System.currentTimeMillis();
            ContentValues v = new ContentValues();
            v.put("bid", param.getBid());
            v.put("params", param.getParams());
            v.put("saved", now);
            v.put("used", now);
            db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            // Keeps the rows with the highest used values. For example, with 501 rows the one with
            // the smallest used is deleted. MAX_ROWS is passed as a bound argument for the LIMIT.
            db.execSQL("DELETE FROM " + TABLE + " WHERE bid NOT IN (SELECT bid FROM " + TABLE
                    + " ORDER BY used DESC LIMIT ?)", new Object[]{MAX_ROWS});
        } catch (RuntimeException e) {
            Log.e(TAG, "save " + param.getBid(), e);
        }
    }

    public void save(StatParam param) {
        saveStatParam(param);
    }

    public void addStatParam(StatParam param) {
        saveStatParam(param);
    }

    /** The saved parameters of the book, or null. */
    public synchronized StatParam getStatParam(String bid) {
        if (TextUtils.isEmpty(bid)) {
            return null;
        }
        // The try-with-resources closes the cursor on both return paths and when an exception is
        // thrown.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"params"}, "bid=?",
                new String[]{bid}, null, null, null)) {
            // The result holds the bid the caller passed plus the stored params; a missing row
            // gives null.
            return c.moveToFirst() ? new StatParam(bid, c.getString(0)) : null;
        } catch (RuntimeException e) {
            Log.e(TAG, "get " + bid, e);
            return null;
        }
    }

    public StatParam getParam(String bid) {
        return getStatParam(bid);
    }

    /** Marks the book's parameters as used now, so they are kept longer. */
    public synchronized void recordBid(String bid) {
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        try {
            ContentValues v = new ContentValues();
            v.put("used", System.currentTimeMillis());
            // This is an update only: a bid without a saved row stays absent, because zero rows
            // are affected.
            helper.getWritableDatabase().update(TABLE, v, "bid=?", new String[]{bid});
        } catch (RuntimeException e) {
            Log.e(TAG, "record " + bid, e);
        }
    }
}
