/*
 * Holds the summary of one book in a list, sharing Tag and DetailMsg with BookDetailData.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class BookItem : Serializable {
    var cbid: String? = null
    var title: String? = null
    var intro: String? = null
    var author: String? = null
    var publisher: String? = null
    var translator: String? = null
    var bookTagInfo: List<Tag>? = null
    var totalWords: Long = 0
    var free: Int = 0
    var finished: Int = 0
    var preCollect: Int = 0
    var detailmsg: DetailMsg? = null
    var drm: Int = 0
    /**
     * Non-null and starting at 0 here, whereas BookDetailData keeps authorId nullable.
     */
    var authorId: Long = 0
    var copyrightInfo: String? = null
    var publishTime: String? = null
    var cornerMark: String? = null
    var statisticMsg: String? = null
    var stat_params: Stat_params? = null
}
