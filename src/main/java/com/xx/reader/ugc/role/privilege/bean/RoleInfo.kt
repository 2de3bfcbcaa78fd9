/*
 * Holds a role's name, avatar and popularity, plus the privilege range and text that the header
 * item turns into progress.
 */
package com.xx.reader.ugc.role.privilege.bean

import com.xx.reader.common.IgnoreProguard

class RoleInfo : IgnoreProguard() {
    var nickname: String? = null
    var avatar: String? = null
    var popularityValue: Int? = null
    var privilegeMinValue: Int? = null
    var privilegeMaxValue: Int? = null
    var privilegeText: String? = null
}
