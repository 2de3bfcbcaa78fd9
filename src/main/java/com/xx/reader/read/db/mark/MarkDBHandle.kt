/*
 * Keeps a per-account singleton that writes, deletes and reads book highlight marks in mark_table.
 * It maps BaseBookMark fields onto columns: author to book_id, createTime to chapter_id, tag to
 * chapter_index, title to chapter_name, selectedContent to mark_name and chapterId to mark_id.
 * Every public operation is synchronized on the instance, gets the database from the lazily built
 * helper and closes that helper in finally. Reads go through queryWithListener, which hands the
 * open cursor to a callback and closes it afterwards. onAccountSwitch drops the singleton so that
 * the next obtainInstance call builds a fresh handle.
 */
package com.xx.reader.read.db.mark

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.google.gson.GsonBuilder
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper
import com.xx.reader.appconfig.account.BaseAccountSwitch
import com.xx.reader.common.Constant
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.BaseBookMark
import java.util.Arrays

class MarkDBHandle :BaseAccountSwitch(){

    private val tag = "MarkSaveUtil"

    private val dbHelper:SDSQLiteOpenHelper by lazy {
        MarkDatabaseHelper(Constant.markDbPath, null, 1)
    }

    companion object{

        private var instance: MarkDBHandle? = null

        /**
         * Creation and lookup share one lock on the class, so concurrent first calls still produce
         * a single instance.
         */
        fun obtainInstance(): MarkDBHandle {
            synchronized(MarkDBHandle::class.java) {
                if (instance == null) {
                    instance = MarkDBHandle()
                }
                return instance!!
            }
        }
    }

    /**
     * Only the static reference is cleared. Callers that already hold the old handle still have
     * it, and the next obtainInstance call creates a new one.
     */
    override fun onAccountSwitch() {
        synchronized(this.javaClass) {
            instance = null
        }
    }

    private fun closeDbHelper() {
        try {
            dbHelper.close()
        } catch (e: Exception) {
            Logger.i(tag, "Close SDSQLiteOpenHelper fail!!! message:${e.message}", true)
        }
    }

    @Synchronized
    fun insertMark(mark: BaseBookMark):Int{
        val contentValues = ContentValues()
        contentValues.put("book_id", mark.author)//@Param mark.author book_id
        val gson = GsonBuilder().create()
        contentValues.put("start_pos", gson.toJson(mark.startPos))//@Param mark.startPos start_pos
        contentValues.put("end_pos", gson.toJson(mark.endPos))
        contentValues.put("chapter_name", mark.title)
        contentValues.put("chapter_index", mark.tag as Int)
        contentValues.put("chapter_id", mark.createTime)
        contentValues.put("mark_name", mark.selectedContent)
        contentValues.put("mark_time", System.currentTimeMillis())
        contentValues.put("mark_id", mark.chapterId)
        return insertValues(contentValues)
    }

    @Synchronized
    fun insertMarks(markList: List<BaseBookMark>): Boolean {
        var database:SQLiteDatabase? = null
        var stat: SQLiteStatement? = null
        // Records whether beginTransaction ran, so that endTransaction is called only for a
        // transaction that was actually started.
        var inTransaction = false
        try {
            database = dbHelper.getDatabase()
            val sql = "insert into mark_table (book_id,start_pos,end_pos,chapter_name,chapter_index,chapter_id,mark_name,mark_time,mark_id) values(?,?,?,?,?,?,?,?,?)"

            stat = database.compileStatement(sql)
            database.beginTransaction()
            inTransaction = true
            for (bookMark in markList) {
                stat.bindString(1, bookMark.author)
                val gson = GsonBuilder().create()
                stat.bindString(2, gson.toJson(bookMark.startPos))
                stat.bindString(3, gson.toJson(bookMark.endPos))
                stat.bindString(4, bookMark.title)
                stat.bindLong(5, bookMark.tag as Long)
                stat.bindLong(6, bookMark.createTime)
                stat.bindString(7, bookMark.selectedContent)
                stat.bindLong(8, bookMark.updateTime)
                stat.bindLong(9, bookMark.chapterId)
                if (stat.executeInsert() < 0) {
                    return false
                }
            }
            database.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            Logger.i(tag, "Insert marks fail!!! message:${e.message}", true)
            return false
        } finally {
            stat?.close()
            if (inTransaction) {
                database?.endTransaction()
            }
            closeDbHelper()
        }
    }

