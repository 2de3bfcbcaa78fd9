package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookchapter.online.ChapterRecord;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.bookchapter.online.OnlineChapterInfo;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.common.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chapter records of online books (table "chapter_record" of Constant.recordDbPath): per book
 * and chapter its ccid, whether it is downloaded and whether it was bought; and per book the
 * download right of its file (table "chapter_info": status, expire time, when it was recorded). The downloaded chapters
 * themselves are the chapter files under Constant.onlineDir/bookId (OnlineTagHandle), named by the
 * chapter id. getInstance(bookId) gives the handler of one book; all share the one database.
 */
public class ChapterDbHandler {
    /** Sent by loadChapterInfo: arg1 the chapter id, obj its OnlineChapter (null without a record). */
    public static final int MSG_CHAPTER_INFO_LOADED = 21300;
    private static final String TAG = "ChapterDbHandler";
    private static final String TABLE = "chapter_record";
    private static final String TABLE_INFO = "chapter_info";
    private static final int DB_VERSION = 1;
    private static final String CHAPTER_FILE_SUFFIX = ".qct";

    private static SDSQLiteOpenHelper dbHelper;
    private static ChapterDbHandler common;
    private static final Map<String, ChapterDbHandler> handlers = new HashMap<String, ChapterDbHandler>();

    private final String bookId;

