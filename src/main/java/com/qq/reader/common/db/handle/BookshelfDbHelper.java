package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.framework.mark.UserMark;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf records as the older reading screen reads and writes them: the marks of the shelf
 * database (BookmarkHandle; a local book's mark id is its path, an online book's its book id).
 * The flags of the three-argument lookups are (id, skipDeleted, isTts): skipDeleted leaves out
 * marks that wait for their delete to be synced. The contents (chapter list) of a local book are
 * kept by the book's path in the table "book_content" of Constant.recordDbPath, one row per chapter
 * (its title and start point), with the "saved" state of each book in "book_content_state"; the
 * user's bookmarks in a book (UserMark) are kept in "user_mark" by the book, chapter and offset
 * (with the text and progress at it), and the reader's catalog lists them.
 */
public class BookshelfDbHelper {
    private static final String TAG = "BookshelfDbHelper";
    private static final String TABLE_CONTENT = "book_content";
    private static final String TABLE_CONTENT_STATE = "book_content_state";
    private static final String TABLE_USER_MARK = "user_mark";
    private static final int DB_VERSION = 1;
    private static volatile BookshelfDbHelper instance;
    private final SDSQLiteOpenHelper contentDb;

    private BookshelfDbHelper() {
        contentDb = new SDSQLiteOpenHelper(Constant.recordDbPath, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTables(db);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                createTables(db);
            }
        };
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_CONTENT + " (_id integer primary key autoincrement,"
                + "mark_id text not null,book_id long default 0,chapter_index integer not null,title text,"
                + "start_point text,unique (mark_id, chapter_index));");
        db.execSQL("create table if not exists " + TABLE_CONTENT_STATE + " (_id integer primary key autoincrement,"
                + "mark_id text not null unique,saved integer default 0);");
        db.execSQL("create table if not exists " + TABLE_USER_MARK + " (_id integer primary key autoincrement,"
                + "mark_id text not null,book_id long default 0,chapter_id integer default 0,chapter_offset long default 0,"
                + "description text,percent text,add_time long default 0,unique (mark_id, chapter_id, chapter_offset));");
    }

    public static BookshelfDbHelper getInstance() {
        if (instance == null) {
            synchronized (BookshelfDbHelper.class) {
                if (instance == null) {
                    instance = new BookshelfDbHelper();
                }
            }
        }
        return instance;
    }

    private BookmarkHandle db() {
        return BookmarkHandle.getInstance();
    }

    public Mark getMark(String id, boolean skipDeleted, boolean isTts) {
        return db().queryMark(id, isTts, !skipDeleted);
    }

    public Mark queryMark(String id, boolean skipDeleted, boolean isTts) {
        return getMark(id, skipDeleted, isTts);
    }

    public Mark queryBook(String id, boolean skipDeleted, boolean isTts) {
        return getMark(id, skipDeleted, isTts);
    }

    public Mark findBook(String id, boolean skipDeleted, boolean isTts) {
        return getMark(id, skipDeleted, isTts);
    }

    public Mark getMarkById(String id) {
        return db().getMarkById(id);
    }

    public boolean addMark(Mark mark) {
        return db().addMark(mark);
    }

    /** Writes the mark; with touch, it first becomes the book operated on last. */
    public boolean saveMark(Mark mark, boolean touch) {
        if (mark == null) {
            return false;
        }
        if (touch) {
            mark.setOperateTime(System.currentTimeMillis());
        }
        return db().addMark(mark);
    }

    public boolean updateMark(Mark mark, boolean touch) {
        return saveMark(mark, touch);
    }

    public boolean deleteMark(String id) {
        return db().deleteMark(id);
    }

    public boolean deleteBook(String id, boolean isTts) {
        return db().deleteMark(id, isTts);
    }

    /** Moves the category's operate time to time (the category of a book just read). */
    public boolean updateCategoryTime(long categoryId, long time) {
        for (BookShelfBookCategory category : db().getAllCategories()) {
            if (category.getIdLongValue() == categoryId) {
                return db().updateCategoryOperateTime(category.getName(), time);
            }
        }
        return false;
    }

    public boolean updatePrivateProperty(String id, int property) {
        return db().updatePrivateProperty(id, property);
    }

    /** The name the shelf keeps for the book, or null when it is not on the shelf. */
    public String getBookName(String bookId) {
        Mark mark = db().getMark(bookId);
        return mark == null ? null : mark.getBookName();
    }

    public boolean updateBookName(String id, String name) {
        return db().updateBookName(id, name, false);
    }
    /**
     * The downloaded file of the book becomes where its shelf mark points: the mark of the book
     * id is kept under the file's path (the id of a local book's mark).
     */
    public synchronized boolean updateBookPath(long bookId, String path) {
        if (path == null || bookId <= 0) {
            return false;
        }
        List<Mark> marks = db().getAllMarks();
        if (marks == null) {
            return false;
        }
        for (Mark mark : marks) {
            if (mark == null || mark.getBookId() != bookId || Mark.isTts(mark.getType())) {
                continue;
            }
            String oldId = mark.getId();
            if (path.equals(oldId)) {
                return true;
            }
            mark.setId(path);
            if (!db().addMark(mark)) {
                return false;
            }
            db().deleteMark(oldId);
            return true;
        }
        return false;
    }

    /** The chapter list kept for the local book at this path, in order; null when none is kept. */
    public synchronized Mark[] getChapterMarks(String path) {
        if (path == null) {
            return null;
        }
        List<Mark> list = new ArrayList<Mark>();
        Cursor c = null;
        try {
            c = contentDb.getReadableDatabase().query(TABLE_CONTENT, new String[]{"title", "start_point"},
                    "mark_id=?", new String[]{path}, null, null, "chapter_index");
            while (c.moveToNext()) {
                LocalMark mark = new LocalMark(c.getString(0), path, 0L, 1, false);
                mark.setDescriptionStr(c.getString(0));
                mark.setStarPointStr(c.getString(1));
                list.add(mark);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getChapterMarks: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            contentDb.close();
        }
        return list.isEmpty() ? null : list.toArray(new Mark[0]);
    }

    /** Forgets the chapter list kept for the book at this path. */
    public synchronized boolean removeContent(String path) {
        return deleteContent("mark_id=?", new String[]{String.valueOf(path)});
    }

    /** Forgets the chapter lists kept for the book, by its id or its path. */
    public synchronized boolean removeContent(long bookId, String path) {
        return deleteContent("book_id=? or mark_id=?", new String[]{String.valueOf(bookId), String.valueOf(path)});
    }

    private boolean deleteContent(String where, String[] args) {
        try {
            return contentDb.getWritableDatabase().delete(TABLE_CONTENT, where, args) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "removeContent: " + e);
            return false;
        } finally {
            contentDb.close();
        }
    }

    /** Whether the chapter list of the book at this path is kept (false: it is to be read again). */
    public synchronized boolean setContentSaved(String path, boolean saved) {
        if (path == null) {
            return false;
        }
        try {
            ContentValues v = new ContentValues();
            v.put("mark_id", path);
            v.put("saved", saved ? 1 : 0);
            return contentDb.getWritableDatabase().insertWithOnConflict(TABLE_CONTENT_STATE, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "setContentSaved: " + e);
            return false;
        } finally {
            contentDb.close();
        }
    }

    /** True when the user's bookmark of this book at this chapter and offset is kept. */
    public synchronized boolean contains(UserMark mark) {
        if (mark == null || mark.getId() == null) {
            return false;
        }
        Cursor c = null;
        try {
            c = contentDb.getReadableDatabase().query(TABLE_USER_MARK, new String[]{"_id"},
                    "mark_id=? and chapter_id=? and chapter_offset=?", userMarkArgs(mark), null, null, null);
            return c.moveToFirst();
        } catch (Exception e) {
            Logger.e(TAG, "contains: " + e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
            contentDb.close();
        }
    }

    /** Keeps the user's bookmark (its book, chapter, offset, the text at it and when it was set). */
    public synchronized boolean add(UserMark mark) {
        if (mark == null || mark.getId() == null) {
            return false;
        }
        try {
            ContentValues v = new ContentValues();
            v.put("mark_id", mark.getId());
            v.put("book_id", mark.getBookId());
            v.put("chapter_id", mark.getChapterId());
            v.put("chapter_offset", mark.getChapterOffset());
            v.put("description", mark.getDescriptionStr());
            v.put("percent", mark.getPercentStr());
            v.put("add_time", System.currentTimeMillis());
            return contentDb.getWritableDatabase().insertWithOnConflict(TABLE_USER_MARK, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "add: " + e);
            return false;
        } finally {
            contentDb.close();
        }
    }

    /** The user's bookmarks in the book (its mark id), in the order of their chapters and offsets. */
    public synchronized List<UserMark> getUserMarks(String id) {
        List<UserMark> list = new ArrayList<UserMark>();
        Cursor c = null;
        try {
            c = contentDb.getReadableDatabase().query(TABLE_USER_MARK, new String[]{"book_id", "chapter_id",
                            "chapter_offset", "description", "percent", "add_time"}, "mark_id=?",
                    new String[]{String.valueOf(id)}, null, null, "chapter_id, chapter_offset");
            while (c.moveToNext()) {
                UserMark mark = new UserMark(id, 0L, null);
                mark.setBookId(c.getLong(0));
                mark.setChapterId(c.getInt(1));
                mark.setChapterOffset(c.getLong(2));
                mark.setDescriptionStr(c.getString(3));
                mark.setPercentStr(c.getString(4));
                mark.setOperateTime(c.getLong(5));
                list.add(mark);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getUserMarks: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
            contentDb.close();
        }
        return list;
    }

    /** Forgets the user's bookmark of this book at this chapter and offset. */
    public synchronized boolean delete(UserMark mark) {
        if (mark == null || mark.getId() == null) {
            return false;
        }
        try {
            return contentDb.getWritableDatabase().delete(TABLE_USER_MARK,
                    "mark_id=? and chapter_id=? and chapter_offset=?", userMarkArgs(mark)) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "delete: " + e);
            return false;
        } finally {
            contentDb.close();
        }
    }

    private static String[] userMarkArgs(UserMark mark) {
        return new String[]{mark.getId(), String.valueOf(mark.getChapterId()), String.valueOf(mark.getChapterOffset())};
    }

    /**
     * The shelf mark of a book the audio player plays: the text book read aloud (ttsId, a TTS mark)
     * first, else the recorded audio book (realId); null when neither is on the shelf.
     */
    public Mark getAudioMark(String ttsId, String realId) {
        Mark mark = ttsId == null || ttsId.isEmpty() ? null : getMark(ttsId, true, true);
        if (mark != null) {
            return new com.qq.reader.framework.mark.TtsBookMark(mark);
        }
        mark = realId == null || realId.isEmpty() ? null : getMark(realId, true, false);
        return mark == null ? null : new com.qq.reader.qplugin.local.TingBookMark(mark);
    }
}
