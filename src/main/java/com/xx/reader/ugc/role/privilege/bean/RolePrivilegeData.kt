/*
 * Bundles role info, header texts, a rule link and the privilege list; the header item reads
 * roleInfo, heartText and ratioText.
 */
package com.xx.reader.ugc.role.privilege.bean

import com.xx.reader.common.IgnoreProguard

class RolePrivilegeData : IgnoreProguard() {
    var roleInfo: RoleInfo? = null
    var heartText: String? = null
    var ratioText: String? = null
    var ruleQurl: String? = null
    var privilegeList: List<PrivilegeItem>? = null
}
