package com.xx.reader.api.bean

/**
 * The signed-in user as the account service hands it to the reader: id, avatar and display name.
 */
class UserInfo {
    var guid: String? = null
    var avatar: String? = null
    var name: String? = null
}
