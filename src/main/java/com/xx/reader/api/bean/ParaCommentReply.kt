/*
 * Serializable bean holding one reply's text, which stays null until set.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class ParaCommentReply : Serializable {
    var replyContent: String? = null
}
