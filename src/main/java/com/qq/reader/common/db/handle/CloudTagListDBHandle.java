/*
 * Keeps a local SQLite copy of cloud bookshelf records (CloudTag objects) in the table
 * cloud_tag_shelf, behind a lazily built singleton. Writes go through toContentValues, which maps
 * each CloudTag getter to a column. Reads go through getColumnNames, whose order fixes the cursor
 * indexes used to rebuild CloudTag objects. replaceAll chains copyLocalFields, resetTable and
 * insertAll to swap in a new list while keeping each book's sort key and local path. The database
 * methods open the helper's writable database and close the helper in finally, so any call may be
 * the one that runs the nested helper's create or upgrade hooks.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.CloudTag;

import java.util.ArrayList;

/**
 * Extends BaseAccountSwitch so that onAccountSwitch can drop the singleton; after that, the next
 * getInstance call builds a fresh handle and helper.
 */
public class CloudTagListDBHandle extends BaseAccountSwitch {
    private static final String CLOUD_TAG_TABLE_NAME = "cloud_tag_shelf";
    /*表列名定义*/
    private static final String CLOUD_TAG_COLUMN_BOOKID = "bookid";//图书id
    private static final String CLOUD_TAG_COLUMN_UPDATETIME = "cloud_updatetime";//云更新时间
    private static final String CLOUD_TAG_COLUMN_LOCALPATH = "cloud_local_filepath";//本地路径
    private static final String CLOUD_TAG_COLUMN_CHAPTERID = "chapterid";//章节id
    private static final String CLOUD_TAG_COLUMN_CHAPTER_OFFSET = "chapteroffset";//书籍偏移
    private static final String CLOUD_TAG_COLUMN_NAME = "name";//名称
    private static final String CLOUD_TAG_COLUMN_AUTHOR = "author";//作者
    private static final String CLOUD_TAG_COLUMN_URLOBJ = "urlobj";
    private static final String CLOUD_TAG_COLUMN_ICONURL = "iconurl";//封面url
    private static final String CLOUD_TAG_COLUMN_TYPE = "format";
    private static final String CLOUD_TAG_COLUMN_VERSION = "drmflag";
    private static final String CLOUD_TAG_COLUMN_READTYPE = "isfinish";//读状态
    private static final String CLOUD_TAG_COLUMN_DOWNLOADSTATE = "isdownloadable";//下载状态
    private static final String CLOUD_TAG_COLUMN_EXT = "cloud_chaptertitle";
    private static final String CLOUD_TAG_COLUMN_PAYTYPE = "cloud_maxchapter";
    private static final String CLOUD_TAG_COLUMN_FORMAT = "cloud_sourcetype";
    private static final String CLOUD_TAG_COLUMN_NOTE = "cloud_last_chapter_title";
    private static final String CLOUD_TAG_COLUMN_EXPIRTIME = "cloud_last_upload_time";
    private static final String CLOUD_TAG_COLUMN_DOWNLOADINFO = "cloud_downloadinfo";
    private static final String CLOUD_TAG_COLUMN_CHANNEL = "cloud_restype";
    private static final String CLOUD_TAG_COLUMN_TAGLINE = "cloud_comic_offset";//漫画偏移
    private static final String CLOUD_TAG_COLUMN_IMAGE_URL = "cloud_bind_media_bid";
    private static final String CLOUD_TAG_COLUMN_THUMB_URL = "cloud_bind_bid";
    private static final String CLOUD_TAG_COLUMN_DOWNLOAD_TIME = "chapter_ccid";

    /**
     * Probe used by upgradeFrom3To4: the select only succeeds once the cloud_bind_media_bid column
     * exists.
     */
    private static final String SQL_SELECT_RESTYPE = "select "+CLOUD_TAG_COLUMN_IMAGE_URL+" from " + CLOUD_TAG_TABLE_NAME;

