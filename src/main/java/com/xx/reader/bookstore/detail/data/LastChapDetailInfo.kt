package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * @property chapterId 章节id
 * @property chapterTitle 章节名称
 * @property qurl 跳转链接
 */
class LastChapDetailInfo:Serializable {
    var chapterId: Long = 0
    var chapterTitle: String? = null
    /**
     * Defaults to 0, so an unset time reads as zero; both flags below default to false.
     */
    var chapterUpdateTime:Long = 0
    var chapterUpdateTimeStr:String? = null
    var qurl: String? = null
    var episode: Boolean = false
    var publish48hourChapter: Boolean = false
}
