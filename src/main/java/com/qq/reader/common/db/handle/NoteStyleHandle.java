/*
 * Stores the note styles the server sends for one chapter of a book, in a table of the shared
 * record database. saveNoteStyles replaces the chapter's styles in a single transaction: it
 * deletes the old rows, then inserts the new ones. The helper is closed after each save, and the
 * table is created on demand whenever the database opens.
 */
package com.qq.reader.common.db.handle;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.common.db.SDSQLiteOpenHelper;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.readengine.model.NoteStyle;
import com.xx.reader.common.Constant;

import java.util.List;

/**
 * The styles of the paragraph notes of each chapter as the server last sent them (table
 * "note_style" of Constant.recordDbPath: book, chapter, style id and its colour); a chapter's
 * styles are replaced as a whole.
 */
public class NoteStyleHandle {
    private static final String TAG = "NoteStyleHandle";
    private static final String TABLE = "note_style";
    private static final int DB_VERSION = 1;
    private static volatile NoteStyleHandle instance;
    private final SDSQLiteOpenHelper dbHelper;

    public static NoteStyleHandle getInstance() {
        if (instance == null) {
            synchronized (NoteStyleHandle.class) {
                if (instance == null) {
                    instance = new NoteStyleHandle();
                }
            }
        }
        return instance;
    }

    private NoteStyleHandle() {
        dbHelper = new SDSQLiteOpenHelper(Constant.recordDbPath, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table is also created on upgrade and on every open. Other helpers share this
                // file, and creating an existing table is a no-op.
                createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createTable(db);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                createTable(db);
            }
        };
    }

    private static void createTable(SQLiteDatabase db) {
        // The unique (book_id, chapter_id, style_id) allows one row per style within a chapter.
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement,"
                + "book_id text not null,chapter_id integer not null,style_id text not null,color text,"
                + "unique (book_id, chapter_id, style_id));");
    }

    public synchronized boolean saveNoteStyles(String bookId, int chapterId, List<NoteStyle> styles) {
        // A null book or list writes nothing and returns false. An empty list still goes on to
        // clear the chapter's styles.
        if (bookId == null || styles == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The delete and the inserts form one transaction, so a failure leaves the chapter's
            // old styles untouched.
            db.beginTransaction();
            String[] args = new String[]{bookId, String.valueOf(chapterId)};
            // Deleting first drops any style missing from the new list. For example, old styles
            // {a, b} and a new list [b, c] leave rows b and c.
            db.delete(TABLE, "book_id=? and chapter_id=?", args);
            for (NoteStyle style : styles) {
                // Entries without a style id are skipped, because style_id is not null.
                if (style == null || style.getStyleId() == null) {
                    continue;
                }
                ContentValues v = new ContentValues();
                v.put("book_id", bookId);
                v.put("chapter_id", chapterId);
                v.put("style_id", style.getStyleId());
                v.put("color", style.getColor());
                // If the list repeats a style id, replace keeps the entry that comes later in the
                // list.
                db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "saveNoteStyles: " + e);
            return false;
        } finally {
            if (db != null) {
                try {
                    // endTransaction commits only when setTransactionSuccessful was reached.
                    // Otherwise it rolls back, delete included.
                    db.endTransaction();
                } catch (Exception ignored) {
                }
            }
            dbHelper.close();
        }
    }
}
