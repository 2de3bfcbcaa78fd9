/*
 * Keeps ad position configuration in one SQLite table and serves it to the SDK: callers save a
 * fetched configuration, read one position back, or ask whether any of a set of ids is stored. The
 * async entry points queue a short task on AdTaskHandler that calls a synchronized worker on the
 * singleton, then pass the outcome to a listener through ThreadUtil.runOnUiThread. Each query and
 * write method opens the writable database, works inside a transaction, and ends the transaction
 * and closes the helper in finally, so no connection is kept between calls. The nested helper
 * builds the table on create and rebuilds it on any upgrade.
 */
package com.ixlefen.cooperate.adsdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixlefen.cooperate.adsdk.async.task.AdTaskHandler;
import com.ixlefen.cooperate.adsdk.interf.IAdConfigListener;
import com.ixlefen.cooperate.adsdk.async.task.basic.AdShortTask;
import com.ixlefen.cooperate.adsdk.db.base.SDSQLiteOpenHelper;
import com.ixlefen.cooperate.adsdk.interf.IAdDataBaseListener;
import com.ixlefen.cooperate.adsdk.interf.IAdSaveConfigCallback;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.model.AdConfigDataResponse;
import com.ixlefen.cooperate.adsdk.model.DefaultContextInfo;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;
import com.ixlefen.cooperate.adsdk.util.AdApplication;
import com.ixlefen.cooperate.adsdk.util.AppInfo;
import com.ixlefen.cooperate.adsdk.util.GsonUtil;
import com.ixlefen.cooperate.adsdk.util.ThreadUtil;

import java.util.List;

/**
 * 广告数据库操作处理类
 */
public class AdDBHandler {
    private static final String TAG = "YWAD.AdDBHandler";

    /**
     * Volatile so that the double-checked lock in getInstance hands a fully built handler to other
     * threads.
     */
    private static volatile AdDBHandler instance = null;
    /**
     * Static, but set only by the private constructor, which getInstance runs once; every method
     * below reaches the database through it.
     */
    private static SDSQLiteOpenHelper databaseHelper;

    /**
     * Passed to the helper as the schema version; onUpgrade switches on the new version with cases
     * 2 to 5 only, so a value above 5 needs its own case there.
     */
    private static final int CURRENT_DB_VERSION = 5; // 当前数据库版本:5

    private AdDBHandler() {
        // The database name is the prefix AppInfo derives from the application context, followed
        // by a fixed suffix.
        String dbName = AppInfo.getDatabaseNamePrefix(AdApplication.getContext()) + "ad_sdk_database_name";
        databaseHelper = new SDDatabaseHelper(dbName, null, CURRENT_DB_VERSION);
    }

