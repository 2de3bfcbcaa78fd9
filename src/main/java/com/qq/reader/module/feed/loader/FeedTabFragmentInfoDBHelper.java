/*
 * Keeps each feed tab's stored configuration in an SQLite table, one row per tab id, and returns
 * it as a FeedTabInfoBundle. Every read and write runs under the static LOCK and closes the shared
 * open helper before returning, so each call reopens the database. loadTabInfo reads from the
 * default database and, when a logged-in user asks for it, falls back to a second database named
 * by dbName. The writers either change one column or upsert the whole row. An account switch drops
 * the singleton, so the next getInstance builds a fresh helper.
 */
package com.qq.reader.module.feed.loader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.activity.tabfragment.ForceJumpInfo;
import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FeedTabFragmentInfoDBHelper extends BaseAccountSwitch {

    public class TabFragmentDBHelper extends SDSQLiteOpenHelper {

        public TabFragmentDBHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every query matches on lct, which holds the tab id. tjson holds the tab JSON,
            // ltorder the order string and lsi the last selected id, as the methods below write
            // them.
            db.execSQL("create table if not exists tabinfos (lct text, tjson text,ltorder text,lsi text,extra text )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Static, so it outlives the instance reset in onAccountSwitch. Only updateDbName assigns it,
     * and loadTabInfo opens it as the fallback database.
     */
    private static String dbName;

    /**
     * The lock is static rather than per instance because onAccountSwitch can leave an old
     * instance with callers while getInstance builds a new one; both instances still queue on this
     * object.
     */
    private static final Object LOCK = new Object();

    private static FeedTabFragmentInfoDBHelper sInstance;

    private TabFragmentDBHelper dbHelper = new TabFragmentDBHelper(Constant.feedTabsDbPathAlt, null, 1);

    /**
     * 构造器
     */
    private FeedTabFragmentInfoDBHelper() {
        // 单例
    }

    /**
     * Lazy singleton: after onAccountSwitch clears sInstance, the next call constructs a new
     * helper, while references taken earlier keep the old one.
     */
    synchronized public static FeedTabFragmentInfoDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FeedTabFragmentInfoDBHelper();
        }
        return sInstance;
    }

    /**
     * While a user is logged in the name is left unchanged, so the fallback opened in loadTabInfo
     * uses the value from the last logged-out call.
     */
    private void updateDbName() {
        //更新 数据库名
        if(!LoginManager.isLogin()) {
            dbName = Constant.feedTabsDbPathAlt;
        }
    }

    @Override
    public void onAccountSwitch() {
        sInstance = null;
    }

    /**
     * Always returns a bundle, never null. With no matching row every field stays null, and on any
     * exception the bundle keeps whatever was filled before the failure. For example, if tjson is
     * not valid JSON, tabOrder, lastSelectedId and originalTabJson are set but tabInfos and
     * forceJumpInfos stay null. With a null parser only the three strings are filled.
     */
    public FeedTabInfoBundle loadTabInfo(String tabId, @Nullable FeedTabInfoHandler.TabInfoParser parser, boolean loadLoginCache) {
        synchronized (LOCK) {
            updateDbName();
            FeedTabInfoBundle bundle = new FeedTabInfoBundle();
            Cursor query = null;
            TabFragmentDBHelper tabFragmentDBHelper = null;
            try {
                query = this.dbHelper.getWritableDatabase().query("tabinfos", new String[]{"lct", "tjson", "ltorder", "lsi"}, "lct=?", new String[]{tabId}, null, null, null);
                if (query.getCount() == 0) {
                    query.close();
                    query = this.dbHelper.getWritableDatabase().query("tabinfos", new String[]{"lct", "tjson", "ltorder"}, "lct=?", new String[]{tabId}, null, null, null);
                }
                // Nothing found: fall back to the database named by dbName
                if (query.getCount() == 0 && loadLoginCache && LoginManager.isLogin()) {
                    try {
                        query.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // A temporary helper for the fallback database, held in a local so that the
                    // finally block can close it.
                    tabFragmentDBHelper = new TabFragmentDBHelper(dbName, null, 1);
                    query = tabFragmentDBHelper.getWritableDatabase().query("tabinfos", new String[]{"lct", "tjson", "ltorder", "lsi"}, "lct=?", new String[]{tabId}, null, null, null);
                    if (query.getCount() == 0) {
                        query.close();
                        query = tabFragmentDBHelper.getWritableDatabase().query("tabinfos", new String[]{"lct", "tjson", "ltorder"}, "lct=?", new String[]{tabId}, null, null, null);
                    }
                }
                // Only the first matching row is read; any further rows with the same lct are
                // ignored.
                if (query.moveToNext()) {
                    String tabJson = query.getString(1);
                    String tabOrder = query.getString(2);
                    String lastSelectedId = query.getString(3);
                    bundle.tabOrder = tabOrder;
                    bundle.lastSelectedId = lastSelectedId;
                    bundle.originalTabJson = tabJson;
                    if (parser != null) {
                        JSONObject tabJsonObject = new JSONObject(tabJson);
                        bundle.tabInfos = parser.parseTabs(tabJsonObject);
                        bundle.forceJumpInfos = parser.parseForceJumps(tabJsonObject);
                        // Disabled tabs are removed in place through the iterator, so parseTabs
                        // must return a non-null, modifiable list. A null or fixed-size list
                        // throws, and the catch returns the partly filled bundle.
                        Iterator<FeedTabInfo> tabIterator = bundle.tabInfos.iterator();
                        while (tabIterator.hasNext()) {
                            if (!tabIterator.next().enable()) {
                                tabIterator.remove();
                            }
                        }
                        List<ForceJumpInfo> forceJumpInfos = bundle.forceJumpInfos;
                        if (forceJumpInfos != null) {
                            Iterator<ForceJumpInfo> forceJumpIterator = forceJumpInfos.iterator();
                            while (forceJumpIterator.hasNext()) {
                                if (!forceJumpIterator.next().isActive()) {
                                    forceJumpIterator.remove();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return bundle;
            } finally {
                if (query != null) {
                    query.close();
                }
                if (tabFragmentDBHelper != null) {
                    tabFragmentDBHelper.close();
                }
                this.dbHelper.close();
            }
            return bundle;
        }
    }

    /**
     * Changes only the lsi column of an existing row. If saveTabFullData has not yet created a row
     * for tabId, nothing is written and false is returned.
     */
    boolean updateLastSelectedId(String tabSelect, String tabId) {
        synchronized (LOCK) {
            int update;
            try {
                ContentValues values = new ContentValues();
                values.put("lsi", tabSelect);
                update = this.dbHelper.getWritableDatabase().update("tabinfos", values, "lct=?", new String[]{tabId});
            } catch (Exception unused) {
                this.dbHelper.close();
                return false;
            } catch (Throwable th) {
                this.dbHelper.close();
                throw th;
            }
            this.dbHelper.close();
            return update > 0;
        }
    }

    /**
     * 全量数据保存
     */
    boolean saveTabFullData(final String tabJson, @Nullable final String tabOrder, final String tabId) {
        // Upsert: it tries an update by lct first and inserts only when no row matched. insert
        // then holds either the updated row count or the new row id, and insert returns -1 on
        // failure, so the result is true for an updated row or a new id and false for -1. lsi is
        // never written here, so a saved last selection survives a full save.
        synchronized (LOCK) {
            long insert;
            try {
                Logger.i("ORDER_ORDER", " saveTabFullData " + tabOrder);
                SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                // A null tabOrder keeps the stored order on update and leaves ltorder null on a
                // first insert.
                if (tabOrder != null) {
                    contentValues.put("ltorder", tabOrder);
                }
                contentValues.put("tjson", tabJson);
                contentValues.put("lct", tabId);
                insert = writableDatabase.update("tabinfos", contentValues, "lct=?", new String[]{tabId});
                if (insert == 0) {
                    insert = writableDatabase.insert("tabinfos", null, contentValues);
                }
            } catch (Exception e) {
                this.dbHelper.close();
                return false;
            } catch (Throwable th) {
                this.dbHelper.close();
                throw th;
            }
            this.dbHelper.close();
            return insert > 0;
        }
    }

    boolean updateTabOrder(final String tabOrder, final String tabId) {
        synchronized (LOCK) {
            int update;
            try {
                Logger.i("ORDER_ORDER", tabOrder);
                SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ltorder", tabOrder);
                update = writableDatabase.update("tabinfos", values, "lct=?", new String[]{tabId});
            } catch (Exception e) {
                this.dbHelper.close();
                return false;
            } catch (Throwable th) {
                this.dbHelper.close();
                throw th;
            }
            this.dbHelper.close();
            return update > 0;
        }
    }
}
