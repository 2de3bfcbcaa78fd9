/*
 * Opens the SQLite file "mediaText.db" inside the given directory at schema version 1 and creates
 * the one media table on first use. The composite primary key makes writes with the same cbid,
 * ccid and id replace each other, and upgrades change nothing.
 */
package com.qq.reader.content.media

import android.database.sqlite.SQLiteDatabase
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper

class MediaTextDBHelper(dbFileDir: String) : SDSQLiteOpenHelper(dbFileDir + "mediaText.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        try {
            // A failure is only logged, which leaves the database without the table.
            db.execSQL(createTableSql())
        } catch (e: Exception) {
            Logger.i("MediaTextDBHelper", "create table: fail!!", true)
        }
    }

    private fun createTableSql(): String {
        val sb = StringBuilder()
        sb.append("create table if not exists ").append("media_text_table")
        sb.append(" (")
        sb.append("cbid").append(" text,")
        sb.append("ccid").append(" integer,")
        sb.append("id").append(" integer default 0,")
        sb.append("type").append(" integer default 0,")
        sb.append("extra").append(" text,")
        // Because of this key, db.replace in the manager overwrites a row with the same book,
        // chapter and item id instead of adding a duplicate.
        sb.append("primary key(cbid,ccid,id)")
        sb.append(");")
        return sb.toString()
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    companion object
}
