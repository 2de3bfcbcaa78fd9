/*
 * Mutable character-role record of id, name, avatar and qurl, all null by default.
 */
package com.xx.reader.bookshelf.data

import com.xx.reader.common.IgnoreProguard

class Role : IgnoreProguard() {
    var roleId: Long? = null
    var name: String? = null
    var avatar: String? = null
    var qurl: String? = null
}
