/*
 * Holds one chapter's paragraph comments as plain, mutable, Serializable beans with no logic of
 * their own. The outer model carries chapterId, total and commentList. Each ParaCommentModel
 * carries its author as a User, optional replies and images, and a RoleInteract that lists
 * RoleName entries. Nothing here computes totals or checks consistency, so total is stored apart
 * from the list's size.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ParaCommentListModel : Serializable {
    var chapterId: Long = 0L
    var total: Int = 0
    /**
     * Defaults to null, not an empty list, so callers must treat a missing list apart from an
     * empty one.
     */
    var commentList: MutableList<ParaCommentModel>? = null

    class ParaCommentModel : Serializable {
        var ccid: Long = 0L
        var ugcId: String = ""
        var supportCount: Int = 0
        var isSupport: Boolean = false
        var content: String = ""
        var cbid: Long = 0L
        var createTime: Long = 0L
        /**
         * Unlike the other numeric fields, this is nullable and defaults to null rather than zero.
         */
        var floor: Int? = null
        var ugcStatus: Int = 0
        var user: User? = null
        /**
         * Stored separately from replyList and never derived from its size.
         */
        var replyCount: Int = 0
        var replyList: MutableList<ParaCommentReply>? = null
        var isHigh: Boolean = false
        var quoteMsg: String = ""
        var paragraphOffset: Int = 0
        var images: MutableList<ParaCommentImage>? = null
        var roleInteract: RoleInteract? = null
    }

    class User : Serializable {
        var author: Boolean = false
        var guid: Long = 0L
        var uguid: Long = 0L
        var userQurl: String? = null
        var authorQurl: String? = null
        var name: String? = null
        var icon: String? = null
        var titleLevel: Int = 0
        var title: String? = null
        var roleFlag: Boolean = false
        var bookReviewer: Boolean = false
        var avatarDressUrl: String? = null
        /**
         * Defaults to a fixed non-empty label rather than null or an empty string.
         */
        var ipInfo: String = "未知"
    }

    class RoleInteract: Serializable {
        var roleNameList: List<RoleName>? = null
        var interactionDesc: String? = null
    }

    class RoleName : Serializable {
        var nickName: String? = null
        var qurl: String? = null
    }
}
