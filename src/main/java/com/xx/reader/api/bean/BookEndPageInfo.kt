/*
 * Serializable data for the reader's book-end page: a title, a list of books, a comment count kept
 * as a string, an optional ad entry, and the user's double-new flag and remaining benefit.
 */
package com.xx.reader.api.bean

import java.io.Serializable

/**
 * 阅读页书末页面信息
 */
class BookEndPageInfo : Serializable {

    var pageTitle: String? = null

    var bookList: List<BookItem>? = null

    var bookCommentsCount: String? = null

    var adverInfo: AdverInfo? = null

    /**
     * 判断用户是否为双新
     */
    var doubleNew: String? = null

    /**
     * 双新付费权益剩余
     */
    var doubleNewBenefitRemain: Long? = null

    /**
     * The nested classes are Serializable too, so Java serialization of the outer object does not
     * fail on them.
     */
    class AdverInfo : Serializable {

        /**
         * Defaults are mixed: some fields start as 0 or an empty string, others as null.
         */
        var id: Long? = 0

        var title: String? = null

        var adverImageUrl: String? = null

        var activityUrl: String? = null

        var type: String? = ""
    }

    class BookItem : Serializable {
        /**
         * 埋点字段
         */
        var stat_params: StatParams? = null

        var cbid: String? = ""

        var title: String? = ""

        var author: String? = ""

        var authorId: Long? = 0

        var finished: Int? = 0

        var free: Int? = 0
    }

}
