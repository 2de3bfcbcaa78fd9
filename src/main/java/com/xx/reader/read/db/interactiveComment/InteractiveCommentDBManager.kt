/*
 * Stores and reads interactive-comment paragraph data as JSON in the table created by
 * InteractiveCommentDBHelper. insertComment serializes a bean's paraShow into one row keyed by
 * book, chapter and paragraph ids. queryByCbid reads every paraShow for a book and rebuilds beans
 * that hold only that field. Both methods are synchronized on the manager and close the lazily
 * built helper in finally, so each call gets the database again through getDatabase.
 */
package com.xx.reader.read.db.interactiveComment

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.api.bean.role.ParaShow
import com.xx.reader.read.db.DBConstants

class InteractiveCommentDBManager {
    private val tag = "InteractiveCommentDBManager"
    private val dbHelper: SDSQLiteOpenHelper by lazy {
        InteractiveCommentDBHelper(
            DBConstants.interactiveCommentDbPath,
            null,
            1
        )
    }

    private fun closeDbHelper() {
        try {
            dbHelper.close()
        } catch (e: Exception) {
            Logger.i(tag, "Close SDSQLiteOpenHelper fail!!! message:${e.message}", true)
        }
    }

    private fun parseCursor(cursor: Cursor): MutableList<InteractiveCommentBean> {
        val list = mutableListOf<InteractiveCommentBean>()
        // Index 0 is paraShow because queryByCbid projects only that column. Adding columns to
        // that projection means keeping paraShow first or changing this index.
        val paraShowIndex = 0
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                val bean = InteractiveCommentBean()
                //dbManager 在queryByCbid的时候会去设置这个ParaShow
                bean.paraShow =
                    Gson().fromJson(
                        cursor.getString(paraShowIndex),
                        ParaShow::class.java
                    )
                list.add(bean)
            }
        }
        return list
    }

    @Synchronized
    fun insertComment(bean: InteractiveCommentBean?) {
        // If bean, paraShow, cbid, ccid or paraId is null, the method returns without writing.
        // cbid and ccid are turned into strings to match the text columns.
        val cbidLong = bean?.paraShow?.cbid ?: return
        val ccIdLong = bean.paraShow?.ccid ?: return
        val paraId = bean.paraShow?.paraId ?: return
        try {
            // Because (cbid, ccid, paraId) is the primary key, saving the same paragraph twice
            // replaces the earlier row instead of failing.
            val execSQl = "insert or replace into interactive_comment_table values(?, ?, ?, ?, ?)"
            // the last column (paraList) is stored empty
            dbHelper.getDatabase().execSQL(
                execSQl,
                arrayOf<Any>(
                    cbidLong.toString(),
                    ccIdLong.toString(),
                    paraId,
                    Gson().toJson(bean.paraShow),
                    ""
                )
            )
        } catch (e: Exception) {
            Logger.i(
                tag,
                "InteractiveCommentDBManager -> insertList Fail!!! " +
                        "cbid:$cbidLong ccid:$ccIdLong paraID:${bean.paraShow?.paraId} bean:$bean", true
            )
        } finally {
            closeDbHelper()
        }
    }

    @Synchronized
    fun queryByCbid(cbid: String): MutableList<InteractiveCommentBean>? {
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        // Returns null when the query or JSON parsing throws, and an empty list when the book has
        // no rows, so callers can tell a failure from an absence of data.
        return try {
            db = dbHelper.getDatabase()
            cursor = db.query(
                "interactive_comment_table"
                , arrayOf("paraShow")
                , "cbid = ?", arrayOf(cbid), null, null, null
            )
            val result = parseCursor(cursor)
            result
        } catch (e: Exception) {
            Logger.i(tag, "InteractiveCommentDBManager -> query Fail!!! cbid:$cbid", true)
            null
        } finally {
            closeDbHelper()
            cursor?.close()
        }
    }

}
