/*
 * Serializable holders for a book detail page's club section: Data wraps a post list with post and
 * interaction counts, and each BookPostBean can carry a User and image entries. Almost every field
 * is nullable and has no non-null default, so readers must handle null.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookDetailClubBean : Serializable {

    /**
     * Has no fields and, unlike the other nested classes, does not implement Serializable.
     */
    class RootBean {
    }

    class Data : Serializable {
        var postList: List<BookPostBean>? = null
        /**
         * Nullable but starts at 0, so it is null only when explicitly set to null.
         */
        var postCount: Int? = 0
        var interactionCount: Int? = 0
    }

    class BookPostBean : Serializable {

        var postTitle: String? = null

        var postId: String? = null

        var postContent: String? = null

        var postType: String? = null

        var postTag: String? = null

        var createTime: Long? = null

        var updateTime: Long? = null

        var likeCount: Int? = null

        var commentCount: Int? = null

        var authorLike: Boolean? = null

        var selfLike: Boolean? = null

        var authorName: String? = null

        var authorReply: Boolean? = null

        var ipInfo: String? = null

        var user: User? = null
        /**
         * Unlike the other flags here it is non-null and defaults to false.
         */
        var isEssence: Boolean = false
        var images: List<ImageContentList>? = null
    }

    class User : Serializable {

        var author: Boolean? = null

        var authorQurl: String? = null

        var avatar: String? = null

        var name: String? = null

        var title: String? = null

        /**
         * Held as a Long, while BookClubTabListModel.User keeps guid as a String.
         */
        var guid: Long? = null

        var titleLevel: Int? = null

        var bookReviewer: Boolean? = null
    }

    class ImageContentList : Serializable {
        var imgurl: String? = null
        var width: Int? = null
        var height: Int? = null
    }
}
