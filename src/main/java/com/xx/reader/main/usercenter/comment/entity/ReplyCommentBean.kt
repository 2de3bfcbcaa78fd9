/*
 * Holds one comment or reply record: its text, ids, creation time, counts, chapter and paragraph
 * position, and images. Every field is nullable and defaults to null, so any reader must handle
 * missing values. Both the image list and its elements may be null.
 */
package com.xx.reader.main.usercenter.comment.entity

import com.xx.reader.common.IgnoreProguard

class ReplyCommentBean : IgnoreProguard() {
    //标题
    var title: String? = null

    //内容
    var content: String? = null

    //章节名
    var chapterTitle: String? = null

    //ugcId
    var ugcId: String? = null

    //评论id
    var rootUgcId: String? = null

    //回复id
    var topReplyId: String? = null

    //创建时间
    var createTime: Long? = null

    //点赞数量
    var supportCount: Int? = null

    //回复数量
    var replyCount: Int? = null

    var ccid: Long? = null

    //偏移量
    var paragraphOffset: Long? = null

    //评论图片列表
    var image: List<Image?>? = null

    //原文前缀
    var prefixContent: String? = null


    var originContent: String? = null

    //评论类型
    var fromType: Int? = null

}
