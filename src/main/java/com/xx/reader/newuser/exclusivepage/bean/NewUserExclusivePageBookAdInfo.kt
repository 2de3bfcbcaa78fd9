/*
 * Pairs a pid with a list of NewUserExclusivePageBookAd that stays null, not empty, when unset.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusivePageBookAdInfo : IgnoreProguard() {
    var pid: Int? = null
    var ads: List<NewUserExclusivePageBookAd>? = null
}
