/*
 * Stores per-book chapter purchase data in two tables of the shared record database: ccids bought
 * through auto-buy, and a single pay record per book. getInstance hands out one cached handle per
 * book id, and all handles share a single lazily built static open helper. Each method takes both
 * the handle's monitor and the class lock, so calls on different books' handles are serialised
 * against each other and against db(). Every method closes the helper when it finishes, and the
 * next call reopens it.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookchapter.online.ChapterInfo;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the reader keeps per online book about its paid chapters: the chapters bought through
 * auto-buy (table "auto_buy" of Constant.recordDbPath, by ccid) and the book's pay record (table
 * "pay_info": the chapter it is about and whether VIP reading makes it free, until when).
 * getInstance(bookId) gives the handle of one book; all share the one database.
 */
public class OnlineBookHandle {
    private static final String TAG = "OnlineBookHandle";
    private static final String TABLE = "auto_buy";
    private static final String TABLE_PAY = "pay_info";
    private static final int DB_VERSION = 1;

    /**
     * Built on first use by db() under the class lock, then shared by every handle.
     */
    private static SDSQLiteOpenHelper dbHelper;
    /**
     * Guarded by the static synchronized getInstance. A handle stays cached for the life of the
     * process.
     */
    private static final Map<String, OnlineBookHandle> handles = new HashMap<String, OnlineBookHandle>();

    private final String bookId;

    private OnlineBookHandle(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Returns the same handle for the same book id. A null id is also cached and gives a handle
     * whose savePayInfo returns false.
     */
    public static synchronized OnlineBookHandle getInstance(String bookId) {
        OnlineBookHandle handle = handles.get(bookId);
        if (handle == null) {
            handle = new OnlineBookHandle(bookId);
            handles.put(bookId, handle);
        }
        return handle;
    }

    /**
     * Creates the helper only once. Later calls return it even after close, because close does not
     * clear the field.
     */
    private static synchronized SDSQLiteOpenHelper db() {
        if (dbHelper == null) {
            dbHelper = new SDSQLiteOpenHelper(Constant.recordDbPath, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTable(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    createTable(db);
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    super.onOpen(db);
                    // The record database file is shared with other helpers, so the tables are
                    // ensured on every open. "if not exists" makes this a no-op once they exist.
                    createTable(db);
                }
            };
        }
        return dbHelper;
    }

    private static void createTable(SQLiteDatabase db) {
        // unique (book_id, ccid) records each chapter of a book at most once.
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + "book_id text not null,ccid long not null,buy_time long default 0,unique (book_id, ccid));");
        // book_id is unique here, so each book has one pay record.
        db.execSQL("create table if not exists " + TABLE_PAY + " (_id integer primary key autoincrement,"
                + "book_id text not null unique,chapter_id long default 0,chapter_name text,"
                + "vip_free_flag integer default 0,vip_end_time long default 0);");
    }

    /** The chapters of the book bought through auto-buy (chapter ids, which are their ccids). */
    public synchronized List<Integer> getAutoBuyChapterIds(String bookId) {
        // The class lock serialises work on the shared static helper across all handles. The book
        // is taken from the argument, not from this handle's bookId.
        synchronized (OnlineBookHandle.class) {
        List<Integer> ids = new ArrayList<Integer>();
        if (bookId == null) {
            return ids;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE, new String[]{"ccid"}, "book_id=?", new String[]{bookId},
                    null, null, "ccid");
            while (c.moveToNext()) {
                // Each stored long is cast to int to fit the list's element type.
                ids.add((int) c.getLong(0));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAutoBuyChapterIds: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
            // Closing after the read, including after a failure, means the next call reopens the
            // database.
            db().close();
        }
        return ids;
        }
    }

    /** Records the chapters (by ccid) of the book as bought through auto-buy. */
    public synchronized boolean saveAutoBuyCcids(String bookId, List<Long> ccids) {
        synchronized (OnlineBookHandle.class) {
        // A null book or list returns false. An empty list commits nothing new and returns true.
        if (bookId == null || ccids == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = db().getWritableDatabase();
            // All inserts form a single transaction, so a failure records none of the given ccids.
            db.beginTransaction();
            long now = System.currentTimeMillis();
            for (Long ccid : ccids) {
                if (ccid == null) {
                    continue;
                }
                ContentValues v = new ContentValues();
                v.put("book_id", bookId);
                v.put("ccid", ccid);
                v.put("buy_time", now);
                // Ignore keeps rows that already exist. Saving [5, 6] when 5 was stored at an
                // earlier time leaves 5 with that time and adds 6 with now.
                db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "saveAutoBuyCcids: " + e);
            return false;
        } finally {
            if (db != null) {
                try {
                    // Rolls back unless setTransactionSuccessful ran. Errors while ending the
                    // transaction are swallowed so that the helper still gets closed.
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
            db().close();
        }
        }
    }

    /** The book's pay record, or null when none is kept. */
    public synchronized ChapterInfo getPayInfo(String bookId) {
        synchronized (OnlineBookHandle.class) {
        if (bookId == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE_PAY,
                    new String[]{"chapter_id", "chapter_name", "vip_free_flag", "vip_end_time"}, "book_id=?",
                    new String[]{bookId}, null, null, null);
            // A book with no pay record yields null, as does a failed query.
            if (!c.moveToFirst()) {
                return null;
            }
            ChapterInfo info = new ChapterInfo();
            // The column indexes follow the projection above: chapter_id, chapter_name,
            // vip_free_flag, vip_end_time.
            info.setChapterId(c.getLong(0));
            info.setChapterName(c.getString(1));
            info.setVipFreeFlag(c.getInt(2));
            info.setVipEndTime(c.getLong(3));
            return info;
        } catch (Exception e) {
            Logger.e(TAG, "getPayInfo: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            db().close();
        }
        }
    }

    /** Keeps the pay record of this handle's book. */
    public synchronized boolean savePayInfo(ChapterInfo info) {
        synchronized (OnlineBookHandle.class) {
        // The record is keyed by this handle's bookId, not by anything in info.
        if (info == null || bookId == null) {
            return false;
        }
        try {
            ContentValues v = new ContentValues();
            v.put("book_id", bookId);
            v.put("chapter_id", info.getChapterId());
            v.put("chapter_name", info.getChapterName());
            v.put("vip_free_flag", info.getVipFreeFlag());
            v.put("vip_end_time", info.getVipEndTime());
            // Because book_id is unique, replace swaps out the book's earlier record for the new
            // one. A return of -1 from the insert means failure.
            return db().getWritableDatabase().insertWithOnConflict(TABLE_PAY, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "savePayInfo: " + e);
            return false;
        } finally {
            db().close();
        }
        }
    }
}