    private ChapterDbHandler(String bookId) {
        this.bookId = bookId;
    }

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
                    createTable(db);
                }
            };
        }
        return dbHelper;
    }

    private static void createTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + "book_id text not null,chapter_id integer not null,ccid long default 0,"
                + "downloaded integer default 0,bought integer default 0,update_time long default 0,"
                + "unique (book_id, chapter_id));");
        db.execSQL("create table if not exists " + TABLE_INFO + " (_id integer primary key autoincrement,"
                + "book_id text not null unique,status integer default 0,expire_time long default 0,time long default 0);");
    }

    /** The handler of no particular book. */
    public static synchronized ChapterDbHandler getInstance() {
        if (common == null) {
            common = new ChapterDbHandler(null);
        }
        return common;
    }

    /** The handler of one book. */
    public static synchronized ChapterDbHandler getInstance(String bookId) {
        if (bookId == null) {
            return getInstance();
        }
        ChapterDbHandler handler = handlers.get(bookId);
        if (handler == null) {
            handler = new ChapterDbHandler(bookId);
            handlers.put(bookId, handler);
        }
        return handler;
    }

    /** True when the shelf keeps the book as limit-free now. */
    public boolean isLimitFreeBook(String bookId) {
        if (bookId == null) {
            return false;
        }
        Mark mark = BookmarkHandle.getInstance().getMark(bookId);
        return mark != null && mark.isLimitFree();
    }

    /** The ids of the chapters of the book whose files are downloaded, in order. */
    public List<Integer> getDownloadChapterList(String bookId) {
        List<Integer> ids = new ArrayList<Integer>();
        if (bookId == null) {
            return ids;
        }
        File[] files = new File(OnlineTagHandle.getDirByBookId(bookId)).listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (f.isFile() && name.endsWith(CHAPTER_FILE_SUFFIX)) {
                    try {
                        ids.add(Integer.parseInt(name.substring(0, name.length() - CHAPTER_FILE_SUFFIX.length())));
                    } catch (NumberFormatException e) {
                        // not a chapter file
                    }
                }
            }
        }
        Collections.sort(ids);
        return ids;
    }

    public List<Integer> queryDownloadedChapterIds(String bookId) {
        return getDownloadChapterList(bookId);
    }

    /** The ids of the chapters the book has records of. */
    public synchronized List<Integer> queryChapterIds(String bookId) {
        synchronized (ChapterDbHandler.class) {
        List<Integer> ids = new ArrayList<Integer>();
        if (bookId == null) {
            return ids;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE, new String[]{"chapter_id"}, "book_id=?",
                    new String[]{bookId}, null, null, "chapter_id");
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } catch (Exception e) {
            Logger.e(TAG, "queryChapterIds: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
            db().close();
        }
        return ids;
        }
    }

    /** Records the chapters (by ccid) of the book as downloaded. */
    public synchronized boolean saveCcidList(String bookId, List<Long> ccids) {
        synchronized (ChapterDbHandler.class) {
        if (bookId == null || ccids == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = db().getWritableDatabase();
            db.beginTransaction();
            long now = System.currentTimeMillis();
            for (Long ccid : ccids) {
                if (ccid == null) {
                    continue;
                }
                ContentValues v = new ContentValues();
                v.put("ccid", ccid);
                v.put("downloaded", 1);
                v.put("update_time", now);
                String[] args = new String[]{bookId, String.valueOf(ccid.intValue())};
                if (db.update(TABLE, v, "book_id=? and chapter_id=?", args) == 0) {
                    v.put("book_id", bookId);
                    v.put("chapter_id", ccid.intValue());
                    db.insert(TABLE, null, v);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "saveCcidList: " + e);
            return false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
            db().close();
        }
        }
    }

    /** Records the chapters of the list (their ccids, as Long) of the book as downloaded. */
    public boolean saveChapters(String bookId, List chapters) {
        if (chapters == null) {
            return false;
        }
        List<Long> ccids = new ArrayList<Long>();
        for (Object o : chapters) {
            if (o instanceof Number) {
                ccids.add(((Number) o).longValue());
            }
        }
        return saveCcidList(bookId, ccids);
    }

    public synchronized boolean hasChapterRecord(String bookId) {
        synchronized (ChapterDbHandler.class) {
        if (bookId == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE, new String[]{"_id"}, "book_id=?",
                    new String[]{bookId}, null, null, null, "1");
            return c.moveToFirst();
        } catch (Exception e) {
            Logger.e(TAG, "hasChapterRecord: " + e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            db().close();
        }
        }
    }

    public synchronized boolean deleteBookRecord(String bookId) {
        synchronized (ChapterDbHandler.class) {
        if (bookId == null) {
            return false;
        }
        try {
            return db().getWritableDatabase().delete(TABLE, "book_id=?", new String[]{bookId}) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "deleteBookRecord: " + e);
            return false;
        } finally {
            db().close();
        }
        }
    }

    /** True when a chapter of the book is recorded as bought. */
    public synchronized boolean isBought(String bookId) {
        synchronized (ChapterDbHandler.class) {
        if (bookId == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE, new String[]{"_id"}, "book_id=? and bought=1",
                    new String[]{bookId}, null, null, null, "1");
            return c.moveToFirst();
        } catch (Exception e) {
            Logger.e(TAG, "isBought: " + e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            db().close();
        }
        }
    }

    /** The recorded chapter chapterId of the book (its file, download and pay state), or null. */
    public synchronized OnlineChapter getChapter(String bookId, int chapterId) {
        synchronized (ChapterDbHandler.class) {
        if (bookId == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE, new String[]{"ccid", "downloaded", "bought"},
                    "book_id=? and chapter_id=?", new String[]{bookId, String.valueOf(chapterId)}, null, null, null);
            if (!c.moveToFirst()) {
                return null;
            }
            OnlineChapter chapter = new OnlineChapter();
            chapter.setChapterId(chapterId);
            chapter.setIndex(chapterId);
            long ccid = c.getLong(0);
            chapter.setFilePath(OnlineTagHandle.getChapterFilePath(bookId, ccid > 0 ? ccid : chapterId));
            chapter.setDownloadState(c.getInt(1));
            chapter.setPayState(c.getInt(2));
            return chapter;
        } catch (Exception e) {
            Logger.e(TAG, "getChapter: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            db().close();
        }
        }
    }

    /** The time of the book's latest recorded chapter purchase, or null when none is recorded. */
    public synchronized Long getBuyRecord(String bookId) {
        synchronized (ChapterDbHandler.class) {
        if (bookId == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE, new String[]{"update_time"}, "book_id=? and bought=1",
                    new String[]{bookId}, null, null, "update_time desc", "1");
            return c.moveToFirst() ? c.getLong(0) : null;
        } catch (Exception e) {
            Logger.e(TAG, "getBuyRecord: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            db().close();
        }
        }
    }

    /**
     * Reads the record of chapter chapterId of the book (titled title, chapter uuid chapterUuid)
     * off the main thread and hands it to the handler (MSG_CHAPTER_INFO_LOADED). With
     * onlyDownloaded, a chapter whose file is not downloaded counts as no record.
     */
    public void loadChapterInfo(final String bookId, final String title, final int chapterId, final long chapterUuid,
                                final boolean onlyDownloaded, final Handler handler) {
        if (bookId == null || handler == null) {
            return;
        }
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                OnlineChapter chapter = getChapter(bookId, chapterId);
                if (chapter != null && onlyDownloaded && chapter.getDownloadState() == 0) {
                    chapter = null;
                }
                Logger.i(TAG, "loadChapterInfo " + title + " " + chapterId + "/" + chapterUuid + ": " + (chapter != null));
                handler.obtainMessage(MSG_CHAPTER_INFO_LOADED, chapterId, 0, chapter).sendToTarget();
            }
        });
    }

    /** The book's recorded download right while it still is one (bought, or lent and not expired); else null. */
    public OnlineChapterInfo queryChapterInfo(String bookId) {
        OnlineChapterInfo info = getChapterInfo(bookId);
        return info != null && info.isBought() ? info : null;
    }

    /** The book's recorded download right whatever its state (an expired lending too), or null. */
    public OnlineChapterInfo queryNoDrmChapterInfo(String bookId) {
        return getChapterInfo(bookId);
    }

    /** The book's recorded download right, or null when none was recorded. */
    public synchronized OnlineChapterInfo getChapterInfo(String bookId) {
        synchronized (ChapterDbHandler.class) {
        if (bookId == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE_INFO, new String[]{"status", "expire_time", "time"},
                    "book_id=?", new String[]{bookId}, null, null, null);
            if (!c.moveToFirst()) {
                return null;
            }
            OnlineChapterInfo info = new OnlineChapterInfo(bookId);
            info.setStatus(c.getInt(0));
            info.setExpireTime(c.getLong(1));
            info.setTime(c.getLong(2));
            return info;
        } catch (Exception e) {
            Logger.e(TAG, "getChapterInfo: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            db().close();
        }
        }
    }

    /** Records the book's download right (as of now). */
    public synchronized boolean saveChapterInfo(OnlineChapterInfo info) {
        synchronized (ChapterDbHandler.class) {
        if (info == null || info.getBookId() == null) {
            return false;
        }
        try {
            long now = System.currentTimeMillis();
            ContentValues v = new ContentValues();
            v.put("book_id", info.getBookId());
            v.put("status", info.getStatus());
            v.put("expire_time", info.getExpireTime());
            v.put("time", now);
            boolean ok = db().getWritableDatabase().insertWithOnConflict(TABLE_INFO, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
            if (ok) {
                info.setTime(now);
            }
            return ok;
        } catch (Exception e) {
            Logger.e(TAG, "saveChapterInfo: " + e);
            return false;
        } finally {
            db().close();
        }
        }
    }

    /** The record of one chapter of the book (whether it was paid for), or null without one. */
    public synchronized ChapterRecord getChapterRecord(String bookId, int chapterId) {
        synchronized (ChapterDbHandler.class) {
        if (bookId == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = db().getReadableDatabase().query(TABLE, new String[]{"bought"}, "book_id=? and chapter_id=?",
                    new String[]{bookId, String.valueOf(chapterId)}, null, null, null);
            return c.moveToFirst() ? new ChapterRecord(bookId, chapterId, c.getInt(0) == 1) : null;
        } catch (Exception e) {
            Logger.e(TAG, "getChapterRecord: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            db().close();
        }
        }
    }
}
