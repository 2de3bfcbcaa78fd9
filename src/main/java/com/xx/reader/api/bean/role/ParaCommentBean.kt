package com.xx.reader.api.bean.role

/**
 * 书籍互动-段落评论数量信息
 * @param cbid 书
 * @param ccid 章节id
 * @param paraList 段落评论数量
 */
data class ParaCommentBean(
    var cbid: Long?=null,
    var ccid: Long?=null,
    var paraList: List<ParaComment>?=null
)
