package com.ixlefen.cooperate.adsdk.db.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Opens a database by file path and runs create or upgrade callbacks against the stored version.
 * All opening and closing locks on this instance.
 */
public abstract class SQLiteOpenHelper {

    /** String used for database file name */
    protected final String name;
    /** cursor factory */
    protected final SQLiteDatabase.CursorFactory factory;
    /** Database version */
    protected final int version;

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    
    public void onOpen(SQLiteDatabase db) {}

    /** Database object */
    protected SQLiteDatabase database = null;

    /** Set while the database is being opened */
    protected boolean opening = false;

    /**
     * Create an object to manage database access.
     * 
     * @param name
     *            String for file name
     * @param factory
     *            cursor factory creation object
     * @param version
     *            Database version
     */
    public SQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        // A stored version of 0 marks a database with no schema yet, so the target version must be
        // at least 1.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        this.name = name;
        this.factory = factory;
        this.version = version;
    }

    /**
     * This database is closed synchronization.
     */
    public synchronized void close() {
        // Because methods lock on this instance, only a callback running inside
        // getWritableDatabase can reach close while opening is set.
        if (opening == true) {
            throw new IllegalStateException("Closed during initialization");
        }

        if (database != null && database.isOpen() == true) {
            database.close();
            database = null;
        }
    }

    protected abstract void onConfigure(SQLiteDatabase db);

    /**
     * Gets the database file for the given full path name, creating its
     * parent directories if they do not exist.
     * 
     * @param name
     *            String format of the database file name.
     * @return the database file.
     */
    public File getDatabaseFile(String name) {
        File f = new File(name);

        if(f.getParentFile().exists() == false){
            // Locks on the class, so directory creation is serialized across all helper instances.
            synchronized (SQLiteOpenHelper.class) {
                f.getParentFile().mkdirs();
            }            
        }
        return f;
    }

    /**
     * When you want to create a new database to create or change the jobs, so
     * write a database object to invoke this function.
     * 
     * @return Database
     */
    public synchronized SQLiteDatabase getWritableDatabase() throws SQLiteException {
        // Reuse the cached handle only while it is still open and writable; otherwise open a new
        // one.
        if (database != null && database.isOpen() == true && database.isReadOnly() == false) {
            return database;
        }

        // A callback calling back in here would re-enter through the reentrant lock, so the flag
        // catches it.
        if (opening == true) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;

        try {
            opening = true;

            if (name == null) {
                // With a null name the database lives in memory and is lost once closed.
                db = SQLiteDatabase.create(null);
            } else {
                db = SQLiteDatabase.openDatabase(getDatabaseFile(name).getPath(), factory,
                        SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }

            // Runs before the version check and transaction, so its settings apply before any
            // schema work.
            onConfigure(db);
            final int version = db.getVersion();

            if (version != this.version) {
                db.beginTransaction();
                try {
                    // Stored 0 runs onCreate. A lower version runs onUpgrade, for example stored 2
                    // and target 3 gives onUpgrade(db, 2, 3). A higher stored version runs neither
                    // and is not rewritten. The schema work and the version write share one
                    // transaction, so an exception rolls back both.
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        if (version < this.version) {
                            onUpgrade(db, version, this.version);
                        }
                    }
                    if (version < this.version) {
                        db.setVersion(this.version);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            success = true;

            return db;
        } catch (Exception e) {
            // Any failure, including one from a callback, reaches the caller as SQLiteException
            // carrying the original message.
            String m = e.toString();
            throw new SQLiteException(m);
        } catch (Throwable t) {
            throw new SQLiteException("getWritableDatabase ERROR");
        } finally {
            // On success the previous handle is closed and replaced. On failure the new handle is
            // closed and the cached one is kept.
            opening = false;
            if (success == true) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                    }
                }
                database = db;
            } else {
                if (db != null) {
                    try {
                        db.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
