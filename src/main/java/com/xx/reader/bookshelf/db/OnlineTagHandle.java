/*
 * Stores one reading tag per online book in a SQLite table as a marshalled Parcel blob keyed by
 * book id, and builds the paths of that book's chapter files. The single instance owns one helper,
 * and query, saveTags and deleteTag are synchronized on the instance and close the helper in their
 * finally blocks. The save paths first pass each tag to BookOnlineTagCacheHandle and then write
 * rows through saveTags. A second save for the same book id replaces its row. Reads come back
 * newest current_time first. The path helpers chain: getDirByBookId, then getOnlineBookDirPath,
 * then getChapterFilePath.
 */
package com.xx.reader.bookshelf.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.common.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading records of online books (Constant.onlineDbPath, table "online_tag"): one OnlineTag per book id,
 * stored as its parcel. Chapter files of a book lie in Constant.onlineDir/bookId/chapterId.qct.
 */
public class OnlineTagHandle {
    private static final String TAG = "OnlineTagHandle";
    private static final String TABLE = "online_tag";
    private static final int DB_VERSION = 1;
    /**
     * Volatile, so the unlocked first check in getInstance sees either null or a fully constructed
     * handle.
     */
    private static volatile OnlineTagHandle instance;
    private final SDSQLiteOpenHelper dbHelper;

