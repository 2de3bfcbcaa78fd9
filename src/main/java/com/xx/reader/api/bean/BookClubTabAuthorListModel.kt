/*
 * Holds a serializable page of an author's club activity: a count, a hasMore flag for paging, a
 * home URL, the author's profile and a list of Dynamic entries. Each Dynamic pairs the author's
 * own item (AuthorDynamic) with the Source item it answers, and both hold a User and optional
 * Images. Every nested class implements Serializable, so the whole object graph can pass through
 * java.io serialization.
 */
package com.xx.reader.api.bean

import com.ixlefen.baseutil.YWStringUtils
import java.io.Serializable

class BookClubTabAuthorListModel : Serializable {

    var count = 0

    var hasMore = false

    var authorHomeUrl = ""

    var authorInfo: Author? = null

    var dynamicList: List<Dynamic>? = null

    class Author : Serializable {
        var authorId = ""
        var uguid = ""
        var authorName: String? = null
        var authorAvatar: String? = null
        var hasFollowed = false
        var authorHomeUrl: String? = null
        var author = false
    }

    class Dynamic : Serializable {
        companion object {
            /**
             * These reply-type values run from 0 to 2, while the AUTHOR_* values below run from 1
             * to 3, so a value such as 1 means a different thing in each set.
             */
            const val REPLY_TYPE_POST = 0
            const val REPLY_TYPE_COMMENT = 1
            const val REPLY_TYPE_REPLAY = 2

            const val AUTHOR_POST = 1
            const val AUTHOR_REPLY = 2
            const val AUTHOR_LIKE = 3
        }

        /**
         * 针对哪条评论回复的
         */
        var source: Source? = null

        /**
         * 作者的回复
         */
        var authorDynamic: AuthorDynamic? = null
        /**
         * Read against AUTHOR_POST, AUTHOR_REPLY and AUTHOR_LIKE; the default 0 matches none of
         * them, and because the type is nullable the field can also hold null.
         */
        var opType: Int? = 0 // 1=主题, 2=回复, 3=点赞
    }

    class AuthorDynamic : Serializable {
        var postId = ""
        var commentId = ""
        var replyId = ""
        var user: User? = null
        var postTitle: String? = null
        var support = false
        var spContentType = 0
        var authorReply = false
        var authorLike = false
        var authorName: String? = null
        var replyLevel = 0
        var updateTime:Long = 0
        var essence = false
        var commentCount = 0
        var likeCount = 0
        var createTime:Long = 0
        var ipInfo:String?=null
        var postType: String? = null
        var images: MutableList<Image>? = null
        var postContent = ""

        /**
         * Stores the content with line breaks replaced by spaces and returns it without XML tags.
         */
        fun postContent(): String {
            // The field itself is overwritten, so after a call it keeps the space-joined text with
            // its XML tags still in place; only the returned copy has the tags removed.
            postContent = YWStringUtils.replaceLineBreaksWithSpace(postContent)
            return YWStringUtils.replaceXmlTag(postContent)
        }

        var postTag: String? = null
        var postSubType: String? = null
    }

    class User : Serializable {
        var guid: String? = null
        var name: String? = null
        var avatar: String? = null
        var avatarDressUrl: String? = null
        var title: String? = null
        var userQurl: String? = null
        var author = false//true作者 false 非作者
        var bookReviewer = false //true 书荒审核官 false 不是
        var titleLevel = 0
    }

    /**
     * Carries the same fields as AuthorDynamic except authorName, with ipInfo non-null and
     * defaulting to empty, and offers no postContent() cleaning.
     */
    class Source : Serializable {
        var postId = ""
        var commentId = ""
        var replyId = ""
        var user: User? = null
        var postTitle: String? = null
        var support = false
        var spContentType = 0
        var authorReply = false
        var authorLike = false
        var replyLevel = 0
        var updateTime:Long = 0L
        var essence = false
        var commentCount = 0
        var likeCount = 0
        var createTime:Long = 0L
        var ipInfo = ""
        var postType: String? = null
        var images: MutableList<Image>? = null
        var postContent = ""
        var postTag: String? = null
        var postSubType: String? = null
    }

    class Image : Serializable {
        var imageUrl: String? = null
        var width = 0
        var height = 0
    }
}
