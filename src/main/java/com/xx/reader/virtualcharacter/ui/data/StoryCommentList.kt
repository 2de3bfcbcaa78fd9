/*
 * One page of comments, with the overall comment count and a flag that tells whether another page
 * can be loaded.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class StoryCommentList : Serializable {
    /**
     * 评论列表
     */
    var commentList: List<StoryComment>? = null

    /**
     * 总评论数量
     */
    var total: Int = 0

    /**
     * 是否有下一页
     */
    var hasNext: Boolean = false

    /**
     * 涟漪ID
     */
    var resourceId: String? = null
}
