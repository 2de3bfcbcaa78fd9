/*
 * Serializable chapter-end summary for a book: its id, comment count, recommendation input,
 * catalogue rebuild time, and two nested blocks for quick reward and ticket voting state. The
 * nested blocks stay null until assigned, unlike the scalar fields, which default to zero or empty
 * strings.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ChapterOverInfo : Serializable {
//    key    含义
//    env    读书页推荐位入参
//    indexFileRebuildTime    目录文件重建时间
//    cbid    书籍id
//    bookCommentsCount    书籍评论数
//    rewardRecord    用户是否快捷打赏信息
//    mTicketInfo    月票推荐票推荐位状态

    class TicketInfo : Serializable {
        var bookTicket: Int? = 0
        var isVote: Boolean? = false
        var userTicket: Int? = 0
    }

    class RewardRecord : Serializable {
        var canReward: Boolean? = false
        var rewardRecordDesc: String? = ""
        var rewardCount: Int? = 0
    }

    var cbid: Long? = 0
    var bookCommentsCount: Int? = 0
    var env: String? = ""
    var indexFileRebuildTime: String? = ""
    var rewardRecord: RewardRecord? = null
    var mTicketInfo: TicketInfo? = null
}
