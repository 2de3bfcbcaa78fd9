/*
 * Opens the SQLite database that records which paragraph comments have been browsed, storing the
 * book id, chapter id and time in one table. The single shared instance is reset when the account
 * switches, so each account gets a fresh helper.
 */
package com.qq.reader.module.sns.chaptercomment.db;

import android.database.sqlite.SQLiteDatabase;

import com.xx.reader.appconfig.account.AccountSwitchHandler;
import com.xx.reader.appconfig.account.IAccountSwitch;
import com.xx.reader.base.db.SDSQLiteOpenHelper;
import com.xx.reader.common.Constant;

/**
 * 段评浏览记录的数据库帮助类
 */
public class ParagraphCommentBrowseHistoryHelper extends SDSQLiteOpenHelper implements IAccountSwitch {
    /**
     * This field is volatile so that a reset made during an account switch is seen by other
     * threads.
     */
    private static volatile ParagraphCommentBrowseHistoryHelper instance;
    private final String tableName = "paragraphcommentbrowsehistory";
    private final String createTableSql = "create table if not exists " + tableName +
            " (id integer primary key autoincrement," +
            "bid long not null," +
            "cid long not null," +
            "time long not null);";

    private ParagraphCommentBrowseHistoryHelper() {
        super(Constant.paragraphCommentBrowseDbPath, null, 1);
        // The helper registers for account switches as it is created, which lets onAccountSwitch
        // clear the shared instance.
        AccountSwitchHandler.getInstance().register(this);
    }

    @Override
    public void onAccountSwitch() {
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // "if not exists" means creating the table again leaves an existing table and its rows
        // alone.
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
