/*
 * Caches messages in a local SQLite table, qmessage, keyed by a column id; every public save, read
 * and trim uses column 4. deleteMessage is the exception and matches by message id alone. A lazily
 * created singleton owns one helper, and its synchronized methods each open the database, do their
 * work and close the helper, so calls on one instance run one at a time. Saving skips ids already
 * stored and removes them from the caller's list. Reading returns the column newest first, and
 * trimming deletes the oldest rows by time.
 */
package com.qq.reader.module.qmessage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xx.reader.appconfig.account.BaseAccountSwitch;
import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.monitor.Log;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.qmessage.data.MessageCardBuilder;
import com.qq.reader.module.qmessage.data.MessageDBHandler;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MessageColumnCacheDBHandler extends BaseAccountSwitch {
    private SDSQLiteOpenHelper dbHelper = null;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built handler to other
     * threads.
     */
    private static volatile MessageColumnCacheDBHandler instance = null;

    private class SDDatabaseHelper extends SDSQLiteOpenHelper {
        public SDDatabaseHelper(String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
            super(name, cursorFactory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            createTable(sQLiteDatabase);
        }

        private void createTable(SQLiteDatabase sQLiteDatabase) {
            // messageid has text affinity, so the long ids inserted are stored as text, which the
            // quoted id comparisons in the queries match.
            sQLiteDatabase.execSQL("create table if not exists qmessage (messageid text not null,type int default 0,time long default 0,json text not null,isnew int default 0,read int default 0,subtype int default 0,uniontype int default 0,columnid int default 0);");
        }

        private void upgradeTables(SQLiteDatabase sQLiteDatabase, int oldVersion) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
            upgradeTables(sQLiteDatabase, oldVersion);
        }
    }


    private MessageColumnCacheDBHandler() {
        // The helper is created at version 1 with the path from Constant; onUpgrade only runs if
        // that number is raised.
        dbHelper = new SDDatabaseHelper(Constant.messageColumnCacheDbPath, null, 1);
    }

    /**
     * The unlocked check avoids locking on every call, and the locked check stops two threads from
     * building two handlers.
     */
    public static MessageColumnCacheDBHandler getInstance() {
        if (instance == null) {
            synchronized (MessageColumnCacheDBHandler.class) {
                if (instance == null) {
                    instance = new MessageColumnCacheDBHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAccountSwitch() {
        // Locking the class monitor, the same one getInstance uses, keeps the reset from
        // interleaving with creation of a new instance.
        synchronized (MessageColumnCacheDBHandler.class) {
            // After an account switch the next getInstance builds a new handler with its own
            // helper.
            instance = null;
        }
    }

    public void saveMessages(List<MessageBaseModel> list) {
        // Public saves always go to column 4, the same column getLatestMessages reads and
        // deleteOldestMessages trims.
        saveAndDeleteRepeatMessages(list, 4);
    }

    /**
     * Inserts the messages of the given column; messages already stored are removed from the list.
     */
    private synchronized void saveAndDeleteRepeatMessages(List<MessageBaseModel> list, long columnId) {
        // A null or empty list returns without opening the database.
        if (list != null) {
            if (list.size() > 0) {
                SQLiteDatabase writableDatabase = null;
                Cursor cursor = null;
                try {
                    writableDatabase = dbHelper.getWritableDatabase();
                    // An explicit iterator allows duplicates to be removed mid-loop. Afterwards
                    // the list holds every message not already stored, including any whose insert
                    // failed.
                    Iterator<MessageBaseModel> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        MessageBaseModel messageBaseModel = iterator.next();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("messageid", Long.valueOf(messageBaseModel.getMessageId()));
                        contentValues.put("type", Integer.valueOf(messageBaseModel.getType()));
                        contentValues.put("time", Long.valueOf(messageBaseModel.getTime()));
                        contentValues.put("json", messageBaseModel.getJson().toString());
                        contentValues.put("subtype", Integer.valueOf(messageBaseModel.getSubType()));
                        contentValues.put("uniontype", Long.valueOf(messageBaseModel.getUnionType()));
                        // Read state is stored as 1 or 0; the model's new flag is not stored.
                        contentValues.put("read", Integer.valueOf(messageBaseModel.isRead() ? 1 : 0));

                        contentValues.put("columnid", Long.valueOf(columnId));
                        // One lookup per message checks whether its id exists. Saving ids 5 and 7
                        // when 5 is stored inserts only 7 and leaves [7] in the list. If the list
                        // repeats an id, the first copy is inserted and later copies are found and
                        // removed.
                        cursor = writableDatabase.query("qmessage", new String[]{"messageid"}, "messageid= '" + messageBaseModel.getMessageId() + "'", null, null, null, null);
                        if (cursor == null || cursor.getCount() <= 0) {
                            // insert returns -1 on failure; that is only logged, and the message
                            // stays in the list.
                            if (writableDatabase.insert("qmessage", null, contentValues) < 0) {
                                Logger.e("DB", "saveAndDelRepeatMessage with Error");
                            } else {
                                try {
                                    if (!(cursor == null || cursor.isClosed())) {
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            iterator.remove();
                        }
                        // The cursor is closed after each message, so at most one is open at a
                        // time; the isClosed guard makes the repeated closes harmless.
                        try {
                            if (!(cursor == null || cursor.isClosed())) {
                                cursor.close();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    try {
                        if (!(cursor == null || cursor.isClosed())) {
                            cursor.close();
                        }
                        if (writableDatabase != null) {
                            // The helper is closed after every save, so each call reopens the
                            // database.
                            dbHelper.close();
                        }
                    } catch (Exception e3) {
                    }
                } catch (Exception e4) {
                    // An error partway leaves earlier messages inserted and earlier duplicates
                    // already removed from the list; it is logged, not thrown.
                    Logger.e("DB", "saveAndDelRepeatMessage with exception : " + e4.getMessage());
                    try {
                        if (!(cursor == null || cursor.isClosed())) {
                            cursor.close();
                        }
                        if (writableDatabase != null) {
                            dbHelper.close();
                        }
                    } catch (Exception e5) {
                    }
                } catch (Throwable th) {
                    try {
                        if (!(cursor == null || cursor.isClosed())) {
                            cursor.close();
                        }
                        if (writableDatabase != null) {
                            dbHelper.close();
                        }
                    } catch (Exception e6) {
                    }
                    // Throwables that are not Exceptions are rethrown after cleanup.
                    throw th;
                }
            }
        }
    }

    public List<MessageBaseModel> getLatestMessages() {
        return queryMessagesByColumn(4);
    }

    private synchronized List<MessageBaseModel> queryMessagesByColumn(long columnId) {
        List<MessageBaseModel> arrayList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = dbHelper.getWritableDatabase();
            // Only rows of this column are read, newest first. The projection order fixes the
            // indexes 0 to 6 read below.
            cursor = sQLiteDatabase.query("qmessage", new String[]{"messageid", "time", "read", "type", "subtype", "uniontype", "json"}, new StringBuilder().append("columnid= '").append(columnId).append("'").toString(), null, null, null, "time DESC");
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // A row whose json fails to parse, or whose builder throws, is logged and
                        // skipped. A null model is also skipped, so the result can be shorter than
                        // the row count.
                        MessageBaseModel messageBaseModel = MessageCardBuilder.createModel(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getLong(5), new JSONObject(cursor.getString(6)));
                        if (messageBaseModel != null) {
                            // Cached messages are always returned with the new flag cleared.
                            messageBaseModel.setNew(false);
                            arrayList.add(messageBaseModel);
                        }
                    } catch (Exception e) {
                        Logger.w("MessageDBHandler", e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (sQLiteDatabase != null) {
                try {
                    dbHelper.close();
                } catch (Exception e2) {
                }
            }
        } catch (Exception e3) {
            Logger.e("DB", "getLatestMessage with exception: " + e3.toString());
            if (cursor != null) {
                cursor.close();
            }
            if (sQLiteDatabase != null) {
                try {
                    dbHelper.close();
                } catch (Exception e4) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (sQLiteDatabase != null) {
                try {
                    dbHelper.close();
                } catch (Exception e5) {
                }
            }
            throw th;
        }
        // After a mid-read error, the models built before it are still returned.
        return arrayList;
    }

    public synchronized boolean deleteMessage(long messageId) {
        boolean result = false;
        try {
            // Rows with this id are deleted in every column; the result is true only if at least
            // one row was removed.
            int i = dbHelper.getWritableDatabase().delete("qmessage", "messageid= '" + messageId + "'", null);
            if (i > 0) {
                result = true;
            }
        } catch (Exception e) {
            Logger.e("DB", "delMessage with exception : " + e.getMessage());
        } finally {
            // The helper is closed whether or not the delete succeeded.
            dbHelper.close();
        }
        return result;
    }

    public void deleteOldestMessages(int count) {
        deleteOldestMessagesInColumn(count, 4);
    }

    private synchronized boolean deleteOldestMessagesInColumn(int count, long columnId) {
        try {
            // The subquery picks the count oldest ids in the column. With times 10, 20, 30 and 40
            // and a count of 3, the rows at 10, 20 and 30 go. The outer delete matches by id only,
            // so copies of those ids in other columns go too. A count of 0 deletes nothing.
            dbHelper.getWritableDatabase().execSQL("delete from qmessage where messageid in (select messageid from qmessage where columnid = " + columnId + " order by time ASC limit " + count + ")");
            return true;
        } catch (Exception e) {
            // Failures are logged at debug level and reported as false.
            Log.d("DB", "delMessage with exception : " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }
}
