/*
 * Stores the media items of one cbid in SQLite, grouped by ccid, with each row holding the item's
 * type and its Gson JSON in "extra". The helper is created lazily in a per-cbid directory. Every
 * public method is @Synchronized on the instance, opens the writable database and closes the
 * helper in finally, so calls on one manager run one at a time and each call reopens the database.
 * Errors are logged, not thrown, and only saveList lets a failure to open the database reach its
 * caller. queryAll rebuilds beans only for types that getMediaClass knows.
 */
package com.qq.reader.content.media

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.read.db.DBConstants

class MediaTextDBManager(cbid: String) {
    val cbid: String
    /**
     * Lazy, so the database directory and helper are created only at the first database call.
     */
    private val dbHelperLazy: Lazy<SDSQLiteOpenHelper>
    private val dbHelper: SDSQLiteOpenHelper
        get() = dbHelperLazy.value

    init {
        this.cbid = cbid
        // For cbid "123" this is DBConstants.dbDirectory + "media/123/", and the helper then adds
        // "mediaText.db".
        dbHelperLazy = lazy { MediaTextDBHelper("""${DBConstants.dbDirectory}media/$cbid/""") }
    }

    private fun closeHelper() {
        try {
            dbHelper.close()
        } catch (e: Exception) {
            Logger.w("MediaTextDBManager", "Close SDSQLiteOpenHelper fail!!! message:" + e.message, true)
        }
    }

    /**
     * Only type 1 maps to a class; for any other type queryAll skips the row.
     */
    private fun getMediaClass(type: Int): Class<out MediaTextBaseBean>? {
        when (type) {
            1 -> return MediaTextImageBean::class.java
        }
        return null
    }

    @Synchronized
    fun deleteCcid(ccid: Long) {
        try {
            val db = dbHelper.getWritableDatabase()
            db.delete("media_text_table", "cbid = ? and ccid = ?", arrayOf(cbid, ccid.toString()))
        } catch (e: Exception) {
            Logger.w("MediaTextDBManager", "update Fail!!! cbid:$cbid ccid:$ccid, e = $e", true)
        } finally {
            closeHelper()
        }
    }

    @Synchronized
    fun deleteCcids(ccids: List<Long>) {
        var db: SQLiteDatabase? = null
        try {
            db = dbHelper.getWritableDatabase()
            db.beginTransaction()
            for (ccid in ccids) {
                db.delete("media_text_table", "cbid = ? and ccid = ?", arrayOf(cbid, ccid.toString()))
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.w("MediaTextDBManager", "delete Fail!!! cbid:$cbid ccids:$ccids, e = $e", true)
        } finally {
            // db stays null when getWritableDatabase threw, and in that case there is no
            // transaction to end.
            if (db != null) {
                try {
                    db.endTransaction()
                } catch (e: Exception) {
                    Logger.w("MediaTextDBManager", "delete endTransaction $e")
                }
            }
            closeHelper()
        }
    }

    @Synchronized
    fun saveList(ccid: Long, list: List<MediaTextBaseBean>?) {
        if (list == null || list.isEmpty()) {
            return
        }
        val db = dbHelper.getWritableDatabase()
        db.beginTransaction()
        try {
            db.delete("media_text_table", "cbid= ? and ccid= ?", arrayOf(cbid, ccid.toString()))
            val gson = Gson()
            for (item in list) {
                // A failing item is logged and skipped while the other items still commit.
                try {
                    val cv = ContentValues()
                    cv.put("id", item.id)
                    cv.put("cbid", cbid)
                    cv.put("ccid", ccid)
                    cv.put("type", item.type)
                    cv.put("extra", gson.toJson(item))
                    // Items sharing an id collide on the primary key, so the last one in the list
                    // is the one kept.
                    db.replace("media_text_table", null, cv)
                } catch (e: Exception) {
                    Logger.w("MediaTextDBManager", "insertList $e")
                }
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.w("MediaTextDBManager", "insertList Fail!!! cbid:$cbid ccid:$ccid list:$list , e = $e", true)
        } finally {
            try {
                // Commits only if setTransactionSuccessful ran; otherwise the delete is rolled
                // back and the old rows survive.
                db.endTransaction()
            } catch (e: Exception) {
                Logger.w("MediaTextDBManager", "setTransactionSuccessful $e")
            }
            closeHelper()
        }
    }

    @Synchronized
    fun queryAll(): Map<Long, MutableList<MediaTextBaseBean>> {
        val map = linkedMapOf<Long, MutableList<MediaTextBaseBean>>()
        var cursor: Cursor? = null
        try {
            // The column order here fixes the cursor indexes read below: type is 0, ccid is 1 and
            // extra is 2.
            cursor = dbHelper.getWritableDatabase().query(
                "media_text_table",
                arrayOf("type", "ccid", "extra"),
                "cbid = ?",
                arrayOf(cbid),
                null,
                null,
                null
            )
            if (cursor.count > 0) {
                val gson = Gson()
                // The linked map keeps chapters in the order their first row arrives; there is no
                // ORDER BY.
                while (cursor.moveToNext()) {
                    val type = cursor.getInt(0)
                    val ccid = cursor.getLong(1)
                    val extra = cursor.getString(2)
                    val clazz = getMediaClass(type) ?: continue
                    try {
                        // Gson returns null for a null extra, and such rows are dropped; a parse
                        // error skips only that row.
                        val item = gson.fromJson(extra, clazz)
                        if (item != null) {
                            var list = map[ccid]
                            if (list == null) {
                                list = arrayListOf()
                                map[ccid] = list
                            }
                            list.add(item)
                        }
                    } catch (e: Exception) {
                        Logger.w("MediaTextDBManager", "queryAll ccid $ccid , $e")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.w("MediaTextDBManager", "queryAll Fail!!! cbid:$cbid", true)
        } finally {
            cursor?.close()
            closeHelper()
        }
        return map
    }

    @Synchronized
    fun saveItem(ccid: Long, mediaItem: MediaTextBaseBean) {
        try {
            val db = dbHelper.getWritableDatabase()
            val cv = ContentValues()
            cv.put("id", mediaItem.id)
            cv.put("cbid", cbid)
            cv.put("ccid", ccid)
            cv.put("type", mediaItem.type)
            val gson = Gson()
            cv.put("extra", gson.toJson(mediaItem))
            db.replace("media_text_table", null, cv)
        } catch (e: Exception) {
            Logger.w("MediaTextDBManager", "update Fail!!! cbid:$cbid ccid:$ccid list:$mediaItem , e = $e", true)
        } finally {
            closeHelper()
        }
    }

    companion object
}
