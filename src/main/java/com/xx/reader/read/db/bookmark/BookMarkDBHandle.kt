/*
 * Reads and writes bookmark rows in one table through a single shared handle that getInstance
 * creates on demand. Each public operation is synchronized on the handle and gets the database
 * from a lazily built helper. It closes that helper in its finally block, so no connection stays
 * open between calls. Failures are logged and turned into -1, false or an empty list rather than
 * thrown. After an account switch, the next getInstance call builds a new handle with its own
 * helper.
 */
package com.xx.reader.read.db.bookmark

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.appconfig.account.BaseAccountSwitch
import com.xx.reader.common.Constant
import java.util.Arrays

/**
 * 书签数据库操作类
 */
class BookMarkDBHandle : BaseAccountSwitch() {
    private val tag = "BookMarkDBHandle"

    /**
     * Built on first use against the bookmark database path with version 1, so the table comes
     * from BookMarkDatabaseHelper.onCreate.
     */
    private val dbHelper: SDSQLiteOpenHelper by lazy {  BookMarkDatabaseHelper(Constant.bookmarkDbPath, null,1) }


    /**
     * The stored time is the moment of insertion, not mark.createTime. The result is the new row
     * id narrowed to Int, or -1 when the insert fails.
     */
    @Synchronized
    fun insertMark(mark: BookMarkModel): Int {
        val values = ContentValues().apply {
            put("book_id", mark.cbid)
            put("bool_mark_pos", mark.position)
            put("chapter_name", mark.chapterName)
            put("chapter_index", mark.chapterSeq)
            put("chapter_id", mark.ccid)
            put("book_mark_name", mark.content)
            put("book_mark_time", System.currentTimeMillis())
            put("book_mark_id", mark.bookmarkId)
        }
        return insertValues(values)
    }

    /**
     * Writes every mark with one compiled statement inside a single transaction, so either all
     * rows are committed or none are. An empty list commits nothing and returns true.
     */
    @Synchronized
    fun insertMarks(markList: List<BookMarkModel>): Boolean {
        var database: SQLiteDatabase? = null
        var statement: SQLiteStatement? = null
        // Tracks whether beginTransaction ran, so the finally block ends a transaction only when
        // one was started.
        var inTransaction = false
        return try {
            database = dbHelper.getDatabase()
            val sql = "insert into book_mark_table (book_id,bool_mark_pos,chapter_name,chapter_index,chapter_id,book_mark_name,book_mark_time,book_mark_id) values(?,?,?,?,?,?,?,?)"
            statement = database.compileStatement(sql)
            database.beginTransaction()
            inTransaction = true
            for (item in markList) {
                statement.apply {
                    bindLong(1, item.cbid.toLong())
                    bindLong(2, item.position)
                    bindString(3, item.chapterName)
                    bindLong(4, item.chapterSeq)
                    bindLong(5, item.ccid)
                    bindString(6, item.content)
                    // Unlike insertMark, the stored time here is the mark's own createTime.
                    bindLong(7, item.createTime)
                    bindLong(8, item.bookmarkId)

                    val result = executeInsert()
                    // Returning here skips setTransactionSuccessful. The finally block then ends
                    // the transaction, which rolls back any rows already inserted in this batch.
                    if (result < 0) return false
                }
            }
            database.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            Logger.i(tag, "Insert marks fail!!! message:${e.message}", true)
            false
        } finally {
            statement?.close()
            if (inTransaction) {
                database?.endTransaction()
            }
            closeHelper()
        }
    }

    /**
     * Returns true only if at least one row matched. Deleting an id that is not stored gives
     * false.
     */
    @Synchronized
    fun deleteByMarkId(markId: Long): Boolean {
        val whereSyntax = "book_mark_id = $markId"
        return deleteWhere(whereSyntax)
    }

    @Synchronized
    fun deleteByBookId(bookId: Long): Boolean {
        val whereSyntax = "book_id = $bookId"
        return deleteWhere(whereSyntax)
    }

