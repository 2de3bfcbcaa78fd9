/*
 * The outer class only groups the nested beans of the comment list reply and has no fields of its
 * own. RootBean wraps Data, which carries one BookInfo and a list of BookComment; each comment
 * points to its User and to a CommentContent with ImageContentList images. Every field, counts and
 * flags included, is nullable and starts as null, so readers must null-check even code and total.
 */
package com.xx.reader.bookcomment.list.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 书评列表接口的数据结构：书籍信息与书评列表
 */
class BookCommentListBean : IgnoreProguard() {

    /**
     * Unlike BookCommentDetailResponse, code here is nullable and starts as null rather than -1.
     */
    class RootBean : IgnoreProguard() {
        var code: Int? = null
        var msg: String? = null
        var data: Data? = null
    }

    class Data : IgnoreProguard() {
        var bookInfo: BookInfo? = null
        var bookCommentList: List<BookComment>? = null
        /** 书评总数 */
        var total: Int? = null
        var fansNum: Int? = null // 书友数量
        var bookFansRankUrl: String? = null // 书友榜入口
    }

    /**
     * status 1 为完结，其他为连载
     */
    class BookInfo : IgnoreProguard() {
        var cbid: Long? = null
        var name: String? = null
        var authorName: String? = null
        var status: Int? = null
        var commentCount: Int? = null
    }

    class BookComment : IgnoreProguard() {
        var cbid: Long? = null
        var commentId: String? = null
        var user: User? = null
        var commentContent: CommentContent? = null
        var createTime: Long? = null
        var replyCount: Int? = null
        var likeCount: Int? = null
        var selfLike: Boolean? = null
        var essence: Boolean? = null
    }

    /**
     * Distinct from the detail package's CommentContent: images here are a read-only List with
     * nullable sizes.
     */
    class CommentContent : IgnoreProguard() {
        var title: String? = null
        var text: String? = null
        var imageContentList: List<ImageContentList>? = null
    }

    class ImageContentList : IgnoreProguard() {
        var url: String? = null
        var width: Int? = null
        var height: Int? = null
    }

    /**
     * 书评作者；title/titleLevel 为粉丝头衔及其等级
     */
    class User : IgnoreProguard() {
        var uid: String? = null
        var name: String? = null
        var avatar: String? = null
        var author: Boolean? = null
        var bookReviewer: Boolean? = null
        var title: String? = null
        var titleLevel: Int? = null
        var ipInfo: String? = null
        /** 作者跳转链接 */
        var authorQurl: String? = null
    }
}
