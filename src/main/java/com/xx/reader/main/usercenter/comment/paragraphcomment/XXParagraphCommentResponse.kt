/*
 * One page of comment records. Until set, code is -1, isHasNext is false and the other fields are
 * null.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment

import com.xx.reader.common.IgnoreProguard
import com.xx.reader.main.usercenter.comment.entity.CommentBookBean

/**
 * 我的评论列表的一页：评论记录与是否还有下一页
 */
class XXParagraphCommentResponse : IgnoreProguard() {
    var code: Int = -1
    var msg: String? = null
    var data: Data? = null

    /**
     * Nested page payload; ugcRecordList stays null when the page has no list.
     */
    class Data : IgnoreProguard() {
        var ugcRecordList: List<CommentBookBean>? = null
        var isHasNext: Boolean = false
    }
}
