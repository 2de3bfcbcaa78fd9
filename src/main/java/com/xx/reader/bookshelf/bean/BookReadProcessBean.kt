/*
 * Holds a read-progress response: code and msg status fields, plus a Data payload with book id,
 * resource type, chapter id and name, and offset.
 */
package com.xx.reader.bookshelf.bean

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

class BookReadProcessBean(
    val code: Int = -1,
    val msg: String = "",
    @SerializedName("data")
    val data: Data = Data.getEmpty(),
):IgnoreProguard() {
    data class Data(
        val bookid: String? = null,
        val restype: Int? = -1,
        val ccid: Long? = null,
        val chapterName: String? = null,
        val offset: Long? = null,
    ): IgnoreProguard() {
        companion object {
            /**
             * One shared default payload; every field of Data is a val, so all beans built without
             * data can share it.
             */
            private val empty: Data = Data()
            fun getEmpty() = empty
        }
    }
}
