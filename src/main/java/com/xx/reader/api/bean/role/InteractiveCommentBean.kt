package com.xx.reader.api.bean.role

import java.io.Serializable

/**
 * 互动评论
 */
data class InteractiveCommentBean(
    var paraShow: ParaShow? = null, //真人互动信息
    var paraList: List<ParaComment>? = null //每段互动信息
) : Serializable
