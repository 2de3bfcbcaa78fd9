package com.xx.reader.api.bean.role

import java.io.Serializable

/**
 * 有声角色接话
 */
data class RoleAudioBean(
    val id: Long?, // id
    val paraIndex: Int?, // 段落号
    val iconUrl: String?, // 角色头像
    val nickname: String?, // 角色名称用户昵称
    val ugcId: String?, // id
    val roleId: String?, // id
    val qurl: String?, // 角色语音url
    val duration: Int?, // 语音时长
    val roleHomeQurl: String?,
) : Serializable
