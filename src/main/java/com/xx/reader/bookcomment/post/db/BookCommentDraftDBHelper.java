/*
 * Opens the draft database file under the app's base directory and creates its one table on first
 * use.
 */
package com.xx.reader.bookcomment.post.db;

import android.database.sqlite.SQLiteDatabase;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.base.db.SQLiteOpenHelper;
import com.xx.reader.common.Constant;

public class BookCommentDraftDBHelper extends SDSQLiteOpenHelper {
    public static final String DB_NAME = Constant.baseDir + "book_comment.db";
    /**
     * The holder class defers building the singleton until getInstance is first called, and JVM
     * class initialisation runs that creation once.
     */
    private static class Holder {
        static BookCommentDraftDBHelper instance = new BookCommentDraftDBHelper();
    }

    public static BookCommentDraftDBHelper getInstance() {
        return BookCommentDraftDBHelper.Holder.instance;
    }

    private BookCommentDraftDBHelper() {
        // Schema version 1 with the default cursor factory.
        this(DB_NAME, null, 1);
        Logger.i("BookCommentDraftDBHelper", "DB_NAME = " + DB_NAME);
    }

    public BookCommentDraftDBHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique cbid with ON CONFLICT REPLACE keeps one draft per book: inserting a second
        // draft for the same cbid deletes the old row and adds a new one with a new _ID.
        String create_book_comment_draft_table = "CREATE TABLE " + BookCommentDBTable.TABLE_NAME +" ("
                + BookCommentDBTable._ID + " INTEGER PRIMARY KEY,"
                + BookCommentDBTable.CBID + " TEXT,"
                + BookCommentDBTable.CREATE_TIME + " INTEGER,"
                + BookCommentDBTable.TITLE + " TEXT,"
                + BookCommentDBTable.CONTENT + " TEXT,"
                + BookCommentDBTable.IMAGE_LIST + " TEXT,"
                + BookCommentDBTable.APP_VERSION + " TEXT,"
                + "UNIQUE(" + BookCommentDBTable.CBID + ") ON CONFLICT REPLACE)";
        db.execSQL(create_book_comment_draft_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
