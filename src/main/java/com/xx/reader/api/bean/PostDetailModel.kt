/*
 * Holds a post's detail data as plain mutable Serializable fields: one Post, a list of CommentInfo
 * entries that each pair a Comment with its Reply list, plus the User, Image and RoleInteract
 * types they share. Every nested type is also Serializable, which Java serialization of the outer
 * object needs, since it writes out each non-null field it reaches.
 */
package com.xx.reader.api.bean

import com.ixlefen.baseutil.YWStringUtils
import java.io.Serializable

class PostDetailModel : Serializable {
    var postInfo: Post? = null
    /**
     * Null and an empty list both mean no entries, so callers must null-check before iterating.
     */
    var commentDetailList: List<CommentInfo>? = null
    /**
     * Stays false unless set.
     */
    var hasNext: Boolean = false
    var bookName: String? = null
    var cbid: String? = null

    class Post : Serializable {
        var postId: String = ""
        var postType: String = ""
        var postTitle: String = ""
        var postTag: String = ""
        var postContent: String = ""
        var commentCount: Int = 0
        var authorName: String = ""
        var likeCount: Int = 0
        var support: Boolean = false
        var essence: Boolean = false
        var top: Boolean = false
        var images: List<Image>? = null
        var user: User? = null
        var typeName: String = ""
        var spContentType: Int = 0
        var ipInfo: String? = null
        var authorReply: Boolean = false
        var authorLike: Boolean = false
        /**
         * Both timestamps default to 0, so an unset value reads the same as an explicit 0.
         */
        var createTime: Long = 0
        var updateTime: Long = 0

        /**
         * Passes the raw postContent field through YWStringUtils.replaceXmlTag on every call and
         * returns the result; the field itself keeps the unprocessed text, so code wanting the
         * processed form must call this method rather than read the field.
         */
        fun postContent(): String {
            return YWStringUtils.replaceXmlTag(postContent)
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
        var imageUrl: String? = null
    }

    class CommentInfo : Serializable {
        var commentInfo: Comment? = null
        /**
         * Holds the replies belonging to the comment in commentInfo.
         */
        var replyInfoList: List<Reply>? = null
    }

    class Comment : Serializable {
        var commentId: String = ""
        var userInfo: User? = null
        var commentContent: String = ""
        var replyCount: Int = 0
        /**
         * Unlike Post.createTime this is nullable; it starts at 0, but null can still be assigned,
         * so readers must handle both.
         */
        var createTime: Long? = 0
        var support: Boolean = false
        var roleInteract: RoleInteract? = null
        var floor: Int = 0
        var ipInfo: String? = null
        var likeCount: Int = 0
        /**
         * Same rule as Post.postContent(): only this method applies replaceXmlTag, the
         * commentContent field stays raw.
         */
        fun commentContent(): String {
            return YWStringUtils.replaceXmlTag(commentContent)
        }
    }

    class Reply : Serializable {
        var commentId: String? = null
        var postId: String? = null
        var commentContent: String? = null
        var extend: String? = null
        var userInfo: User? = null
    }

    class RoleInteract : Serializable {
        var interactionDesc: String? = null
        /**
         * Each RoleName holds only a nullable qurl and nickName.
         */
        var roleNameList: List<RoleName>? = null
    }

    class RoleName : Serializable {
        var qurl: String? = null
        var nickName: String? = null
    }

}
