/*
 * One interaction message in the message center. The top level holds the message id, type,
 * creation time, book and commenter. Nested holders carry the chapter, the reply and the comment.
 */
package com.xx.reader.main.usercenter.mymsg.entity

import com.xx.reader.base.Book
import com.xx.reader.base.User
import com.xx.reader.common.IgnoreProguard

/**
 * 消息中心的一条互动消息（回复、点赞）。type 1 帖子、3 帖子(圈子)、其他为段评
 */
class XXMsgCenterInteractResponse : IgnoreProguard() {
    var messageId: String? = null
    var type: Int = 0
    /**
     * This is the message's own time; the reply and the comment each carry a separate createTime.
     */
    var createTime: Long = 0L
    var bookInfo: Book? = null
    var chapterInfo: ChapterInfo? = null
    var commenter: User? = null
    var replyContent: ReplyInfo? = null
    var commentInfo: CommentInfo? = null

    class ChapterInfo : IgnoreProguard() {
        var ccid: Long = 0L
        var name: String? = null
        @JvmField
        var paragraphOffset: Int = 0
    }

    class ReplyInfo : IgnoreProguard() {
        @JvmField
        var replyId: String? = null
        @JvmField
        var replyContent: String? = null
        @JvmField
        var selfLike: Boolean = false
        @JvmField
        var createTime: Long = 0L
    }

    /**
     * Carries both its own ugcId and a rootUgcId, each nullable.
     */
    class CommentInfo : IgnoreProguard() {
        @JvmField
        var ugcId: String? = null
        @JvmField
        var rootUgcId: String? = null
        @JvmField
        var content: String? = null
        @JvmField
        var createTime: Long = 0L
    }
}
