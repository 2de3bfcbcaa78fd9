/*
 * Opens the mark-line database and creates mark_line_table when the database is first created. The
 * table holds an autoincrement id, a book id, text start and end positions, and an integer sync
 * state. A failed create is only logged, so the helper still opens without the table.
 */
package com.xx.reader.read.db.markLine

import android.database.sqlite.SQLiteDatabase
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper

class MarkLineDatabaseHelper
constructor(name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SDSQLiteOpenHelper(name, factory, version) {
    private val tag = "MarkLineDatabaseHelper"

    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(createTableSql())
        } catch (e: Exception) {
            Logger.i(tag, "create table:mark_line_table  fail!!", true)
        }
    }

    // Empty, so raising the version number leaves the schema as it is.
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    private fun createTableSql(): String{
        return "create table if not exists mark_line_table " +
                "(_id integer primary key autoincrement," +
                "book_id text," +
                "start_pos text," +
                "end_pos text," +
                "mark_line_sync_state integer);"
    }

    companion object
}
