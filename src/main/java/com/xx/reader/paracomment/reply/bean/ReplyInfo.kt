/*
 * Mutable holder for one reply's counts, text, creation time, ugcId and original user. All fields
 * are nullable; isSupport starts false and the rest start null.
 */
package com.xx.reader.paracomment.reply.bean

class ReplyInfo {
    var ugcStatus: Int? = null

    var supportCount: Int? = null

    var createTime: Long? = null

    var originalContent: String? = null

    var isSupport: Boolean? = false

    var prefixContent: String? = null

    var replyCount: Int? = null

    var ugcId: String? = null

    var originalUser: User? = null
}
