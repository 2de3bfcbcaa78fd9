/*
 * Keeps the shelf in SQLite behind one lazily built instance. All database access happens in
 * synchronized methods that open the database, run one statement or transaction and close the
 * helper again, logging any exception and returning an empty or partial list or false instead of
 * throwing. Reads of marks skip rows with pending_delete=1, so removal can be two-step:
 * markPendingDelete hides rows and deleteMarks later drops them. Ids pass through markId wherever
 * a TTS flag is given. markCache gets every visible mark when the instance is built, and addMark,
 * deleteMark and clear call into it.
 */
package com.xx.reader.bookshelf.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.bookshelf.cloud.CloudTag;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.UpForDB;
import com.xx.reader.common.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shelf database (Constant.defaultBkdDbPath; bookmarkDbPath is the reader's own bookmarks): table "bookmark" holds one row per book on the shelf
 * (its id is the mark id: the book id, "bookId_tts" for TTS, or the file path of a local book), table
 * "book_category" the shelf's groups. A book outside any group has category id -100.
 */
public class BookmarkHandle {
    private static final String TAG = "BookmarkHandle";
    /**
     * onUpgrade only re-runs createTables, whose statements use if not exists, so raising this
     * adds missing tables but alters no existing column.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_MARK = "bookmark";
    private static final String TABLE_CATEGORY = "book_category";
    public static final long NO_CATEGORY = -100L;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BookmarkHandle instance;
    private final SDSQLiteOpenHelper dbHelper;
    /**
     * Given every visible mark through initCache in the constructor; addMark and deleteMark call
     * removeMark on it, and clear calls clearCache.
     */
    private final BookMarkCacheHandle markCache = new BookMarkCacheHandle();

    /**
     * Callback of deleteBookmark, invoked on the calling thread right after the delete.
     */
    public interface IDeleteBookmark {
        void onSuccess();

        void onFail();
    }

    private BookmarkHandle() {
        dbHelper = new SDSQLiteOpenHelper(Constant.defaultBkdDbPath, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTables(db);
            }
        };
        // Runs a full query of the bookmark table, so the first getInstance call does database
        // work on the caller's thread.
        markCache.initCache(getAllMarks());
    }

    public static BookmarkHandle getInstance() {
        if (instance == null) {
            synchronized (BookmarkHandle.class) {
                if (instance == null) {
                    instance = new BookmarkHandle();
                }
            }
        }
        return instance;
    }

    static void createTables(SQLiteDatabase db) {
        // mark_id is unique, so an insert with CONFLICT_REPLACE in saveAll overwrites the existing
        // row for the same mark.
        db.execSQL("create table if not exists " + TABLE_MARK + " (_id integer primary key autoincrement,"
                + "mark_id text not null unique,book_id long default 0,type integer default 0,name text,short_name text,"
                + "author text,cover text,percent text,start_point text,description text,date_str text,"
                + "read_time long default 0,file_length long default 0,operate_time long default 0,"
                + "latest_operate_time long default 0,latest_operate_time_in_category long default 0,"
                + "add_time long default 0,last_update_time long default 0,last_update_chapter text,"
                + "category_id long default -100,sort_index integer default 0,syn_book integer default 0,"
                + "finish integer default 0,free integer default 0,discount integer default 100,limit_free_end text,"
                + "vip_end text,private_property integer default 0,precollection integer default 0,"
                + "has_new integer default 0,net_channel text,download_info text,bind_txt_bid text,"
                + "bind_media_bid text,ccid long default 0,pending_delete integer default 0,encoding integer default 0);");
        // category_id is unique, which makes addCategory replace a group with the same id.
        db.execSQL("create table if not exists " + TABLE_CATEGORY + " (_id integer primary key autoincrement,"
                + "category_id long not null unique,name text not null,sort_index integer default 0,"
                + "operate_time long default 0);");
    }

    /**
     * Adds the TTS suffix once: ("123", true) gives "123_tts", ("123_tts", true) stays as it is,
     * and isTts false or a null id returns the id unchanged.
     */
    private static String markId(String id, boolean isTts) {
        return isTts && id != null && !id.endsWith("_tts") ? id + "_tts" : id;
    }

    /**
     * Writes every column except _id and pending_delete; under CONFLICT_REPLACE the missing
     * pending_delete falls back to its default 0.
     */
    private static ContentValues toValues(Mark m) {
        ContentValues v = new ContentValues();
        v.put("mark_id", m.getId());
        v.put("book_id", m.getBookId());
        v.put("type", m.getType());
        v.put("name", m.getBookName());
        v.put("short_name", m.getBookShortName());
        v.put("author", m.getAuthor());
        v.put("cover", m.getImageURI());
        v.put("percent", m.getPercentStr());
        v.put("start_point", m.getStarPointStr());
        v.put("description", m.getDescriptionStr());
        v.put("date_str", m.getDataStr());
        v.put("read_time", m.getReadTime());
        v.put("file_length", m.getFileLength());
        v.put("operate_time", m.getOperateTime());
        v.put("latest_operate_time", m.getLatestOperateTime());
        v.put("latest_operate_time_in_category", m.getLatestOperateTimeInCategory());
        v.put("add_time", m.getAddBookShelfTime());
        v.put("last_update_time", m.getLastUpdateTime());
        v.put("last_update_chapter", m.getLastUpdateChapter());
        // 0 is stored as NO_CATEGORY, so after a round trip such a mark reads back with category
        // -100.
        v.put("category_id", m.getCategoryID() == 0 ? NO_CATEGORY : m.getCategoryID());
        v.put("sort_index", m.getSortIndex());
        v.put("syn_book", m.getSynBook());
        v.put("finish", m.getIsFinish());
        v.put("free", m.isFree() ? 1 : 0);
        v.put("discount", m.getDiscount());
        v.put("limit_free_end", m.getLimitFreeEndTime());
        v.put("vip_end", m.getVipEndTime());
        v.put("private_property", m.getPrivateProperty());
        v.put("precollection", m.getmIsPrecollection());
        v.put("has_new", m.hasNewContent() ? 1 : 0);
        v.put("net_channel", m.getNetChannel());
        v.put("download_info", m.getDownloadInfo());
        v.put("bind_txt_bid", m.getBindTxtBid());
        v.put("bind_media_bid", m.getBindMediaBid());
        v.put("ccid", m.getCcid());
        v.put("encoding", m.getEncoding());
        return v;
    }

    /**
     * Always builds a LocalMark, whatever the type column holds, and pending_delete is not read. A
     * missing column makes getColumnIndexOrThrow throw, which queryMarks catches.
     */
    private static Mark fromCursor(Cursor c) {
        LocalMark m = new LocalMark(c.getInt(c.getColumnIndexOrThrow("type")), c.getString(c.getColumnIndexOrThrow("mark_id")),
                c.getLong(c.getColumnIndexOrThrow("file_length")), c.getString(c.getColumnIndexOrThrow("name")),
                c.getString(c.getColumnIndexOrThrow("date_str")));
        m.setBookId(c.getLong(c.getColumnIndexOrThrow("book_id")));
        m.setBookShortName(c.getString(c.getColumnIndexOrThrow("short_name")));
        m.setAuthor(c.getString(c.getColumnIndexOrThrow("author")));
        m.setCoverUrl(c.getString(c.getColumnIndexOrThrow("cover")));
        m.setPercentStr(c.getString(c.getColumnIndexOrThrow("percent")));
        m.setStarPointStr(c.getString(c.getColumnIndexOrThrow("start_point")));
        m.setDescriptionStr(c.getString(c.getColumnIndexOrThrow("description")));
        m.setReadTime(c.getLong(c.getColumnIndexOrThrow("read_time")));
        m.setOperateTime(c.getLong(c.getColumnIndexOrThrow("operate_time")));
        m.setLatestOperateTime(c.getLong(c.getColumnIndexOrThrow("latest_operate_time")));
        m.setLatestOperateTimeInCategory(c.getLong(c.getColumnIndexOrThrow("latest_operate_time_in_category")));
        m.setAddBookShelfTime(c.getLong(c.getColumnIndexOrThrow("add_time")));
        m.setLastUpdateTime(c.getLong(c.getColumnIndexOrThrow("last_update_time")));
        m.setLastUpdateChapter(c.getString(c.getColumnIndexOrThrow("last_update_chapter")));
        m.setCategoryID(c.getLong(c.getColumnIndexOrThrow("category_id")));
        m.setSortIndex(c.getInt(c.getColumnIndexOrThrow("sort_index")));
        m.setSynBook(c.getInt(c.getColumnIndexOrThrow("syn_book")));
        m.setFinished(c.getInt(c.getColumnIndexOrThrow("finish")));
        m.setFree(c.getInt(c.getColumnIndexOrThrow("free")));
        m.setDiscount(c.getInt(c.getColumnIndexOrThrow("discount")));
        m.setLimitFreeEndTime(c.getString(c.getColumnIndexOrThrow("limit_free_end")));
        m.setVipEndTime(c.getString(c.getColumnIndexOrThrow("vip_end")));
        m.setPrivateProperty(c.getInt(c.getColumnIndexOrThrow("private_property")));
        m.setmIsPrecollection(c.getInt(c.getColumnIndexOrThrow("precollection")));
        // Only 1 counts as new content; any other stored value reads as false.
        m.setHasNewContent(c.getInt(c.getColumnIndexOrThrow("has_new")) == 1);
        m.setNetChannel(c.getString(c.getColumnIndexOrThrow("net_channel")));
        m.setDownloadInfo(c.getString(c.getColumnIndexOrThrow("download_info")));
        m.setBindTxtBid(c.getString(c.getColumnIndexOrThrow("bind_txt_bid")));
        m.setBindMediaBid(c.getString(c.getColumnIndexOrThrow("bind_media_bid")));
        m.setCcid(c.getLong(c.getColumnIndexOrThrow("ccid")));
        m.setEncoding(c.getInt(c.getColumnIndexOrThrow("encoding")));
        return m;
    }

    // ---- low level -------------------------------------------------------------------------

    private synchronized List<Mark> queryMarks(String selection, String[] args) {
        // Returns a new list, never null; on an exception it returns the rows read so far,
        // possibly none. No order is given, so row order is whatever SQLite returns.
        List<Mark> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = dbHelper.getReadableDatabase().query(TABLE_MARK, null, selection, args, null, null, null);
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } catch (Exception e) {
            Logger.e(TAG, "queryMarks: " + e.getMessage(), true);
        } finally {
            if (c != null) c.close();
            // The helper is closed after each call, so every query reopens the database.
            dbHelper.close();
        }
        return list;
    }

    /**
     * SQLiteDatabase.update returns the number of rows changed, so this is true even when no row
     * matched; false means an exception.
     */
    private synchronized boolean update(String table, ContentValues v, String where, String[] args) {
        try {
            return dbHelper.getWritableDatabase().update(table, v, where, args) >= 0;
        } catch (Exception e) {
            Logger.e(TAG, "update " + table + ": " + e.getMessage(), true);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /**
     * True whenever no exception occurs, whether or not any row was removed.
     */
    private synchronized boolean delete(String table, String where, String[] args) {
        try {
            dbHelper.getWritableDatabase().delete(table, where, args);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "delete " + table + ": " + e.getMessage(), true);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Chooses the put overload by runtime type: Long and Integer stay numbers, null becomes SQL
     * NULL, and anything else is stored as its String.valueOf text, e.g. Boolean true as "true".
     */
    private boolean updateMarkColumn(String id, String column, Object value) {
        ContentValues v = new ContentValues();
        if (value instanceof Long) v.put(column, (Long) value);
        else if (value instanceof Integer) v.put(column, (Integer) value);
        else v.put(column, value == null ? null : String.valueOf(value));
        return update(TABLE_MARK, v, "mark_id=?", new String[]{id});
    }

    /**
     * All marks go in one transaction: a failure on any row leaves setTransactionSuccessful
     * uncalled, so endTransaction rolls back the whole batch. Null marks and marks without an id
     * are skipped, and an empty collection still returns true.
     */
    private synchronized boolean saveAll(Collection<? extends Mark> marks) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (Mark m : marks) {
                if (m != null && m.getId() != null) {
                    // SQLite's REPLACE deletes the conflicting row and inserts a new one, so the
                    // row's _id changes and pending_delete is reset to 0.
                    db.insertWithOnConflict(TABLE_MARK, null, toValues(m), SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "saveAll: " + e.getMessage(), true);
            return false;
        } finally {
            if (db != null) {
                try {
                    // Errors from endTransaction are swallowed so the helper is still closed
                    // below.
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
            dbHelper.close();
        }
    }

    // ---- marks -----------------------------------------------------------------------------

    public List<Mark> getAllMarks() {
        // Every visible mark; rows flagged pending_delete are left out.
        return queryMarks("pending_delete=0", null);
    }

    public List<Mark> getBookmarkList() {
        return getAllMarks();
    }

    public List<Mark> getAutoBookmarks() {
        return getAllMarks();
    }

    public List<Mark> getDefaultBookmarks() {
        return queryMarks("pending_delete=0 and category_id=?", new String[]{String.valueOf(NO_CATEGORY)});
    }

    /** Online books, whose latest chapters are followed. */
    public List<Mark> getFollowAutoMarks() {
        // Only rows whose book_id is above 0; rows saved with the default book_id 0 are left out.
        return queryMarks("pending_delete=0 and book_id>0", null);
    }

    public int getBookCount() {
        return getAllMarks().size();
    }

    public int getMarkCountBySortIndex(int sortIndex) {
        // Counts visible marks holding exactly this sort_index.
        return queryMarks("pending_delete=0 and sort_index=?", new String[]{String.valueOf(sortIndex)}).size();
    }

    public Mark getMark(String id, boolean isTts) {
        if (id == null) return null;
        // A null id gives null; mark_id is unique, so the list holds at most one row.
        List<Mark> list = queryMarks("mark_id=? and pending_delete=0", new String[]{markId(id, isTts)});
        return list.isEmpty() ? null : list.get(0);
    }

    public Mark getMark(String id) {
        return getMark(id, false);
    }

    public Mark getMarkById(String id) {
        return getMark(id, false);
    }

    /**
     * With includePendingDelete true, this also finds rows hidden by markPendingDelete.
     */
    public Mark queryMark(String id, boolean isTts, boolean includePendingDelete) {
        if (id == null) return null;
        List<Mark> list = includePendingDelete ? queryMarks("mark_id=?", new String[]{markId(id, isTts)})
                : queryMarks("mark_id=? and pending_delete=0", new String[]{markId(id, isTts)});
        return list.isEmpty() ? null : list.get(0);
    }

    public Mark queryBookMark(String id) {
        return getMark(id, false);
    }

    public Mark getBookMark(String id) {
        return getMark(id, false);
    }

    public Mark getBookById(String id) {
        return getMark(id, false);
    }

    public Mark getBookmark(String id) {
        return getMark(id, false);
    }

    public Mark queryBook(String id) {
        return getMark(id, false);
    }

    /** The resources of one book on the shelf: the book itself and its TTS mark, if any. */
    public List<Mark> getResMarks(Mark mark) {
        List<Mark> list = new ArrayList<>();
        if (mark == null) return list;
        // A mark with book id 0 or less is returned alone without a query; otherwise every visible
        // row with the same book_id comes back, for example a book and its TTS mark if both carry
        // that id.
        if (mark.getBookId() <= 0) {
            list.add(mark);
            return list;
        }
        return queryMarks("pending_delete=0 and book_id=?", new String[]{String.valueOf(mark.getBookId())});
    }

    /**
     * Saves or replaces the row, then calls markCache.removeMark for this id whether or not the
     * save worked.
     */
    public boolean addMark(Mark mark) {
        if (mark == null) return false;
        List<Mark> one = new ArrayList<>();
        one.add(mark);
        boolean ok = saveAll(one);
        markCache.removeMark(mark.getId());
        return ok;
    }

    /**
     * Null or empty input returns true without touching the database. With replace false, each
     * mark costs one getMark query, and since getMark ignores pending deletes, a mark still
     * flagged pending_delete counts as absent and is re-saved with the flag reset to 0. The cache
     * is not touched here.
     */
    public boolean addMarks(List<? extends Mark> marks, boolean replace) {
        if (marks == null || marks.isEmpty()) return true;
        List<Mark> toSave = new ArrayList<>();
        for (Mark m : marks) {
            if (m == null) continue;
            if (replace || getMark(m.getId()) == null) toSave.add(m);
        }
        return saveAll(toSave);
    }

    /**
     * marks must not be null: the for-each would throw before saveAll runs.
     */
    public boolean saveMarks(Mark[] marks) {
        List<Mark> list = new ArrayList<>();
        for (Mark m : marks) list.add(m);
        return saveAll(list);
    }

    public boolean updateMark(Mark mark) {
        return addMark(mark);
    }

    public boolean updateMarks(Mark[] marks) {
        return saveMarks(marks);
    }

    /**
     * The cache entry is removed before the row, even if the delete then fails; rows flagged
     * pending_delete are deleted too.
     */
    public boolean deleteMark(String id, boolean isTts) {
        if (id == null) return false;
        markCache.removeMark(markId(id, isTts));
        return delete(TABLE_MARK, "mark_id=?", new String[]{markId(id, isTts)});
    }

    public boolean deleteMark(String id) {
        return deleteMark(id, false);
    }

    public boolean delAutoBookmark(String id) {
        return deleteMark(id, false);
    }

    /**
     * Removes every row with this book_id, TTS marks included, and leaves the cache alone.
     */
    public boolean deleteMarkByBookId(String bookId) {
        return delete(TABLE_MARK, "book_id=?", new String[]{bookId});
    }

    /**
     * A null list gives false and an empty list true. Each mark is deleted by its own id with no
     * TTS suffix added, and a failure does not stop the loop: the result is false if any delete
     * failed.
     */
    public boolean deleteMarks(List<? extends Mark> marks) {
        if (marks == null) return false;
        boolean ok = true;
        for (Mark m : marks) {
            if (m != null) ok &= deleteMark(m.getId());
        }
        return ok;
    }

    public boolean deleteBookmarks(List<? extends Mark> marks) {
        return deleteMarks(marks);
    }

    public boolean removeMarks(List<? extends Mark> marks) {
        return deleteMarks(marks);
    }

    public boolean deleteBooks(List<? extends Mark> marks) {
        return deleteMarks(marks);
    }

    /** Rows of marks already removed from the shelf (kept as pending deletes) go now. */
    public boolean cleanDeletedMarks(List<? extends Mark> marks) {
        return deleteMarks(marks);
    }

    /**
     * A null id makes deleteMark return false, so onFail is called.
     */
    public void deleteBookmark(String id, IDeleteBookmark callback) {
        boolean ok = deleteMark(id);
        if (callback != null) {
            if (ok) callback.onSuccess();
            else callback.onFail();
        }
    }

    /** Marks books as deleted locally until the server has confirmed their removal. */
    public boolean markPendingDelete(List<? extends Mark> marks) {
        // A null list gives false; rows stay in the table with pending_delete 1 and drop out of
        // every read that filters on it.
        if (marks == null) return false;
        boolean ok = true;
        for (Mark m : marks) {
            if (m != null) ok &= updateMarkColumn(m.getId(), "pending_delete", 1);
        }
        return ok;
    }

    public ArrayList<Mark> getPendingDeleteMarks() {
        // Returns the rows markPendingDelete hid, which getAllMarks leaves out.
        return new ArrayList<>(queryMarks("pending_delete=1", null));
    }

    public boolean updateSortIndex(String id, int sortIndex, boolean isTts) {
        return updateMarkColumn(markId(id, isTts), "sort_index", sortIndex);
    }

    public boolean updateMarkSortIndex(String id, int sortIndex, boolean isTts) {
        return updateSortIndex(id, sortIndex, isTts);
    }

    public boolean updateMarksSortIndex(List<? extends Mark> marks, int sortIndex) {
        if (marks == null) return false;
        boolean ok = true;
        // Every element must be non-null; a null one throws from m.getId() outside any catch.
        for (Mark m : marks) ok &= updateMarkColumn(m.getId(), "sort_index", sortIndex);
        return ok;
    }

    /** Drops the reading position kept for the book when it stands at chapter ccid (start point and ccid cleared). */
    public boolean deleteReadProgress(String bookId, long ccid) {
        // bookId is used as the mark_id as given, with no TTS suffix. Only a row whose stored ccid
        // equals the argument changes: with ccid 57 stored, a call with 57 clears start_point and
        // sets ccid 0, while a call with 58 changes nothing and still returns true.
        if (bookId == null) return false;
        ContentValues v = new ContentValues();
        v.putNull("start_point");
        v.put("ccid", 0L);
        return update(TABLE_MARK, v, "mark_id=? and ccid=?", new String[]{bookId, String.valueOf(ccid)});
    }

    public boolean updatePrivateProperty(String id, int property) {
        return updateMarkColumn(id, "private_property", property);
    }

    public boolean updateSynBook(long bookId, boolean isTts, boolean syn) {
        // The numeric id becomes the mark id: 123 with isTts true targets "123_tts".
        return updateMarkColumn(markId(String.valueOf(bookId), isTts), "syn_book", syn ? 1 : 0);
    }

    public boolean updateBookName(String id, String name, boolean isTts) {
        return updateMarkColumn(markId(id, isTts), "name", name);
    }

    /**
     * Overwrites the chapter fields unconditionally, unlike updateLastChapterInfo, which only
     * moves last_update_time forward.
     */
    public boolean updateMarkInfo(String id, long lastUpdateTime, String lastUpdateChapter, boolean hasNewContent,
                                  int finish, String bindMediaBid, String bindTxtBid, boolean isTts) {
        ContentValues v = new ContentValues();
        v.put("last_update_time", lastUpdateTime);
        v.put("last_update_chapter", lastUpdateChapter);
        v.put("has_new", hasNewContent ? 1 : 0);
        v.put("finish", finish);
        v.put("bind_media_bid", bindMediaBid);
        v.put("bind_txt_bid", bindTxtBid);
        return update(TABLE_MARK, v, "mark_id=?", new String[]{markId(id, isTts)});
    }

    /** Removes what was kept for these books besides the shelf row: reading record and chapter files. */
    public void deleteMarkData(List<? extends Mark> marks) {
        if (marks == null) return;
        for (Mark m : marks) {
            // Marks with book id 0 or less are skipped, as both lookups below go by book id.
            if (m == null || m.getBookId() <= 0) continue;
            String bookId = String.valueOf(m.getBookId());
            OnlineTagHandle.getInstance().deleteTag(OnlineTagHandle.getInstance().getTag(bookId));
            // Files are deleted recursively on the calling thread.
            deleteDir(new File(OnlineTagHandle.getDirByBookId(bookId)));
        }
    }

    public void clearMarkData(List<? extends Mark> marks) {
        deleteMarkData(marks);
    }

    /**
     * Depth-first: children go before their directory, since File.delete fails on a non-empty
     * directory. listFiles is null for a plain file or a missing path, which then just gets its
     * own delete; every result is ignored.
     */
    private static void deleteDir(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteDir(c);
        }
        f.delete();
    }

    /**
     * latest_operate_time_in_category is not changed here.
     */
    public boolean updateOperateTime(String id, long time, boolean isTts) {
        ContentValues v = new ContentValues();
        v.put("operate_time", time);
        v.put("latest_operate_time", time);
        return update(TABLE_MARK, v, "mark_id=?", new String[]{markId(id, isTts)});
    }

    public boolean updateMarkCategory(String id, long categoryId, boolean isTts) {
        return updateMarkColumn(markId(id, isTts), "category_id", categoryId);
    }

    /**
     * A null list gives false. The passed Mark objects get the new category even when the row
     * update fails, and 0 is stored as given, unlike toValues, which writes 0 as NO_CATEGORY.
     */
    public boolean updateMarksCategory(List<? extends Mark> marks, long categoryId) {
        if (marks == null) return false;
        boolean ok = true;
        for (Mark m : marks) {
            if (m == null) continue;
            ok &= updateMarkColumn(m.getId(), "category_id", categoryId);
            m.setCategoryID(categoryId);
        }
        return ok;
    }

    public boolean moveMarksToCategory(List<? extends Mark> marks, long categoryId) {
        return updateMarksCategory(marks, categoryId);
    }

    /** Latest chapters from the server: id, update time and title of each book. */
    public void updateLastChapterInfo(List<UpForDB> list) {
        if (list == null) return;
        for (UpForDB up : list) {
            if (up == null) continue;
            ContentValues v = new ContentValues();
            v.put("last_update_time", up.updateTime);
            v.put("last_update_chapter", up.title);
            v.put("has_new", 1);
            // The where clause only lets a newer time through: with 1000 stored, an update at 1500
            // writes the chapter and has_new 1, while one at 900 leaves the row untouched. The
            // book id is used as the mark id, so TTS rows are not reached, and update results are
            // ignored.
            update(TABLE_MARK, v, "mark_id=? and last_update_time<?", new String[]{up.bookId, String.valueOf(up.updateTime)});
        }
    }

    // ---- updates from the cloud list (see BookshelfListManager.parse: the CloudTag fields hold
    // group id in readTime, isTop in chapterCount, add time in serverTime, preCollect in downloadState,
    // limit-free end in modifyTime, discount in version, sort time in lastSyncTime, group time in localId)

    public void updatePreCollection(List<CloudTag> tags) {
        // tags must not be null, as in every method of this section; each row is addressed by the
        // plain book id, so TTS marks are left alone.
        for (CloudTag t : tags) updateMarkColumn(String.valueOf(t.getBookId()), "precollection", t.getDownloadState());
    }

    public void updateGroupIds(List<CloudTag> tags) {
        // Group ids from the cloud are written as they come, with no mapping of 0 to NO_CATEGORY.
        for (CloudTag t : tags) updateMarkColumn(String.valueOf(t.getBookId()), "category_id", t.getReadTime());
    }

    public void updateBookCategoryId(List<CloudTag> tags) {
        updateGroupIds(tags);
    }

    public void updateOperateTimes(List<CloudTag> tags) {
        // Fills both operate time columns with the sort time through updateOperateTime.
        for (CloudTag t : tags) updateOperateTime(String.valueOf(t.getBookId()), t.getLastSyncTime(), false);
    }

    public void updateOperateTime(List<CloudTag> tags) {
        updateOperateTimes(tags);
    }

    public void updateOperateTimeInGroup(List<CloudTag> tags) {
        for (CloudTag t : tags) updateMarkColumn(String.valueOf(t.getBookId()), "latest_operate_time_in_category", t.getLocalId());
    }

    public void updateOperateTimeInCategory(List<CloudTag> tags) {
        updateOperateTimeInGroup(tags);
    }

    public void updateAddBookShelfTime(List<CloudTag> tags) {
        for (CloudTag t : tags) updateMarkColumn(String.valueOf(t.getBookId()), "add_time", t.getServerTime());
    }

    public void updateSortIndex(List<CloudTag> tags) {
        for (CloudTag t : tags) updateMarkColumn(String.valueOf(t.getBookId()), "sort_index", t.getChapterCount());
    }

    public boolean updateLimitFreeEndTime(String id, long endTime) {
        // The long is stored as its decimal text, e.g. 1700 as "1700".
        return updateMarkColumn(id, "limit_free_end", String.valueOf(endTime));
    }

    public void updateLimitFreeEndTime(List<CloudTag> tags) {
        // One update per tag sets both limit_free_end and discount, so the two columns change
        // together.
        for (CloudTag t : tags) {
            ContentValues v = new ContentValues();
            v.put("limit_free_end", String.valueOf(t.getModifyTime()));
            v.put("discount", t.getVersion());
            update(TABLE_MARK, v, "mark_id=?", new String[]{String.valueOf(t.getBookId())});
        }
    }

    // ---- categories ------------------------------------------------------------------------

    public synchronized List<BookShelfBookCategory> getAllCategories() {
        List<BookShelfBookCategory> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Highest sort_index first; on an exception the rows read so far are returned after
            // cursor and helper are closed.
            c = dbHelper.getReadableDatabase().query(TABLE_CATEGORY, null, null, null, null, null, "sort_index desc");
            while (c.moveToNext()) {
                BookShelfBookCategory category = new BookShelfBookCategory(c.getLong(c.getColumnIndexOrThrow("category_id")));
                category.setCategoryName(c.getString(c.getColumnIndexOrThrow("name")));
                category.setSortIndex(c.getInt(c.getColumnIndexOrThrow("sort_index")));
                category.setLatestOperateTime(c.getLong(c.getColumnIndexOrThrow("operate_time")));
                list.add(category);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAllCategories: " + e.getMessage(), true);
        } finally {
            if (c != null) c.close();
            dbHelper.close();
        }
        return list;
    }

    public List<BookShelfBookCategory> getCategoryList() {
        return getAllCategories();
    }

    /** Categories by name. */
    public Map<String, BookShelfBookCategory> getCategoryMap() {
        // Keeps the sort_index order of getAllCategories. With a repeated name, the later group
        // replaces the value but the key keeps its first position.
        Map<String, BookShelfBookCategory> map = new LinkedHashMap<>();
        for (BookShelfBookCategory c : getAllCategories()) map.put(c.getName(), c);
        return map;
    }

    public Map<String, BookShelfBookCategory> getCategoryNameMap() {
        return getCategoryMap();
    }

    public synchronized boolean addCategory(BookShelfBookCategory category) {
        // A null category or empty name gives false without a database call; insertWithOnConflict
        // returns -1 on failure, so any other row id means success.
        if (category == null || TextUtils.isEmpty(category.getName())) return false;
        try {
            ContentValues v = new ContentValues();
            v.put("category_id", category.getIdLongValue());
            v.put("name", category.getName());
            v.put("sort_index", category.getSortIndex());
            v.put("operate_time", category.getLatestOperateTime());
            return dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_CATEGORY, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "addCategory: " + e.getMessage(), true);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    public boolean insertCategory(BookShelfBookCategory category) {
        return addCategory(category);
    }

    public boolean saveCategory(BookShelfBookCategory category) {
        return addCategory(category);
    }

    public boolean saveNewCategory(long id, String name) {
        BookShelfBookCategory category = new BookShelfBookCategory(id);
        category.setCategoryName(name);
        // The new group's operate time is now; its sort index is whatever a new
        // BookShelfBookCategory holds.
        category.setLatestOperateTime(System.currentTimeMillis());
        return addCategory(category);
    }

    /** Removes the group; its books go back to the shelf. */
    public boolean deleteCategory(long id) {
        // Books are moved to NO_CATEGORY first, so none is left pointing at the removed id. That
        // update's result is ignored; if the category delete then fails, the books stay ungrouped
        // while the group remains.
        ContentValues v = new ContentValues();
        v.put("category_id", NO_CATEGORY);
        update(TABLE_MARK, v, "category_id=?", new String[]{String.valueOf(id)});
        return delete(TABLE_CATEGORY, "category_id=?", new String[]{String.valueOf(id)});
    }

    public boolean renameCategory(long id, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        return update(TABLE_CATEGORY, v, "category_id=?", new String[]{String.valueOf(id)});
    }

    public boolean updateCategoryName(long id, String name) {
        return renameCategory(id, name);
    }

    public boolean updateCategoryOperateTime(String name, long time) {
        ContentValues v = new ContentValues();
        v.put("operate_time", time);
        // Matched by name, not id: every group with this name is updated.
        return update(TABLE_CATEGORY, v, "name=?", new String[]{name});
    }

    public void updateCategoryOperateTime(List<BookShelfBookCategory> categories) {
        for (BookShelfBookCategory c : categories) updateCategoryOperateTime(c.getName(), c.getLatestOperateTime());
    }

    public boolean updateCategorySortIndex(String name, int sortIndex) {
        ContentValues v = new ContentValues();
        v.put("sort_index", sortIndex);
        return update(TABLE_CATEGORY, v, "name=?", new String[]{name});
    }

    public void updateCategorySortIndex(List<BookShelfBookCategory> categories) {
        for (BookShelfBookCategory c : categories) updateCategorySortIndex(c.getName(), c.getSortIndex());
    }

    /** Forgets what is cached in memory (after a change of account); the next reads go to the database. */
    public void clear() {
        // Only the cache is cleared; the tables are untouched.
        markCache.clearCache();
    }

    public Map<Long, Mark> getMarkMapByBookId() {
        Map<Long, Mark> map = new HashMap<>();
        // Rows sharing a book_id collapse into one entry, and the last one read wins; pending
        // deletes are not included.
        for (Mark m : getAllMarks()) map.put(m.getBookId(), m);
        return map;
    }
}
