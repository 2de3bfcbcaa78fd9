/*
 * Serializable record of one comment in a threaded discussion, linked to its root and parent
 * comments by id.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

/**
 * Counts default to 0 and flags to false, so a field missing from the data reads as zero or not
 * set rather than null.
 */
class StoryComment : Serializable {
    /**
     * 一级评论id
     */
    var rootUgcId: String? = null

    /**
     * 回复内容（即评论内容）
     */
    var content: String? = null

    /**
     * 评论创建时间
     */
    var createTime: Long = 0

    /**
     * 审核状态
     */
    var auditStatus: Int = 0

    /**
     * 评论用户信息
     */
    var user: StoryUser? = null

    /**
     * 点赞数量
     */
    var likeCount: Int = 0

    /**
     * 回复数量
     */
    var replyCount: Int = 0

    /**
     * 评论id
     */
    var ugcId: String? = null

    /**
     * 父评论Id
     */
    var parentUgcId: String? = null

    /**
     * 是否自己点赞
     */
    var selfLike: Boolean = false

    /**
     * 是否主帖
     */
    var host: Boolean = false

    /**
     * 评论者IP属地
     */
    var ipInfo: String? = null
}
