/*
 * Keeps per-book timestamps in a SQLite file under Constant.baseDir to decide whether a TTS
 * multi-voice tip may be shown again. saveShowTTSMultiVoiceTip writes the current time for a bid
 * and replaces any earlier row. canShowTTSMultiVoiceTip reads that time back and allows the tip
 * when no row exists or more than 14 days have passed. Both methods are synchronized on this
 * object and create the helper lazily. Each call closes the helper and its database at the end
 * through use {}, and an account switch drops the helper so the next call builds a new one.
 */
package com.qq.reader.common.db.handle

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.tencent.rmonitor.common.logger.Logger
import com.xx.reader.appconfig.account.BaseAccountSwitch
import com.xx.reader.base.db.SDSQLiteOpenHelper
import com.xx.reader.common.Constant
import java.io.Closeable

object BookSimpleRecordDBHandler : BaseAccountSwitch() {
    private var dbHelper: DataBaseHelper? = null

    private fun createTableSql(table: String): String {
        // The unique constraint on bid is what makes the CONFLICT_REPLACE insert overwrite the
        // existing row for the same book. The time is stored as a number in a text column and is
        // read back as a string.
        return ("create table if not exists " + table
                + " (_id integer primary key autoincrement, last_modify text, bid text unique, record text);")
    }

    private fun getDataBaseHelper(): DataBaseHelper? {
        if (dbHelper == null) {
            val path = Constant.baseDir + "book_simple_record.db"
            Logger.i(TAG, "path is $path")
            dbHelper = DataBaseHelper(path, null, 1)
        }
        return dbHelper
    }

    override fun onAccountSwitch() {
        Logger.i(TAG, "BookSimpleRecordDBHandler doRelease")
        // Only the reference is dropped, so the next call creates a fresh helper for the current
        // account's directory.
        dbHelper = null
    }

    @Synchronized
    fun canShowTTSMultiVoiceTip(bid: String?): Boolean {
        Logger.i(TAG, "canShowTTSMultiVoiceTip invoke")
        if (bid.isNullOrEmpty() || bid.isBlank()) {
            return false
        }
        try {
            val lastTimeList = mutableListOf<String>()
            // Both the helper and the database it opens are closed when these blocks end, even
            // when a query throws.
            getDataBaseHelper()?.use { dataBaseHelper ->
                dataBaseHelper.readableDatabase?.use { db ->
                    db.query("tts_show_multi_voice_tip", null,
                        "bid=?",
                        arrayOf(bid), null, null, null)?.use { cursor ->
                        while (cursor.moveToNext()) {
                            val lastModifyColumn = cursor.getColumnIndex("last_modify")
                            val lastModifyValue = cursor.getString(lastModifyColumn)
                            lastTimeList.add(lastModifyValue)
                        }
                    }
                }
            }
            // No row means the tip was never recorded for this bid, so it may be shown.
            val lastTimeString = lastTimeList.firstOrNull() ?: return true
            if(lastTimeString.isNullOrEmpty() || lastTimeString.isBlank()) {
                return false
            }
            // A non-numeric value throws NumberFormatException, and the catch below turns that
            // into false.
            val lastTimeLong = lastTimeString.toLong()
            if(lastTimeLong <= 0) return false
            Logger.i(TAG, "canShowTTSMultiVoiceTip lastTime is $lastTimeLong")
            val curTime = System.currentTimeMillis()
            Logger.i(TAG, "canShowTTSMultiVoiceTip curTime is $curTime")
            // The divisor is 86,400,000 ms per day. A save made 15 days ago gives 1,296,000,000
            // ms, which is 15.0 and passes; exactly 14.0 days does not.
            val diff = (curTime - lastTimeLong) * 1.0f / (1 * 1000 * 60 * 60 * 24)
            return diff > 14.0f
        } catch (e: Exception) {
            Logger.i(TAG, "canShowTTSMultiVoiceTip exception, msg is ${e.message}")
            return false
        }
    }


    @Synchronized
    fun saveShowTTSMultiVoiceTip(bid: String?): Boolean {
        Logger.i(TAG, "saveShowTTSMultiVoiceTip invoke")
        if (bid.isNullOrEmpty() || bid.isBlank()) {
            return false
        }
        try {
            val dataBaseHelper = getDataBaseHelper() ?: return false
            dataBaseHelper.use {
                // This `return false` leaves the whole method from inside the inline use block, so
                // the helper is still closed.
                val db = dataBaseHelper.writableDatabase ?: return false
                db.use { dbHelper ->
                    val contentValues = ContentValues()
                    contentValues.put("bid", bid)
                    contentValues.put("last_modify", System.currentTimeMillis())
                    // The transaction wraps a single insert. Because setTransactionSuccessful runs
                    // before endTransaction, the row is committed.
                    dbHelper.beginTransaction()
                    val updateId = dbHelper.insertWithOnConflict(
                        "tts_show_multi_voice_tip",
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                    dbHelper.setTransactionSuccessful()
                    dbHelper.endTransaction()
                    // insertWithOnConflict returns -1 on failure and the row id otherwise.
                    return updateId != -1L
                }
            }
        } catch (e: Exception) {
            Logger.i(TAG, "saveShowTTSMultiVoiceTip exception, msg is ${e.message}")
            return false
        }
    }

    private class DataBaseHelper(path: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SDSQLiteOpenHelper(path, factory, version), Closeable {

        /**
         * Delegates to the helper's own close, which lets use {} close it as a Closeable.
         */
        override fun close() {
            super.close()
        }

        override fun onCreate(db: SQLiteDatabase?) {
            // Runs only when the database file is new. It creates the one table both public
            // methods use.
            db?.execSQL(createTableSql("tts_show_multi_voice_tip"))
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
    }

    private const val TAG: String = "BookSimpleRecordDBHandler"
}
