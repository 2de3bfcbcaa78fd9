/*
 * Serializable data for an image comment: book and chapter ids, the image, book info and chapter
 * name.
 */
package com.xx.reader.read.bean

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import java.io.Serializable

data class ImageCommentBean(
    val cbid: String,
    val ccid: Long,
    val mediaTextImageBean: MediaTextImageBean,
    val bookInfo: BookInfo?,
    val chapterName: String
): Serializable
