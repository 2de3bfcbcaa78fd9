/*
 * Holds one comment plus a list of its replies as mutable Serializable fields, with its own User
 * and Image nested types rather than those in PostDetailModel; User carries the same fields, Image
 * does not. hasNext stays false unless set.
 */
package com.xx.reader.api.bean

import com.ixlefen.baseutil.YWStringUtils
import java.io.Serializable

class PostReplyDetailModel : Serializable {
    var commentInfo: CommentInfo? = null
    var replyInfoList: List<Reply>? = null
    var hasNext: Boolean = false

    class CommentInfo : Serializable {
        var commentId: String = ""
        var postId: String = ""
        var userInfo: User? = null
        var commentContent: String = ""
        var replyCount: Int = 0
        var support: Boolean = false
        var likeCount: Int = 0
        var floor: Int = 0
        var replyId: String = ""
        var postTag: String = ""
        var ipInfo: String = ""
        var host: Boolean = false
        var authorReply: Boolean = false
        var authorLike: Boolean = false
        var createTime: Long = 0
        /**
         * Returns commentContent run through YWStringUtils.replaceXmlTag; the field keeps the raw
         * text.
         */
        fun commentContent(): String {
            return YWStringUtils.replaceXmlTag(commentContent)
        }
    }

    class User : Serializable {
        var guid: String? = null
        var name: String? = null
        var avatar: String? = null
        var avatarDressUrl: String? = null
        var userQurl: String? = null
        var author: Boolean = false
        var title: String? = null
        var titleLevel: Int = 0
        var bookReviewer: Boolean = false
    }

    class Image : Serializable {
        var width: Int = 0
        var height: Int = 0
        /**
         * The URL field is named imgurl, not imageUrl as in PostDetailModel.Image, so the two
         * Image types cannot be swapped.
         */
        var imgurl: String? = null
    }

    class Reply : Serializable {
        var commentId: String? = null
        var replyId: String = ""
        var userInfo: User? = null
        /**
         * May be null when a reply has no images.
         */
        var imageList: List<Image>? = null
        var commentContent: String = ""
        var extend: String? = null
        var support: Boolean = false
        var likeCount: Int = 0
        var floor: Int = 0
        var replyCount: Int = 0
        var authorReply: Boolean = false
        var authorLike: Boolean = false
        var host: Boolean = false
        /**
         * Nullable, unlike CommentInfo.createTime, though it starts at 0.
         */
        var createTime: Long? = 0
        var ipInfo: String = ""
        /**
         * Applies replaceXmlTag on each call, leaving the stored commentContent untouched.
         */
        fun commentContent(): String {
            return YWStringUtils.replaceXmlTag(commentContent)
        }
    }

}
