/*
 * Opens the progress database at the given path and, on first creation, builds progress_table,
 * whose unique chapter_id column lets ProgressDBHandle replace a chapter's row instead of adding
 * another.
 */
package com.xx.reader.read.db.bookmark

import android.database.sqlite.SQLiteDatabase

import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper

class ProgressDatabaseHelper : SDSQLiteOpenHelper{
    constructor(
        name:String,
        factory: SQLiteDatabase.CursorFactory?,
        version: Int
    ): super(name, factory, version)

    private val tag = "ProgressDatabaseHelper"

    override fun onCreate(db: SQLiteDatabase) {
        try {
            // An error while creating the table is logged and swallowed, so the failure only shows
            // up later as query or insert errors logged by ProgressDBHandle.
            db.execSQL(createTableSql())
            Logger.e(
                tag,
                "create table:${TABLE_NAME}  success!!",
                true
            )
        } catch (e: Exception) {
            Logger.i(
                tag,
                "create table:${TABLE_NAME}  fail!!",
                true
            )
        }

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    private fun createTableSql(): String? {
        return ("create table if not exists $TABLE_NAME (_id integer primary key autoincrement,"
                + "book_id text,progress_pos text,chapter_name text,chapter_id text unique,progress_time text);")
    }

    companion object {
        const val TABLE_NAME = "progress_table"
    }
}
