/*
 * Immutable serializable record pairing an image item with its book and chapter ids, chapter name
 * and optional book info.
 */
package com.xx.reader.read.ui

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.medialine.MediaTextImageBean

import java.io.Serializable

data class ImageCommentBean(
    val cbid: String,
    val ccid: Long,
    val mediaTextImageBean: MediaTextImageBean,
    val bookInfo: BookInfo?,
    val chapterName: String,
) : Serializable