    /**
     * Full current schema, chapter_ccid included, so a table made by onCreate or resetTable needs
     * no upgrade steps. Any column added here for existing installs also needs an ALTER step in
     * upgradeDatabase.
     */
    private static final String SQL_CREATE_TABLE =
            "create table if not exists "
                    + CLOUD_TAG_TABLE_NAME
                    + " ("
                    + "_id integer primary key autoincrement,"
                    + CLOUD_TAG_COLUMN_BOOKID + " text not null,"
                    + CLOUD_TAG_COLUMN_UPDATETIME + " text ,"
                    + CLOUD_TAG_COLUMN_LOCALPATH + " text ,"
                    + CLOUD_TAG_COLUMN_CHAPTERID + " integer default 0 ,"
                    + CLOUD_TAG_COLUMN_CHAPTER_OFFSET + " integer default 0 ,"
                    + CLOUD_TAG_COLUMN_NAME + " text ,"
                    + CLOUD_TAG_COLUMN_AUTHOR + " text ,"
                    + CLOUD_TAG_COLUMN_URLOBJ + " text ,"
                    + CLOUD_TAG_COLUMN_ICONURL + " text ,"
                    + CLOUD_TAG_COLUMN_TYPE + " text ,"
                    + CLOUD_TAG_COLUMN_VERSION + " integer default 0,"
                    + CLOUD_TAG_COLUMN_READTYPE + "  integer default 0,"
                    + CLOUD_TAG_COLUMN_DOWNLOADSTATE + "  integer default 0,"
                    + CLOUD_TAG_COLUMN_EXT + " text ,"
                    + CLOUD_TAG_COLUMN_PAYTYPE + " integer default 0,"
                    + CLOUD_TAG_COLUMN_FORMAT + " integer default 0,"
                    + CLOUD_TAG_COLUMN_NOTE + " text ,"
                    + CLOUD_TAG_COLUMN_EXPIRTIME + "  long default 0 ,"
                    + CLOUD_TAG_COLUMN_DOWNLOADINFO + " text,"
                    + CLOUD_TAG_COLUMN_CHANNEL + " integer default 0,"
                    + CLOUD_TAG_COLUMN_TAGLINE + " text,"
                    + CLOUD_TAG_COLUMN_IMAGE_URL + " text,"
                    + CLOUD_TAG_COLUMN_THUMB_URL + " text,"
                    + CLOUD_TAG_COLUMN_DOWNLOAD_TIME + " long default 0"
                    + ");";

    /**
     * Per-instance cache filled on the first getColumnNames call.
     */
    private String[] COLUMN_NAMES = null;
    /**
     * Lists every column except _id and chapter_ccid. The order matters: getAllTags and
     * getTagByBookId read indexes 0 to 19 by position, so index 0 is bookid and index 19 is
     * cloud_restype. Inserting or reordering entries shifts every positional read.
     */
    private String[] getColumnNames(){
        if(COLUMN_NAMES == null){
            COLUMN_NAMES = new String[]{CLOUD_TAG_COLUMN_BOOKID,CLOUD_TAG_COLUMN_UPDATETIME,CLOUD_TAG_COLUMN_LOCALPATH,CLOUD_TAG_COLUMN_CHAPTERID,
                    CLOUD_TAG_COLUMN_CHAPTER_OFFSET,CLOUD_TAG_COLUMN_NAME,CLOUD_TAG_COLUMN_AUTHOR,CLOUD_TAG_COLUMN_URLOBJ,CLOUD_TAG_COLUMN_ICONURL,
                    CLOUD_TAG_COLUMN_TYPE,CLOUD_TAG_COLUMN_VERSION,CLOUD_TAG_COLUMN_READTYPE,CLOUD_TAG_COLUMN_DOWNLOADSTATE,CLOUD_TAG_COLUMN_EXT,
                    CLOUD_TAG_COLUMN_PAYTYPE,CLOUD_TAG_COLUMN_FORMAT,CLOUD_TAG_COLUMN_NOTE,CLOUD_TAG_COLUMN_EXPIRTIME,CLOUD_TAG_COLUMN_DOWNLOADINFO,
                    CLOUD_TAG_COLUMN_CHANNEL, CLOUD_TAG_COLUMN_TAGLINE, CLOUD_TAG_COLUMN_IMAGE_URL, CLOUD_TAG_COLUMN_THUMB_URL};
        }
        return COLUMN_NAMES;
    }

