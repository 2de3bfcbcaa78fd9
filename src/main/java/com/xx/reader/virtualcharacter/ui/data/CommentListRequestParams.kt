/*
 * Holds the parameters of a comment-list request, paged either by page number or by an anchor
 * comment; every nested type is Serializable too, so the whole object can be serialized.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class CommentListRequestParams : Serializable {
    companion object {
        val SORT_LATEST = 1 //最新
        val SORT_HOTTEST = 5 //最热

        val UGC_TYPE_STORY = 214
    }

    var resourceId: String? = null
    var ugcType: Int = 0
    var sortType: Int = 0
    var commentList: List<StoryComment>? = null
    var pageParam: PageParam? = null
    var anchoringParam: AnchoringParam? = null

    /**
     * Page size falls back to 10 when not given.
     */
    data class PageParam(val page: Int, val pageSize: Int = 10) : Serializable
    data class AnchoringParam(val anchoringId: String, val createTime: String,
                              val anchoringType: Int, val anchoringSize: Int,
                              val inclusive: Boolean) : Serializable
}
