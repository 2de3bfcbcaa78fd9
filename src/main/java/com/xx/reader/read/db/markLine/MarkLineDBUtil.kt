/*
 * Keeps one mark-line database helper, built on first use at the remark path with version 1.
 */
package com.xx.reader.read.db.markLine

import com.xx.reader.read.db.DBConstants

object MarkLineDBUtil {
    private val dbHelper : MarkLineDatabaseHelper by lazy {
        MarkLineDatabaseHelper(DBConstants.remarkDbPath, null, 1)
    }



    interface ICursorListener {

    }

}
