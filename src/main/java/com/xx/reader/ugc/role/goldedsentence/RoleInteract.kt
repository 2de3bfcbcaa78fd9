/*
 * Pairs an interaction description with a list of RoleNameList entries.
 */
package com.xx.reader.ugc.role.goldedsentence

import com.xx.reader.common.IgnoreProguard

class RoleInteract : IgnoreProguard() {
    var interactionDesc: String? = null
    var roleNameList: List<RoleNameList>? = null
}
