/*
 * Keeps an LRU-style record of downloaded PAG animation files: an in-memory map keyed by the MD5
 * of the file's URL mirrors rows of the SQLite table pag_anim_cache, each row holding URL, file
 * path and display count. initCacheAsync runs loadAllToCache, clearCount and trimCache in that
 * order on a database task, so counts are reset before the least-displayed entries are picked for
 * eviction. Public methods are synchronized, update the map before the table, and close the
 * database helper in finally after each call. Eviction removes the map entry, the table row and
 * the file on disk together.
 */
package com.qq.reader.pagloader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.pagloader.module.PagLruData;
import com.xx.reader.appconfig.Debug;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支持pag动画文件缓存LRU
 */
public class PagAnimCache {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PagAnimCache instance = null;
    /**
     * Directory for downloaded files; PagFileLruCacheHandler.getSavePath appends the URL MD5 to it
     * to form each file path.
     */
    public static final String pagAnimDir = Constant.rootDir + "PagAnim/";

    /**
     * Shared helper for the cache database, created in the constructor; every operation closes it
     * in finally, so each call reopens it through getWritableDatabase.
     */
    private static SDDatabaseHelper databaseHelper;

    /**
     * Display count at or above which a row is skipped on load and a full count reset is
     * requested; lowered to 50 in the PT environment.
     */
    private static int maxDisplayCount = 100000;
    /**
     * Target entry count that trimCache evicts down to; lowered to 2 in the PT environment.
     */
    private static int maxCacheSize = 50;
    //是否计数越界，超出最大值
    private boolean countOverflow = false;
    //数据库数据是否已经加载到内存
    private boolean cacheLoaded = false;

    /**
     * Maps URL MD5 to its cache record; filled by loadAllToCache, addPagFileData and misses in
     * getPagFileData.
     */
    private final ConcurrentHashMap<String, PagLruData> cache = new ConcurrentHashMap<>(maxCacheSize);

    /**
     * Opens the database at Constant.pageCacheDbPath with schema version 1; because both limits
     * are static, the smaller PT values apply to every later call.
     */
    private PagAnimCache() {
        databaseHelper = new SDDatabaseHelper(Constant.pageCacheDbPath, null, 1);

        if(Debug.isPtEnvironment()) {
            maxCacheSize = 2;
            maxDisplayCount = 50;
        }

    }

    /**
     * Runs when the database is first created; any SQL error is only logged. pag_url_md5 has no
     * unique constraint, which is why addPagFileData deletes before inserting.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            StringBuilder channelSql = new StringBuilder(128);
            channelSql.append("create table if not exists pag_anim_cache (_id integer primary key autoincrement,");
            channelSql.append("pag_url_md5 text not null,");
            channelSql.append("pag_url text not null,");
            channelSql.append("file_path text not null,");
            channelSql.append("pag_display_count integer default 0);");
            db.execSQL(channelSql.toString());
        } catch (Exception e) {
            Logger.e("PagLruCache", "createTable channel db with exception : " + e.getMessage());
        }

    }

    /**
     * Schema upgrades do nothing; onUpgrade delegates here.
     */
    private void onDbUpgrade(SQLiteDatabase db, int oldVersion) {
    }

    /**
     * 异步加载缓存并清理
     */
    public void initCacheAsync() {
        // The order matters: loading fills the map, clearCount resets counts only if loading saw
        // an over-limit row, and trimming then compares those counts.
        ReaderDBTask readerDBTask = new ReaderDBTask() {
            @Override
            public void run() {
                super.run();
                //从数据库加载到内存当中
                loadAllToCache();
                //处理超过最大次数的数据，防止次数累计溢出
                clearCount();
                //删除不常用数据
                trimCache();
            }
        };

        // Queued on the shared task handler, so early lookups can find the map still empty;
        // getPagFileData then falls back to the table.
        ReaderTaskHandler.getInstance().addTask(readerDBTask);
    }

