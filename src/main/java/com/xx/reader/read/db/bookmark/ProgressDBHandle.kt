/*
 * Stores and reads per-chapter reading progress in a local table through one shared handle from
 * getOrCreateInstance. insertProgress and queryProgress convert ProgressModel objects to columns
 * and back, and pass the database work to insert and queryCursor. Those two methods open the
 * database through the lazily built helper and close the cursor and the helper in a finally block.
 * Failures are logged and swallowed, so callers get -1 or an empty or partial list.
 * onAccountSwitch drops the shared instance, so the next getOrCreateInstance call builds a fresh
 * handle and helper.
 */
package com.xx.reader.read.db.bookmark

import android.content.ContentValues
import android.database.Cursor

import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper
import com.xx.reader.appconfig.account.BaseAccountSwitch
import com.xx.reader.common.Constant

class ProgressDBHandle: BaseAccountSwitch() {
    private val tag = "ProgressDBHandle"

    /**
     * Built on first use with schema version 1; every insert and query closes it again in its
     * finally block.
     */
    private val dbHelper: SDSQLiteOpenHelper by lazy {
        ProgressDatabaseHelper(Constant.progressDbPath,null,1)
    }

    private fun closeDbHelper() {
        try {
            dbHelper.close()
        } catch (e: Exception) {
            Logger.i(
                tag,
                "Close SDSQLiteOpenHelper fail!!! message:${e.message}",
                true
            )
        }
    }

    @Synchronized
    fun insertProgress(progress: ProgressModel) : Int{
        val contentValues = ContentValues()
        contentValues.put("book_id", progress.bookId)
        contentValues.put("progress_pos", progress.pos)
        contentValues.put("chapter_name", progress.chapterName)
        contentValues.put("chapter_id", progress.chapterId)
        contentValues.put("progress_time", progress.progressTime)
        return insert(contentValues)
    }

    @Synchronized
    fun queryProgress(bookId: String): List<ProgressModel> {
        val list = ArrayList<ProgressModel>()

        // book_id is used only as the filter and is not read back, so every returned model has a
        // null bookId; rows come back newest progress_time first.
        queryCursor(
            arrayOf(
                "progress_pos",
                "chapter_name",
                "chapter_id",
                "progress_time"
            ),
            "book_id = ?",
            arrayOf(bookId),
            object : ICursorListener {
                override fun onCursor(cursor: Cursor) {
                    if (cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            val pos = cursor.getInt(0)
                            val chapterName = cursor.getString(1)
                            val chapterId = cursor.getLong(2)
                            val progressTime = cursor.getLong(3)
                            val progress= ProgressModel()
                            progress.pos = pos
                            progress.chapterName = chapterName
                            progress.chapterId = chapterId
                            progress.progressTime = progressTime
                            list.add(progress)
                        }
                    }
                }
            })
        return list
    }

    @Synchronized
    private fun queryCursor(
        columns: Array<String>,
        whereSyntax: String?,
        selectionArgs: Array<String>?,
        listener: ICursorListener
    ) {
        var cursor: Cursor? = null
        try {
            cursor = dbHelper.getWritableDatabase().query(
                ProgressDatabaseHelper.TABLE_NAME,
                columns,
                whereSyntax,
                selectionArgs,
                null,
                null,
                "progress_time DESC"
            )
            // The listener must copy what it needs now, because the cursor is closed in the
            // finally block right after it returns; an exception thrown midway leaves in place any
            // rows already added.
            listener.onCursor(cursor)
        } catch (e: Exception) {
            Logger.i(
                tag,
                "Query fail!!! columns:" + columns.contentToString() + " whereSyntax:" + whereSyntax + " message:" + e.message,
                true
            )
        } finally {
            if (cursor != null) {
                cursor.close()
            }
            closeDbHelper()
        }
    }

    interface ICursorListener {
        fun onCursor(cursor: Cursor)
    }

    @Synchronized
    private fun insert(contentValues: ContentValues): Int {
        // Stays -1 when the replace call throws.
        var replace = -1
        try {
            replace = dbHelper.getWritableDatabase()
                .replace(ProgressDatabaseHelper.TABLE_NAME, null, contentValues).toInt()
        } catch (e: Exception) {
            Logger.i(
                tag,
                "Insert fail!!! contentValues:$contentValues message:${e.message}",
                true
            )
        } finally {
            closeDbHelper()
        }
        return replace
    }

    override fun onAccountSwitch() {
        // Locks on the class object, the same lock getOrCreateInstance uses, so clearing and
        // creating the instance never interleave; the old handle's @Synchronized methods lock on
        // that handle itself.
        synchronized(ProgressDBHandle::class.java) { mInstance = null }
    }

    companion object {
        private var mInstance: ProgressDBHandle? = null

        fun getOrCreateInstance(): ProgressDBHandle {
            synchronized(ProgressDBHandle::class.java) {
                if (mInstance == null) {
                    mInstance = ProgressDBHandle()
                }

                return mInstance!!
            }
        }
    }
}