    private OnlineTagHandle() {
        dbHelper = new SDSQLiteOpenHelper(Constant.onlineDbPath, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTable(db);
            }

            // createTable uses "if not exists", so an upgrade only creates a missing table; an
            // existing table keeps its rows and its columns unchanged.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTable(db);
            }
        };
    }

    /**
     * Double-checked locking: the class lock is taken only while no instance exists yet.
     */
    public static OnlineTagHandle getInstance() {
        if (instance == null) {
            synchronized (OnlineTagHandle.class) {
                if (instance == null) {
                    instance = new OnlineTagHandle();
                }
            }
        }
        return instance;
    }

    static void createTable(SQLiteDatabase db) {
        // The unique book_id is what lets CONFLICT_REPLACE in saveTags overwrite a book's earlier
        // row, and current_time is the sort key used by query.
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + "book_id text not null unique,current_time long default 0,data blob);");
    }

    /** Forgets the cached tags (after a change of account). */
    public static void clear() {
        // Only the cache handle is touched here; no row of the online_tag table is deleted.
        BookOnlineTagCacheHandle.getInstance().clearTags();
    }

    public static void clearCache() {
        clear();
    }

    /**
     * No separator is added between Constant.onlineDir and the id, so onlineDir has to end with
     * one for the folder to lie inside it.
     */
    public static String getDirByBookId(String bookId) {
        return Constant.onlineDir + bookId;
    }

    public static String getOnlineBookDirPath(String bookId) {
        return getDirByBookId(bookId) + File.separator;
    }

    /**
     * Example: bookId "123" and chapter 5 give onlineDir + "123" + separator + "5.qct".
     */
    public static String getChapterFilePath(String bookId, long chapter) {
        return getOnlineBookDirPath(bookId) + chapter + ".qct";
    }

    /** Where a downloaded chapter of the book (an audio book's too) is stored. */
    public static String getDownloadedPath(String bookId, long chapterId) {
        return getChapterFilePath(bookId, chapterId);
    }

    public static String buildReadFileName(String bookId, long chapterIndex) {
        return getChapterFilePath(bookId, chapterIndex);
    }

    /** Chapter files are named by the chapter id, so the index of a chapter is its id. */
    public static long getChapterIndex(OnlineTag tag, int chapter) {
        // The tag argument is not read; the result is just the chapter number widened to long.
        return chapter;
    }

    /** The same for the older tag (com.qq.reader.cservice.onlineread.OnlineTag). */
    public static long getChapterIndex(com.qq.reader.cservice.onlineread.OnlineTag tag, int chapter) {
        return chapter;
    }

    /** The name (without the ".qct" suffix) of the file of a chapter of the older tag. */
    public static String getChapterFileName(com.qq.reader.cservice.onlineread.OnlineTag tag, int chapter) {
        // Example: chapter 7 gives "7", so both getChapterFilePath overloads give the same path
        // for the same number.
        return String.valueOf(getChapterIndex(tag, chapter));
    }

    /** Where the chapter file of that name (from getChapterFileName) of the book is stored. */
    public static String getChapterFilePath(String bookId, String chapterFileName) {
        return getOnlineBookDirPath(bookId) + chapterFileName + ".qct";
    }

    /** The file of the chapter the older tag is about to fetch (its fetch chapter id). */
    public File getOnlineFile(com.qq.reader.cservice.onlineread.OnlineTag tag) {
        // Returns null when the tag or its book id is missing, so callers must check before using
        // the file.
        if (tag == null || tag.getId() == null) return null;
        return new File(getChapterFilePath(tag.getId(), getChapterFileName(tag, tag.getFetchChapterId())));
    }

    private static byte[] toBytes(OnlineTag tag) {
        Parcel p = Parcel.obtain();
        try {
            tag.writeToParcel(p, 0);
            return p.marshall();
        } finally {
            p.recycle();
        }
    }

    /**
     * unmarshall leaves the read position at the end of the data, and setDataPosition(0) rewinds
     * it; without it, createFromParcel would read past the bytes.
     */
    private static OnlineTag fromBytes(byte[] data) {
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            return OnlineTag.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /**
     * Any failure is logged and yields the rows read so far, often an empty list, so an error
     * looks the same as no saved tags.
     */
    private synchronized List<OnlineTag> query(String selection, String[] args) {
        List<OnlineTag> list = new ArrayList<>();
        Cursor c = null;
        try {
            // current_time is quoted because unquoted CURRENT_TIME is an SQLite keyword for the
            // clock, not this column.
            c = dbHelper.getReadableDatabase().query(TABLE, new String[]{"data"}, selection, args, null, null,
                    "\"current_time\" desc");
            while (c.moveToNext()) {
                byte[] data = c.getBlob(0);
                // Rows with a null blob are skipped instead of being decoded.
                if (data != null) list.add(fromBytes(data));
            }
        } catch (Exception e) {
            Logger.e(TAG, "query: " + e.getMessage(), true);
        } finally {
            if (c != null) c.close();
            dbHelper.close();
        }
        return list;
    }

    /**
     * Returns false for a null list; an empty list still returns true. Null tags and tags without
     * an id are skipped. Every row is written in one transaction, so an exception rolls back the
     * whole batch and returns false.
     */
    public synchronized boolean saveTags(List<OnlineTag> tags) {
        if (tags == null) return false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (OnlineTag tag : tags) {
                if (tag == null || tag.getId() == null) continue;
                ContentValues v = new ContentValues();
                v.put("book_id", tag.getId());
                v.put("current_time", tag.getCurrentTime());
                v.put("data", toBytes(tag));
                // If the same book id appears twice in the list, the later tag is the one kept.
                db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // The commit happens in endTransaction in the finally block, which runs after this
            // return value is chosen.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "saveTags: " + e.getMessage(), true);
            return false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
            dbHelper.close();
        }
    }

    /**
     * The cache handle is updated before the database write, so it holds the tag even when
     * saveTags fails.
     */
    public boolean saveTag(OnlineTag tag) {
        List<OnlineTag> one = new ArrayList<>();
        one.add(tag);
        BookOnlineTagCacheHandle.getInstance().updateTag(tag);
        return saveTags(one);
    }

    public boolean saveOnlineTag(OnlineTag tag) {
        return saveTag(tag);
    }

    /**
     * Unlike updateTags, this writes the rows without passing the tags to the cache handle.
     */
    public boolean saveOnlineTags(List<OnlineTag> tags) {
        return saveTags(tags);
    }

    public boolean addTag(OnlineTag tag) {
        return saveTag(tag);
    }

    public boolean updateTag(OnlineTag tag) {
        return saveTag(tag);
    }

    /**
     * Each tag goes to the cache handle, then the whole list is written in one transaction by
     * saveTags.
     */
    public boolean updateTags(List<OnlineTag> tags) {
        if (tags != null) {
            for (OnlineTag tag : tags) BookOnlineTagCacheHandle.getInstance().updateTag(tag);
        }
        return saveTags(tags);
    }

    /**
     * Because book_id is unique, the query matches at most one row; a null id returns null without
     * touching the database.
     */
    public OnlineTag getTag(String bookId) {
        if (bookId == null) return null;
        List<OnlineTag> list = query("book_id=?", new String[]{bookId});
        return list.isEmpty() ? null : list.get(0);
    }

    public OnlineTag getOnlineTag(String bookId) {
        return getTag(bookId);
    }

    public List<OnlineTag> getAllTags() {
        return query(null, null);
    }

    /**
     * The tag leaves the cache first. The method returns true even when no row matched, since the
     * count of deleted rows is not checked.
     */
    public synchronized boolean deleteTag(OnlineTag tag) {
        if (tag == null) return false;
        BookOnlineTagCacheHandle.getInstance().removeTag(tag);
        try {
            dbHelper.getWritableDatabase().delete(TABLE, "book_id=?", new String[]{tag.getId()});
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "deleteTag: " + e.getMessage(), true);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    public boolean deleteOnlineTag(OnlineTag tag) {
        return deleteTag(tag);
    }

    public boolean removeTag(OnlineTag tag) {
        return deleteTag(tag);
    }
}