    // 删除访问量过少的缓存pag文件
    private void trimCache() {
        // Nothing to do while within the limit. Example: 53 entries with a limit of 50 gives
        // deleteCount 3, so the three lowest-count entries are removed.
        if (cache.size() <= maxCacheSize) {
            return;
        }
        Logger.d("PagLruCache", "deleteInactiveFile size: " + cache.size());
        int deleteCount = cache.size() - maxCacheSize;
        ArrayList<PagLruData> deleteList = findLeastDisplayed(deleteCount);
        removeCachedData(deleteList);
    }

    /**
     * Picks deleteCount entries with the lowest display counts in one pass: the list fills with
     * the first entries seen, and each later entry replaces the list's highest-count member when
     * its own count is lower. Example with deleteCount 2 and counts 5, 3, 1: the list starts as
     * [5, 3], then 1 < 5 replaces 5, giving [3, 1]. Ties keep whichever entry came first in the
     * map's iteration order.
     */
    private synchronized ArrayList<PagLruData> findLeastDisplayed(int deleteCount) {
        // Returns an empty list, so nothing is removed, when more entries are requested than exist
        // or when the count is zero or negative.
        if (cache.size() < deleteCount) {
            return new ArrayList<>();
        }

        if (deleteCount <= 0) {
            return new ArrayList<>();
        }

        ArrayList<PagLruData> deleteList = new ArrayList<>(deleteCount);
        Iterator<String> keys = cache.keySet().iterator();
        while (keys.hasNext()) {
            String dataKey = keys.next();
            PagLruData data = cache.get(dataKey);
            if (data == null) {
                continue;
            }
            if (deleteList.size() < deleteCount) {
                deleteList.add(data);
            } else {
                // maxDisplay starts at 0 and only a strictly higher count sets maxData, so a list
                // whose members all have count 0 leaves maxData null and the current entry is
                // skipped.
                int maxDisplay = 0;
                PagLruData maxData = null;
                for (PagLruData item : deleteList) {
                    if (item.getDisplayCount() > maxDisplay) {
                        maxDisplay = item.getDisplayCount();
                        maxData = item;
                    }
                }
                if (maxData == null) {
                    Logger.e("PagLruCache", "maxData is null deleteCount: " + deleteCount);
                    continue;
                }
                // Equal counts keep the existing member.
                if (data.getDisplayCount() < maxDisplay) {
                    deleteList.remove(maxData);
                    deleteList.add(data);
                }
            }

        }
        return deleteList;
    }

    /**
     * 强制清理文件系统
     *
     * @param path 需要删除的路径
     */
    private void forceDeleteFile(final String path) {
        // An empty path is logged and ignored.
        if (TextUtils.isEmpty(path)) {
            Logger.e("PagLruCache", "forceDeleteFile filePath is empty!");
            return;
        }
        YWFileUtil.deleteFile(new File(path));
    }