    /**
     * 将cloudtag转成contentvalues
     */
    private ContentValues toContentValues(CloudTag cloudTag) {
        ContentValues values = new ContentValues();
        values.put(CLOUD_TAG_COLUMN_BOOKID, cloudTag.getBookId());
        values.put(CLOUD_TAG_COLUMN_UPDATETIME, cloudTag.getReadTime());
        values.put(CLOUD_TAG_COLUMN_LOCALPATH, cloudTag.getLocalPath());
        // The chapterid column holds the sort key, and copyLocalFields carries it across a
        // replaceAll.
        values.put(CLOUD_TAG_COLUMN_CHAPTERID, cloudTag.getSortKey());
        values.put(CLOUD_TAG_COLUMN_CHAPTER_OFFSET, cloudTag.getOffset());
        values.put(CLOUD_TAG_COLUMN_NAME, cloudTag.getFileName());
        values.put(CLOUD_TAG_COLUMN_AUTHOR, cloudTag.getAuthor());
        // The urlobj column stores the tag's type; readers restore it with setType.
        values.put(CLOUD_TAG_COLUMN_URLOBJ, cloudTag.getType());
        values.put(CLOUD_TAG_COLUMN_ICONURL, cloudTag.getCover());
        values.put(CLOUD_TAG_COLUMN_TYPE, cloudTag.getCategory());
        values.put(CLOUD_TAG_COLUMN_VERSION, cloudTag.getVersion());
        values.put(CLOUD_TAG_COLUMN_READTYPE, cloudTag.getReadState());
        values.put(CLOUD_TAG_COLUMN_DOWNLOADSTATE, cloudTag.getDownloadState());
        values.put(CLOUD_TAG_COLUMN_EXT, cloudTag.getExtraInfo());
        values.put(CLOUD_TAG_COLUMN_PAYTYPE, cloudTag.getPayType());
        values.put(CLOUD_TAG_COLUMN_FORMAT, cloudTag.getFormat());
        values.put(CLOUD_TAG_COLUMN_NOTE, cloudTag.getNote());
        values.put(CLOUD_TAG_COLUMN_EXPIRTIME, cloudTag.getExpireTime());
        values.put(CLOUD_TAG_COLUMN_DOWNLOADINFO, cloudTag.getDownloadInfo());
        values.put(CLOUD_TAG_COLUMN_CHANNEL, cloudTag.getChannel());
        values.put(CLOUD_TAG_COLUMN_TAGLINE, cloudTag.getTagline());
        values.put(CLOUD_TAG_COLUMN_IMAGE_URL, cloudTag.getImageUrl());
        values.put(CLOUD_TAG_COLUMN_THUMB_URL, cloudTag.getThumbUrl());
        values.put(CLOUD_TAG_COLUMN_DOWNLOAD_TIME,cloudTag.getDownloadTime());

        return values;
    }

    private SDSQLiteOpenHelper databaseHelper = null;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built handle to
     * other threads.
     */
    private static volatile CloudTagListDBHandle instance = null;

    /**
     * Double-checked locking: the unlocked null test skips the lock once an instance exists, and
     * the second test inside the class lock stops two racing threads from each building one.
     * onAccountSwitch takes the same class lock when it clears the field.
     */
    public static CloudTagListDBHandle getInstance() {
        if (instance == null) {
            synchronized (CloudTagListDBHandle.class) {
                if (instance == null) {
                    instance = new CloudTagListDBHandle();
                }
            }
        }
        return instance;
    }