    @Synchronized
    private fun insertValues(values: ContentValues):Int{
        return try {
            dbHelper.getDatabase().insert("mark_table", null, values).toInt()
        } catch (e: Exception) {
            Logger.i(tag, "Insert fail!!! contentValues:$values message:${e.message}", true)
            -1
        } finally {
            closeDbHelper()
        }
    }

    @Synchronized
    fun deleteByMarkId(markId:Long):Boolean{
        // Both deletes build the where clause from a Long, so the value is a plain number. They
        // return true only when at least one row was removed, so deleting a book that has no marks
        // gives false.
        return deleteWhere("mark_id = $markId")
    }

    @Synchronized
    fun deleteByBookId(bookId:Long):Boolean{
        return deleteWhere("book_id = $bookId")
    }

    @Synchronized
    private fun deleteWhere(whereSyntax: String): Boolean {
        return try {
            dbHelper.getDatabase().delete("mark_table", whereSyntax, null) > 0
        } catch (e: Exception) {
            Logger.i(tag, "Delete fail!!! whereSyntax:$whereSyntax message:${e.message}", true)
            false
        } finally {
            closeDbHelper()
        }
    }

    @Synchronized
    private fun queryWithListener(columns:Array<String>, whereSyntax:String, whereArgs:Array<String>?,
                                  listener:ICursorListener){
        var cursor:Cursor? = null
        try {
            cursor = dbHelper.getDatabase().query("mark_table", columns, whereSyntax, whereArgs, null, null, null)
            listener.handleCursor(cursor)
        } catch (e:Exception){
            Logger.i(
                tag,
                "Query fail!!! columns:${Arrays.toString(columns)} whereSyntax:$whereSyntax message:${e.message}",
                true
            )
        } finally {
            cursor?.close()
            closeDbHelper()
        }
    }

    @Synchronized
    fun queryMarkLineList(bookId:String):List<BaseBookMark>{
        val markList = mutableListOf<BaseBookMark>()
        queryWithListener(
            arrayOf("_id", "start_pos", "end_pos", "chapter_name",
                "chapter_index", "chapter_id", "mark_name", "mark_time", "mark_id"), "book_id = ?", arrayOf(bookId), object : ICursorListener {
                override fun handleCursor(cursor: Cursor) {
                    if (cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            cursor.getInt(0)
                            val startPosString = cursor.getString(1)
                            val endPosString = cursor.getString(2)
                            val chapterName = cursor.getString(3)
                            val chapterIndex = cursor.getInt(4)
                            val chapterId = cursor.getLong(5)
                            val markName = cursor.getString(6)
                            val markTime = cursor.getLong(7)
                            val markId = cursor.getLong(8)
                            val baseBookMark = BaseBookMark()
                            baseBookMark.chapterId = markId
                            val gson = GsonBuilder().create()
                            val startPos: QTextPosition =
                                gson.fromJson(startPosString, QTextPosition::class.java)
                            baseBookMark.startPos.copyFrom(startPos)
                            val endPos: QTextPosition =
                                gson.fromJson(endPosString, QTextPosition::class.java)
                            baseBookMark.endPos.copyFrom(endPos)
                            baseBookMark.createTime = chapterId
                            baseBookMark.title = chapterName
                            baseBookMark.tag = chapterIndex
                            baseBookMark.selectedContent = markName
                            baseBookMark.updateTime = markTime
                            markList.add(baseBookMark)
                        }
                    }
                }
            })
        return markList
    }

    interface ICursorListener{
        fun handleCursor(cursor: Cursor)
    }
}
