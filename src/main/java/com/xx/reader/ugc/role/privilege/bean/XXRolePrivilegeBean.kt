/*
 * Holds the reply's code, message and privilege data; any missing field stays null.
 */
package com.xx.reader.ugc.role.privilege.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 角色特权页接口返回
 */
class XXRolePrivilegeBean : IgnoreProguard() {
    var code: Int? = null
    var msg: String? = null
    var data: RolePrivilegeData? = null
}
