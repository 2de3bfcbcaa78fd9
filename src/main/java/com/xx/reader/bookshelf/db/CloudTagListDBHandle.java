/*
 * Keeps a list of cloud tags in one SQLite table, cloud_tag_shelf, through a singleton that is
 * rebuilt after an account switch. Each public read or write gets the database from the helper,
 * runs its query or statements, and closes the helper in finally, so every call opens the database
 * anew. Fields move between CloudTag and the table through toContentValues on the write side and
 * index-based cursor reads in queryAll and queryByBookId, which depend on the order in getColumns.
 * replaceAll reads the stored rows before dropping the table, then writes the new list. The helper
 * creates the table at schema version 5, or runs the upgrade steps for stored versions 3 and 4.
 */
package com.xx.reader.bookshelf.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.bookshelf.cloud.CloudTag;
import com.xx.reader.common.Constant;

import java.util.ArrayList;

public class CloudTagListDBHandle extends BaseAccountSwitch
{
    /**
     * Passed to the helper as the target schema version; raising it makes the helper call
     * onUpgrade with the stored version, which upgradeDatabase must then handle.
     */
    private final int version;
    private String[] columns;

    /**
     * Built once and then cached. The position of each name is the cursor index the readers use: 0
     * to 19 are read by number, for example 19 is cloud_restype, so inserting or reordering a name
     * shifts every later getInt or getString. Indexes 20 to 22 are looked up by name instead.
     */
    private String[] getColumns()
    {
        if (columns == null)
            columns = new String[] { "bookid", "cloud_updatetime", "cloud_local_filepath", "chapterid",
                    "chapteroffset", "name", "author", "urlobj", "iconurl", "format", "drmflag", "isfinish",
                    "isdownloadable", "cloud_chaptertitle", "cloud_maxchapter", "cloud_sourcetype",
                    "cloud_last_chapter_title", "cloud_last_upload_time", "cloud_downloadinfo", "cloud_restype",
                    "cloud_comic_offset", "cloud_bind_media_bid", "cloud_bind_bid" };

        return columns;
    }

    /**
     * The getter-to-column pairs must mirror the setter calls in queryAll and queryByBookId, for
     * example getSortKey goes to chapterid and comes back through setSortKey. _id is left out, so
     * insert assigns a new one and update keeps the row's id. cloud_downloadinfo and
     * cloud_comic_offset are not put, so insert leaves them null and update leaves their stored
     * value unchanged.
     */
    private ContentValues toContentValues(CloudTag tag)
    {
        ContentValues values = new ContentValues();
        values.put("bookid", tag.getBookId());
        values.put("cloud_updatetime", tag.getCloudId());
        values.put("cloud_local_filepath", tag.getFilePath());
        values.put("chapterid", tag.getSortKey());
        values.put("chapteroffset", Integer.valueOf(tag.getSortOrder()));
        values.put("name", tag.getFileName());
        values.put("author", tag.getDisplayName());
        values.put("urlobj", tag.getAuthor());
        values.put("iconurl", tag.getHash());
        values.put("format", tag.getDescription());
        values.put("drmflag", Integer.valueOf(tag.getBookType()));
        values.put("isfinish", Integer.valueOf(tag.getSyncStatus()));
        values.put("isdownloadable", Integer.valueOf(tag.getPageCount()));
        values.put("cloud_chaptertitle", tag.getSummary());
        values.put("cloud_maxchapter", Integer.valueOf(tag.getPermission()));
        values.put("cloud_sourcetype", Integer.valueOf(tag.getReadState()));
        values.put("cloud_last_chapter_title", tag.getExtraInfo());
        values.put("cloud_last_upload_time", tag.getFileSize());
        values.put("cloud_restype", Integer.valueOf(tag.getMediaType()));
        values.put("cloud_bind_media_bid", tag.getCoverUrl());
        values.put("cloud_bind_bid", tag.getPreviewUrl());
        values.put("chapter_ccid",Long.valueOf(tag.getCreateTime()));
        return values;
    }

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed object.
     */
    private static volatile CloudTagListDBHandle instance;
    private SDSQLiteOpenHelper dbHelper;

    /**
     * version is set before the helper is built because the helper receives it.
     */
    private CloudTagListDBHandle()
    {
        version = 5;
        // Each instance has its own helper, so an instance made after an account switch does not
        // replace or close the helper an earlier one still uses.
        dbHelper = new SDDatabaseHelper(Constant.cloudListDbPath, null, version);
    }

