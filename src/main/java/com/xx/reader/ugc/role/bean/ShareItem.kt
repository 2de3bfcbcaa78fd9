/*
 * Carries the fields for sharing a role as one mutable, Serializable data class. Text fields
 * default to empty strings and numbers to zero.
 */
package com.xx.reader.ugc.role.bean

import java.io.Serializable

/**
 * The file list, avatar, role id and user icon default to null rather than empty.
 */
data class ShareItem(
    var nickname : String? = "",
    var intro : String? = "",
    var cvName : String? = "",
    var audioText : String? = "",
    var shareUnlockPercent : String? = "",
    var sex : Int? = 0,
    var cbid: Long? = 0,
    var shareQurl: String? = "",
    var shareRoleImgUrl: String? = "",
    var shareRoleImgWidth: Int? = 0,
    var shareRoleImgHeight: Int? = 0,
    var fileInfoList: ArrayList<RoleMainInfo.fileInfo>? = null,
    var avatarUrl: String? = null,
    var roleId: String? = null,
    var userIconUrl: String? = null,
): Serializable
