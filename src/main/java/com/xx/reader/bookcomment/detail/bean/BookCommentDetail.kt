/*
 * Groups a comment with its head reply and reply list for loadCommentDetail.
 */
package com.xx.reader.bookcomment.detail.bean

import com.xx.reader.common.IgnoreProguard

class BookCommentDetail : IgnoreProguard() {
    var bookComment: BookComment? = null
    var headReply: ReplyToComment? = null
    var headReplyList: List<ReplyToComment>? = null
}
