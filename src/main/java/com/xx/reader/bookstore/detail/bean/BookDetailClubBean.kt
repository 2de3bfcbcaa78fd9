/*
 * Holds the book circle posts shown on the book detail page: RootBean wraps code, msg and Data,
 * Data holds the post count and the BookPostBean list, and each post links to a User and
 * ImageContentList entries. The outer class has no fields and only groups these types, each of
 * which is Serializable so the whole tree can be passed by Java serialization.
 */
package com.xx.reader.bookstore.detail.bean

import com.ixlefen.baseutil.YWStringUtils
import java.io.Serializable

/**
 * 搜书详情页书圈post页实体
 */
class BookDetailClubBean : Serializable{

    class RootBean : Serializable{
        var code: Int? = null
        var msg: String? = null
        var data: Data? = null
    }

    class Data : Serializable{
        var postCount: String? = null
        var cbid: String? = null
        var postList: MutableList<BookPostBean>? = null
    }

    class BookPostBean : Serializable {
        var authorLike: Boolean? = null
        var authorName: String? = null
        var authorReply: Boolean? = null
        var commentCount: Int? = null
        var createTime: Long? = null
        var postTag: String? = null
        var postTitle: String? = null
        var support: Boolean? = null
        /**
         * Unlike the other post flags this one is non-null and starts false, so an unset value
         * reads as false rather than null.
         */
        var essence: Boolean = false
        var postId: String? = null
        var spContentType: Int? = null
        var postContent: String? = null
        var postType: String? = null
        var likeCount: Int? = null
        var ipInfo: String? = null
        var images: MutableList<ImageContentList>? = null
        var updateTime: Long? = null
        var user : User? = null

        /**
         * Writes the line-break-replaced text back into the postContent field before stripping
         * tags, so each call changes the stored field, while the tag-stripped result is only
         * returned and not stored.
         */
        fun postContent(): String {
            //换行替换成空格
            postContent = YWStringUtils.replaceLineBreaksWithSpace(postContent)

            return YWStringUtils.replaceXmlTag(postContent)
        }
    }

    class User : Serializable {
        var authorHomeUrl: String? = null
        var guid: Long? = null
        var name: String? = null
        var bookReviewer: Boolean? = null
        var titleLevel: Int? = null
        var title: String? = null
        var author: Boolean? = null
        var avatar: String? = null
        var userQurl: String? = null
    }

    class ImageContentList : Serializable {
        var height: Int? = null
        var width: Int? = null
        var imageUrl: String? = null
    }

}
