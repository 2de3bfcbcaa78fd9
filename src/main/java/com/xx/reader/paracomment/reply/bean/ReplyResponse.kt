/*
 * Wraps a ReplyData payload with the response's code and message.
 */
package com.xx.reader.paracomment.reply.bean

class ReplyResponse {

    var data: com.xx.reader.paracomment.reply.bean.ReplyData? = null

    var code: Int? = null

    var msg: String? = null
}
