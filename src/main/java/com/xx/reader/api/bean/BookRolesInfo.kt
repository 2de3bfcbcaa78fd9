/*
 * Serializable response bean that groups a book's role list, an optional chat room entry and a
 * reading-page reminder, each held by a nested class. Every field is nullable except
 * popularityValue.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookRolesInfo : Serializable {
    var roleList: List<Role>? = null

    var chatRoom: ChatRoom? = null

    var readPageRemind: PageRemind? = null

    class Role : Serializable {

        var nickName: String? = null

        var portrait: String? = null

        var crid: String? = null

        var cbid: String? = null

        var qurl: String? = null

        var roleType: Int? = null

        var roleTypeName: String? = null

        var remindDesc: String? = null

        /**
         * Unlike the other role fields this one is non-null and starts at 0.
         */
        var popularityValue: Long = 0
    }

    class ChatRoom : Serializable {
        var qurl: String? = null

        var title: String? = null

        var subtitle: String? = null

        var imgUrl: String? = null
    }

    class PageRemind : Serializable {

        var type: Int? = null

        var desc: String? = null
    }
}
