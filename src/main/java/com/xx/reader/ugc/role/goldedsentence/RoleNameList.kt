package com.xx.reader.ugc.role.goldedsentence

import com.xx.reader.common.IgnoreProguard

/**
 * One role named in a golden-sentence interaction.
 */
class RoleNameList : IgnoreProguard() {
    var nickName: String? = null
}
