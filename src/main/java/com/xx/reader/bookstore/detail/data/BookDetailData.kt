/*
 * Holds the full detail record of one book as a Serializable bean, mostly nullable strings and
 * nested beans such as ChapInfo, DetailMsg and AuthorInfo.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class BookDetailData : Serializable {
    var intro: String? = null
    var title: String? = null
    var authorId: Long? = null
    var author: String? = null
    var publisher: String? = null
    var tags: List<Tag>? = null
    /**
     * Counters and flags such as finished, totalWords, isBoutique and free are non-null and start
     * at 0 or false, so a missing value cannot be told apart from a real zero.
     */
    var finished: Int = 0
    var totalWords: Long = 0
    var isBoutique: Boolean = false
    var chapinfo: ChapInfo? = null
    var cbid: String? = null
    var preCollect: Int = 0
    var firstChapter: FirstChapter? = null
    var drm: Int = 0
    var chaseUpdate: ChaseUpdate? = null
    var detailmsg: DetailMsg? = null
    var newUserText: String? = null
    var categoryShortName: String? = null
    var free: Int = 0
    /**
     * Nullable, unlike fansNum, so an absent role count stays null instead of reading as 0.
     */
    var roleCount: Int? = null
    /**
     * Kept as a String, as is readNum, while fansNum is an Int.
     */
    var favorNum: String? = null
    var authorInfo: AuthorInfo? = null
    var rankTags: List<RankTags>? = null
    var newUserInfo: NewUserInfo? = null
    var fansNum: Int = 0
    var honors: Honors? = null
    var expireTime: Long = 0
    var buttonText: String? = null
    var readNum: String? = null
    var checkLevel: Int = 0
    var bookFansRankUrl: String? = null
    var copyrightInfo: String? = null
    var expRec: ExpRec? = null
    var cpInfo: String? = null
    var roleList: List<Role>? = null
    var roleListUrl: String? = null
    var logoUrl: String? = null
    var adverInfoList: List<AdverInfoList>? = null
    var lastChapterDetailInfoList: List<LastChapDetailInfo>? = null
    var publishTime: String? = null
    var ticket: Int = 0
    var couponUseCountDesc: String? = null
    var ticketQurl: String? = null
    var authorRec: AuthorRec? = null
    var bookVipStatus: Int = 0
}
