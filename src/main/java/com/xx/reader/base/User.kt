package com.xx.reader.base

import com.xx.reader.common.IgnoreProguard

/**
 * A user as the server's comment and message entries carry it.
 */
open class User : IgnoreProguard() {
    var guid: Long? = null
    var name: String? = null
    var avatar: String? = null
    var isAuthor: Boolean? = null
    var authorQurl: String? = null
}
