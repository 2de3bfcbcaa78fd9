/*
 * Creates the single bookmark table when the database is first set up. Every column except the
 * autoincrement key is declared text. A version change leaves the schema untouched.
 */
package com.xx.reader.read.db.bookmark

import android.database.sqlite.SQLiteDatabase
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper

/**
 * 书签数据库建表操作
 */
class BookMarkDatabaseHelper(
    name: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SDSQLiteOpenHelper(name, factory, version) {
    private val TAG = "BookMarkDatabaseHelper"
    companion object {}

    /**
     * A failed create is logged and swallowed, so the database opens without the table and later
     * queries fail in the handle.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(getCreateTableSql())
            Logger.e(TAG,"create table:book_mark_table  success!!",true)
        } catch (e: Exception) {
            Logger.i(TAG, "create table:book_mark_table  fail!!", true)
        }
    }

    private fun getCreateTableSql(): String {
        return "create table if not exists book_mark_table (_id integer primary key autoincrement,book_id text,bool_mark_pos text,chapter_name text,chapter_index text,chapter_id text,book_mark_name text,book_mark_time text,book_mark_id text);"
    }

    /**
     * Left empty, so raising the version changes no table.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

}