    /**
     * The unsynchronized null test skips the lock once the instance exists. The second test inside
     * the lock stops two threads that both saw null from building two handlers, and so two
     * helpers.
     */
    public static AdDBHandler getInstance() {
        if (instance == null) {
            synchronized (AdDBHandler.class) {
                if (instance == null) {
                    instance = new AdDBHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Called from the helper's onCreate, including after each upgrade drop; "if not exists" leaves
     * an existing table alone on a rerun. id is the primary key, so the table holds at most one
     * row per position. The platforms, ext and properties columns hold JSON text written by the
     * insert methods.
     */
    private synchronized void createPositionTable2(SQLiteDatabase db) {
        AdLog.info(TAG, "createPositionTable() -> start");
        db.execSQL("create table if not exists " + "ad_config_data_table_name" + " (" +
                "id long primary key ," +
                "expire_time long default 0 ," +
                "strategy integer default 0 ," +
                "platforms text ," +
                "ext text ," +
                "properties text " +
                ");");
        AdLog.info(TAG, "createPositionTable() -> success");
    }

    /**
     * Every upgradeTo step is the same rebuild: drop both tables and call onCreate, so stored
     * configuration is discarded and must be fetched again. The null checks make the step do
     * nothing when either the helper or db is missing.
     */
    private synchronized void upgradeTo2(SQLiteDatabase db) {
        if (databaseHelper != null && db != null) {
            AdLog.info(TAG, "update1To2() -> start ");
            // ad_config_version_table_name is dropped but createPositionTable2 never recreates it,
            // so after any upgrade only the config table exists.
            db.execSQL("drop table if exists ad_config_version_table_name");
            db.execSQL("drop table if exists ad_config_data_table_name");
            databaseHelper.onCreate(db);
            AdLog.info(TAG, "update1To2() -> success ");
        }
    }

    private synchronized void upgradeTo3(SQLiteDatabase db) {
        if (databaseHelper != null && db != null) {
            AdLog.info(TAG, "updateTo3() -> start ");
            db.execSQL("drop table if exists ad_config_version_table_name");
            db.execSQL("drop table if exists ad_config_data_table_name");
            databaseHelper.onCreate(db);
            AdLog.info(TAG, "updateTo3() -> success ");
        }
    }

    private synchronized void upgradeTo4(SQLiteDatabase db) {
        if (databaseHelper != null && db != null) {
            AdLog.info(TAG, "updateTo4() -> start ");
            db.execSQL("drop table if exists ad_config_version_table_name");
            db.execSQL("drop table if exists ad_config_data_table_name");
            databaseHelper.onCreate(db);
            AdLog.info(TAG, "updateTo4() -> success ");
        }
    }

    private synchronized void upgradeTo5(SQLiteDatabase db) {
        if (databaseHelper != null && db != null) {
            AdLog.info(TAG, "updateTo5() -> start ");
            db.execSQL("drop table if exists ad_config_version_table_name");
            db.execSQL("drop table if exists ad_config_data_table_name");
            databaseHelper.onCreate(db);
            AdLog.info(TAG, "updateTo5() -> success ");
        }
    }

    /**
     * Opens and then closes the writable database without running a query, so whatever the helper
     * does when the database is opened happens here. Errors are logged and swallowed, and the
     * helper is closed either way.
     */
    public synchronized void checkDbUpdate2() {
        try {
            AdLog.info(TAG, "checkDbUpdate() -> start");
            databaseHelper.getWritableDatabase();
            AdLog.info(TAG, "checkDbUpdate() -> success");
        } catch (Exception e) {
            AdLog.info(TAG, "checkDbUpdate() -> exception = " + e.toString());
            AdLog.logThrowable("BookmarkHandle", e, null);
        } finally {
            databaseHelper.close();
        }
    }


    /**
     * Returns true as soon as any one id has a row. A null or empty array, no match, or an error
     * before a match all give false. Package-private so HasAnyPositionTask can call it.
     */
    final synchronized boolean hasAnyPosition(long[] ids) {
        if (ids == null || ids.length <= 0) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean result = false;
        try {
            db = databaseHelper.getWritableDatabase();
            // The reads run in a transaction that finally always ends; setTransactionSuccessful is
            // reached only when no query threw.
            db.beginTransaction();
            for (int i = 0, length = ids.length; i < length; i++) {
                // Closes the previous id's cursor before the next query replaces it; finally
                // closes the last one.
                if (cursor != null) {
                    cursor.close();
                }
                // The id is passed as a bound string argument. For example, ids {12, 40} queries
                // id=12 first and stops there if that row exists, so 40 is never queried.
                cursor = db.query("ad_config_data_table_name", null, "id=?", new String[]{ids[i] + ""}, null, null, null);
                if (cursor.moveToFirst()) {
                    result = true;
                    break;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AdLog.logThrowable(TAG, e, null);
        } finally {
            try {
                if (db != null) {
                    db.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
                databaseHelper.close();
            } catch (Exception e) {
                AdLog.logThrowable(TAG, e, null);
            }
        }
        return result;
    }


    /**
     * Answers on the UI thread whether any of the positions is stored.
     */
    public void hasAnyPositionAsync(long[] ids, IAdConfigListener listener) {
        // The fields are set directly on the package-private task; run reads them later, when
        // AdTaskHandler executes it.
        HasAnyPositionTask task = new HasAnyPositionTask();
        task.ids = ids;
        task.listener = listener;
        task.dbHandler = this;
        AdTaskHandler.getInstance().execute(task);
    }

    public void getPositionAsync(final long positionId, final IAdDataBaseListener listener) {
        // A negative id is answered with null at once on the caller's thread, without queuing a
        // task or touching the database.
        if (positionId < 0) {
            if (listener != null) {
                listener.onAdPositionLoaded(null);
            }
            return;
        }
        AdTaskHandler.getInstance().execute(new AdShortTask() {
            @Override
            public void run() {
                // The final local lets the inner runnable capture the bean. The bean is null when
                // the row is missing or any step failed.
                final AdConfigDataResponse.AdPositionBean positionBean = getPosition(positionId);

                ThreadUtil.runOnUiThread(new ThreadUtil.RunOnUiThread() {
                    @Override
                    public void onRun() {
                        if (listener != null) {
                            listener.onAdPositionLoaded(positionBean);
                        }
                    }
                });

            }
        });

    }

    /**
     * Returns the stored position, or null when there is no row or any step throws. GsonUtil
     * parses each JSON column back: platforms into a StrategyBean list and properties into a map.
     * ext is parsed only when it is non-empty, so for a position saved without ext, setExt is
     * never called.
     */
    public synchronized AdConfigDataResponse.AdPositionBean getPosition(long positionId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        AdConfigDataResponse.AdPositionBean positionBean = null;
        try {
            AdLog.info(TAG, "查询某条广告数据开始：adPosition = " + positionId);
            database = databaseHelper.getWritableDatabase();
            database.beginTransaction();
            cursor = database.query("ad_config_data_table_name", null,
                    "id=?", new String[]{positionId + ""}, null, null, null);
            if (cursor.moveToFirst()) {
                // The loop keeps the last row it sees, but the primary key on id allows at most
                // one match, so the body runs once when the row is found.
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    long expireTime = cursor.getLong(cursor.getColumnIndex("expire_time"));
                    int strategy = cursor.getInt(cursor.getColumnIndex("strategy"));
                    String platforms = cursor.getString(cursor.getColumnIndex("platforms"));
                    String properties = cursor.getString(cursor.getColumnIndex("properties"));
                    String ext = cursor.getString(cursor.getColumnIndex("ext"));

                    List<AdConfigDataResponse.AdPositionBean.StrategyBean> platformList = GsonUtil.fromJsonList(platforms, AdConfigDataResponse.AdPositionBean.StrategyBean.class);
                    positionBean = new AdConfigDataResponse.AdPositionBean(id, strategy, platformList);
                    positionBean.setProperties(GsonUtil.fromJsonMap(properties));
                    positionBean.setExpireTime(expireTime);
                    if (!TextUtils.isEmpty(ext)) {
                        positionBean.setExt(GsonUtil.fromJsonMap(ext));
                    }

                } while (cursor.moveToNext());
            }
            database.setTransactionSuccessful();
            AdLog.info(TAG, "查询某条广告数据成功：positionBean = " + GsonUtil.toJson(positionBean));
        } catch (Exception e) {
            AdLog.info(TAG, "查询某条广告数据失败：exception = " + e.toString());
            AdLog.logThrowable(TAG, e, null);
        } finally {
            // Ends the transaction before closing the cursor and the helper. A failure during this
            // cleanup is logged and does not change the returned value.
            try {
                if (database != null) {
                    database.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
                databaseHelper.close();
            } catch (Exception e) {
                AdLog.logThrowable(TAG, e, null);
            }
        }
        return positionBean;
    }

    /**
     * A null configData is reported as success at once on the caller's thread, and nothing is
     * written. Otherwise saveConfig runs in a queued task, and its boolean chooses onSuccess or
     * onError with a fixed message, delivered through ThreadUtil.runOnUiThread.
     */
    public void saveConfigAsync(final List<Long> ids, final AdConfigDataResponse configData, final IAdSaveConfigCallback callback) {
        if (configData == null) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        AdTaskHandler.getInstance().execute(new AdShortTask() {
            @Override
            public void run() {
                final boolean success = saveConfig(ids, configData);
                ThreadUtil.runOnUiThread(new ThreadUtil.RunOnUiThread() {
                    @Override
                    public void onRun() {
                        if (callback != null) {
                            if (success) {
                                callback.onSuccess();
                            } else {
                                callback.onError(new ErrorBean("AdDBHandler.saveAdConfigDataAsync() -> 保存广告配置数据到数据库失败", new DefaultContextInfo(null)));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A null ids list means a full refresh: the table is emptied and refilled from configData. A
     * non-null list means an incremental refresh: rows for those ids are deleted, then every
     * position in configData is inserted. For example, ids [7] with positions [7, 9] removes row 7
     * and inserts 7 and 9. If 9 were already stored, its insert would be rejected and only logged.
     */
    private synchronized boolean saveConfig(List<Long> ids, AdConfigDataResponse configData) {
        boolean success;
        if (ids == null) { // 全量刷新
            success = replaceAllPositions(configData.getPositions());
        } else { // 增量刷新
            // Delete and insert run as two separate transactions, so rows removed here stay
            // removed even if the insert step throws and rolls back.
            boolean deleteSuccess = deletePositions(ids);
            boolean insertSuccess = insertPositions(configData.getPositions());
            // Both steps have already run at this point, so the insert happens even when the
            // delete failed; the result is true only when both returned true.
            success = deleteSuccess & insertSuccess;
        }
        return success;
    }

    /**
     * Deletes every row and inserts the new list inside one transaction, so an exception rolls
     * back both the clear and the inserts, and the method returns false. A null or empty list
     * leaves the table empty.
     */
    private boolean replaceAllPositions(List<AdConfigDataResponse.AdPositionBean> mds) {
        SQLiteDatabase database = null;
        try {
            AdLog.info(TAG, "updateAll() -> start");
            database = databaseHelper.getWritableDatabase();
            database.beginTransaction();
            // A null where clause removes all rows; the count is only logged.
            int deleteNum = database.delete("ad_config_data_table_name", null, null);
            AdLog.debug(TAG, "deleteNum=" + deleteNum);

            if (mds != null && mds.size() > 0) {
                for (int i = 0; i < mds.size(); i++) {
                    ContentValues values = new ContentValues();
                    AdConfigDataResponse.AdPositionBean tmpBean = mds.get(i);
                    values.put("id", tmpBean.getId());
                    values.put("strategy", tmpBean.getStrategy());
                    values.put("expire_time", tmpBean.getExpireTime());

                    //将策略集合转为JSON字符串，并以String方式存入DB
                    String platformString = GsonUtil.listToJson(tmpBean.getPlatforms());
                    // An empty JSON string is not stored, which leaves the column NULL.
                    if (!TextUtils.isEmpty(platformString)) {
                        values.put("platforms", platformString);
                    }

                    //将properties转为JSON字符串，并以String方式存入DB
                    String propertiesString = GsonUtil.toJson(tmpBean.getProperties());
                    if (!TextUtils.isEmpty(propertiesString)) {
                        values.put("properties", propertiesString);
                    }

                    // A null ext is not serialized at all, so the column stays NULL and
                    // getPosition skips setExt for this position.
                    String extString = tmpBean.getExt() == null ? null : GsonUtil.toJson(tmpBean.getExt());
                    if (!TextUtils.isEmpty(extString)) {
                        values.put("ext", extString);
                    }

                    // insert returns -1 for a rejected row, such as an id already present under
                    // the primary key. That is only logged: the loop continues and the method
                    // still returns true.
                    long insertResult = database.insert("ad_config_data_table_name", null, values);
                    AdLog.info(TAG, "insert" + (insertResult != -1 ? "成功" : "失败") + ",id=" + tmpBean.getId() + "---positionBean=" + GsonUtil.toJson(tmpBean));
                }
            }
            database.setTransactionSuccessful();
            AdLog.info(TAG, "updateAll() -> success");
            return true;
        } catch (Exception e) {
            AdLog.info(TAG, "updateAll() -> exception = " + e.toString());
            AdLog.logThrowable(TAG, e, null);
            return false;
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
                databaseHelper.close();
            } catch (Exception e) {
                AdLog.logThrowable(TAG, e, null);
            }
        }
    }


    /**
     * Uses the same column mapping as replaceAllPositions, but does not clear the table first; it
     * runs in one transaction and forms the insert half of the incremental path.
     */
    private boolean insertPositions(List<AdConfigDataResponse.AdPositionBean> mds) {
        SQLiteDatabase database = null;
        try {
            AdLog.info(TAG, "mergeAdd() -> start");
            database = databaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (mds != null && mds.size() > 0) {
                for (int i = 0; i < mds.size(); i++) {
                    ContentValues values = new ContentValues();
                    AdConfigDataResponse.AdPositionBean tmpBean = mds.get(i);
                    values.put("id", tmpBean.getId());
                    values.put("strategy", tmpBean.getStrategy());
                    values.put("expire_time", tmpBean.getExpireTime());

                    //将策略集合转为JSON字符串，并以String方式存入DB
                    String platformString = GsonUtil.listToJson(tmpBean.getPlatforms());
                    if (!TextUtils.isEmpty(platformString)) {
                        values.put("platforms", platformString);
                    }

                    //将properties转为JSON字符串，并以String方式存入DB
                    String propertiesString = GsonUtil.toJson(tmpBean.getProperties());
                    if (!TextUtils.isEmpty(propertiesString)) {
                        values.put("properties", propertiesString);
                    }

                    String extString = tmpBean.getExt() == null ? null : GsonUtil.toJson(tmpBean.getExt());
                    if (!TextUtils.isEmpty(extString)) {
                        values.put("ext", extString);
                    }

                    // Existing rows are kept here, so an id that deletePositions did not remove
                    // makes this insert return -1, which is logged and skipped.
                    long insertResult = database.insert("ad_config_data_table_name", null, values);
                    AdLog.info(TAG, "insert" + (insertResult != -1 ? "成功" : "失败") + ",id=" + tmpBean.getId() + "---positionBean=" + GsonUtil.toJson(tmpBean));
                }
            }
            database.setTransactionSuccessful();
            AdLog.info(TAG, "mergeAdd() -> success");
            return true;
        } catch (Exception e) {
            AdLog.info(TAG, "mergeAdd() -> exception = " + e.toString());
            AdLog.logThrowable(TAG, e, null);
            return false;
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
                databaseHelper.close();
            } catch (Exception e) {
                AdLog.logThrowable(TAG, e, null);
            }
        }
    }

    /**
     * Deletes one row per listed id inside a single transaction. A null or empty list commits an
     * empty transaction and returns true.
     */
    private boolean deletePositions(List<Long> adPositions) {
        SQLiteDatabase database = null;
        try {
            AdLog.info(TAG, "mergeDelete() -> start");
            database = databaseHelper.getWritableDatabase();
            database.beginTransaction();
            if (adPositions != null && adPositions.size() > 0) {
                for (int i = 0; i < adPositions.size(); i++) {
                    long tmpPosition = adPositions.get(i);
                    // The long id is concatenated into the where clause. delete returns the number
                    // of rows removed, so 0 means the id was not stored.
                    long deleteResult = database.delete("ad_config_data_table_name", "id= " + tmpPosition, null);
                    AdLog.info(TAG, "delete" + (deleteResult >= 0 ? "成功" : "失败") + ",id=" + tmpPosition);
                }
            }
            database.setTransactionSuccessful();
            AdLog.info(TAG, "mergeDelete() -> success");
            return true;
        } catch (Exception e) {
            AdLog.info(TAG, "mergeDelete() -> exception = " + e.toString());
            AdLog.logThrowable(TAG, e, null);
            return false;
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
                databaseHelper.close();
            } catch (Exception e) {
                AdLog.logThrowable(TAG, e, null);
            }
        }
    }


    /**
     * A non-static inner class, so its callbacks can call the handler's synchronized table
     * methods.
     */
    private class SDDatabaseHelper extends SDSQLiteOpenHelper {
        public SDDatabaseHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPositionTable2(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The switch keys on newVersion only. Each branch drops and recreates the tables, so a
            // jump such as 1 to 5 runs upgradeTo5 alone and still ends on the current schema. When
            // newVersion is not above oldVersion, nothing is done.
            if (newVersion > oldVersion) {
                switch (newVersion) {
                    case 2:
                        upgradeTo2(db);
                        break;

                    case 3:
                        upgradeTo3(db);
                        break;

                    case 4:
                        upgradeTo4(db);
                        break;

                    case 5:
                        upgradeTo5(db);
                        break;

                }
            }
        }
    }


}
