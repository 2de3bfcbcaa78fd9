/*
 * Describes one user as carried in reply data; every field is nullable, so keys missing from the
 * response stay null.
 */
package com.xx.reader.paracomment.reply.bean

class User {

    var guid: Long? = null

    var name: String? = null

    var icon: String? = null

    var avatarDressUrl: String? = null

    var userQurl: String? = null

    var author: Boolean? = null

    var bookReviewer: Boolean? = null

    var title: String? = null

    var titleLevel: Int? = null

    var ipInfo: String? = null

    var authorQurl: String? = null
}
