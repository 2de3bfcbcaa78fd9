package com.xx.reader.api.bean.role

import java.io.Serializable

/**
 * 角色信息和用户信息的相关基础实体类
 */
data class User(
    var name: String? = null,
    var avatar: String? = null,
    var authorFlag: Boolean? = null,
    var roleFlag: Boolean? = null,
    var userQurl: String? = null,
    var crid: String? = null,
) : Serializable
