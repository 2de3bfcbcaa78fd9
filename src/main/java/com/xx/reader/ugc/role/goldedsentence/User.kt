/*
 * Describes a user as shown with a comment: identity, avatar and dress URLs, author, reviewer and
 * role flags, title details and a profile URL.
 */
package com.xx.reader.ugc.role.goldedsentence

import com.xx.reader.common.IgnoreProguard

class User : IgnoreProguard() {
    var author: Boolean? = null
    var authorHomeUrl: String? = null
    var avatar: String? = null
    var avatarDressUrl: String? = null
    var bookReviewer: Boolean? = null
    var guid: String? = null
    var name: String? = null
    var roleFlag: Boolean? = null
    var title: String? = null
    var titleLevel: String? = null
    var titleNum: Int? = null
    var userQurl: String? = null
}
