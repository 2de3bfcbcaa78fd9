/*
 * Mutable holder pairing an optional qurl string with an optional image URL.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusiveAd : IgnoreProguard() {
    var qurl: String? = null
    var imgUrl: String? = null
}
