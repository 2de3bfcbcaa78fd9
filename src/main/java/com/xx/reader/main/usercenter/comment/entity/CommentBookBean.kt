/*
 * Holds per-book comment summary fields. Every field is nullable and starts as null.
 */
package com.xx.reader.main.usercenter.comment.entity

import com.xx.reader.common.IgnoreProguard

class CommentBookBean : IgnoreProguard() {
    //书籍cbid
    var cbid: Long? = null

    //书名
    var bookName: String? = null

    //书评数量
    var topicCount: Int? = null

    //书评回复数量
    var replyCount: Int? = null

    //书评类型
    var type: Int? = null

    //书评审核状态
    var auditStatus: Boolean? = null
}
