package com.xx.reader.api.bean.role

import java.io.Serializable

/**
 *  段落评论数信息
 * @param paragraphOffset 段落偏移
 * @param count 评论数量
 * @param roleAppear 是否有角色出现
 */
data class ParaComment(
    var paragraphOffset: Int?=null,
    var count: Int?=null,
    var roleAppear: Boolean?=null
): Serializable