    /**
     * Returns an empty list when nothing matches or the query fails. The built models carry no
     * book id, only the fields read below.
     */
    @Synchronized
    fun queryBookMarks(bookId: String): List<BookMarkModel> {
        val list = mutableListOf<BookMarkModel>()
        val columns = arrayOf(
            "_id",
            "bool_mark_pos",
            "chapter_name",
            "chapter_index",
            "chapter_id",
            "book_mark_name",
            "book_mark_time",
            "book_mark_id"
        )
        val whereSyntax = "book_id = ?"
        queryWith(columns, whereSyntax, arrayOf(bookId)) {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    // Column 0 is the row key. It is read and discarded, so the indexes of the
                    // fields that follow line up with the columns array.
                    it.getInt(0)
                    val pos = it.getLong(1)
                    val chapterName = it.getString(2)
                    val chapterIndex = it.getLong(3)
                    val chapterId = it.getLong(4)
                    val markName = it.getString(5)
                    val markTime = it.getLong(6)
                    val bookMarkId = it.getLong(7)
                    val mark = BookMarkModel().apply {
                        bookmarkId = bookMarkId
                        position = pos
                        ccid = chapterId
                        this.chapterName = chapterName
                        chapterSeq = chapterIndex
                        content = markName
                        createTime = markTime
                    }

                    list.add(mark)
                }
            }
        }

        return list
    }

    /**
     * SQLite reports a failed insert as -1, and a caught exception also yields -1, so callers
     * treat -1 as failure.
     */
    @Synchronized
    private fun insertValues(values: ContentValues): Int {
        return try {
            dbHelper.getDatabase().insert("book_mark_table", null, values).toInt()
        } catch (e: Exception) {
            Logger.i(tag, "Insert fail!!! contentValues:$values message:${e.message}", true)
            -1
        } finally {
            closeHelper()
        }
    }

    @Synchronized
    private fun deleteWhere(whereSyntax: String): Boolean {
        return try {
            val rows = dbHelper.getDatabase().delete("book_mark_table", whereSyntax, null)
            // A where clause that matches nothing is not an error, but it still returns false
            // here.
            rows > 0
        } catch (e: Exception) {
            Logger.i(tag, "Delete fail!!! whereSyntax:$whereSyntax message:${e.message}", true)
            false
        } finally {
            closeHelper()
        }
    }

    /**
     * The listener runs while the cursor is still open. The cursor is closed right after, so the
     * listener must not keep it.
     */
    @Synchronized
    private fun queryWith(columns: Array<String>, whereSyntax: String?, whereArgs: Array<String>?, listener: ICursorListener) {
        var cursor: Cursor? = null
        try {
            cursor = dbHelper.getDatabase().query("book_mark_table", columns, whereSyntax, whereArgs, null, null, null)
            listener.onCursor(cursor)
        } catch (e: Exception) {
            Logger.i(tag, "Query fail!!! columns:${Arrays.toString(columns)} whereSyntax:$whereSyntax message:${e.message}", true)
        } finally {
            cursor?.close()
            closeHelper()
        }
    }

    /**
     * Close errors are only logged, so a failed close never hides the result of the operation that
     * called it.
     */
    private fun closeHelper() {
        try {
            dbHelper.close()
        } catch (e: Exception) {
            Logger.i(tag, "Close SDSQLiteOpenHelper fail!!! message:${e.message}", true)
        }
    }

    /**
     * Declared as a fun interface so queryBookMarks can pass a lambda.
     */
    fun interface ICursorListener {
        fun onCursor(cursor: Cursor)
    }

    companion object {
        private  var instance: BookMarkDBHandle? = null

        /**
         * Creation is guarded by the class lock, which onAccountSwitch also takes, so a reset
         * never interleaves with creating a handle.
         */
        fun getInstance(): BookMarkDBHandle {
            synchronized(BookMarkDBHandle::class.java) {
                if (instance == null) {
                    instance =  BookMarkDBHandle()
                }
                return instance!!
            }
        }
    }

    /**
     * Only the shared reference is dropped. Callers still holding the old handle keep using it and
     * its helper.
     */
    override fun onAccountSwitch() {
        synchronized(BookMarkDBHandle::class.java) {
            instance = null
        }
    }
}
