/*
 * Creates the mark_table schema used by MarkDBHandle, with an autoincrement _id and every other
 * column declared as text. Creation errors are logged instead of thrown.
 */
package com.xx.reader.read.db.mark

import android.database.sqlite.SQLiteDatabase
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper

class MarkDatabaseHelper(name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SDSQLiteOpenHelper(name, factory, version) {

    companion object

    private val tag = "MarkDatabaseHelper"


    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(createTableSql())
            Logger.e(tag, "create table:mark_table  success!!", true)
        }catch (e:Exception){
            Logger.i(tag, "create table:mark_table  fail!!", true)
        }
    }

    private fun createTableSql():String{
        // Under text affinity, numbers that MarkDBHandle binds, such as chapter_index or
        // mark_time, are stored as text. getInt or getLong convert them back when read.
        return "create table if not exists mark_table " +
                "(" +
                "_id integer primary key autoincrement,book_id text,start_pos text,end_pos text," +
                "chapter_name text,chapter_index text,chapter_id text," +
                "mark_name text,mark_time text,mark_id text" +
                ");"
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
