/*
 * Holds one top-level book comment from the detail response: text content, counters, flags and
 * author. Every field is nullable, so absent keys stay null.
 */
package com.xx.reader.bookcomment.detail.bean

import com.xx.reader.common.IgnoreProguard

class BookComment : IgnoreProguard() {
    var bookName: String? = null
    var cbid: Long? = null
    var commentContent: CommentContent? = null
    var commentId: String? = null
    var createTime: Long? = null
    var essence: Boolean? = null
    var host: Boolean? = null
    var likeCount: Int? = null
    var replyCount: Int? = null
    var selfLike: Boolean? = null
    var updateTime: Long? = null
    var user: BookCommentDetailUser? = null
}
