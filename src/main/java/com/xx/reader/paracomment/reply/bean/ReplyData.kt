/*
 * Holds the decoded reply listing: a note, its user, a count and the reply entries, all nullable.
 */
package com.xx.reader.paracomment.reply.bean

class ReplyData {
    var note: com.xx.reader.paracomment.reply.bean.Note? = null

    var user: com.xx.reader.paracomment.reply.bean.User? = null

    var count: Int? = null

    var isHavePreData: Boolean? = null

    var replyList: List<com.xx.reader.paracomment.reply.bean.ReplyInfo>? = null
}
