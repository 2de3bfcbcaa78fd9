/*
 * Stores one JSON-encoded ChapterRoleAudioInfo per key in the SQLite table role_audio, in
 * book_role_audio.db under Constant.rootDir. The helper is created lazily and kept. Each read or
 * write opens a database through it and closes both with use afterward. Both public methods are
 * synchronized on the object, so only one runs at a time. Failures are logged and come back as
 * null or false rather than being thrown.
 */
package com.xx.reader.ugc.role

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.tencent.rmonitor.common.logger.Logger
import com.xx.reader.api.bean.role.ChapterRoleAudioInfo
import com.xx.reader.base.db.SDSQLiteOpenHelper
import com.xx.reader.common.Constant
import java.io.Closeable

object ChapterRoleAudioDBHelper {
    private var dbHelper: DataBaseHelper? = null

    /**
     * The unique constraint on book_chapter is what lets CONFLICT_REPLACE in saveChapterRoleAudio
     * overwrite an older row for the same key.
     */
    private fun buildCreateTableSql(tableName: String) =
        "create table if not exists $tableName (_id integer primary key autoincrement, book_chapter text unique, role_audio_info text);"

    private fun getDataBaseHelper(): DataBaseHelper? {
        if (dbHelper == null) {
            val path = Constant.rootDir + "book_role_audio.db"
            Logger.i(TAG, "path is $path")
            dbHelper = DataBaseHelper(path, null, 1)
        }
        return dbHelper
    }

    @Synchronized
    fun getChapterRoleAudio(key: String): ChapterRoleAudioInfo? {
        Logger.i(TAG, "getChapterRoleAudio, key is $key")
        try {
            getDataBaseHelper()?.use {
                // The return inside the inline use blocks still runs their close steps. A null
                // readableDatabase makes the method return null.
                return it.readableDatabase?.use { sqLiteDatabase ->
                    val list = ArrayList<String>()
                    sqLiteDatabase.query(
                        "role_audio",
                        arrayOf(
                            "role_audio_info"
                        ),
                        "book_chapter=?",
                        arrayOf(key),
                        null,
                        null,
                        null
                    ).use { cursor ->
                        while (cursor != null && cursor.moveToNext()) {
                            val roleAudioInfo =
                                cursor.getString(cursor.getColumnIndex("role_audio_info"))
                            list.add(roleAudioInfo)
                        }
                    }
                    // Because book_chapter is unique, at most one row matches, and only the first
                    // is decoded.
                    return if (list.isNotEmpty()) {
                        Gson().fromJson(list.first(), ChapterRoleAudioInfo::class.java)
                    } else {
                        null
                    }
                }
            }
        } catch (ex: Exception) {
            Logger.i(TAG, "getChapterRoleAudio exception, msg is ${ex.message}")
            return null
        }
        return null
    }

    @Synchronized
    fun saveChapterRoleAudio(key: String, chapterRoleAudioInfo: ChapterRoleAudioInfo): Boolean {
        Logger.i(TAG, "saveChapterRoleAudio, key is $key")
        try {
            // An exception at any step is caught below, and the method then returns false.
            getDataBaseHelper()?.use {
                it.writableDatabase?.use { sqLiteDatabase ->
                    val values = ContentValues()
                    values.put("book_chapter", key)
                    values.put("role_audio_info", Gson().toJson(chapterRoleAudioInfo))
                    sqLiteDatabase.beginTransaction()
                    // With CONFLICT_REPLACE, saving the key twice leaves a single row holding the
                    // newer JSON. The call returns -1 only on failure, so any other row id counts
                    // as success.
                    val columnId = sqLiteDatabase.insertWithOnConflict(
                        "role_audio",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                    sqLiteDatabase.setTransactionSuccessful()
                    sqLiteDatabase.endTransaction()
                    return columnId != -1L
                }
            }
        } catch (ex: Exception) {
            Logger.i(TAG, "saveChapterRoleAudio exception, msg is ${ex.message}")
        }
        return false
    }
    private const val TAG = "ChapterRoleAudioDBHelper"
    /**
     * Implementing Closeable is what lets the helper be passed to use in the two public methods.
     */
    private class DataBaseHelper(path: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SDSQLiteOpenHelper(path, factory, version), Closeable {

        override fun close() {
            super.close()
        }

        override fun onCreate(db: SQLiteDatabase?) {
            db?.let { sqLiteDatabase ->
                sqLiteDatabase.execSQL(
                    buildCreateTableSql("role_audio")
                )
            }
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        }
    }
}
