/*
 * Persists each source's length and mime type in SQLite so they survive restarts; the proxy reads
 * them back when it replays a finished file. put looks the URL up with get, then inserts or
 * updates, so each URL keeps a single row.
 */
package com.qq.reader.androidvideocache.sourcestorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qq.reader.androidvideocache.SourceInfo;

/**
 * SourceInfoStorage kept in a small SQLite table, one row per url.
 */
class DatabaseSourceInfoStorage extends SQLiteOpenHelper implements SourceInfoStorage {

    private static final String TABLE = "SourceInfo";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_LENGTH = "length";
    private static final String COLUMN_MIME = "mime";

    DatabaseSourceInfoStorage(Context context) {
        // Schema version 1; raising it would reach onUpgrade, which throws.
        super(context, "AndroidVideoCache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The url column has no unique constraint; one row per url comes only from put's lookup.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_URL + " TEXT NOT NULL, " + COLUMN_MIME + " TEXT, " + COLUMN_LENGTH + " INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new IllegalStateException("Should not be called. There is no any migration");
    }

    @Override
    public SourceInfo get(String url) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, COLUMN_URL + "=?", new String[]{url},
                null, null, null)) {
            // A null cursor or no matching row gives null, which the proxy treats as no stored
            // mime type.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new SourceInfo(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_URL)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_LENGTH)),
                    cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MIME)));
        }
    }

    @Override
    public void put(String url, SourceInfo sourceInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, sourceInfo.url);
        values.put(COLUMN_LENGTH, sourceInfo.length);
        values.put(COLUMN_MIME, sourceInfo.mime);
        SQLiteDatabase db = getWritableDatabase();
        // The lookup uses the url argument, while the row stores sourceInfo.url; the proxy passes
        // the same value for both.
        if (get(url) == null) {
            db.insert(TABLE, null, values);
        } else {
            db.update(TABLE, values, COLUMN_URL + "=?", new String[]{url});
        }
    }
}
