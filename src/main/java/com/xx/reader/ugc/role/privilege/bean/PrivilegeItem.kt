/*
 * Holds one privilege entry whose nullable fields are filled from parsed data, plus the integer
 * codes that unlockStatus and buttonStatus are compared against.
 */
package com.xx.reader.ugc.role.privilege.bean

import com.xx.reader.common.IgnoreProguard

class PrivilegeItem : IgnoreProguard() {
    var title: String? = null
    var subTitle: String? = null
    var minValue: Int? = null
    var qurl: String? = null
    var did: String? = null

    // 解锁状态，0：未解锁，1：已解锁
    var unlockStatus: Int? = null
    // 按钮状态，0：未解锁，1：即将上线，2：已解锁
    var buttonStatus: Int? = null
    var buttonText: String? = null

    companion object {
        const val LOCK = 0
        const val UNLOCK = 1

        // 官方解锁
        const val UNLOCK_BY_OFFICIAL = 2
        /**
         * Button codes are separate from the unlock codes above and reuse the values 0 to 2.
         */
        const val BUTTON_LOCK = 0
        const val COMING_SOON = 1
        const val BUTTON_UNLOCK = 2
        const val CLICKABLE = 3
    }
}
