package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.common.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading records of online books as the older reading screen keeps them (its OnlineTag, one
 * per book id, stored as the tag's parcel in the table "read_online_tag" of the online database
 * Constant.onlineDbPath, newest read first). Chapter files and the chapter id / ccid mapping are
 * those of OnlineTagHandle: a chapter's file is named by its id, so a chapter's ccid is its id.
 */
public class OnlineTagDbHelper {
    private static final String TAG = "OnlineTagDbHelper";
    private static final String TABLE = "read_online_tag";
    private static final int DB_VERSION = 1;

    private static volatile OnlineTagDbHelper instance;
    private final SDSQLiteOpenHelper dbHelper;

    public static OnlineTagDbHelper getInstance() {
        if (instance == null) {
            synchronized (OnlineTagDbHelper.class) {
                if (instance == null) {
                    instance = new OnlineTagDbHelper();
                }
            }
        }
        return instance;
    }

    private OnlineTagDbHelper() {
        dbHelper = new SDSQLiteOpenHelper(Constant.onlineDbPath, null, DB_VERSION) {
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
                // the online database is created by OnlineTagHandle too; this table may be new to it
                createTable(db);
            }
        };
    }

    private static void createTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + "book_id text not null unique,resource_type integer default 0,read_time long default 0,data blob);");
    }

    /** The chapter id of the chapter with this ccid (-1 without a tag). */
    public static int getChapterIdByCcId(OnlineTag tag, long ccid) {
        return getCid(tag, ccid);
    }

    /** The ccid of chapter cid of the book (-1 without a tag). */
    public static long getCcid(OnlineTag tag, int cid) {
        if (tag == null) {
            return -1;
        }
        return OnlineTagHandle.getChapterIndex(tag, cid);
    }

    /** The chapter id of the chapter with this ccid (-1 without a tag). */
    public static int getCid(OnlineTag tag, long ccid) {
        if (tag == null) {
            return -1;
        }
        return (int) ccid;
    }

    /** Where the file of the chapter with this ccid of the book is stored. */
    public static String getChapterFilePath(String bookId, long ccid) {
        return OnlineTagHandle.getChapterFilePath(bookId, ccid);
    }

    /** The file of the chapter the tag is about to read. */
    public File getChapterFile(OnlineTag tag) {
        return OnlineTagHandle.getInstance().getOnlineFile(tag);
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

    private synchronized List<OnlineTag> queryTags(String selection, String[] args, String limit) {
        List<OnlineTag> list = new ArrayList<OnlineTag>();
        Cursor c = null;
        try {
            c = dbHelper.getReadableDatabase().query(TABLE, new String[]{"data"}, selection, args, null, null,
                    "read_time desc", limit);
            while (c.moveToNext()) {
                byte[] data = c.getBlob(0);
                if (data != null) {
                    list.add(fromBytes(data));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "query: " + e, true);
        } finally {
            if (c != null) {
                c.close();
            }
            dbHelper.close();
        }
        return list;
    }

    public OnlineTag getTag(String bookId) {
        if (bookId == null) {
            return null;
        }
        List<OnlineTag> list = queryTags("book_id=?", new String[]{bookId}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public OnlineTag getOnlineTag(String bookId) {
        return getTag(bookId);
    }

    public OnlineTag query(String bookId) {
        return getTag(bookId);
    }

    /** The tag read last; with excludeTts, the last one that is not a TTS record. */
    public OnlineTag getLatest(boolean excludeTts) {
        List<OnlineTag> list = excludeTts
                ? queryTags("resource_type<>?", new String[]{String.valueOf(OnlineTag.RESOURCE_TYPE_TTS)}, "1")
                : queryTags(null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Writes the tag (replacing the book's earlier record) as the one read now. */
    public synchronized boolean saveOnlineTag(OnlineTag tag) {
        if (tag == null || tag.getId() == null) {
            return false;
        }
        try {
            ContentValues v = new ContentValues();
            v.put("book_id", tag.getId());
            v.put("resource_type", tag.getResourceType());
            v.put("read_time", System.currentTimeMillis());
            v.put("data", toBytes(tag));
            return dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "save: " + e, true);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    public boolean save(OnlineTag tag) {
        return saveOnlineTag(tag);
    }

    /** Writes the tag's new state without making it the latest read. */
    public synchronized boolean updateTag(OnlineTag tag) {
        if (tag == null || tag.getId() == null) {
            return false;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues v = new ContentValues();
            v.put("resource_type", tag.getResourceType());
            v.put("data", toBytes(tag));
            if (db.update(TABLE, v, "book_id=?", new String[]{tag.getId()}) > 0) {
                return true;
            }
            v.put("book_id", tag.getId());
            v.put("read_time", System.currentTimeMillis());
            return db.insert(TABLE, null, v) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "update: " + e, true);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    public boolean update(OnlineTag tag) {
        return updateTag(tag);
    }

    public synchronized boolean deleteTag(String bookId) {
        if (bookId == null) {
            return false;
        }
        try {
            return dbHelper.getWritableDatabase().delete(TABLE, "book_id=?", new String[]{bookId}) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "delete: " + e, true);
            return false;
        } finally {
            dbHelper.close();
        }
    }

    public boolean deleteOnlineTag(OnlineTag tag) {
        return tag != null && deleteTag(tag.getId());
    }
}
