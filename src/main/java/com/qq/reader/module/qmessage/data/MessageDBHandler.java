/*
 * One lazily built instance is kept per account, created with double-checked locking on the class.
 * An account switch drops it, so the next getInstance builds a helper on Constant.qMessageDbPath
 * again. The data methods lock the instance, with setMessageRead taking the lock through setRead.
 * Each opens the database, runs one statement and closes the helper in finally, so no connection
 * stays open between calls. Errors are logged and turned into an empty list or false, never
 * thrown.
 */
package com.qq.reader.module.qmessage.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.common.define.Constant;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.xx.reader.appconfig.account.BaseAccountSwitch;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The account's stored messages (qmessage table, same schema as the column cache): reading state,
 * updates and deletes. Every statement binds its values as parameters.
 */
public class MessageDBHandler extends BaseAccountSwitch {
    private static final String TAG = "MessageDBHandler";
    private static final String TABLE = "qmessage";
    /**
     * volatile so the double-checked getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile MessageDBHandler instance;
    private final SDSQLiteOpenHelper dbHelper;

    private static class DatabaseHelper extends SDSQLiteOpenHelper {
        DatabaseHelper(String path, SQLiteDatabase.CursorFactory factory, int version) {
            super(path, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // messageid is text with no unique constraint, so duplicates are kept out only by the
            // lookup in saveMessages; columnid is not written by this class.
            db.execSQL("create table if not exists qmessage (messageid text not null,type int default 0,time long default 0,json text not null,isnew int default 0,read int default 0,subtype int default 0,uniontype int default 0,columnid int default 0);");
        }

        /**
         * Empty: a version change keeps the existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private MessageDBHandler() {
        // The path is read only here, so a later change takes effect only through a new instance.
        dbHelper = new DatabaseHelper(Constant.qMessageDbPath, null, 1);
    }

    public static MessageDBHandler getInstance() {
        if (instance == null) {
            synchronized (MessageDBHandler.class) {
                if (instance == null) {
                    instance = new MessageDBHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAccountSwitch() {
        synchronized (MessageDBHandler.class) {
            // The next getInstance opens the new account's file.
            instance = null;
        }
    }

    /** The stored messages of the tab type, newest first. */
    public synchronized List<MessageBaseModel> getMessages(int type) {
        List<MessageBaseModel> list = new ArrayList<>();
        // The column order here fixes the cursor indices 0 to 6 read below; the DESC order is what
        // makes index 0 the newest for MessageFragment.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE,
                new String[]{"messageid", "time", "read", "type", "subtype", "uniontype", "json"},
                "type = ?", new String[]{String.valueOf(type)}, null, null, "time DESC")) {
            while (cursor.moveToNext()) {
                // A row that fails, such as one with malformed JSON, is logged and skipped so the
                // rest still load.
                try {
                    MessageBaseModel model = MessageCardBuilder.createModel(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2),
                            cursor.getInt(3), cursor.getInt(4), cursor.getLong(5), new JSONObject(cursor.getString(6)));
                    if (model != null) {
                        list.add(model);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "getMessages: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "getMessages: " + e.getMessage());
        } finally {
            // The helper is closed after every call, and the next call reopens it.
            dbHelper.close();
        }
        return list;
    }

    /** Stores the messages; those already stored are dropped from the list, which keeps the new ones. */
    public synchronized void saveMessages(List<MessageBaseModel> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Any exception inside the loop ends the save: earlier messages stay stored, and later
        // ones are neither stored nor removed from the list.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The iterator's remove prunes the caller's list in place, so the list must allow
            // removal.
            for (Iterator<MessageBaseModel> it = list.iterator(); it.hasNext(); ) {
                MessageBaseModel model = it.next();
                String[] id = new String[]{String.valueOf(model.getMessageId())};
                try (Cursor cursor = db.query(TABLE, new String[]{"messageid"}, "messageid = ?", id, null, null, null)) {
                    // One lookup per message: a list of 20 issues 20 queries besides the inserts.
                    if (cursor.getCount() > 0) {
                        it.remove();
                        continue;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("messageid", String.valueOf(model.getMessageId()));
                values.put("type", model.getType());
                values.put("time", model.getTime());
                values.put("json", model.getJson().toString());
                values.put("isnew", model.isNew() ? 1 : 0);
                values.put("read", model.isRead() ? 1 : 0);
                values.put("subtype", model.getSubType());
                values.put("uniontype", model.getUnionType());
                // The insert's result is not checked, so a message whose insert fails still stays
                // in the list as new.
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            Logger.e(TAG, "saveMessages: " + e.getMessage());
        } finally {
            dbHelper.close();
        }
    }

    public synchronized boolean deleteMessage(long messageId) {
        try {
            // messageid is text, so the long is turned into the same string form saveMessages
            // stored.
            return dbHelper.getWritableDatabase().delete(TABLE, "messageid = ?", new String[]{String.valueOf(messageId)}) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "deleteMessage: " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }

    public synchronized boolean deleteByUnionType(long unionType) {
        try {
            // Removes every stored message of the union group, whatever its tab type.
            return dbHelper.getWritableDatabase().delete(TABLE, "uniontype = ?", new String[]{String.valueOf(unionType)}) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "deleteByUnionType: " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /** Drops the count oldest messages of the type, to keep the table small. */
    public synchronized boolean deleteOutOfTime(int count, long type) {
        if (count <= 0) {
            return false;
        }
        try {
            // The inner select takes the count earliest rows of that type: with count 50 and 80
            // stored, the 50 oldest go and 30 remain. True is returned even when nothing matched.
            dbHelper.getWritableDatabase().execSQL("delete from qmessage where messageid in (select messageid from qmessage where type = ? order by time ASC limit ?)",
                    new Object[]{type, count});
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "deleteOutOfTime: " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /** Writes back what the message holds now (its JSON and reading state). */
    public synchronized boolean updateMessage(MessageBaseModel model) {
        if (model == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // Type, subtype and union type are left untouched; only the content, reading state and
        // time change.
        values.put("json", model.getJsonString());
        values.put("read", model.isRead() ? 1 : 0);
        values.put("isnew", model.isNew() ? 1 : 0);
        values.put("time", model.getTime());
        try {
            // Returns false when no row has this id; the message is not inserted in that case.
            return dbHelper.getWritableDatabase().update(TABLE, values, "messageid = ?", new String[]{String.valueOf(model.getMessageId())}) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "updateMessage: " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }

    public synchronized boolean setRead(long messageId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Marking a message read also clears its new flag in the same update.
        values.put("isnew", 0);
        try {
            return dbHelper.getWritableDatabase().update(TABLE, values, "messageid = ?", new String[]{String.valueOf(messageId)}) > 0;
        } catch (Exception e) {
            Logger.e(TAG, "setRead: " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Not synchronized itself; the lock is taken inside setRead.
     */
    public boolean setMessageRead(long messageId) {
        return setRead(messageId);
    }
}
