/*
 * Data class for one book record with value-based equals, hashCode and copy. Only statParam is
 * mutable and defaults to null; bookid, updatetime, lastuploadtime, limitFreeEndTime and discount
 * cannot be null.
 */
package com.xx.reader.bookshelf.model

import com.google.gson.JsonObject
import com.xx.reader.common.IgnoreProguard

data class InternalBook(
    val bookid: Long,
    val title: String?,
    val author: String?,
    val free: Int?,
    val isfinished: Int?,
    val ccid: Long?,
    val offset: Int?,
    val maxchapter: Int?,
    val updatetime: Long,
    val sortTime: Long?,
    val chapterSeq: Int?,
    val lastuploadtime: Long,
    val lastcname: String?,
    val preCollect: Int?,
    val readingCount: String?,
    val limitFreeEndTime:Long,
    val discount:Int,
    val read: Boolean?,
    var statParam: JsonObject? = null
) : IgnoreProguard()
