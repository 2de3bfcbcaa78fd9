/*
 * Both getters return the same cached connection from open(). open() builds it once: folders and
 * file, onConfigure, a version check inside a transaction, then onOpen. Subclasses supply onCreate
 * and onUpgrade, and onDowngrade throws unless overridden. Every public entry point is
 * synchronized on the helper.
 */
package com.xx.reader.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Like the platform's SQLiteOpenHelper, but for a database at a full file path (the app's data
 * directory on storage): opens or creates the file, creates or upgrades the schema by version, and
 * keeps one open connection until close().
 */
public abstract class SQLiteOpenHelper {
    private final String path;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database;
    private boolean initializing;

    public SQLiteOpenHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
        // open() reads stored version 0 as a fresh file, so a helper version below 1 couldn't be
        // told apart from it.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        this.path = path;
        this.factory = factory;
        this.version = version;
    }

    public String getDatabaseName() {
        return path;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return open();
    }

    public synchronized SQLiteDatabase getReadableDatabase() throws SQLiteException {
        return open();
    }

    private SQLiteDatabase open() {
        if (database != null && database.isOpen()) {
            return database;
        }
        // Set while open() runs; a hook that calls a getter again on the same thread fails here
        // instead of recursing.
        if (initializing) {
            throw new IllegalStateException("getDatabase called recursively");
        }
        SQLiteDatabase db = null;
        try {
            initializing = true;
            File file = new File(path);
            File dir = file.getParentFile();
            // Missing parent folders are made first, since opening a database file doesn't create
            // them.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            db = SQLiteDatabase.openOrCreateDatabase(file, factory);
            onConfigure(db);
            int current = db.getVersion();
            // Example: a file at 0 with the helper at 3 runs onCreate; at 2 it runs onUpgrade(2,
            // 3); at 4 it runs onDowngrade, which throws by default. The hook and the new version
            // commit together or not at all.
            if (current != version) {
                db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else if (current < version) {
                        onUpgrade(db, current, version);
                    } else {
                        onDowngrade(db, current, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            database = db;
            return db;
        } finally {
            initializing = false;
            // If any step threw, the half-opened connection is closed here; on success db is the
            // cached database and stays open.
            if (db != null && db != database) {
                db.close();
            }
        }
    }

    public synchronized void close() {
        // Closing from inside a hook during open() would pull the connection out from under it, so
        // it throws.
        if (initializing) {
            throw new IllegalStateException("Closed during initialization");
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    protected void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    protected void onOpen(SQLiteDatabase db) {
    }
}
