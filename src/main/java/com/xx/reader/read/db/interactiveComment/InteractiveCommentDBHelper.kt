/*
 * Opens the SQLite file that holds interactive-comment paragraph data and creates its single table
 * when the database is first created. A failed create is logged, not thrown, and upgrades change
 * nothing.
 */
package com.xx.reader.read.db.interactiveComment

import android.database.sqlite.SQLiteDatabase
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper

class InteractiveCommentDBHelper(
    name: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) :
    SDSQLiteOpenHelper(name, factory, version) {

    companion object

    private val dbHelperTag = "InteractiveCommentDBHelper"

    override fun onCreate(db: SQLiteDatabase?) {
        try {
            db?.execSQL(createTableSql())
        } catch (e: Exception) {
            Logger.i(
                dbHelperTag, "create table:interactive_comment_table" +
                        " fail!!", true
            )
        }
    }

    /**
     * The composite key (cbid, ccid, paraId) allows one row per paragraph of a chapter. That is
     * what lets the manager's insert or replace overwrite earlier data for the same paragraph.
     */
    private fun createTableSql(): String {
        return "create table if not exists interactive_comment_table " +
                "(cbid text,ccid text,paraId text,paraShow text,paraList text," +
                "primary key(cbid,ccid,paraId));"
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
