/*
 * Holds a cloud reading position: book, chapter, type and offset.
 */
package com.xx.reader.read.bean

data class BookCloudProgressInfo(
    val bid:String?,
    val ccid:Long?,
    val type:Int?,
    val chapterName:String?,
    val offset:Long?
)
