/*
 * Holds one chapter's author-words record: chapter id, buffer and character start and end
 * positions, the text and an optional paragraph comment model; copyFrom refreshes the positional
 * and text fields in place.
 */
package com.xx.reader.read.internal.fileparse.authorwords

import com.xx.reader.api.bean.ParaCommentListModel

/**
 * @description :作者说的数据类
 */
data class AuthorWordsSrc(
    var chapterId: Long,//章节Id
    var buffStart: Long,
    var buffEnd: Long,
    var charStart: Long,
    var charEnd: Long,
    var content: String?,
    var comment: ParaCommentListModel? = null
) {
    /**
     * 复制除评论以外的全部字段
     */
    fun copyFrom(authorWordsSrc: AuthorWordsSrc) {
        chapterId = authorWordsSrc.chapterId
        buffStart = authorWordsSrc.buffStart
        buffEnd = authorWordsSrc.buffEnd
        charStart = authorWordsSrc.charStart
        charEnd = authorWordsSrc.charEnd
        content = authorWordsSrc.content
    }
}
