/*
 * Unread state of the message center: the flag starts false and each count starts at 0.
 */
package com.xx.reader.main.usercenter.mymsg.entity

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

/**
 * 消息中心是否有新消息，以及通知、回复、点赞三类未读数
 */
class HasNewMsgResponse : IgnoreProguard() {
    /**
     * The json key is hasNew, while the property keeps its is prefix.
     */
    @SerializedName("hasNew")
    var isHasNew: Boolean = false
    var noticeCount: Int = 0
    var replyCount: Int = 0
    var likeCount: Int = 0
}
