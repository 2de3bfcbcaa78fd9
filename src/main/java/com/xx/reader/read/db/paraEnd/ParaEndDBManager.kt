/*
 * Saves, reads and deletes per-paragraph comment summaries in para_end_table, keyed by cbid, ccid
 * and paragraphOffset. Each public method is synchronized on the instance, opens the writable
 * database from the lazily built helper, runs its statements and closes the helper in finally, so
 * no connection stays open between calls. Errors are logged and swallowed; only queryList signals
 * one, by returning null.
 */
package com.xx.reader.read.db.paraEnd

import android.database.Cursor
import com.qq.reader.component.logger.Logger
import com.qq.reader.component.offlinewebview.db.SDSQLiteOpenHelper
import com.xx.reader.api.bean.ParaCommentSummaryModel
import com.xx.reader.read.db.DBConstants

class ParaEndDBManager
{


    private val dbHelper : SDSQLiteOpenHelper by lazy {
        ParaEndDBHelper(DBConstants.paraEndDbPath, null, 1)
    }


    private fun closeHelper(){
        try {
            dbHelper.close()
        }catch (e:Exception){
            Logger.i("ParaEndDBManager", "Close SDSQLiteOpenHelper fail!!! message:${e.message}" , true)
        }

    }


    // Reads columns by index, so the order must match queryList's projection: offset, count,
    // roleAppear, drawnSoVisible. Stored 1/0 flags become booleans through > 0, and a cursor with
    // no rows gives an empty list.
    private fun parseCursor(cursor: Cursor):List<ParaCommentSummaryModel>{
        val list = mutableListOf<ParaCommentSummaryModel>()
        if(cursor.count > 0){
            while (cursor.moveToNext()){
                val offset = cursor.getInt(0)
                val count = cursor.getInt(1)
                val role = cursor.getInt(2) > 0
                val drawn = cursor.getInt(3) > 0
                list.add(ParaCommentSummaryModel(offset,count,role,drawn))
            }
        }
        return list
    }

    // With offset null, every row for that cbid and ccid is removed; with offset 12, only the row
    // whose paragraphOffset is 12.
    @Synchronized
    fun delete(cbid:String,ccid:String,offset: Int? = null){
        try {
            val db = dbHelper.getWritableDatabase()
            var deleteWhere = "cbid = ? and ccid = ?"
            offset?.let {
                deleteWhere += " and paragraphOffset = $offset"
            }
            db.delete("para_end_table",deleteWhere,arrayOf(cbid, ccid))
        }catch (e:Exception){
            Logger.i("ParaEndDBManager", "ParaEnd -> delete Fail!!! cbid:$cbid ccid:$ccid", true)
        }finally {
            closeHelper()
        }
    }

    @Synchronized
    fun insertList(cbid:String,ccid:String,list:List<ParaCommentSummaryModel>?){
        list ?: return
        try {
            val db = dbHelper.getWritableDatabase()
            list.forEach {
                val role = if(it.roleAppear) 1 else 0
                val draw = if(it.drawnSoVisible) 1 else 0
                // insert or replace overwrites any row with the same cbid, ccid and
                // paragraphOffset. Rows are written one statement at a time with no transaction,
                // so rows written before an exception stay written.
                val sql = "insert or replace into para_end_table values(?, ?," +
                        "${it.paragraphOffset}, ${it.count}, $role, $draw)"
                db.execSQL(sql, arrayOf<Any>(cbid, ccid))
            }
        }catch (e:Exception){
            Logger.i("ParaEndDBManager", "ParaEnd -> insertList Fail!!! cbid:$cbid ccid:$ccid list:$list", true)
        }finally {
            closeHelper()
        }
    }

    @Synchronized
    fun queryList(cbid:String,ccid:String):List<ParaCommentSummaryModel>?{
        var cursor : Cursor?= null
        var list: List<ParaCommentSummaryModel>? = null
        try {
            val db = dbHelper.getWritableDatabase()
            cursor = db.query("para_end_table", arrayOf("paragraphOffset",
                "count","roleAppear","drawnSoVisible"),
                "cbid = ? and ccid = ?",arrayOf(cbid, ccid),null,null,null)
            // The result is an empty list when nothing matches and null only when the query
            // throws.
            list = parseCursor(cursor!!)
        }catch (e:Exception){
            Logger.i("ParaEndDBManager", "ParaEnd -> query Fail!!! cbid:$cbid ccid:$ccid", true)
        }finally {
            closeHelper()
            cursor?.close()
        }
        return list
    }

    companion object
}
