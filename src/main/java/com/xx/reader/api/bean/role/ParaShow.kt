package com.xx.reader.api.bean.role

import java.io.Serializable

/**
 * 真人互动,评论内容
 * @param postContent 评论内容
 * @param cbid 书
 * @param ccid 章节
 * @param paraId 段落
 */
data class ParaShow(
    var postContent: String?=null,
    var cbid: Long?=null,
    var ccid: Long?=null,
    var paraId: String?=null,
    var user: User?=null
): Serializable
