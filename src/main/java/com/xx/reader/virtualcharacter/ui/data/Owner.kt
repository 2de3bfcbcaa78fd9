/*
 * Serializable holder of a user's guid, avatar, name and userQurl.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class Owner: Serializable {
    var guid: String? = null
    var userAvatar: String? = null
    var userName: String? = null
    var userQurl: String? = null
}