    private CloudTagListDBHandle(){
        // databaseHelper belongs to this instance, so after doRelease the next getInstance builds
        // its own helper. Schema version 5 here must match the
        // highest case handled in upgradeDatabase.
        databaseHelper = new SDDatabaseHelper(Constant.cloudListDbPath, null, 5);
    }

    /**
     * 倒序插入全部数据，任一条插入失败即返回false
     */
    private synchronized boolean insertAll(ArrayList<CloudTag> cloudTagList) {
        boolean result = true;
        try {
            SQLiteDatabase database = null;
            try {
                database = databaseHelper.getWritableDatabase();
                // An empty list skips the loop and returns true.
                for(int i = cloudTagList.size() - 1; i >= 0; i--){
                    long id = database.insert(CLOUD_TAG_TABLE_NAME, null, toContentValues(cloudTagList.get(i)));
                    if (id < 0) {
                        result = false;
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e("DB","CloudTagListDBHandle adds with exception : " + e.getMessage());
                result = false;
            }
        } finally {
            if (databaseHelper != null) {
                // Closing here means the next database call reopens the helper.
                databaseHelper.close();
            }
        }
        return result;
    }

    /**
     * Runs three steps in order: copy local fields from the current rows into the incoming list,
     * drop and recreate the table, then insert the list. Each step takes the instance lock on its
     * own. If resetTable reports failure, nothing is inserted and the method returns false.
     */
    public boolean replaceAll(ArrayList<CloudTag> cloudTagList){
        // This must run before resetTable, because after the drop there are no local rows left to
        // copy from.
        copyLocalFields(cloudTagList);

        if(resetTable()){
            return insertAll(cloudTagList);
        }
        return false;
    }

    /**
     * For each incoming tag, the first stored tag with the same book id supplies its sort key and
     * local path. Tags with no stored match keep their own values. getAllTags runs even when the
     * list is null or empty, and only then is the list checked.
     */
    public void copyLocalFields(ArrayList<CloudTag> cloudTagList){
        ArrayList<CloudTag> localCloudTagList = getAllTags();
        if(cloudTagList != null && cloudTagList.size() > 0){
            for(CloudTag newTag : cloudTagList){
                for(CloudTag localTag : localCloudTagList){
                    // Matching uses the book id alone, not the channel, so the first stored row
                    // for a book id feeds every incoming tag with that id.
                    if(newTag.getBookId() == localTag.getBookId()){
                        newTag.setSortKey(localTag.getSortKey());
                        newTag.setLocalPath(localTag.getLocalPath());
                        break;
                    }
                }
            }
        }

    }

    /**
     * 重置表结构(中间会释放数据库连接)
     */
    public  synchronized boolean resetTable(){
        boolean result = true;
        try{
            SQLiteDatabase database = null;
            try {
                database = databaseHelper.getWritableDatabase();
                String dropTable = "drop table if exists " + CLOUD_TAG_TABLE_NAME;
                database.execSQL(dropTable);
                createTable(database);
            } catch (Exception e) {
                result = false;
                Log.e("DB","clearCloudDownloadTasks with exception : " + e.getMessage());
            }
        }finally {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
        return result;
    }

    /**
     * Only old versions 3 and 4 do work. For example, oldVersion 3 runs upgradeFrom3To4 and then
     * falls through into upgradeFrom4To5, while oldVersion 4 runs only the second step. Any other
     * old version is left as it is.
     */
    private void upgradeDatabase(SQLiteDatabase db, int oldVersion) {
        Logger.i(CLOUD_TAG_TABLE_NAME,"database upgrade, oldVersion = "+oldVersion);
        switch(oldVersion){
            // No break after this case: the fall-through applies the 4-to-5 step as well.
            case 3:
                upgradeFrom3To4(db);
                // 继续执行4到5的升级
            case 4:
                upgradeFrom4To5(db);
                break;
            default:
                break;

        }
    }

    /**
     * Treats the columns as already present only if the probe select returns at least one row. It
     * then marks the version as 4 and skips the ALTERs. If the select throws because the column
     * does not exist, the error is logged and the method goes on to add both columns. The early
     * return leaves only this method, so upgradeDatabase still goes on to the 4-to-5 step.
     */
    private void upgradeFrom3To4(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(SQL_SELECT_RESTYPE, null);
            if (cursor != null && cursor.getCount() > 0) {
                db.setVersion(4);
                return;
            }
        } catch (Exception e) {
            Log.e("DB"," update3To4 :" + e.toString());
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        // The two columns are added with two separate ALTER statements, one column each.
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ")
                .append(CLOUD_TAG_TABLE_NAME).append(" ADD ")
                .append(CLOUD_TAG_COLUMN_IMAGE_URL).append(" text");
        db.execSQL(sql.toString());
        sql = new StringBuilder();
        sql.append("ALTER TABLE ")
                .append(CLOUD_TAG_TABLE_NAME).append(" ADD ")
                .append(CLOUD_TAG_COLUMN_THUMB_URL).append(" text");
        db.execSQL(sql.toString());
    }

    /**
     * Same probe-then-alter pattern as upgradeFrom3To4, this time for chapter_ccid. A non-empty
     * select marks the version as 5 and returns. A select that throws is printed and followed by
     * an ALTER that adds the column with default 0.
     */
    private void upgradeFrom4To5(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select " + CLOUD_TAG_COLUMN_DOWNLOAD_TIME + " from " + CLOUD_TAG_TABLE_NAME, null);

            if (cursor != null && cursor.getCount() > 0) {
                db.setVersion(5);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ")
                .append(CLOUD_TAG_TABLE_NAME).append(" ADD ")
                .append(CLOUD_TAG_COLUMN_DOWNLOAD_TIME).append(" long default 0");
        db.execSQL(sql.toString());
    }

    /**
     * 查询所有数据
     */
    public synchronized ArrayList<CloudTag> getAllTags() {
        ArrayList<CloudTag> cloudTagList = new ArrayList<CloudTag>();
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            SQLiteDatabase database = null;
            try {
                database = databaseHelper.getWritableDatabase();
                cursor = database.query(CLOUD_TAG_TABLE_NAME, getColumnNames(),
                        selection, selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Fixed indexes 0 to 19 follow the order of getColumnNames; the last three
                        // values are looked up by column name instead.
                        long bookId = cursor.getLong(0);
                        long readTime = cursor.getLong(1);
                        String localPath = cursor.getString(2);
                        long chapterId = cursor.getLong(3);
                        // The chapteroffset value is passed to setRank, not to a setter named for
                        // offsets.
                        int chapterOffset = cursor.getInt(4);
                        String fileName = cursor.getString(5);
                        String author = cursor.getString(6);
                        String cloudUrl = cursor.getString(7);
                        String cover = cursor.getString(8);
                        String category = cursor.getString(9);
                        int version = cursor.getInt(10);
                        int readState = cursor.getInt(11);
                        int downloadState = cursor.getInt(12);
                        String ext = cursor.getString(13);
                        int payType = cursor.getInt(14);
                        int formatType = cursor.getInt(15);
                        String note = cursor.getString(16);
                        long expirTime = cursor.getLong(17);
                        String downloadInfo = cursor.getString(18);
                        int channel = cursor.getInt(19);
                        String tagLine = cursor.getString(cursor.getColumnIndex(CLOUD_TAG_COLUMN_TAGLINE));
                        String mediaBid = cursor.getString(cursor.getColumnIndex(CLOUD_TAG_COLUMN_IMAGE_URL));
                        String bindBid = cursor.getString(cursor.getColumnIndex(CLOUD_TAG_COLUMN_THUMB_URL));

                        // The channel is passed to the constructor and set again by setChannel
                        // further down.
                        CloudTag cloudTag = new CloudTag(bookId, readTime, channel);
                        cloudTag.setLocalPath(localPath);
                        cloudTag.setSortKey(chapterId);
                        cloudTag.setRank(chapterOffset);
                        cloudTag.setFileName(fileName);
                        cloudTag.setAuthor(author);
                        cloudTag.setType(cloudUrl);
                        cloudTag.setCover(cover);
                        cloudTag.setCategory(category);
                        cloudTag.setVersion(version);
                        cloudTag.setReadState(readState);
                        cloudTag.setDownloadState(downloadState);
                        cloudTag.setExtraInfo(ext);
                        cloudTag.setPayType(payType);
                        cloudTag.setFormat(formatType);
                        cloudTag.setNote(note);
                        cloudTag.setExpireTime(expirTime);
                        // The stored download-info text goes through parseCheckerData instead of a
                        // plain setter.
                        cloudTag.parseCheckerData(downloadInfo);
                        cloudTag.setChannel(channel);
                        cloudTag.setTagline(tagLine);
                        cloudTag.setImageUrl(mediaBid);
                        cloudTag.setThumbUrl(bindBid);
                        cloudTagList.add(cloudTag);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.d("DB","getAllCloudTags with exception: " + e.toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
        return cloudTagList;
    }

    /**
     * 根据bookId查询cloud_restype不为5的数据
     */
    public synchronized CloudTag getTagById(long bookId) {
        return getTagByBookId(bookId, false);
    }

    /**
     * 根据bookId查询
     * @param isContainsListen 为true时只查cloud_restype为5的数据，否则只查不为5的数据
     */
    public synchronized CloudTag getTagByBookId(long bookId, boolean isContainsListen) {
        CloudTag cloudTag = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = null;
            try {
                database = databaseHelper.getWritableDatabase();
                // The book id is written into the SQL as a quoted literal to match the text
                // column, and the channel test is either = 5 or != 5. For example, bookId 123 with
                // isContainsListen false gives: bookid= '123' and cloud_restype!= 5.
                String selection = CLOUD_TAG_COLUMN_BOOKID + "= '" + bookId + "' and " + CLOUD_TAG_COLUMN_CHANNEL + (isContainsListen ? "= " : "!= ") + "5";
                cursor = database.query(CLOUD_TAG_TABLE_NAME, getColumnNames(), selection, null, null, null, null);
                // If several rows match, only the first is read.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long bookId1 = cursor.getLong(0);
                    long readTime = cursor.getLong(1);
                    String localPath = cursor.getString(2);
                    long chapterId = cursor.getLong(3);
                    int chapterOffset = cursor.getInt(4);
                    String fileName = cursor.getString(5);
                    String author = cursor.getString(6);
                    String cloudUrl = cursor.getString(7);
                    String cover = cursor.getString(8);
                    String category = cursor.getString(9);
                    int version = cursor.getInt(10);
                    int readState = cursor.getInt(11);
                    int downloadState = cursor.getInt(12);
                    String ext = cursor.getString(13);
                    int payType = cursor.getInt(14);
                    int formatType = cursor.getInt(15);
                    String note = cursor.getString(16);
                    long expiredTime = cursor.getLong(17);
                    String downloadInfo = cursor.getString(18);
                    int channel = cursor.getInt(19);
                    String tagLine = cursor.getString(cursor.getColumnIndex(CLOUD_TAG_COLUMN_TAGLINE));
                    String mediaBid = cursor.getString(cursor.getColumnIndex(CLOUD_TAG_COLUMN_IMAGE_URL));
                    String bindBid = cursor.getString(cursor.getColumnIndex(CLOUD_TAG_COLUMN_THUMB_URL));


                    cloudTag = new CloudTag(bookId1, readTime, channel);
                    cloudTag.setLocalPath(localPath);
                    cloudTag.setSortKey(chapterId);
                    cloudTag.setRank(chapterOffset);
                    cloudTag.setFileName(fileName);
                    cloudTag.setAuthor(author);
                    cloudTag.setType(cloudUrl);
                    cloudTag.setCover(cover);
                    cloudTag.setCategory(category);
                    cloudTag.setVersion(version);
                    cloudTag.setReadState(readState);
                    cloudTag.setDownloadState(downloadState);
                    cloudTag.setExtraInfo(ext);
                    cloudTag.setPayType(payType);
                    cloudTag.setFormat(formatType);
                    cloudTag.setNote(note);
                    cloudTag.setExpireTime(expiredTime);
                    cloudTag.parseCheckerData(downloadInfo);
                    cloudTag.setChannel(channel);
                    cloudTag.setTagline(tagLine);
                    cloudTag.setImageUrl(mediaBid);
                    cloudTag.setThumbUrl(bindBid);
                }
            } catch (Exception e) {
                Log.e("DB","getCloudTagByID with exception: " + e.toString());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
        return cloudTag;
    }

    /**
     * COUNT(*) yields a single row, so the loop body runs once. The result stays 0 when the query
     * throws.
     */
    public synchronized int getTagCount() {
        int dbCount = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            cursor = database.rawQuery("SELECT COUNT(*) FROM "
				+ CLOUD_TAG_TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                do {
                    dbCount = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("DB","getCloudTagsDbCount with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
        return dbCount;
    }

    /**
     * 保存数据，如果之前不存在，插入，如果存在，更新数据
     */
    public synchronized boolean saveTag(CloudTag cloudTag) {
        boolean isSuccess = true;
        Cursor cursor = null;
        try {
            SQLiteDatabase dbHandler = null;
            ContentValues cv = null;
            try {
                dbHandler = databaseHelper.getWritableDatabase();
                cv = toContentValues(cloudTag);
                // Includes the channel, so the same book id can have one row per channel. Using
                // the same key as getTagByBookId keeps the reads and the upsert consistent.
                String selection = CLOUD_TAG_COLUMN_BOOKID + "= '"
                        + cloudTag.getBookId() + "' and " + CLOUD_TAG_COLUMN_CHANNEL + "= " + cloudTag.getChannel();
                cursor = dbHandler.query(CLOUD_TAG_TABLE_NAME, new String[]{"_id"}, selection, null, null, null, null, null);
                long ret = 0;
                if (cursor!=null && cursor.getCount()>0) {
                    cursor.moveToFirst();
                    // Updates by _id so that only the first matching row is overwritten, even if
                    // duplicates exist.
                    selection = ("_id" + "="
                            + cursor.getInt(0));
                    ret = dbHandler.update(CLOUD_TAG_TABLE_NAME, cv, selection, null);
                }else{
                    ret = dbHandler.insert(CLOUD_TAG_TABLE_NAME, null, cv);
                }

                if(ret < 0){
                    isSuccess = false;
                }
            } catch (Exception e) {
                Log.e("DB","CloudTagListDBHandle put with exception : " + e.getMessage());
                isSuccess = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
        return isSuccess;
    }

    /**
     * Public so that resetTable and the helper's onCreate share one schema definition.
     */
    public void createTable(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }




    @Override
    public void onAccountSwitch() {
        Logger.i(CLOUD_TAG_TABLE_NAME,"doRelease invoked.");
        // Uses the same class lock as getInstance, so clearing the field cannot interleave with a
        // half-finished creation.
        synchronized (CloudTagListDBHandle.class) {
            instance = null;
        }
    }

    /**
     * Inner, non-static class, so its callbacks reach the enclosing handle's createTable and
     * upgradeDatabase.
     */
    private class SDDatabaseHelper extends SDSQLiteOpenHelper{

        public SDDatabaseHelper( String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
           // Runs only when the database file has no schema yet; it creates the table in its
           // latest form.
           createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // newVersion is ignored: the steps applied depend only on oldVersion.
            upgradeDatabase(db, oldVersion);
        }
    }

}
