/*
 * Models one reply to a comment; subReplyList nests further ReplyToComment items, so replies can
 * form a tree.
 */
package com.xx.reader.bookcomment.detail.bean

import com.xx.reader.common.IgnoreProguard

class ReplyToComment : IgnoreProguard() {
    var bookName: String? = null
    var cbid: Long? = null
    var commentId: String? = null
    var createTime: Long? = null
    var floor: Int? = null
    var host: Boolean? = null
    /**
     * likeCount and replyCount are Long here, but Int in BookComment.
     */
    var likeCount: Long? = null
    var replyContent: String? = null
    var replyCount: Long? = null
    var replyId: String? = null
    var selfLike: Boolean? = null
    var subReplyList: List<ReplyToComment>? = null
    var user: BookCommentDetailUser? = null

    var extend:String?=null

}
