/*
 * Creates para_end_table when the database is first created, with one row per paragraph keyed by
 * cbid, ccid and paragraphOffset. Each row has a count that defaults to 0 and two integer flags. A
 * create error is only logged and onUpgrade is empty, so the helper opens without the table after
 * a failure, and a version change alters nothing.
 */
package com.xx.reader.read.db.paraEnd

import android.database.sqlite.SQLiteDatabase
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper

class ParaEndDBHelper public constructor(name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SDSQLiteOpenHelper(name, factory, version) {
    private val tag = "ParaEndDBHelper"

    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(createTableSql())
        } catch (e: Exception) {
            Logger.i(tag, "create table:para_end_table fail!!", true)
        }
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    private fun createTableSql(): String{
        return "create table if not exists para_end_table " +
                "(cbid text," +
                "ccid text," +
                "paragraphOffset integer," +
                "count integer default 0," +
                "roleAppear integer," +
                "drawnSoVisible integer," +
                "primary key(cbid,ccid,paragraphOffset));"
    }

    companion object
}
