/*
 * Holds a chat search page: a total count plus a mutable list of matching characters, each of
 * which may carry an owner. The items resemble Character, but their counts and gender are nullable
 * and they add a highLight field.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.common.IgnoreProguard
import java.io.Serializable

class ChatListResponse : IgnoreProguard(), Serializable {
    /**
     *  总数
     */
    var count = 0

    /**
     *  列表
     */
    var list: MutableList<ChatListSearchItem>? = null

    class ChatListSearchItem : IgnoreProguard(), Serializable {
        var avatar: String? = null
        var characterId: String? = null
        var chatUserCount: Int? = null
        var createBySelf = false
        var gender: Int? = null
        var highLight: String? = null
        var identity: String? = null
        var name: String? = null
        var otherSetting: String? = null
        var qurl: String? = null

        var owner: Owner? = null

        /**
         * Defaults to 0, so an unset memory count reads as 0 rather than null.
         */
        var memoryCount: Int? = 0
    }

    /**
     * Names an owner by guid, user name and user qurl.
     */
    class Owner() : Serializable {
        var guid: String? = null
        var userName: String? = null
        var userQurl: String? = null
    }
}