    /**
     * 把已有的pag文件信息，加到内存
     */
    private synchronized void loadAllToCache() {
        // Succeeds at most once: cacheLoaded is set only after every row was read, so an exception
        // leaves it false and a later call reads the table again.
        if (cacheLoaded) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Reads every row; the column order here fixes the indexes 0 to 3 used below.
            cursor = db.query("pag_anim_cache", new String[]{"pag_url_md5", "pag_url", "file_path", "pag_display_count"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String pagUrlMd5 = cursor.getString(0);
                    String pagUrl = cursor.getString(1);
                    String pagFilePath = cursor.getString(2);
                    int pagDisplayCount = cursor.getInt(3);
                    PagLruData pagLruData = new PagLruData(pagFilePath, pagUrlMd5, pagUrl, pagDisplayCount);
                    //超限制次数的就不读取了
                    if (pagDisplayCount >= maxDisplayCount) {
                        // Rows at or past maxDisplayCount stay in the table but not in the map,
                        // and the flag makes clearCount reset every count. With the default limit
                        // of 100000, a row with count 100000 is skipped.
                        countOverflow = true;
                        Logger.e("PagLruCache", "getAllToCache " + pagLruData.getPagUrl() + " is out of count!");
                        continue;
                    }
                    cache.put(pagUrlMd5, pagLruData);
                    Logger.d("PagLruCache", "initCache--mCache.put--pagUrlMd5: " + pagUrlMd5 + " pagFilePath: " + pagFilePath + " count: " + pagDisplayCount);
                } while (cursor.moveToNext());
            }
            cacheLoaded = true;
        } catch (Exception e) {
            Logger.e("PagLruCache", "getAllToCache with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    // 单例双重校验
    public static PagAnimCache getInstance() {
        // First check without locking; the second check inside the lock stops two threads from
        // each building an instance.
        if (instance == null) {
            synchronized (PagAnimCache.class) {
                if (instance == null) {
                    instance = new PagAnimCache();
                }
            }
        }
        return instance;
    }

    /**
     * 数据库建表
     */
    private class SDDatabaseHelper extends SDSQLiteOpenHelper {

        /**
         * Passes name, cursor factory and version straight to SDSQLiteOpenHelper.
         */
        public SDDatabaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            onDbUpgrade(db, oldVersion);
        }

    }

    /**
     * @param pagUrlMd5  pag Md5
     * @param pagLruData 缓存的对象
     */
    public synchronized void addPagFileData(String pagUrlMd5, PagLruData pagLruData) {
        Logger.d("PagLruCache", "addPagFileData--pagUrlMd5: " + pagUrlMd5);
        // Empty keys and null records are ignored. The map is updated before the table, so a
        // failed write still leaves the entry usable in memory.
        if (TextUtils.isEmpty(pagUrlMd5) || pagLruData == null) {
            return;
        }
        cache.put(pagUrlMd5, pagLruData);
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Single quotes are doubled so the key stays a valid SQL string literal; the old row
            // is deleted first because pag_url_md5 is not unique and replace would otherwise add a
            // second row.
            String where = "pag_url_md5= '" + pagUrlMd5.replace("'", "''") + "'";
            db.delete("pag_anim_cache", where, null);

            ContentValues values = new ContentValues();
            values.put("pag_url_md5", pagUrlMd5);
            values.put("pag_url", pagLruData.getPagUrl());
            values.put("file_path", pagLruData.getFilePath());
            values.put("pag_display_count", pagLruData.getDisplayCount());

            db.replace("pag_anim_cache", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * 清空累计数据
     */
    public synchronized void clearCount() {
        // Acts only after loadAllToCache met an over-limit row; the flag is cleared at once, so a
        // second call does nothing.
        if (!countOverflow) {
            return;
        }

        countOverflow = false;

        Logger.d("PagLruCache", "clearCount--start");

        Iterator<String> keys = cache.keySet().iterator();
        while (keys.hasNext()) {
            String dataKey = keys.next();
            PagLruData data = cache.get(dataKey);
            if (data == null) {
                continue;
            }
            //重置次数
            data.setDisplayCount(1);
        }

        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            int pagCount = 1;
            values.put("pag_display_count", pagCount);
            // No where clause: every row, including those skipped on load, is set to 1 to match
            // the map.
            db.update("pag_anim_cache", values, null, null);
        } catch (Exception e) {
            Logger.e("PagLruCache", "remove pag anim cache with exception : " + e.getMessage());
        } finally {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * @param pagUrlMd5 pag url的Md5
     * @return 缓存的数据，找不到则返回null
     */
    public synchronized PagLruData getPagFileData(String pagUrlMd5) {
        // Looks up the map first; on a miss it reads the matching row, adds it to the map and
        // returns it. Returns null for an empty key, a missing row or any database error.
        Logger.d("PagLruCache", "getPagFileDataByUrlMd5--pagUrlMd5: " + pagUrlMd5);
        if (TextUtils.isEmpty(pagUrlMd5)) {
            return null;
        }

        if (cache.containsKey(pagUrlMd5)) {
            return cache.get(pagUrlMd5);
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String where = "pag_url_md5= '" + pagUrlMd5.replace("'", "''") + "'";
            cursor = db.query("pag_anim_cache", new String[]{"pag_url_md5", "pag_url", "file_path", "pag_display_count"}, where, null, null, null, null);

            // If duplicate rows exist, only the first one is used.
            if (cursor.moveToFirst()) {
                String pagUrl = cursor.getString(1);
                String pagFilePath = cursor.getString(2);
                int pagDisplayCount = cursor.getInt(3);
                PagLruData pagLruData = new PagLruData(pagFilePath, pagUrlMd5, pagUrl, pagDisplayCount);
                cache.put(pagUrlMd5, pagLruData);
                return pagLruData;
            }
        } catch (Exception e) {
            Logger.e("PagLruCache", "getCpInfoByBookId with exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
        return null;
    }

    /**
     * 增加显示次数
     *
     * @param pagUrlMd5 pag url的Md5
     */
    public synchronized void incrementDisplayCount(String pagUrlMd5) {
        // Empty keys are ignored.
        if (TextUtils.isEmpty(pagUrlMd5)) {
            return;
        }

        // Starts at 1 for keys not in the map; an entry with count 4 becomes 5 in both map and
        // row. A key with no table row is not inserted, since update then matches nothing.
        int pagDisplayCount = 1;
        PagLruData tempData = cache.get(pagUrlMd5);
        if (tempData != null) {
            pagDisplayCount = tempData.getDisplayCount() + 1;
            tempData.setDisplayCount(pagDisplayCount);
        }

        Logger.d("PagLruCache", "incrementDisplayCountByUrlMd5--pagUrlMd5: " + pagUrlMd5 + " count: " + pagDisplayCount);
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pag_display_count", pagDisplayCount);
            String where = "pag_url_md5= '" + pagUrlMd5.replace("'", "''") + "'";
            db.update("pag_anim_cache", values, where, null);
        } catch (Exception e) {
            Logger.e("PagLruCache", "remove pag anim cache with exception : " + e.getMessage());
        } finally {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }

    /**
     * @param deleteList 等待待删除的列表
     */
    public synchronized void removeCachedData(ArrayList<PagLruData> deleteList) {

        // A null or empty list does nothing.
        if (deleteList == null || deleteList.isEmpty()) {
            Logger.d("PagLruCache", "removeByUrlMd5--deleteList is null!");
            return;
        }

        final StringBuilder whereBuilder = new StringBuilder();
        for (PagLruData item : deleteList) {
            String pagUrlMd5 = item.getUrlMd5();
            if (TextUtils.isEmpty(pagUrlMd5)) {
                Logger.d("PagLruCache", "removeByUrlMd5--DownLoadUrlMd5 is empty!");
                continue;
            }
            // 内存
            if (!cache.isEmpty()) {
                // Entries are removed and added to the SQL list only while the map is non-empty;
                // each removed entry's file is deleted from disk too.
                cache.remove(pagUrlMd5);
                whereBuilder.append("'");
                whereBuilder.append(pagUrlMd5.replace("'", "''"));
                whereBuilder.append("'");
                whereBuilder.append(",");

                forceDeleteFile(item.getFilePath());
            }
        }
        // Drops the trailing comma: keys a and b build 'a','b', so the statement deletes IN
        // ('a','b').
        int lastCommaPosition = whereBuilder.lastIndexOf(",");
        if (lastCommaPosition > 0) {
            whereBuilder.deleteCharAt(whereBuilder.length() - 1);
        }
        final String DELETE_SQL = "DELETE FROM pag_anim_cache where pag_url_md5 IN ("
                + whereBuilder.toString()
                + ")";
        Logger.d("PagLruCache", "DELETE_SQL: " + DELETE_SQL);

        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            if (db != null) {
                // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls
                // the delete back.
                db.beginTransaction();
                try {
                    db.execSQL(DELETE_SQL);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.e("PagLruCache", "removeByUrlMd5 fail!");
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            Logger.e("PagLruCache", "remove reader page bottom adv data with exception : "
                    + e.getMessage());
        } finally {
            if (databaseHelper != null) {
                databaseHelper.close();
            }
        }
    }
}
