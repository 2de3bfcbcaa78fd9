/*
 * Callbacks a reply row raises for replying to, deleting or reporting one reply.
 */
package com.xx.reader.bookcomment.detail.item

import com.xx.reader.bookcomment.detail.bean.ReplyToComment

interface OnReplyClickListener {
    fun onDeleteClick(comment: ReplyToComment)
    fun onReplyClick(comment: ReplyToComment)
    fun onReportClick(comment: ReplyToComment)
}