    /**
     * Double-checked locking on the class, the same lock onAccountSwitch takes. After
     * onAccountSwitch clears the field, the next call builds a new handle and helper, reading
     * Constant.cloudListDbPath at that moment.
     */
    public static CloudTagListDBHandle getInstance()
    {
        if (instance == null)
        {
            synchronized (CloudTagListDBHandle.class)
            {
                if (instance == null)
                    instance = new CloudTagListDBHandle();
            }
        }

        return instance;
    }

    /**
     * Only stored versions 3 and 4 are handled; any other old version is logged and the schema is
     * left as it is.
     */
    private void upgradeDatabase(SQLiteDatabase db, int oldVersion)
    {
        Logger.i("cloud_tag_shelf", "database upgrade, oldVersion = " + oldVersion);
        // cases fall through so that an older schema runs every later step too
        switch (oldVersion)
        {
            case 3:
                addBindColumns(db);
            case 4:
                addChapterCcidColumn(db);
        }
    }

    /**
     * Probes for the column with a select. If the select throws, the column is missing and both
     * bind columns are added in the catch. If it returns rows, the column exists and the method
     * returns early. A null or empty cursor falls through to the ALTER statements after finally.
     */
    private void addBindColumns(SQLiteDatabase db)
    {
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select cloud_bind_media_bid from cloud_tag_shelf", null);
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                // return only leaves this method, so the fall-through in upgradeDatabase still
                // runs addChapterCcidColumn next.
                db.setVersion(4);
                return;
            }
        }
        catch (Exception e)
        {
            db.execSQL("ALTER TABLE cloud_tag_shelf ADD cloud_bind_media_bid text");
            db.execSQL("ALTER TABLE cloud_tag_shelf ADD cloud_bind_bid text");
            return;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        db.execSQL("ALTER TABLE cloud_tag_shelf ADD cloud_bind_media_bid text");
        db.execSQL("ALTER TABLE cloud_tag_shelf ADD cloud_bind_bid text");
    }

    /**
     * Same probe as addBindColumns, but a failing select is only printed and then reaches the
     * ALTER after finally, as does an empty table. Existing rows get chapter_ccid 0 from the
     * column default.
     */
    private void addChapterCcidColumn(SQLiteDatabase db)
    {
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery("select chapter_ccid from cloud_tag_shelf", null);
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                db.setVersion(5);
                return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        db.execSQL("ALTER TABLE cloud_tag_shelf ADD chapter_ccid long default 0");
    }

    /**
     * Only drops the static reference under the class lock; the helper is not closed here, and
     * callers that already hold the old handle keep using it.
     */
    @Override
    public void onAccountSwitch()
    {
        Logger.i("cloud_tag_shelf", "doRelease invoked.");
        synchronized (CloudTagListDBHandle.class)
        {
            instance = null;
            return;
        }
    }

    /**
     * Returns true only when both the drop and the create ran; any exception is swallowed and
     * gives false. The helper is closed on both paths.
     */
    public synchronized boolean recreateTable()
    {
        boolean bool = false;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("drop table if exists cloud_tag_shelf");
            createTable(db);
            bool = true;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (dbHelper != null)
                dbHelper.close();
        }
        return bool;
    }

    // keeps the locally stored update time and file path for tags that are already stored
    public void mergeLocalInfo(ArrayList<CloudTag> tags)
    {
        // queryAll runs even when tags is null or empty. It returns an empty list on failure, in
        // which case no stored values are copied.
        ArrayList<CloudTag> storedTags = queryAll();
        if ((tags != null) && (tags.size() > 0))
        {
            for (CloudTag tag : tags)
            {
                for (CloudTag storedTag : storedTags)
                {
                    // The first stored tag with the same book id wins through the break; the loops
                    // make tags.size() times storedTags.size() comparisons.
                    if (tag.getBookId() == storedTag.getBookId())
                    {
                        tag.setCloudId(storedTag.getCloudId());
                        tag.setFilePath(storedTag.getFilePath());
                        break;
                    }
                }
            }
        }
    }

    /**
     * "if not exists" lets both onCreate and recreateTable call this. The statement already holds
     * every column the upgrade steps add, so a fresh database needs no upgrade.
     */
    public void createTable(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists cloud_tag_shelf (_id integer primary key autoincrement,bookid text not null,cloud_updatetime text ,cloud_local_filepath text ,chapterid integer default 0 ,chapteroffset integer default 0 ,name text ,author text ,urlobj text ,iconurl text ,format text ,drmflag integer default 0,isfinish  integer default 0,isdownloadable  integer default 0,cloud_chaptertitle text ,cloud_maxchapter integer default 0,cloud_sourcetype integer default 0,cloud_last_chapter_title text ,cloud_last_upload_time  long default 0 ,cloud_downloadinfo text,cloud_restype integer default 0,cloud_comic_offset text,cloud_bind_media_bid text,cloud_bind_bid text,chapter_ccid long default 0);");
    }

    /**
     * Returns an empty list, never null, when the table is empty or the query fails; an exception
     * partway through the loop returns the tags read so far.
     */
    public synchronized ArrayList<CloudTag> queryAll()
    {
        ArrayList<CloudTag> tags = new ArrayList<CloudTag>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.query("cloud_tag_shelf", getColumns(), null, null,
                    null, null, null);
            if (cursor.moveToFirst())
                do
                {
                    // bookid is a text column; getLong relies on SQLite converting numeric text to
                    // an integer.
                    long bookId = cursor.getLong(0);
                    long updateTime = cursor.getLong(1);
                    String filePath = cursor.getString(2);
                    long chapterId = cursor.getLong(3);
                    int chapterOffset = cursor.getInt(4);
                    String name = cursor.getString(5);
                    String author = cursor.getString(6);
                    String urlObj = cursor.getString(7);
                    String iconUrl = cursor.getString(8);
                    String format = cursor.getString(9);
                    int drmFlag = cursor.getInt(10);
                    int isFinish = cursor.getInt(11);
                    int isDownloadable = cursor.getInt(12);
                    String chapterTitle = cursor.getString(13);
                    int maxChapter = cursor.getInt(14);
                    int sourceType = cursor.getInt(15);
                    String lastChapterTitle = cursor.getString(16);
                    long lastUploadTime = cursor.getLong(17);
                    cursor.getString(18);
                    int resType = cursor
                            .getInt(19);
                    cursor.getString(cursor.getColumnIndex("cloud_comic_offset"));
                    String bindMediaBid = cursor.getString(cursor.getColumnIndex("cloud_bind_media_bid"));
                    String bindBid = cursor.getString(cursor.getColumnIndex("cloud_bind_bid"));
                    // resType goes to the constructor and is set again through setMediaType below.
                    CloudTag tag = new CloudTag(bookId, updateTime, resType);
                    tag.setFilePath(filePath);
                    tag.setSortKey(chapterId);
                    tag.setSortOrder(chapterOffset);
                    tag.setFileName(name);
                    tag.setDisplayName(author);
                    tag.setAuthor(urlObj);
                    tag.setHash(iconUrl);
                    tag.setDescription(format);
                    tag.setBookType(drmFlag);
                    tag.setSyncStatus(isFinish);
                    tag.setPageCount(isDownloadable);
                    tag.setSummary(chapterTitle);
                    tag.setPermission(maxChapter);
                    tag.setReadState(sourceType);
                    tag.setExtraInfo(lastChapterTitle);
                    tag.setFileSize(lastUploadTime);
                    tag.setMediaType(resType);
                    tag.setCoverUrl(bindMediaBid);
                    tag.setPreviewUrl(bindBid);
                    tags.add(tag);
                }
                while (cursor.moveToNext());

            return tags;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return tags;
    }

    /**
     * Passing false selects a row whose cloud_restype is anything but 5.
     */
    public synchronized CloudTag getByBookId(long bookId)
    {
        return queryByBookId(bookId, false);
    }

    /**
     * matchResType picks the operator against 5. For bookId 42 and false the filter is "bookid=
     * '42' and cloud_restype!= 5". Only the first matching row is read; with no match the result
     * is null.
     */
    public synchronized CloudTag queryByBookId(long bookId, boolean matchResType)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        CloudTag tag = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            cursor = db.query("cloud_tag_shelf", getColumns(),
                    "bookid= '" + bookId + "' and " + "cloud_restype" + (matchResType ? "= " : "!= ") + 5, null,
                    null, null, null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                long storedBookId = cursor.getLong(0);
                long updateTime = cursor.getLong(1);
                String filePath = cursor.getString(2);
                long chapterId = cursor.getLong(3);
                int chapterOffset = cursor.getInt(4);
                String name = cursor.getString(5);
                String author = cursor.getString(6);
                String urlObj = cursor.getString(7);
                String iconUrl = cursor.getString(8);
                String format = cursor.getString(9);
                int drmFlag = cursor.getInt(10);
                int isFinish = cursor.getInt(11);
                int isDownloadable = cursor.getInt(12);
                String chapterTitle = cursor.getString(13);
                int maxChapter = cursor.getInt(14);
                int sourceType = cursor.getInt(15);
                String lastChapterTitle = cursor.getString(16);
                long lastUploadTime = cursor.getLong(17);
                cursor.getString(18);
                int resType = cursor.getInt(19);
                cursor.getString(cursor.getColumnIndex("cloud_comic_offset"));
                String bindMediaBid = cursor.getString(cursor.getColumnIndex("cloud_bind_media_bid"));
                String bindBid = cursor.getString(cursor.getColumnIndex("cloud_bind_bid"));
                tag = new CloudTag(storedBookId, updateTime, resType);
                tag.setFilePath(filePath);
                tag.setSortKey(chapterId);
                tag.setSortOrder(chapterOffset);
                tag.setFileName(name);
                tag.setDisplayName(author);
                tag.setAuthor(urlObj);
                tag.setHash(iconUrl);
                tag.setDescription(format);
                tag.setBookType(drmFlag);
                tag.setSyncStatus(isFinish);
                tag.setPageCount(isDownloadable);
                tag.setSummary(chapterTitle);
                tag.setPermission(maxChapter);
                tag.setReadState(sourceType);
                tag.setExtraInfo(lastChapterTitle);
                tag.setFileSize(lastUploadTime);
                tag.setMediaType(resType);
                tag.setCoverUrl(bindMediaBid);
                tag.setPreviewUrl(bindBid);
            }
            return tag;
        }
        catch (Exception e)
        {
            // a tag already created is returned as far as it was filled
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return tag;
    }

    /**
     * COUNT(*) yields a single row, so the loop assigns once. The result stays 0 on any failure.
     */
    public synchronized int countTags()
    {
        Cursor cursor = null;
        int count = 0;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("SELECT COUNT(*) FROM cloud_tag_shelf", null);
            if (cursor.moveToFirst())
                do
                    count = cursor.getInt(0);
                while (cursor.moveToNext());
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return count;
    }

    /**
     * Order matters: mergeLocalInfo must read the old rows before recreateTable drops them. The
     * method itself is not synchronized, so each of the three steps takes the lock separately. If
     * recreating fails, nothing is inserted and false is returned.
     */
    public boolean replaceAll(ArrayList<CloudTag> tags)
    {
        mergeLocalInfo(tags);
        if (recreateTable())
            return insertTags(tags);
        return false;
    }

    /**
     * Inserts from the last element to the first, so the list's last tag gets the lowest _id.
     * There is no transaction: the first failed insert returns false and rows already inserted
     * stay. An empty list returns true; a null list throws inside the try and gives false.
     */
    private synchronized boolean insertTags(ArrayList<CloudTag> tags)
    {
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            for (int i = -1 + tags.size(); i >= 0; i--)
            {
                long rowId = db.insert("cloud_tag_shelf", null,
                        toContentValues(tags.get(i)));
                if (rowId < 0L)
                    return false;
            }
            return true;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (dbHelper != null)
                dbHelper.close();
        }

        return false;
    }

    /**
     * Keyed by the pair of bookid and cloud_restype: an existing row is updated by its _id,
     * otherwise a new row is inserted. update returns the number of rows changed and insert
     * returns the new row id or -1, so any result of 0 or more counts as success.
     */
    public synchronized boolean saveTag(CloudTag tag)
    {
        long result = -1L;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(tag);
            cursor = db.query("cloud_tag_shelf", new String[] { "_id" },
                    "bookid= '" + tag.getBookId() + "' and " + "cloud_restype" + "= "
                            + tag.getMediaType(), null, null, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                int rowId = cursor.getInt(0);
                result = db.update("cloud_tag_shelf", values, "_id=" + rowId, null);
            }
            else
            {
                result = db.insert("cloud_tag_shelf", null, values);
            }
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return (result >= 0L);
    }

    /**
     * An inner, non-static class, so its callbacks reach the enclosing handle's createTable and
     * upgradeDatabase.
     */
    private class SDDatabaseHelper extends SDSQLiteOpenHelper
    {

        public SDDatabaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            upgradeDatabase(db, oldVersion);
        }
    }
}
