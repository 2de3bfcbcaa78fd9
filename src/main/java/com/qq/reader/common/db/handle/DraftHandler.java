/*
 * Keeps per-table text drafts in an SQLite database and mirrors them in in-memory maps held by
 * QueryBuilder objects. Callers create a QueryBuilder for one table and pass it to the static
 * helpers to load, read, restore into a TextView, save or remove drafts. Reads come from the
 * builder's map, and getDraft falls back to a synchronous database query. Writes change the map at
 * once and queue the database work on ReaderTaskHandler. A save only takes effect after a read has
 * armed the builder.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.Selection;
import android.text.TextUtils;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DraftHandler 处理草稿的增加、删除、查询、修改
 * <p/>
 */
public class DraftHandler extends BaseAccountSwitch {
    /**
     * Helper for the draft database file at Constant.draftDbPath; each synchronized database
     * method below closes it again in its finally block.
     */
    private SDSQLiteOpenHelper dbHelper;
    private static final String TAG = "DraftHandler";

    /**
     * Private so instances come only from getInstance; a new instance, and so a new helper, is
     * built after onAccountSwitch clears the singleton.
     */
    private DraftHandler() {
        dbHelper = new DataBaseHelper(Constant.draftDbPath, null,
                DataBaseHelper.VERSION);
    }

    /**
     * Every draft table shares this schema; key is not declared unique, so insertOrUpdate must
     * look a key up before deciding between update and insert.
     */
    private String createTableSql(String tableName) {
        return "create table if not exists " + tableName
                + " (_id integer primary key autoincrement,key text,"
                + "draft text,last_modify text);";
    }

    /**
     * Creates the draft tables on a fresh database and adds tables missing from older schema
     * versions.
     */
    private class DataBaseHelper extends SDSQLiteOpenHelper {
        /**
         * Raising this triggers onUpgrade on existing databases; a new table needs a matching step
         * there as well as in onCreate.
         */
        static final int VERSION = 2;


        DataBaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh install gets all five tables directly, so onUpgrade is never consulted for
            // it.
            db.execSQL(createTableSql("chapter_comment"));
            db.execSQL(createTableSql("audio_question_detail"));
            db.execSQL(createTableSql("book_list"));
            db.execSQL(createTableSql("book_comment_detail"));
            db.execSQL(createTableSql("paragraph_comment"));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 lacked paragraph_comment, so upgrading from 1 to 2 creates just that
            // table; any other oldVersion changes nothing.
            if(oldVersion == 1){
                createParagraphCommentTable(db);
            }
        }
    }

    private void createParagraphCommentTable(SQLiteDatabase db){
        db.execSQL(createTableSql("paragraph_comment"));
    }

    /**
     * Failures while closing are swallowed so cleanup in finally blocks never replaces the
     * operation's own outcome.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    private void closeHelper(SDSQLiteOpenHelper helper) {
        try {
            if (helper != null) {
                helper.close();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Stored timestamps use the "yyyy-MM-dd HH:mm:ss" pattern as text, which parseDate reverses
     * when rows are read back.
     */
    private String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    private Date parseDate(String dateStr) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            // On a text that does not match the pattern, the error is logged and null is returned,
            // so lastModify on a loaded row may be null.
            date = format.parse(dateStr);
        } catch (ParseException e) {
            Logger.e(TAG, e.getMessage());
        }
        return date;
    }

    /**
     * 数据库操作采用synchronized
     */
    private synchronized void insertOrUpdate(String tableName, String key, String draft) {
        // Blank drafts are never written here; saveDraft turns an emptied draft into a delete
        // instead.
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key) || TextUtils.isEmpty(draft)) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("draft", draft);
            values.put("last_modify", formatDate(new Date()));
            String whereClause = "key = ?";
            String[] whereArgs = new String[]{key};
            // The lookup decides the write: if any row has this key, every such row is updated;
            // otherwise one new row is inserted.
            cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                db.update(tableName, values, whereClause, whereArgs);
            } else {
                db.insert(tableName, null, values);
            }
        } catch (Exception e) {
            Logger.e(TAG, tableName + " insertOrUpdate with exception : " + e.getMessage());
        } finally {
            closeCursor(cursor);
            // The helper is closed after every call, so each operation reopens the database
            // through getDatabase.
            closeHelper(dbHelper);
        }
    }

    private synchronized void deleteFromDatabase(String tableName, String key) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // Removes every row with the key; a key that matches nothing deletes zero rows without
            // error.
            dbHelper.getDatabase().delete(tableName, "key = ?", new String[]{key});
        } catch (Exception e) {
            Logger.e(TAG, tableName + " delete with exception : " + e.getMessage());
        } finally {
            closeHelper(dbHelper);
        }
    }

    private synchronized QueryBuilder queryDraft(String tableName, String key) {
        if (TextUtils.isEmpty(tableName))
            return null;
        Cursor cursor = null;
        try {
            // Only the first matching row is turned into a result; returns null when the table
            // name is empty, no row matches or the query throws.
            cursor = dbHelper.getDatabase().query(tableName, new String[]{"key", "draft", "draft", "last_modify"}, "key = ?", new String[]{key}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                QueryBuilder resultBuilder = new QueryBuilder();
                resultBuilder.key = cursor.getString(cursor.getColumnIndex("key"));
                resultBuilder.draft = cursor.getString(cursor.getColumnIndex("draft"));
                resultBuilder.lastModify = parseDate(cursor.getString(cursor.getColumnIndex("last_modify")));
                return resultBuilder;
            }
        } catch (Exception e) {
            Logger.e(TAG, tableName + " query with exception : " + e.getMessage());
        } finally {
            closeCursor(cursor);
            closeHelper(dbHelper);
        }
        return null;
    }

    private synchronized List<QueryBuilder> queryAllDrafts(String tableName) {
        if (TextUtils.isEmpty(tableName))
            return null;
        List<QueryBuilder> resLst = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads every row of the table; the returned list is empty, never null, when the table
            // has no rows or the query fails.
            cursor = dbHelper.getDatabase().query(tableName, new String[]{"key", "draft", "draft", "last_modify"}, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    QueryBuilder resultBuilder = new QueryBuilder();
                    resultBuilder.key = cursor.getString(cursor.getColumnIndex("key"));
                    resultBuilder.draft = cursor.getString(cursor.getColumnIndex("draft"));
                    resultBuilder.lastModify = parseDate(cursor.getString(cursor.getColumnIndex("last_modify")));
                    resLst.add(resultBuilder);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(TAG, tableName + " query with exception : " + e.getMessage());
        } finally {
            closeCursor(cursor);
            closeHelper(dbHelper);
        }
        return resLst;
    }

    /**
     * 草稿查询类
     */
    public static class QueryBuilder {
        /**
         * Table this builder reads and writes; set only through the public constructor, so row
         * objects leave it null.
         */
        private String tableName;
        /**
         * Cache of drafts keyed by draft key, each value being a row-style QueryBuilder carrying
         * key, draft and lastModify.
         */
        private volatile Map<String, QueryBuilder> drafts = new HashMap<>();
        public String key;
        public String draft;
        public Date lastModify;
        /**
         * Set by getCachedDraft and consumed by saveDraft, so every save must follow a read on the
         * same builder.
         */
        private boolean readPending;

        /**
         * The public way to obtain a builder; an empty table name is rejected so every queued
         * database task has a table to use.
         */
        public QueryBuilder(String tableName) {
            this.tableName = tableName;
            if (TextUtils.isEmpty(tableName)) {
                throw new IllegalArgumentException("指定要查询的草稿数据库表名不能为空");
            }
        }

        /**
         * Used only inside this class to build row objects for the cache, which carry no table or
         * map role of their own.
         */
        private QueryBuilder() {
            //empty constructor not allowed
        }

        /**
         * 直接删除草稿
         */
        private void removeDraft(final String key) {
            if (TextUtils.isEmpty(key))
                return;
            // 直接删除
            QueryBuilder self = drafts.remove(key);
            // The database delete is queued only when the key was cached, so a draft that was
            // never loaded or read stays in the table.
            if (self != null) {
                ReaderDBTask dataBaseTask = new ReaderDBTask() {
                    @Override
                    public void run() {
                        getInstance().deleteFromDatabase(tableName, key);
                    }
                };
                ReaderTaskHandler.getInstance().addTask(dataBaseTask);
                Logger.d(TAG, "直接删除草稿成功---> " + key + " : " + draft);
            }
        }

        /**
         * 单纯使用内存缓存中的数据，不查询数据库
         */
        private String getCachedDraft(String getKey) {
            // Armed even when the key is empty, which still lets the next saveDraft pass its first
            // check.
            readPending = true;
            if (TextUtils.isEmpty(getKey))
                return null;
            QueryBuilder curDraft = null;
            if ((curDraft = drafts.get(getKey)) != null)
                return curDraft.draft;
            return null;
        }

        /**
         * 读取草稿
         */
        private String getDraft(String getKey) {
            if (TextUtils.isEmpty(getKey))
                return "";
            // A cached empty string is treated like a miss, so the database is asked again.
            String res = getCachedDraft(getKey);
            if (TextUtils.isEmpty(res)) {
                // Runs on the calling thread and waits for the synchronized query; a found row is
                // cached so later reads skip the database.
                QueryBuilder curDraft = getInstance().queryDraft(tableName, getKey);
                if (curDraft != null) {
                    drafts.put(getKey, curDraft);
                    res = curDraft.draft;
                }
            }
            return res;
        }

        /**
         * 从数据库加载内存
         */
        private void loadFromDatabase() {
            // Without a login nothing is loaded and the existing cache is kept as is.
            if (!LoginManager.isLogin())
                return;
            ReaderDBTask dataBaseTask = new ReaderDBTask() {
                @Override
                public void run() {
                    // The cache is cleared before querying, so an empty table or failed query
                    // leaves it empty.
                    drafts.clear();
                    List<QueryBuilder> resLst = getInstance().queryAllDrafts(tableName);
                    if (resLst != null && !resLst.isEmpty()) {
                        for (QueryBuilder builder : resLst) {
                            drafts.put(builder.key, builder);
                        }
                        Logger.d(TAG, "查询草稿成功---> " + resLst.size() + "条");
                        new Handler(Looper.getMainLooper()).sendEmptyMessage(6000022);
                    }
                }
            };
            ReaderTaskHandler.getInstance().addTask(dataBaseTask);
        }

        /**
         * 保存草稿
         */
        private void saveDraft(final String putKey, String putContent) {
            // Ignored unless a read came first; for example two saves in a row with no getDraft or
            // restoreDraft between them apply only the first, then readPending is false again.
            if (!readPending)
                return;
            readPending = false;
            if (TextUtils.isEmpty(putKey))
                return;
            // Null becomes "" so an emptied input can be recognised below as a delete request.
            if (putContent != null)
                putContent = putContent.trim();
            else
                putContent = "";
            final String draftTemp = putContent;
            QueryBuilder exist = drafts.get(putKey);
            // Choice for an existing key: empty content deletes it from cache and database, equal
            // content does nothing, other content updates both. For a new key, empty content is
            // dropped and anything else is inserted.
            if (exist != null){
                if(TextUtils.isEmpty(putContent)){//删除
                    drafts.remove(putKey);
                    ReaderDBTask dataBaseTask = new ReaderDBTask() {
                        @Override
                        public void run() {
                            getInstance().deleteFromDatabase(tableName, putKey);
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(dataBaseTask);
                    Logger.d(TAG, "删除草稿成功---> " + putKey);
                }else {
                    // 有内容无变化
                    if (TextUtils.equals(exist.draft, putContent)){
                        Logger.d(TAG, "草稿无更新不操作---> " + putKey + " : " + putContent);
                        return;
                    }
                    //更新
                    exist.draft = putContent;
                    // The cached row is changed in place at once; the database write happens later
                    // on the task queue.
                    ReaderDBTask dataBaseTask = new ReaderDBTask() {
                        @Override
                        public void run() {
                            getInstance().insertOrUpdate(tableName, putKey, draftTemp);
                        }
                    };
                    ReaderTaskHandler.getInstance().addTask(dataBaseTask);
                    Logger.d(TAG, "更新草稿成功---> " + putKey + " : " + putContent);
                }
            } else {
                //没内容
                if (TextUtils.isEmpty(putContent))
                    return;
                //插入
                QueryBuilder builder = new QueryBuilder();
                // The lastModify set here lives only in memory; insertOrUpdate stamps its own time
                // in the row it writes.
                builder.key = putKey;
                builder.draft = putContent;
                builder.lastModify = new Date();
                drafts.put(putKey, builder);
                ReaderDBTask dataBaseTask = new ReaderDBTask() {
                    @Override
                    public void run() {
                        getInstance().insertOrUpdate(tableName, putKey, draftTemp);
                    }
                };
                ReaderTaskHandler.getInstance().addTask(dataBaseTask);
                Logger.d(TAG, "新增草稿成功---> " + putKey + " : " + putContent);
            }
        }
    }

    /**
     * 删除草稿
     */
    public static void removeDraft(QueryBuilder builder, String putKey) {
        if (builder == null)
            return;
        builder.removeDraft(putKey);
    }

    /**
     * Double-checked locking on the class; the volatile field makes a fully built instance visible
     * to other threads.
     */
    public static DraftHandler getInstance() {
        if (instance == null) {
            synchronized (DraftHandler.class) {
                if (instance == null)
                    instance = new DraftHandler();
            }
        }
        return instance;
    }

    private static volatile DraftHandler instance;

    /**
     * 获取草稿，如果为空则返回空字符串，不要去做空判断
     */
    public static String getDraftText(QueryBuilder builder, String getKey) {
        if (builder == null)
            return "";
        // getDraft may return null when nothing is found, so the result is mapped to "" as the
        // method comment promises.
        String res = builder.getDraft(getKey);
        return res != null ? res.trim() : "";
    }

    /**
     * 加载草稿
     */
    public static void loadDrafts(QueryBuilder builder) {
        if (builder == null)
            return;
        builder.loadFromDatabase();
    }

    /**
     * 恢复草稿
     */
    public static void restoreDraft(QueryBuilder builder, TextView view, String getKey) {
        if (view == null || builder == null)
            return;
        // 输入框编辑中时，不做草稿恢复
        if (!TextUtils.isEmpty(view.getText()))
            return;
        // Only the in-memory cache is used here, so drafts must already be loaded or read; this
        // call also arms the next save.
        String draft = builder.getCachedDraft(getKey);
        if (draft != null)
            draft = draft.trim();
        else
            draft = "";
        if (!TextUtils.isEmpty(draft)) {
            view.setText(EmoUtils.parseEmotion(ReaderApplication.getApplicationImp(), draft, view.getTextSize()));
            // The cursor goes to offset draft.length() in the editable text, which is the end when
            // the shown text has the draft's length.
            if (view.getEditableText() != null) {
                // 草稿恢复后将光标移到末尾
                Selection.setSelection(view.getEditableText(), draft.length());
            }
            Logger.d(TAG, "恢复草稿成功---> " + getKey + " : " + draft);
        }
    }

    /**
     * 保存草稿
     */
    public static void saveDraftFromView(QueryBuilder builder, TextView view, String saveKey) {
        if (view == null || builder == null)
            return;
        // Passes the view's current text to saveDraftText, which trims it and hands it to
        // saveDraft for the delete, update or insert decision.
        saveDraftText(builder, view.getText().toString(), saveKey);
    }

    /**
     * 保存草稿
     */
    public static void saveDraftText(QueryBuilder builder, String content, String saveKey) {
        if (content == null || builder == null)
            return;
        // Content is trimmed here and trimmed again in saveDraft, so surrounding whitespace never
        // reaches the cache or the database.
        builder.saveDraft(saveKey, content.trim());
    }

    @Override
    public void onAccountSwitch() {
        synchronized (DraftHandler.class) {
            // Drops the singleton so the next getInstance builds a new handler; queued tasks call
            // getInstance when they run, so they use that new instance.
            instance = null;
        }
    }
}
